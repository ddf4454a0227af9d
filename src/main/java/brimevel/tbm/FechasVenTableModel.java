/*
 * Lists every inventory record across all warehouses, with the product's code, description,
 * family, category, stock and expiry date; only the expiry date can be edited. cargarDatos
 * replaces the rows with the result of one query ordered by warehouse and product description.
 * setValueAt writes a new date into the row's Inventario and marks the row with setUpdate. The
 * titles of columns 2 and 3 are read from Sistema when the model is constructed. Both removeRow
 * overrides are empty, so rows cannot be deleted through this model.
 */
package brimevel.tbm;

import java.util.Date;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.persistence.EntityManager;
import javax.persistence.Query;

import nescer.table.enu.DataState;
import nescer.table.mod.DynamicTableModel;
import nescer.table.mod.StructTable;

import brimevel.Sistema;
import brimevel.com.DBM;
import brimevel.ent.Articulos;
import brimevel.ent.Inventario;

public class FechasVenTableModel extends DynamicTableModel {

    public FechasVenTableModel() {
        setVarList(Inventario.class, DBM.getDataBaseManager(), false);
        columnNames = new String[6];
        columnNames[0] = "Codigo";
        columnNames[1] = "Descripcion";
        columnNames[2] = Sistema.getInstance().getFamiliaDescrip();
        columnNames[3] = Sistema.getInstance().getCategoriaDescrip();
        columnNames[4] = "Existencia";
        columnNames[5] = "Fecha Vencimiento";
        columnTitles = columnNames;
        // Registers idinventariopk as the id key that the inherited DynamicTableModel uses.
        setIdKey("idinventariopk");
    }

    @Override
    public String getColumnName(int column) {
        // A negative index returns an empty title; an index above 5 still throws.
        if (column >= 0) {
            return columnNames[column];
        }
        return "";
    }

    @Override
    public boolean isCellEditable(int row, int col) {
        // Only column 5, the expiry date, is editable, and only when the model is not read-only.
        return !isReadOnly() && (col == 5);
    }

    @Override
    public Class getColumnClass(int column) {
        switch (column) {
            case 4:
                return Double.class;
            case 5:
                return Date.class;
            default:
                return String.class;
        }
    }

    @Override
    public Object getValueAt(int row, int column) {
        Inventario inventario = (Inventario) ((StructTable) dataList.get(row)).getObject();
        switch (column) {
            case 0:
                return inventario.getProducto().getCodigo();
            case 1:
                return inventario.getProducto().getDescripcion();
            case 2:
                // Family is optional; without one the cell returns null instead of failing.
                if (inventario.getProducto().getFamilia() != null) {
                    return inventario.getProducto().getFamilia().getDescripcion();
                }
                return null;
            case 3:
                // Category exists only on Articulos products, so every other product type returns
                // null in this column.
                if (inventario.getProducto() instanceof Articulos) {
                    Articulos articulo = (Articulos) inventario.getProducto();
                    if (articulo.getCategoria() != null) {
                        return articulo.getCategoria().getDescripcion();
                    }
                }
                return null;
            case 4:
                return inventario.getCantidad();
            case 5:
                return inventario.getFechaVen();
            default:
                return null;
        }
    }

    @Override
    public void setValueAt(Object value, int row, int col) {
        // Writes to any other column are ignored, which matches isCellEditable.
        if (col == 5) {
            Inventario inventario = (Inventario) ((StructTable) dataList.get(row)).getObject();
            // The value is cast to Date, so the editor must supply a Date; getColumnClass declares
            // Date.class for this column.
            inventario.setFechaVen((Date) value);
            // The row is marked as updated before listeners are notified of the change.
            setUpdate(row);
            fireTableCellUpdated(row, col);
        }
    }

    @Override
    public void removeRow(int row) {
    }

    @Override
    public void removeRow(int row, Object id) {
    }

    @Override
    public void cargarDatos() {
        // Rows are cleared before the query runs, so a failed load leaves an empty table rather
        // than stale rows.
        clearData();
        EntityManager em = getDataBaseManager().getEntityManagerFactory().createEntityManager();
        try {
            em.clear();
            // The query has no filter, so every Inventario record is loaded.
            Query qr = em.createQuery("SELECT i FROM Inventario i ORDER BY i.idalmacen.descripcion, i.idproducto.descripcion");
            List<Inventario> resultlist = qr.getResultList();
            for (Inventario inventario : resultlist) {
                addRow(inventario, DataState.NONE);
            }
        } catch (Exception ex) {
            Logger.getLogger(FechasVenTableModel.class.getName()).log(Level.SEVERE, null, ex);
        } finally {
            em.close();
        }
    }
}
