/*
 * Builds a read-only Swing table of quotation lines whose quotation date falls in a given range,
 * one row per line. cargarDatos fills detalleList from a JPA query and must run before the table
 * asks for rows, since the list starts out null. getValueAt then derives each of the eleven cells
 * from the line and its parent quotation. No cell is editable, and setValueAt ignores writes.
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
import brimevel.ent.Cotizaciones;
import brimevel.ent.DetalleCotizacion;
import brimevel.enu.TipoEstadoOpe;

@SuppressWarnings("serial")
public class DetalleCotizacionTM extends AbstractTableModel {

    /**
     * Titles are indexed by column number and must stay aligned with the cases in getColumnClass
     * and getValueAt. The array length is the column count.
     */
    protected String[] columnNames = new String[11];

    List<DetalleCotizacion> detalleList;

    public DetalleCotizacionTM() {
        columnNames[0] = "Fecha";
        columnNames[1] = "Documento";
        columnNames[2] = "Vendedor";
        columnNames[3] = "Cliente";
        columnNames[4] = "Cantidad";
        columnNames[5] = "Codigo";
        columnNames[6] = "Descripcion";
        columnNames[7] = "Observaciones";
        columnNames[8] = "Precio";
        columnNames[9] = "Monto";
        columnNames[10] = "Estado";
    }

    @Override
    public String getColumnName(int column) {
        // A negative index gives an empty title. An index of 11 or more reaches the array and
        // throws.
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
        // Date and Double classes let JTable render and compare these columns as dates and
        // numbers.
        switch (column) {
            case 0:
                return Date.class;
            case 4:
            case 8:
            case 9:
                return Double.class;
            default:
                return String.class;
        }
    }

    @Override
    public Object getValueAt(int row, int column) {
        DetalleCotizacion detalle = detalleList.get(row);
        Cotizaciones cotizacion = detalle.getCotizacion();

        switch (column) {
            case 0:
                return cotizacion.getFecha();
            case 1:
                // With no document the cell is empty. Otherwise, for document FAC and number 15,
                // it reads "FAC No. 15".
                if (cotizacion.getDocumento() != null) {
                    return cotizacion.getDocumento() + " No. " + cotizacion.getNumero();
                }
                return null;
            case 2:
                // The line's own salesperson takes precedence over the quotation's. If neither is
                // set, the cell is empty.
                if (detalle.getVendedor() != null) {
                    return detalle.getVendedor().getNombre();
                }
                if (cotizacion.getVendedor() != null) {
                    return cotizacion.getVendedor().getNombre();
                }
                return null;
            case 3:
                return cotizacion.getCliente().getNombre();
            case 4:
                // Cantidad is converted from its big-number form so the value matches the declared
                // Double class.
                return detalle.getCantidadBig().doubleValue();
            case 5:
                // Code and description come from the derived item when the line has one, and
                // otherwise from the base product.
                if (detalle.getDerivado() != null) {
                    return detalle.getDerivado().getCodigo();

                }
                return detalle.getProducto().getCodigo();
            case 6:
                if (detalle.getDerivado() != null) {
                    return detalle.getDerivado().getDescripcion();

                }
                return detalle.getProducto().getDescripcion();
            case 7:
                return detalle.getObservaciones();
            case 8:
                return detalle.getPrecio();
            case 9:
                return detalle.getMontoPrecio();
            case 10:
                // Operated quotations show as invoiced and annulled ones as annulled; any other state
                // shows its enum text.
                if (cotizacion.getEstado() == TipoEstadoOpe.OPERADO)
                    return "FACTURADO";
                if (cotizacion.getEstado() == TipoEstadoOpe.ANULADO)
                    return "ANULADO";
                return cotizacion.getEstado().toString();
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
            // BETWEEN includes both bounds. Ordering by date, quotation number and line order
            // keeps each quotation's lines together in entry order.
            Query qr = em.createQuery("SELECT d FROM DetalleCotizacion d "
                    + "WHERE d.idcotizacion.fecha BETWEEN :fecha1 AND :fecha2 "
                    + "ORDER BY d.idcotizacion.fecha, d.idcotizacion.numero, d.iddetallepk.orden", DetalleCotizacion.class);
            qr.setParameter("fecha1", fecha1);
            qr.setParameter("fecha2", fecha2);
            detalleList = qr.getResultList();
        } catch (Exception ex) {
            // On failure the error is only logged, and detalleList keeps its previous contents,
            // which are still null on the first load.
            Logger.getLogger(DetalleCotizacionTM.class.getName()).log(Level.SEVERE, null, ex);
        } finally {
            // The entity manager is closed whether or not the query succeeded.
            em.close();
        }
    }
}
