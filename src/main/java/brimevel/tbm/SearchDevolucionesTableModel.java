/*
 * Table model listing the returns (DevolucionC) of one document within a one-month window.
 * cargarDatos uses the inherited date field, falling back to Sistema's date when it is null. It
 * then queries returns whose operation date lies between that date and the same date one month
 * later, filtered on the document given through setDocumento, and replaces dataList. getValueAt
 * reads each row through the return's operation and its client note.
 */
package brimevel.tbm;

import java.util.Date;
import java.util.GregorianCalendar;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.persistence.EntityManager;
import javax.persistence.Query;

import nescer.table.mod.ListTableModel;

import brimevel.Sistema;
import brimevel.com.DBM;
import brimevel.ent.DevolucionC;
import brimevel.ent.Documentos;

public class SearchDevolucionesTableModel extends ListTableModel {

    private Documentos documento;

    public SearchDevolucionesTableModel() {
        super();
        this.setVarList(DevolucionC.class, DBM.getDataBaseManager());
        columnNames = new String[4];
        columnNames[0] = "Fecha";
        columnNames[1] = "Cliente";
        columnNames[2] = "Documento";
        columnNames[3] = "Numero";
        columnTitles = columnNames;
    }

    @Override
    public Class getColumnClass(int column) {
        switch (column) {
            // Column 0 is typed Date and column 3 Long, so rendering and sorting follow those
            // types; the rest report String.
            case 0: return Date.class;
            case 3: return Long.class;
            default: return String.class;
        }
    }


    @Override
    public Object getValueAt(int row, int column) {
        DevolucionC devolucion = (DevolucionC)dataList.get(row);
        switch (column) {
            // The date comes from the return's operation, while client, document and number come
            // from its client note.
            case 0: return devolucion.getOperacion().getFecha();
            case 1: return devolucion.getNotaCliente().getCliente();
            case 2: return devolucion.getNotaCliente().getDocumento().getDescripcion();
            case 3: return devolucion.getNotaCliente().getNumero();
            default: return null;
        }
    }

    @Override
    public String getModelName() {
        return "SearchDevoluciones";
    }

    /**
     * @param documento the documento to set
     */
    public void setDocumento(Documentos documento) {
        this.documento = documento;
    }

    @Override
    public void cargarDatos() {
        // Only a missing date takes the system date; a date set earlier is kept across reloads.
        if (date == null) {
            date = Sistema.getInstance().getDate();
        }
        GregorianCalendar fecha2 = new GregorianCalendar();
        fecha2.setTime(date);
        // The window ends one calendar month after the start; GregorianCalendar clamps the day, so
        // the 31st of a month moves to the last day of a shorter following month.
        fecha2.add(GregorianCalendar.MONTH, 1);

        EntityManager em = getDataBaseManager().getEntityManagerFactory().createEntityManager();
        try {
            // BETWEEN includes both ends, so operations dated exactly on either bound are listed;
            // results are ordered by date, then by number.
            Query qr = em.createQuery("SELECT d FROM DevolucionC d "
                    + "WHERE d.idoperacion.fecha"
                    + " BETWEEN :fecha1 AND :fecha2 "
                    + "AND d.idoperacion.iddocumento = :documento "
                    + "ORDER BY d.idoperacion.fecha, d.idoperacion.numero",
                    DevolucionC.class);
            qr.setParameter("documento", documento);
            qr.setParameter("fecha1", date);
            qr.setParameter("fecha2", fecha2.getTime());

            // The whole list is replaced; this method does not call clearData first, so on failure
            // the previous rows remain.
            dataList = qr.getResultList();
            this.fireTableDataChanged();
        } catch (Exception ex) {
            // Errors are logged and swallowed; the entity manager is closed either way in finally.
            Logger.getLogger(SearchDevolucionesTableModel.class.getName()).log(Level.SEVERE, null, ex);
        } finally{
            em.close();
        }
    }
}
