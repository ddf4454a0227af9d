/*
 * Shows a read-only table of one product's stock in each enabled warehouse, followed by one extra
 * total row. A caller sets the product with setProducto and then calls cargarDatos. cargarDatos
 * queries the Inventario rows, converts each stored quantity into the product's unit, adds it to
 * total and appends the row to the inherited dataList. getRowCount and getValueAt show dataList
 * plus a final row with the total. With no product set, cargarDatos only resets total and leaves
 * earlier rows in place.
 */
package brimevel.tbm;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.persistence.EntityManager;
import javax.persistence.Query;

import nescer.table.enu.DataState;
import nescer.table.enu.TipoEstado;
import nescer.table.mod.DynamicTableModel;
import nescer.table.mod.StructTable;

import brimevel.com.DBM;
import brimevel.ent.Derivados;
import brimevel.ent.Inventario;
import brimevel.ent.Productos;

public class ExistenciasTableModel extends DynamicTableModel {

    /**
     * Product whose stock is listed; it is null until setProducto, and while it is null
     * cargarDatos loads nothing.
     */
    private Productos producto;
    /**
     * Sum of the converted quantities of the loaded rows, shown in the last row; every call to
     * cargarDatos resets it to zero.
     */
    private double total;

    public ExistenciasTableModel() {
        setVarList(Inventario.class, DBM.getDataBaseManager(), false);
        columnNames = new String[2];
        columnNames[0] = "Almacen";
        columnNames[1] = "Existencia";
        columnTitles = columnNames;

        producto = null;
        setReadOnly(true);
    }

    @Override
    public boolean isCellEditable(int row, int col) {
        return false;
    }

    @Override
    public Class getColumnClass(int column) {
        switch (column) {
            case 1:
                return BigDecimal.class;
            default:
                return String.class;
        }
    }

    @Override
    public int getRowCount() {
        // The count is one more than the loaded rows to make room for the total, so an empty
        // result still shows a single total row.
        return dataList.size() + 1;
    }

    @Override
    public Object getValueAt(int row, int column) {
        // Rows beyond dataList can only be the total row, because getRowCount adds exactly one.
        if (row < dataList.size()) {
            Inventario inventario = (Inventario) ((StructTable) dataList.get(row)).getObject();
            switch (column) {
                case 0:
                    return inventario.getAlmacen().getDescripcion();
                case 1:
                    return inventario.getBigCantidad();
                default:
                    return null;
            }
        } else {
            switch (column) {
                case 0:
                    return "        TOTAL:";
                case 1:
                    return total;
                default:
                    return null;
            }
        }
    }

    @Override
    public void setValueAt(Object value, int row, int col) {
    }

    @Override
    public void Save() {
    }

    @Override
    public boolean DataValidate() {
        return true;
    }

    @Override
    public void cargarDatos() {
        total = 0.00;
        EntityManager em = DBM.getEntityManagerFactory().createEntityManager();
        try {
            em.clear();
            if (producto != null) {
                clearData();
                Query qr = em.createQuery("SELECT i FROM Inventario i WHERE i.idproducto = :producto AND i.idalmacen.estado = :estado ORDER BY i.idalmacen.descripcion", Inventario.class);
                // For a Derivados product the query matches the article returned by getArticulo,
                // but the unit conversion below still uses the derived product's own unit.
                if (producto instanceof Derivados) {
                    qr.setParameter("producto", ((Derivados) producto).getArticulo());
                } else {
                    qr.setParameter("producto", producto);
                }
                qr.setParameter("estado", TipoEstado.HABILITADO.getValue());
                List<Inventario> inventariolist = qr.getResultList();
                // The conversion factor comes from the product's unit. For example, with 12 units
                // and 2 decimals, a stored quantity of 30 becomes 30 / 12 = 2.50, rounded
                // HALF_EVEN.
                BigDecimal unidades = new BigDecimal(producto.getUnidad().getUnidades().doubleValue());
                int decimales = producto.getUnidad().getDecimales();
                for (Inventario inventario : inventariolist) {
                    BigDecimal cantidad = new BigDecimal(inventario.getCantidad().toString());
                    // A units value of zero throws ArithmeticException here; the catch logs it and
                    // the table keeps only the rows added before the failure.
                    cantidad = cantidad.divide(unidades, decimales, RoundingMode.HALF_EVEN);
                    // The converted value is written back into the loaded entity, which is the
                    // object the row then displays.
                    inventario.setCantidad(cantidad.doubleValue());
                    total += inventario.getCantidad();
                    addRow(inventario, DataState.NONE);
                }
            }
        } catch (Exception ex) {
            Logger.getLogger(ExistenciasTableModel.class.getName()).log(Level.SEVERE, null, ex);
        } finally {
            // The EntityManager is closed on both success and failure.
            em.close();
        }
    }

    public void setProducto(Productos producto) {
        this.producto = producto;
    }
}
