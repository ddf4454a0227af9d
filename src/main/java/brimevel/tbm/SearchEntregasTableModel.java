/*
 * Table model listing deliveries (Entregas) for one document within a month starting at the
 * model's date, newest first. cargarDatos defaults the inherited date to Sistema's date, computes
 * the end one month later, clears the table and replaces dataList with the query result.
 * getValueAt formats each delivery's date as text and builds the document label from the document
 * and the number.
 */
package brimevel.tbm;

import java.text.SimpleDateFormat;
import java.util.GregorianCalendar;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.persistence.EntityManager;
import javax.persistence.Query;

import nescer.table.mod.ListTableModel;

import brimevel.Sistema;
import brimevel.com.DBM;
import brimevel.ent.Documentos;
import brimevel.ent.Entregas;

public class SearchEntregasTableModel extends ListTableModel {

    /**
     * Document the query filters on; it is package-private and is set through setDocumento.
     */
    Documentos documento;

    public SearchEntregasTableModel() {
        super();
        this.setVarList(Entregas.class, DBM.getDataBaseManager());
        columnNames = new String[4];
        columnNames[0] = "Fecha";
        columnNames[1] = "Unidad Entrega";
        columnNames[2] = "Documento";
        columnNames[3] = "Monto";
        columnTitles = columnNames;
    }

    @Override
    public Class getColumnClass(int column) {
        switch (column) {
            // Only the amount is numeric; the date column holds formatted text, so it is typed
            // String and sorts as text, not chronologically.
            case 3: return Double.class;
            default: return String.class;
        }
    }

    @Override
    public Object getValueAt(int row, int column) {
        Entregas entrega = (Entregas) dataList.get(row);
        switch (column) {
            case 0:
                // A new formatter is built on each call; the pattern gives the day, the
                // abbreviated month name in the default locale, and a four-digit year.
                SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy");
                String fecha = sdf.format(entrega.getFecha());
                return fecha;
            case 1:
                return entrega.getUnidad().getDescripcion();
            case 2:
                // Uses the document's toString; for example, a document shown as X with number 15
                // gives "X No. 15".
                return entrega.getDocumento() + " No. " + entrega.getNumero();
            case 3:
                return entrega.getMonto();
            default:
                return null;
        }
    }

    @Override
    public String getModelName() {
        return "SearchEntregas";
    }

    /**
     * @param documento the documento to set
     */
    public void setDocumento(Documentos documento) {
        this.documento = documento;
    }

    @Override
    public void cargarDatos() {
        if (date == null) {
            date = Sistema.getInstance().getDate();
        }
        GregorianCalendar fecha2 = new GregorianCalendar();
        fecha2.setTime(date);
        // The end of the window is one calendar month after the start date.
        fecha2.add(GregorianCalendar.MONTH, 1);

        // Clearing happens before the query, so a failed load leaves the table empty.
        clearData();
        EntityManager em = getDataBaseManager().getEntityManagerFactory().createEntityManager();
        try {
            // BETWEEN includes both bounds; rows sort by date and then by number, both descending.
            Query qr = em.createQuery("SELECT e FROM Entregas e "
                    + "WHERE e.fecha"
                    + " BETWEEN :fecha1 AND :fecha2 "
                    + "AND e.iddocumento = :documento "
                    + "ORDER BY e.fecha desc, e.numero desc",
                    Entregas.class);
            qr.setParameter("documento", documento);
            qr.setParameter("fecha1", date);
            qr.setParameter("fecha2", fecha2.getTime());

            dataList = qr.getResultList();
            this.fireTableDataChanged();
        } catch (Exception ex) {
            // Exceptions are logged and not rethrown; the entity manager is closed in finally.
            Logger.getLogger(SearchEntregasTableModel.class.getName()).log(Level.SEVERE, null, ex);
        } finally {
            em.close();
        }
    }
}
