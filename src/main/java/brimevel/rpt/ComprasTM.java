/*
 * Shows the purchases dated between two dates as a read-only table, one row per Compras.
 * cargarDatos runs one query ordered by date and keeps the result in comprasList. getValueAt maps
 * each purchase to warehouse, date, document, serie, number, supplier NIT and name, amount and
 * observations.
 */
package brimevel.rpt;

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

public class ComprasTM extends AbstractTableModel {
    protected String[] columnNames = new String[9];
    /**
     * Null until cargarDatos runs; getRowCount reads its size directly, so a load must come before
     * the table asks for rows.
     */
    List<Compras> comprasList;
    
    public ComprasTM () {
        this.columnNames[0] = "Almacen";
        this.columnNames[1] = "Fecha";
        this.columnNames[2] = "Documento";
        this.columnNames[3] = "Serie";
        this.columnNames[4] = "Numero";
        this.columnNames[5] = "NIT";
        this.columnNames[6] = "Proveedor";
        this.columnNames[7] = "Monto";
        this.columnNames[8] = "Observaciones";
    }
    
    @Override
    public String getColumnName(int column) {
        // Negative indexes return an empty name instead of indexing the array.
        if (column>=0) {
            return columnNames[column];
        } else {
            return "";
        }
    }
    
    @Override
    public boolean isCellEditable(int row, int col) {
        return false;
    }
    
    @Override
    public Class getColumnClass(int column) {
        // The date, number and amount columns report Date, Long and Double so the table can render
        // and compare them by type; the rest are text.
        switch(column) {
            case 1:
                return Date.class;
            case 4:
                return Long.class;
            case 7:
                return Double.class;
            default:
                return String.class;
        }
    }
    
    @Override
    public Object getValueAt(int row, int column) {
        Compras compra = comprasList.get(row);
        switch(column) {
            case 0:
                // The warehouse here, and the supplier in columns 5 and 6, are read without a null
                // check, so every purchase must have both.
                return compra.getAlmacen().getDescripcion();
            case 1:
                return compra.getFecha();
            case 2:
                // Only the document is checked for null, and a purchase without one shows an empty
                // cell.
                if (compra.getDocumento()!=null) {
                    return compra.getDocumento().getDescripcion();
                } else {
                    return null;
                }
            case 3:
                return compra.getSerie();
            case 4:
                return compra.getNumero();
            case 5:
                return compra.getProveedor().getNit();
            case 6:
                return compra.getProveedor().getNombre();
            case 7:
                return compra.getMonto();
            case 8:
                return compra.getObservaciones();
            default:
                return null;
        }
    }
    
    /**
     * Edits are ignored; isCellEditable reports every cell as read-only.
     */
    @Override
    public void setValueAt(Object value, int row, int col) {
    }
    
    @Override
    public int getRowCount() {
        return comprasList.size();
    }
    
    @Override
    public int getColumnCount() {
        return columnNames.length;
    }
    
    public void cargarDatos(Date fecha1, Date fecha2) {
        // Each load opens its own EntityManager and closes it in finally.
        EntityManager em = DBM.getEntityManagerFactory().createEntityManager();
        Query qr;
        try {
            // BETWEEN includes both end dates; a successful result replaces any earlier list.
            qr = em.createQuery("SELECT c FROM Compras c WHERE c.fecha BETWEEN :fecha1 AND :fecha2 ORDER BY c.fecha",Compras.class);
            qr.setParameter("fecha1", fecha1);
            qr.setParameter("fecha2", fecha2);
            comprasList = qr.getResultList();
        } catch (Exception ex) {
            // On failure the previous list is kept, or empty on the first load, and the error is
            // only logged.
            if (comprasList == null) {
                comprasList = new ArrayList<>();
            }
            Logger.getLogger(ComprasTM.class.getName()).log(Level.SEVERE, null, ex);
        }finally {
            em.close();
        }
    }
}
