/*
 * Read-only table model listing the lines of one sale, leaving out lines whose product is a
 * service. A caller sets the sale with setVenta and then calls cargarDatos. That method queries
 * the sale's DetalleOperacion rows, ordered by product description, and replaces dataList with
 * them. getValueAt then reads each row, preferring the derived item's code and description over
 * the product's when a derived item is set.
 */
package brimevel.tbm;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.persistence.EntityManager;
import javax.persistence.Query;

import nescer.table.mod.ListTableModel;

import brimevel.com.DBM;
import brimevel.ent.DetalleOperacion;
import brimevel.ent.Servicios;
import brimevel.ent.Ventas;

public class SearchDetalleVentaTableModel extends ListTableModel {

    /**
     * Sale whose lines are loaded; while it is null, cargarDatos only clears the table and runs no
     * query.
     */
    private Ventas venta;

    public SearchDetalleVentaTableModel() {
        super();
        setVarList(DetalleOperacion.class, DBM.getDataBaseManager());
        columnNames = new String[3];
        columnNames[0] = "Código";
        columnNames[1] = "Descripción";
        columnNames[2] = "Cantidad";
        columnTitles = columnNames;
        this.setReadOnly(true);

    }

    @Override
    public boolean isCellEditable(int row, int column) {
        return false;

    }

    @Override
    public Class getColumnClass(int column) {
        switch (column) {
            // The quantity column reports Double so it renders as a number; the other two columns
            // are text.
            case 2: return Double.class;
            default: return String.class;
        }
    }

    @Override
    public Object getValueAt(int row, int column) {
        DetalleOperacion detalle = (DetalleOperacion) dataList.get(row);
        switch (column) {
            case 0:
                // A line with a derived item shows that item's code instead of the base product's;
                // a line with no derived item falls back to the product.
                if (detalle.getDerivado() != null) {
                    return detalle.getDerivado().getCodigo();
                } else {
                    return detalle.getProducto().getCodigo();
                }
            case 1:
                if (detalle.getDerivado() != null) {
                    return detalle.getDerivado().getDescripcion();
                } else {
                    return detalle.getProducto().getDescripcion();
                }
            case 2: return detalle.getCantidad();
            default:
                return null;
        }
    }

    @Override
    public void cargarDatos() {
        // Clearing happens before the null check, so a call with no sale leaves an empty table
        // rather than the previous sale's lines.
        clearData();
        EntityManager em = null;
        try {
            if(venta != null){
                em = getDataBaseManager().getEntityManagerFactory().createEntityManager();
                em.clear();
                // TYPE() compares the product's entity subclass, so lines whose product is a
                // Servicios are left out; the sort uses the product description even for rows
                // displayed with a derived description.
                Query qr = em.createQuery("SELECT d FROM DetalleOperacion d "
                        + "WHERE d.idoperacion = :operacion "
                        + "AND TYPE(d.idproducto) != :type "
                        + "ORDER BY d.idproducto.descripcion",
                        DetalleOperacion.class);
                qr.setParameter("operacion", venta);
                qr.setParameter("type", Servicios.class);
                dataList = qr.getResultList();
                this.fireTableDataChanged();
            }
        } catch (Exception ex) {
            // Failures are only logged and not rethrown, so the table stays cleared.
            Logger.getLogger(SearchDetalleVentaTableModel.class.getName()).log(Level.SEVERE, null, ex);
        } finally{
            // em stays null when no sale is set, hence the guard before close.
            if(em != null)
                em.close();
        }
    }

    /**
     * @param venta the venta to set
     */
    public void setVenta(Ventas venta) {
        this.venta = venta;
    }
}
