/*
 * Shows completed sale lines as a read-only Swing table with fifteen columns, for one document
 * type, or for three related types when plain sales are requested. cargarDatos runs one query that
 * fills detalleList, and getRowCount and getValueAt then read that list, so it must be loaded
 * before the table is shown. Each cell comes from the line, its operation cast to Ventas, the
 * sale's customer and warehouse, and, for articles, their category. Editing is disabled and
 * setValueAt does nothing, so fresh data requires another call to cargarDatos.
 */
package brimevel.rpt;

import java.util.Date;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.persistence.EntityManager;
import javax.persistence.Query;
import javax.swing.table.AbstractTableModel;

import brimevel.Sistema;
import brimevel.com.DBM;
import brimevel.ent.Articulos;
import brimevel.ent.DetalleOperacion;
import brimevel.ent.Ventas;
import brimevel.enu.TipoDocumento;
import brimevel.enu.TipoEstadoOpe;

public class DetalleVentasTM extends AbstractTableModel {

    protected String[] columnNames = new String[15];
    List<DetalleOperacion> detalleList;

    public DetalleVentasTM() {
        columnNames[0] = "Almacen";
        columnNames[1] = "Fecha";
        columnNames[2] = "Documento";
        columnNames[3] = "Vendedor";
        columnNames[4] = "NIT";
        columnNames[5] = "Cliente";
        columnNames[6] = "Empresa";
        columnNames[7] = "Cantidad";
        columnNames[8] = "Codigo";
        columnNames[9] = "Descripcion";
        // The category header is read from the system-wide setting at construction time, so a
        // later change to that setting does not rename the column of an existing model.
        columnNames[10] = Sistema.getInstance().getCategoriaDescrip();
        columnNames[11] = "Observaciones";
        columnNames[12] = "Precio";
        columnNames[13] = "Monto";
        columnNames[14] = "Estado";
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
            case 1:
                return Date.class;
            case 7:
            case 12:
            case 13:
                return Double.class;
            default:
                return String.class;
        }
    }

    @Override
    public Object getValueAt(int row, int column) {
        DetalleOperacion detalle = detalleList.get(row);
        Ventas venta = (Ventas) detalle.getOperacion();
        switch (column) {
            case 0:
                return detalle.getOperacion().getAlmacen().getDescripcion();
            case 1:
                return detalle.getOperacion().getFecha();
            case 2:
                return (detalle.getOperacion().getDocumento() != null ? detalle.getOperacion().getDocumento() + " No. " + detalle.getOperacion().getNumero() : null);
            case 3:
                // Uses the seller recorded on the line first, then the sale's seller, and gives
                // null when neither is set.
                return (detalle.getVendedor() != null ? detalle.getVendedor().getNombre() : (venta.getVendedor() != null ? venta.getVendedor().getNombre() : null));
            case 4:
                return venta.getCliente().getNit();
            case 5:
                return venta.getCliente().getNombre();
            case 6:
                return venta.getCliente().getEmpresa();
            case 7:
                // Converted with doubleValue so the value matches the Double class declared for
                // this column.
                return detalle.getCantidad().doubleValue();
            case 8:
                // When a derived item is present, it supplies the code and description in place of
                // the base product.
                return (detalle.getDerivado() != null ? detalle.getDerivado().getCodigo() : detalle.getProducto().getCodigo());
            case 9:
                return (detalle.getDerivado() != null ? detalle.getDerivado().getDescripcion() : detalle.getProducto().getDescripcion());
            case 10:
                // Only products that are Articulos carry a category; other products, and articles
                // without a category, give an empty cell.
                if (detalle.getProducto() instanceof Articulos) {
                    Articulos articulo = (Articulos) detalle.getProducto();
                    return (articulo.getCategoria() != null ? articulo.getCategoria().getDescripcion() : null);
                }
                return null;
            case 11:
                return detalle.getObservaciones();
            case 12:
                return detalle.getPrecio();
            case 13:
                return detalle.getMontoPrecio();
            case 14:
                // Shows the sale's state as the text from its toString.
                return venta.getEstado().toString();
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

    public void cargarDatos(TipoDocumento tipo, Date fecha1, Date fecha2) {
        EntityManager em = DBM.getEntityManagerFactory().createEntityManager();
        try {
            Query qr;
            // A plain sale request widens the filter to three document types. tipo1 carries VENTA,
            // and tipo2 and tipo3 add credit and account sales. For example, passing VENTA returns
            // lines of all three types, while passing VENTA_CREDITO returns credit-sale lines
            // only.
            if (tipo == TipoDocumento.VENTA) {
                qr = em.createQuery("SELECT d FROM DetalleOperacion d "
                        + "WHERE (d.idoperacion.iddocumento.tipo = :tipo1 "
                        + "OR d.idoperacion.iddocumento.tipo = :tipo2 "
                        + "OR d.idoperacion.iddocumento.tipo = :tipo3) "
                        + "AND d.idoperacion.estado = :estado "
                        + "AND (d.idoperacion.fecha BETWEEN :fecha1 AND :fecha2) "
                        + "AND d.idraiz IS NULL "
                        + "ORDER BY d.idoperacion.fecha, d.idoperacion.numero, d.iddetallepk.orden", DetalleOperacion.class);
                // tipo2 and tipo3 are bound only in this branch because the other query declares
                // no such parameters, and JPA rejects a parameter name that the query does not
                // contain.
                qr.setParameter("tipo2", TipoDocumento.VENTA_CREDITO.getValue());
                qr.setParameter("tipo3", TipoDocumento.VENTA_CUENTA.getValue());
            } else {
                qr = em.createQuery("SELECT d FROM DetalleOperacion d "
                        + "WHERE d.idoperacion.iddocumento.tipo = :tipo1 "
                        + "AND d.idoperacion.estado = :estado "
                        + "AND (d.idoperacion.fecha BETWEEN :fecha1 AND :fecha2) "
                        + "AND d.idraiz IS NULL "
                        + "ORDER BY d.idoperacion.fecha, d.idoperacion.numero, d.iddetallepk.orden", DetalleOperacion.class);
            }
            // Parameters shared by both query forms are bound after the branch. Both date limits
            // are inclusive, only operated sales are kept, and lines that have an idraiz are left
            // out.
            qr.setParameter("fecha1", fecha1);
            qr.setParameter("fecha2", fecha2);
            qr.setParameter("estado", TipoEstadoOpe.OPERADO.getValue());
            // A null tipo fails here, after the else branch is taken. Like any query error, it is
            // logged by the catch below and leaves detalleList as it was.
            qr.setParameter("tipo1", tipo.getValue());
            detalleList = qr.getResultList();
        } catch (Exception ex) {
            Logger.getLogger(DetalleVentasTM.class.getName()).log(Level.SEVERE, null, ex);
        } finally {
            em.close();
        }
    }
}
