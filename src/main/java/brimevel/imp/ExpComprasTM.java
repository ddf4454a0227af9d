/*
 * Read-only table model of purchases within a date range, one row per Compras entity. Headers are
 * fixed in the constructor. cargarDatos(fecha1, fecha2) must run before the table reads rows,
 * because comprasList is null until then. The Date, Long and Double column classes let the table
 * format fecha, numero and monto.
 */
package brimevel.imp;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.persistence.EntityManager;
import javax.persistence.Query;
import javax.swing.table.AbstractTableModel;

import brimevel.com.DBM;
import brimevel.ent.Compras;

public class ExpComprasTM extends AbstractTableModel {

    protected String[] columnNames;
    /**
     * Loaded purchases in date order; null until cargarDatos runs.
     */
    List<Compras> comprasList;

    public ExpComprasTM() {
        columnNames = new String[8];
        columnNames[0] = "fecha";
        columnNames[1] = "nit";
        columnNames[2] = "proveedor";
        columnNames[3] = "documento";
        columnNames[4] = "numero";
        columnNames[5] = "serie";
        columnNames[6] = "monto";
        columnNames[7] = "observaciones";
    }

    @Override
    public String getColumnName(int column) {
        // Negative indexes yield an empty header; indexes of 8 or more throw from the array
        // access.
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
        // Only fecha, numero and monto get non-String classes, matching the types returned by
        // getValueAt for those columns.
        switch (column) {
            case 0:
                return Date.class;
            case 4:
                return Long.class;
            case 6:
                return Double.class;
            default:
                return String.class;
        }
    }

    @Override
    public Object getValueAt(int row, int column) {
        Compras compra = comprasList.get(row);
        switch (column) {
            case 0:
                return compra.getFecha();
            case 1:
                // Nit and name are read through the purchase's proveedor, while documento is
                // null-checked before use.
                return compra.getProveedor().getNit();
            case 2:
                return compra.getProveedor().getNombre();
            case 3:
                if (compra.getDocumento() != null) {
                    return compra.getDocumento().getDescripcion();
                } else {
                    return null;
                }
            case 4:
                return compra.getNumero();
            case 5:
                return compra.getSerie();
            case 6:
                return compra.getMonto();
            case 7:
                return compra.getObservaciones();
            // Indexes past the eight known columns return null.
            default:
                return null;
        }
    }

    @Override
    public void setValueAt(Object value, int rowIndex, int columnIndex) {
    }

    @Override
    public int getRowCount() {
        return comprasList.size();
    }

    @Override
    public int getColumnCount() {
        return columnNames.length;
    }

    /**
     * BETWEEN includes both dates. A failed query is only logged and leaves an empty list.
     */
    public void cargarDatos(Date fecha1, Date fecha2) {
        // Each load uses its own EntityManager, closed in finally whether or not the query
        // succeeds.
        EntityManager em = DBM.getEntityManagerFactory().createEntityManager();
        try {
            // Ordering by date keeps the exported rows chronological.
            Query qr = em.createQuery("SELECT c FROM Compras c WHERE c.fecha BETWEEN :fecha1 AND :fecha2 ORDER BY c.fecha", Compras.class);
            qr.setParameter("fecha1", fecha1);
            qr.setParameter("fecha2", fecha2);
            comprasList = qr.getResultList();
        } catch (Exception ex) {
            comprasList = new ArrayList<Compras>();
            Logger.getLogger(ExpComprasTM.class.getName()).log(Level.SEVERE, null, ex);
        } finally {
            em.close();
        }
    }
}
