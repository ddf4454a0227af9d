/*
 * Backs a read-only Swing table of client debit notes. cargarDatos loads NotasDebitoC entities
 * through a new EntityManager from DBM into notasList, and the AbstractTableModel callbacks then
 * read that list row by row. The constructor fixes the six headers. getColumnClass reports Date
 * for column 0 and Double for column 4, so a JTable can choose renderers and sort those columns by
 * type. cargarDatos has to run before the table asks for rows, because getRowCount and getValueAt
 * read notasList directly.
 */
package brimevel.rpt;

import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.persistence.EntityManager;
import javax.persistence.Query;
import javax.swing.table.AbstractTableModel;

import brimevel.com.DBM;
import brimevel.ent.NotasDebitoC;

public class NotasDebitoCTM extends AbstractTableModel {
    protected String[] columnNames = new String[6];
    List<NotasDebitoC> notasList;

    public NotasDebitoCTM() {
        columnNames[0] = "Fecha";
        columnNames[1] = "Documento";
        columnNames[2] = "Cliente";
        columnNames[3] = "Descripcion";
        columnNames[4] = "Monto";
        columnNames[5] = "Estado";
    }

    @Override
    public String getColumnName(int column) {
        // A negative index gives an empty header; any index from 0 to 5 reads the array.
        if (column >= 0) {
            return columnNames[column];
        } else {
            return "";
        }
    }

    @Override
    public boolean isCellEditable(int row, int column) {
        // Because no cell is editable, a JTable never starts an edit, which is why setValueAt can
        // stay empty.
        return false;
    }

    @Override
    public Class getColumnClass(int column) {
        switch (column) {
            case 0:
                return Date.class;
            case 4:
                return Double.class;
            default:
                return String.class;
        }
    }

    @Override
    public Object getValueAt(int row, int column) {
        NotasDebitoC nota = notasList.get(row);

        switch (column) {
            case 0:
                return nota.getFecha();
            case 1:
                // The document cell shows the entity's own toString text, not a single field.
                return nota.toString();
            case 2:
                // Reads the name through the related client entity.
                return nota.getCliente().getNombre();
            case 3:
                return nota.getDescripcion();
            case 4:
                return nota.getMonto();
            case 5:
                return nota.getEstado().toString();
        }
        return null;
    }

    @Override
    public void setValueAt(Object value, int row, int column) {
    }

    @Override
    public int getRowCount() {
        return notasList.size();
    }

    @Override
    public int getColumnCount() {
        return columnNames.length;
    }

    public void cargarDatos(Date fecha1, Date fecha2) {
        EntityManager em = DBM.getEntityManagerFactory().createEntityManager();
        try {
            Query qr;
            // Equal dates drop the date filter and load every debit note; a range from one day to
            // that same day returns all notes, not only that day's. Rows are ordered by date, then
            // by client id.
            if (fecha1.equals(fecha2)) {
                qr = em.createQuery("SELECT n FROM NotasDebitoC n ORDER BY n.fecha, n.idcliente", NotasDebitoC.class);
            } else {
                // BETWEEN includes both ends, so notes dated exactly fecha1 or fecha2 are kept.
                qr = em.createQuery("SELECT n FROM NotasDebitoC n WHERE n.fecha BETWEEN :fecha1 AND :fecha2 ORDER BY n.fecha, n.idcliente", NotasDebitoC.class);
                qr.setParameter("fecha1", fecha1);
                qr.setParameter("fecha2", fecha2);
            }
            // No TableModelEvent is fired here, so a view already bound to this model shows the
            // new rows only if the caller notifies it.
            notasList = qr.getResultList();
        } catch (Exception ex) {
            // A failed query leaves the model empty, so no previous rows are shown and the
            // row count never sees a null list.
            notasList = Collections.emptyList();
            Logger.getLogger(NotasDebitoCTM.class.getName()).log(Level.SEVERE, null, ex);
        } finally {
            // Closed in finally, so each call releases its own EntityManager whether the query
            // succeeds or fails.
            em.close();
        }
    }
}
