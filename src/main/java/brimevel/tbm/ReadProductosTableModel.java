/*
 * Lists products as a read-only table of code, description and brand, picking the product set from
 * the class given at construction. cargarDatos matches that class's simple name: Productos loads
 * Articulos and Servicios, Articulos loads Articulos, and any other name loads SubProductos. Each
 * query is ordered by description and applies no estado filter, so disabled products appear too.
 */
package brimevel.tbm;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.persistence.EntityManager;
import javax.persistence.Query;

import nescer.table.enu.DataState;
import nescer.table.mod.DynamicTableModel;
import nescer.table.mod.StructTable;

import brimevel.com.DBM;
import brimevel.ent.Articulos;
import brimevel.ent.Productos;
import brimevel.ent.Servicios;
import brimevel.ent.SubProductos;

public class ReadProductosTableModel extends DynamicTableModel {

    /**
     * Only its simple name is used, so any class with a matching simple name selects the same
     * query.
     */
    private final Class dclass;

    public ReadProductosTableModel(Class dclass) {
        super();
        setVarList(Productos.class, DBM.getDataBaseManager(), false);
        columnNames = new String[]{"Código", "Descripción", "Marca"};
        columnTitles = columnNames;
        setIdKey("idproducto");
        this.dclass = dclass;
    }

    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        return false;
    }

    @Override
    public Class getColumnClass(int columnIndex) {
        return String.class;
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        Productos producto = (Productos) ((StructTable) dataList.get(rowIndex)).getObject();
        switch (columnIndex) {
            case 0:
                return producto.getCodigo();
            case 1:
                return producto.getDescripcion();
            case 2:
                // A product without a brand falls through to the default case and returns null.
                if (producto.getMarca() != null) {
                    return producto.getMarca().getDescripcion();
                }
            default:
                return null;
        }
    }

    /**
     * Left empty since isCellEditable rejects every cell.
     */
    @Override
    public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
    }

    @Override
    public void cargarDatos() {
        // Rows are cleared before querying, so a failed query, which is only logged, leaves the
        // table empty.
        clearData();
        EntityManager em = this.getDataBaseManager().getEntityManagerFactory().createEntityManager();
        try {
            List productoslist;
            Query qr;
            switch (dclass.getSimpleName()) {
                case "Productos":
                    qr = em.createQuery("SELECT p FROM Productos p WHERE TYPE(p) = :type1 OR TYPE(p) = :type2 ORDER BY p.descripcion", Productos.class);
                    qr.setParameter("type1", Articulos.class);
                    qr.setParameter("type2", Servicios.class);
                    break;
                case "Articulos":
                    qr = em.createQuery("SELECT a FROM Articulos a ORDER BY a.descripcion", Articulos.class);
                    break;
                default:
                    qr = em.createQuery("SELECT s FROM SubProductos s ORDER BY s.descripcion", SubProductos.class);
                    break;
            }
            productoslist = qr.getResultList();
            // Each entity is wrapped as a row in state NONE.
            for (Object producto : productoslist) {
                super.addRow(producto, DataState.NONE);
            }
        } catch (Exception ex) {
            Logger.getLogger(ReadProductosTableModel.class.getName()).log(Level.SEVERE, null, ex);
        } finally {
            em.close();
        }
    }

    @Override
    public String getModelName() {
        return "ReadProductos";
    }
}
