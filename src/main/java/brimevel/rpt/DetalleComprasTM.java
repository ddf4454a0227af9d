/*
 * Lists purchase detail lines for one document type within a date range. cargarDatos loads
 * DetalleOperacion rows whose operation is exactly a Compras, in date, number and line order.
 * getValueAt casts each row's operation to Compras to read the supplier, state and store. State is
 * not filtered, so annulled purchases are listed too. On error the failure is only logged, and
 * detalleList keeps its last value, which is null before any load.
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
import brimevel.ent.Compras;
import brimevel.ent.DetalleOperacion;
import brimevel.enu.TipoDocumento;
import brimevel.enu.TipoEstadoOpe;

public class DetalleComprasTM extends AbstractTableModel{
    protected String[] columnNames = new String[11];
    List<DetalleOperacion> detalleList;

    public DetalleComprasTM(){
        super();
        columnNames[0] = "Fecha";
        columnNames[1] = "Documento";
        columnNames[2] = "Proveedor";
        columnNames[3] = "Cantidad";
        columnNames[4] = "Codigo";
        columnNames[5] = "Descripcion";
        columnNames[6] = "Observaciones";
        columnNames[7] = "Precio";
        columnNames[8] = "Monto";
        columnNames[9] = "Estado";
        columnNames[10] = "Almacen";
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
        switch(column) {
            case 0:
                return Date.class;
            case 3:
                return Double.class;
            case 7:
                return Double.class;
            case 8:
                return Double.class;
            default:
                return String.class;
        }
    }

    public Object getValueAt(int row, int column) {
        DetalleOperacion detalle = detalleList.get(row);
        // The cast holds because the query restricts TYPE(d.idoperacion) to Compras. It runs
        // before the switch, for every column.
        Compras compra = (Compras)detalle.getOperacion();
        switch(column) {
            case 0:
                return detalle.getOperacion().getFecha();
            case 1:
                // The document is optional. Without one, the cell is blank.
                if (detalle.getOperacion().getDocumento() != null) {
                    return detalle.getOperacion().getDocumento().getDescripcion() +
                            " No. " + detalle.getOperacion().getNumero();
                }
                return null;
            case 2:
                return compra.getProveedor().getNombre();
            case 3:
                // Purchases add stock, so the quantity comes from entrada rather than salida.
                return detalle.getEntrada();
            case 4:
                return detalle.getProducto().getCodigo();
            case 5:
                return detalle.getProducto().getDescripcion();
            case 6:
                return detalle.getObservaciones();
            case 7:
                return detalle.getPrecio();
            case 8:
                // The line amount comes from the entity's getMontoPrecio, not from a product
                // computed here.
                return detalle.getMontoPrecio();
            case 9:
                // Any state other than OPERADO is shown as ANULADA.
                if(compra.getEstado() == TipoEstadoOpe.OPERADO)
                    return "OPERADA";
                return "ANULADA";
            case 10:
                return compra.getAlmacen().getDescripcion();
            default:
                return null;
        }
    }

    public void setValueAt(Object value, int row, int column) {

    }

    public int getRowCount() {
        return detalleList.size();
    }

    public int getColumnCount() {
        return columnNames.length;
    }

    public void cargarDatos(TipoDocumento tipo, Date fecha1, Date fecha2) {
        EntityManager em = DBM.getEntityManagerFactory().createEntityManager();
        try {
            Query qr;
            // TYPE matches the exact Compras class, and both BETWEEN ends are inclusive.
            // iddetallepk.orden keeps line order within each document.
            qr = em.createQuery("SELECT d FROM DetalleOperacion d WHERE TYPE(d.idoperacion) = :type AND "
                    + "d.idoperacion.iddocumento.tipo = :tipo AND "
                    + "(d.idoperacion.fecha BETWEEN :fecha1 AND :fecha2) ORDER BY d.idoperacion.fecha, "
                    + "d.idoperacion.numero, d.iddetallepk.orden", DetalleOperacion.class);
            qr.setParameter("fecha1", fecha1);
            qr.setParameter("fecha2", fecha2);
            qr.setParameter("type", Compras.class);
            // tipo is passed as its stored value, so a null tipo throws before the query runs and
            // ends in the catch.
            qr.setParameter("tipo", tipo.getValue());
            detalleList = qr.getResultList();
        } catch (Exception ex) {
            Logger.getLogger(DetalleComprasTM.class.getName()).log(Level.SEVERE, null, ex);
        } finally{
            em.close();
        }
    }
    
}
