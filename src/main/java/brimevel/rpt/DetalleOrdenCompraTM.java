/*
 * Shows purchase-order lines whose order date falls in a given range as a read-only table of ten
 * columns. cargarDatos runs one JPA query into detalleList, which stays null until the first load.
 * getValueAt builds each cell from the line, its product and its parent order.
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
import brimevel.ent.DetalleOrdenCompra;

@SuppressWarnings("serial")
public class DetalleOrdenCompraTM extends AbstractTableModel {

    /**
     * Index order must match the cases in getColumnClass and getValueAt.
     */
    protected String[] columnNames = new String[10];

    List<DetalleOrdenCompra> detalleList;

    public DetalleOrdenCompraTM() {
        columnNames[0] = "Fecha";
        columnNames[1] = "Documento";
        columnNames[2] = "Numero";
        columnNames[3] = "Proveedor";
        columnNames[4] = "Cantidad";
        columnNames[5] = "Codigo";
        columnNames[6] = "Descripcion";
        columnNames[7] = "Precio";
        columnNames[8] = "Monto";
        columnNames[9] = "Almacen";
    }

    @Override
    public String getColumnName(int column) {
        if (column >= 0) {
            return columnNames[column];
        }
        return "";
    }

    @Override
    public boolean isCellEditable(int row, int column) {
        return false;
    }

    @Override
    public Class getColumnClass(int column) {
        // Numero, Cantidad, Precio and Monto are declared numeric so JTable can render and compare
        // them as numbers.
        switch (column) {
            case 0:
                return Date.class;
            case 2:
                return Long.class;
            case 4:
            case 7:
            case 8:
                return Double.class;
            default:
                return String.class;
        }
    }

    @Override
    public Object getValueAt(int row, int column) {
        DetalleOrdenCompra detalle = detalleList.get(row);
        switch (column) {
            case 0:
                return detalle.getOrdenCompra().getFecha();
            case 1:
                // Document and number are both blank when the order has no document, so a number
                // is never shown on its own.
                if (detalle.getOrdenCompra().getDocumento() != null) {
                    return detalle.getOrdenCompra().getDocumento().getDescripcion();
                }
                return null;
            case 2:
                if (detalle.getOrdenCompra().getDocumento() != null) {
                    return detalle.getOrdenCompra().getNumero();
                }
                return null;
            case 3:
                // Unlike the document, the supplier and the warehouse are read without a null
                // check.
                return detalle.getOrdenCompra().getProveedor().getNombre();
            case 4:
                return detalle.getCantidad();
            case 5:
                return detalle.getProducto().getCodigo();
            case 6:
                return detalle.getProducto().getDescripcion();
            case 7:
                return detalle.getPrecio();
            case 8:
                return detalle.getMontoPrecio();
            case 9:
                return detalle.getOrdenCompra().getAlmacen().getDescripcion();
            default:
                return null;
        }
    }

    @Override
    public void setValueAt(Object value, int row, int column) {
    }

    @Override
    public int getRowCount() {
        return detalleList.size();
    }

    @Override
    public int getColumnCount() {
        return columnNames.length;
    }

    public void cargarDatos(Date fecha1, Date fecha2) {
        EntityManager em = DBM.getEntityManagerFactory().createEntityManager();
        try {
            // Both date bounds are inclusive. Rows come ordered by order date, order number and
            // line position.
            Query qr = em.createQuery("SELECT d FROM DetalleOrdenCompra d "
                    + "WHERE d.idorden.fecha BETWEEN :fecha1 AND :fecha2 "
                    + "ORDER BY d.idorden.fecha, d.idorden.numero, d.iddetallepk.orden", DetalleOrdenCompra.class);
            qr.setParameter("fecha1", fecha1);
            qr.setParameter("fecha2", fecha2);
            detalleList = qr.getResultList();
        } catch (Exception ex) {
            // A failed query is only logged and leaves detalleList as it was. No table event is
            // fired in this method.
            Logger.getLogger(DetalleOrdenCompraTM.class.getName()).log(Level.SEVERE, null, ex);
        } finally {
            em.close();
        }
    }

}
