/*
 * Backs a read-only table of service orders whose date falls in a chosen range. cargarDatos loads
 * OrdenesServicio entities, ordered by date, into ordenesList. getValueAt turns each entity into
 * seven display cells, and some of those cells are combined or relabelled rather than copied.
 * Columns 0 and 1 are typed Date and the rest String, so only the two date columns sort as dates.
 */
package brimevel.rpt;

import java.util.Date;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.persistence.EntityManager;
import javax.persistence.Query;
import javax.swing.table.AbstractTableModel;

import brimevel.com.DBM;
import brimevel.ent.OrdenesServicio;
import brimevel.enu.TipoEstadoOpe;

public class OrdenesServicioTM extends AbstractTableModel {
    protected String[] columnNames = new String[7];
    List<OrdenesServicio> ordenesList;

    public OrdenesServicioTM() {
        columnNames[0] = "Fecha";
        columnNames[1] = "Fecha Entrega";
        columnNames[2] = "Documento";
        columnNames[3] = "Cliente";
        columnNames[4] = "Descripcion";
        columnNames[5] = "Equipo";
        columnNames[6] = "Estado";
    }

    @Override
    public String getColumnName(int column) {
        // A negative index yields an empty header.
        if (column >= 0) {
            return columnNames[column];
        } else {
            return "";
        }
    }

    @Override
    public boolean isCellEditable(int row, int column) {
        return false;
    }

    @Override
    public Class getColumnClass(int column) {
        switch (column) {
            case 0:
            case 1:
                return Date.class;
            default:
                return String.class;
        }
    }

    @Override
    public Object getValueAt(int row, int column) {
        OrdenesServicio orden = ordenesList.get(row);

        switch (column) {
            case 0:
                return orden.getFecha();
            case 1:
                return orden.getFechaEntrega();
            case 2:
                if (orden.getDocumento()!= null) {
                    // Joins the document description and the order number. A document described as
                    // "Orden" with number 15 shows "Orden No. 15". Orders without a document show
                    // an empty cell.
                    return orden.getDocumento().getDescripcion() + " No. " + orden.getNumero();
                }
                return null;
            case 3:
                // Reads the name through the related client entity.
                return orden.getCliente().getNombre();
            case 4:
                return orden.getDescripcion();
            case 5:
                return orden.getEquipo();
            case 6:
                // The OPERADO state is shown as "CONCLUIDA". Every other state shows its enum
                // text.
                if (orden.getEstado() == TipoEstadoOpe.OPERADO) {
                    return "CONCLUIDA";
                } else {
                    return orden.getEstado().toString();
                }
        }
        return null;
    }

    @Override
    public void setValueAt(Object value, int row, int column) {
    }

    @Override
    public int getRowCount() {
        return ordenesList.size();
    }

    @Override
    public int getColumnCount() {
        return columnNames.length;
    }

    public void cargarDatos(Date fecha1, Date fecha2) {
        EntityManager em = DBM.getEntityManagerFactory().createEntityManager();
        try {
            em.clear();
            // Unlike the debit-note models, this query always applies the date filter. BETWEEN
            // includes orders dated on either end.
            Query qr = em.createQuery("SELECT o FROM OrdenesServicio o WHERE o.fecha BETWEEN :fecha1 AND :fecha2 ORDER BY o.fecha", OrdenesServicio.class);
            qr.setParameter("fecha1", fecha1);
            qr.setParameter("fecha2", fecha2);
            // Replaces the list only on success. No table event is fired here.
            ordenesList = qr.getResultList();
        } catch (Exception ex) {
            Logger.getLogger(OrdenesServicioTM.class.getName()).log(Level.SEVERE, null, ex);
        } finally {
            // Each call closes its own EntityManager, whatever the outcome.
            em.close();
        }
    }
}
