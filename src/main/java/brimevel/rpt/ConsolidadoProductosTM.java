/*
 * Builds a read-only Swing table of per-product totals for one document type over a date range.
 * cargarDatos runs a JPQL aggregate grouped by product and wraps each result row in a new
 * DetalleOperacion that holds the product, the net quantity (salida minus entrada) and the summed
 * amount. getValueAt then reads those fields column by column. detalleList starts null, so
 * cargarDatos must run before the table asks for rows.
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

import brimevel.Sistema;
import brimevel.com.DBM;
import brimevel.ent.Articulos;
import brimevel.ent.DetalleOperacion;
import brimevel.ent.Productos;
import brimevel.enu.TipoDocumento;
import brimevel.enu.TipoEstadoOpe;

public class ConsolidadoProductosTM extends AbstractTableModel {
    protected String[] columnNames = new String[5];
    List<DetalleOperacion> detalleList;

    public ConsolidadoProductosTM() {
        columnNames[0] = "Codigo";
        columnNames[1] = "Descripcion";
        // The header for column 2 is read from Sistema once, when the model is built, so a later
        // change there is not reflected.
        columnNames[2] = Sistema.getInstance().getCategoriaDescrip();
        columnNames[3] = "Cantidad";
        columnNames[4] = "Monto";
    }

    @Override
    public String getColumnName(int column) {
        // A negative index gives an empty header. An index above 4 throws
        // ArrayIndexOutOfBoundsException.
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
            case 3:
                return Double.class;
            case 4:
                return Double.class;
            default:
                return String.class;
        }
    }

    public Object getValueAt(int row, int column) {
        DetalleOperacion detalle = detalleList.get(row);

        switch(column) {
            case 0:
                return detalle.getProducto().getCodigo();
            case 1:
                return detalle.getProducto().getDescripcion();
            case 2:
                // Only Articulos carry a category. Other Productos, and articles without a
                // category, show an empty cell.
                if(detalle.getProducto() instanceof Articulos){
                    Articulos articulo = (Articulos) detalle.getProducto();
                    if(articulo.getCategoria() != null)
                        return articulo.getCategoria().getDescripcion();
                }
                return null;
            case 3:
                // Converted to a primitive double that is boxed as a Double, matching
                // getColumnClass for column 3.
                return detalle.getCantidad().doubleValue();
            case 4:
                // cargarDatos stored the summed amount in precio, so this is a total and not a
                // unit price. For example, 3 units sold at 10 and 1 returned at 10 give quantity 2
                // and amount 20.
                return detalle.getPrecio();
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
            // Only VENTA widens the match to VENTA_CREDITO and VENTA_CUENTA through tipo2 and
            // tipo3. Every other type matches tipo1 alone.
            if(tipo == TipoDocumento.VENTA){
                // Only OPERADO operations inside the inclusive BETWEEN range count, and only
                // detail rows whose idraiz is null. Rows come out one per product, ordered by
                // product.
                qr = em.createQuery("SELECT d.idproducto, SUM(d.salida - d.entrada), SUM((d.salida - d.entrada) * d.precio) FROM "
                    + "DetalleOperacion d WHERE (d.idoperacion.iddocumento.tipo = :tipo1 OR d.idoperacion.iddocumento.tipo = :tipo2 OR d.idoperacion.iddocumento.tipo = :tipo3) "
                    + "AND d.idoperacion.estado = :estado "
                    + "AND (d.idoperacion.fecha BETWEEN :fecha1 AND :fecha2) AND d.idraiz IS NULL GROUP BY d.idproducto ORDER BY"
                    + " d.idproducto");
                qr.setParameter("tipo2", TipoDocumento.VENTA_CREDITO.getValue());
                qr.setParameter("tipo3", TipoDocumento.VENTA_CUENTA.getValue());
            }else{
                qr = em.createQuery("SELECT d.idproducto, SUM(d.salida - d.entrada), SUM((d.salida - d.entrada) * d.precio) FROM "
                    + "DetalleOperacion d WHERE d.idoperacion.iddocumento.tipo = :tipo1 "
                    + "AND d.idoperacion.estado = :estado "
                    + "AND (d.idoperacion.fecha BETWEEN :fecha1 AND :fecha2) AND d.idraiz IS NULL GROUP BY d.idproducto ORDER BY"
                    + " d.idproducto");
            }            
            // These parameters exist in both queries, so they are set once after the branch.
            qr.setParameter("fecha1", fecha1);
            qr.setParameter("fecha2", fecha2);
            qr.setParameter("estado", TipoEstadoOpe.OPERADO.getValue());
            qr.setParameter("tipo1", tipo.getValue());
            // The list is replaced before the results are read, so rows from an earlier load never
            // mix with new ones.
            detalleList = new ArrayList<DetalleOperacion>();
            List<Object[]> objectlist = qr.getResultList();
            DetalleOperacion detalle;
            for(Object[] object : objectlist){
                detalle = new DetalleOperacion();
                detalle.setProducto((Productos)object[0]);
                // The two SUM columns are cast to Double. Index 1 is the net quantity and index 2
                // is the amount.
                detalle.setSalidaT((Double)object[1]);
                detalle.setPrecio((Double)object[2]);
                detalleList.add(detalle);
            }
        } catch (Exception ex) {
            // The list is emptied so the table shows no rows. The error is then logged and
            // rethrown wrapped, so the caller still sees the failure.
            detalleList = new ArrayList<DetalleOperacion>();
            Logger.getLogger(ConsolidadoProductosTM.class.getName()).log(Level.SEVERE, null, ex);
            throw new RuntimeException(ex);
        } finally{
            // Runs on both success and failure, because the entity manager is created anew on each
            // load.
            em.close();
        }
    }
}
