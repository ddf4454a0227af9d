/*
 * Shows a read-only list of enabled products of one family, chosen by the simple name of the class
 * passed to the constructor. cargarDatos maps that name to a JPQL query, binds the enabled state
 * that every query shares and replaces the rows. The table then shows code, description and brand.
 */
package brimevel.tbm;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.persistence.EntityManager;
import javax.persistence.Query;

import nescer.table.enu.TipoEstado;
import nescer.table.mod.ListTableModel;

import brimevel.com.DBM;
import brimevel.ent.Articulos;
import brimevel.ent.Derivados;
import brimevel.ent.Insumos;
import brimevel.ent.Productos;
import brimevel.ent.Servicios;
import brimevel.ent.SubProductos;

public class ListProductosTableModel extends ListTableModel{
    
    /**
     * Only dclass.getSimpleName() is used, so any class with a matching simple name picks the same
     * query; a null class makes cargarDatos fail and log the error.
     */
    public ListProductosTableModel(Class dclass) {
        super();
        setVarList(Productos.class, DBM.getDataBaseManager());
        columnNames = new String[3];
        columnNames[0] = "Código";
        columnNames[1] = "Descripción";
        columnNames[2] = "Marca";
        columnTitles = columnNames;
        this.dclass = dclass;
    }

    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        // No cell is editable, and setValueAt ignores any value.
        return false;
    }

    @Override
    public Class getColumnClass(int column) {
        return String.class;
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        Productos entity = (Productos) dataList.get(rowIndex);

        switch (columnIndex) {
            case 0: //Codigo
                return entity.getCodigo();
            case 1: //Descripcion
                return entity.getDescripcion();
            case 2: //Marca
                // Products without a brand give a null Marca cell.
                if (entity.getMarca() != null) {
                    return entity.getMarca().getDescripcion();
                } else {
                    return null;
                }
            default:
                return null;
        }
    }

    @Override
    public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
    }

    @Override
    public void cargarDatos() {
        EntityManager em = getDataBaseManager().getEntityManagerFactory().createEntityManager();
        Query qr;
        try {
            // Articulos, Insumos and Servicios query their own entity; the other names filter
            // Productos by subtype with TYPE().
            switch (dclass.getSimpleName()) {
                case "Articulos": {
                    qr = em.createQuery("SELECT a FROM Articulos a WHERE a.estado = :estado "
                            + "ORDER BY a.descripcion", Articulos.class);
                    break;
                }
                case "Insumos": {
                    qr = em.createQuery("SELECT i FROM Insumos i WHERE i.estado = :estado "
                            + "ORDER BY i.descripcion", Insumos.class);
                    break;
                }
                case "Servicios": {
                    qr = em.createQuery("SELECT s FROM Servicios s WHERE s.estado = :estado "
                            + "ORDER BY s.descripcion", Servicios.class);
                    break;
                }
                case "Derivados": {
                    // Derivados lists articles and derived products together.
                    qr = em.createQuery("SELECT p FROM Productos p WHERE (TYPE(p) = :type1 OR TYPE(p) = :type2) AND "
                            + "p.estado = :estado ORDER BY p.descripcion", Productos.class);
                    qr.setParameter("type1", Articulos.class);
                    qr.setParameter("type2", Derivados.class);
                    break;
                }
                case "Combos": {
                    // Combos admits articles, services and derived products.
                    qr = em.createQuery("SELECT p FROM Productos p WHERE (TYPE(p) = :type1 OR TYPE(p) = :type2 OR TYPE(p) = :type3) AND "
                            + "p.estado = :estado ORDER BY p.descripcion", Productos.class);
                    qr.setParameter("type1", Articulos.class);
                    qr.setParameter("type2", Servicios.class);
                    qr.setParameter("type3", Derivados.class);
                    break;
                }
                case "Productos": {
                    // Productos admits articles and services but not derived products.
                    qr = em.createQuery("SELECT p FROM Productos p WHERE (TYPE(p) = :type1 OR TYPE(p) = :type2) AND "
                            + "p.estado = :estado ORDER BY p.descripcion", Productos.class);
                    qr.setParameter("type1", Articulos.class);
                    qr.setParameter("type2", Servicios.class);
                    break;
                }
                // Any other simple name, SubProductos among them, loads SubProductos.
                default: {
                    qr = em.createQuery("SELECT s FROM SubProductos s WHERE s.estado = :estado "
                            + "ORDER BY s.descripcion", SubProductos.class);
                    break;
                }
            }
            // Every query declares :estado, so binding it once after the switch covers all
            // branches.
            qr.setParameter("estado", TipoEstado.HABILITADO.getValue());
            // On any failure the old rows stay, the error is logged, and the EntityManager is
            // still closed.
            dataList = qr.getResultList();
            this.fireTableDataChanged();
        } catch (Exception ex) {
            Logger.getLogger(ListProductosTableModel.class.getName()).log(Level.SEVERE, null, ex);
        } finally {
            em.close();
        }
    }

    @Override
    public String getModelName() {
        return "ListProductos";
    }
    
    private final Class dclass;
}
