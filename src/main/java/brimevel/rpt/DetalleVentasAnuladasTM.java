/*
 * Presents voided sale lines as a read-only Swing table with twelve columns. cargarDatos fills
 * detalleList with one query, and getRowCount and getValueAt then read from that list, so
 * cargarDatos must run before the table asks for rows. Each cell is read on demand from the line,
 * its parent operation cast to Ventas, and that sale's customer. Cells cannot be edited and
 * setValueAt ignores its input, so the list changes only when cargarDatos runs again.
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
import brimevel.ent.DetalleOperacion;
import brimevel.ent.Ventas;
import brimevel.enu.TipoEstadoOpe;

public class DetalleVentasAnuladasTM extends AbstractTableModel {

    /**
     * Header text by column index; getColumnCount uses the array length, so these twelve slots fix
     * the number of columns.
     */
    protected String[] columnNames = new String[12];
    List<DetalleOperacion> detalleList;

    public DetalleVentasAnuladasTM() {
        columnNames[0] = "Fecha";
        columnNames[1] = "Documento";
        columnNames[2] = "Vendedor";
        columnNames[3] = "NIT";
        columnNames[4] = "Cliente";
        columnNames[5] = "Empresa";
        columnNames[6] = "Cantidad";
        columnNames[7] = "Codigo";
        columnNames[8] = "Descripcion";
        columnNames[9] = "Observaciones";
        columnNames[10] = "Precio";
        columnNames[11] = "Monto";
    }

    @Override
    public String getColumnName(int column) {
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
                return Date.class;
            case 6:
            case 10:
            case 11:
                return Double.class;
            default:
                return String.class;
        }
    }

    @Override
    public Object getValueAt(int row, int column) {
        DetalleOperacion detalle = detalleList.get(row);
        // The cast relies on cargarDatos loading only lines whose operation is of entity type
        // Ventas.
        Ventas venta = (Ventas) detalle.getOperacion();
        switch (column) {
            case 0:
                return detalle.getOperacion().getFecha();
            case 1:
                return (detalle.getOperacion().getDocumento() != null ? detalle.getOperacion().getDocumento() + " No. " + detalle.getOperacion().getNumero() : null);
            case 2:
                // Uses the seller recorded on the line first, then the sale's seller, and gives
                // null when neither is set.
                return (detalle.getVendedor() != null ? detalle.getVendedor().getNombre() : (venta.getVendedor() != null ? venta.getVendedor().getNombre() : null));
            case 3:
                return venta.getCliente().getNit();
            case 4:
                return venta.getCliente().getNombre();
            case 5:
                return venta.getCliente().getEmpresa();
            case 6:
                // Converted with doubleValue so the value matches the Double class declared for
                // this column.
                return detalle.getCantidad().doubleValue();
            case 7:
                // When a derived item is present, it supplies the code and description in place of
                // the base product.
                return (detalle.getDerivado() != null ? detalle.getDerivado().getCodigo() : detalle.getProducto().getCodigo());
            case 8:
                return (detalle.getDerivado() != null ? detalle.getDerivado().getDescripcion() : detalle.getProducto().getDescripcion());
            case 9:
                return detalle.getObservaciones();
            case 10:
                return detalle.getPrecio();
            case 11:
                return detalle.getMontoPrecio();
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
            // Keeps lines of sales whose state is voided and whose date falls between fecha1 and
            // fecha2 inclusive, leaves out lines that have an idraiz, and orders by date, document
            // number and line order so each sale's lines stay together.
            Query qr = em.createQuery("SELECT d FROM DetalleOperacion d "
                    + "WHERE TYPE (d.idoperacion) = :type "
                    + "AND d.idoperacion.estado = :estado "
                    + "AND (d.idoperacion.fecha BETWEEN :fecha1 AND :fecha2) "
                    + "AND d.idraiz IS NULL "
                    + "ORDER BY d.idoperacion.fecha, d.idoperacion.numero, d.iddetallepk.orden", DetalleOperacion.class);
            qr.setParameter("fecha1", fecha1);
            qr.setParameter("fecha2", fecha2);
            qr.setParameter("estado", TipoEstadoOpe.ANULADO.getValue());
            qr.setParameter("type", Ventas.class);
            detalleList = qr.getResultList();
        } catch (Exception ex) {
            Logger.getLogger(DetalleVentasAnuladasTM.class.getName()).log(Level.SEVERE, null, ex);
        } finally {
            em.close();
        }
    }
}
