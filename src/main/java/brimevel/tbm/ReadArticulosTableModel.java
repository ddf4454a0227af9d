/*
 * Lists enabled products as a read-only table of code and description, storing the entities
 * themselves in dataList. The isderivados flag chosen at construction decides what cargarDatos
 * loads: Articulos and Derivados when set, Articulos alone otherwise.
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
import brimevel.ent.Productos;

public class ReadArticulosTableModel extends ListTableModel {

    /**
     * Fixed at construction; the no-argument constructor sets it false.
     */
    private boolean isderivados;

    public ReadArticulosTableModel() {
        this(false);
    }

    public ReadArticulosTableModel(boolean isderivados) {
        super();
        setVarList(Productos.class, DBM.getDataBaseManager());
        columnNames = new String[]{"Código", "Descripción"};
        columnTitles = columnNames;
        this.isderivados = isderivados;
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
        Productos producto = (Productos) dataList.get(rowIndex);
        switch (columnIndex) {
            case 0:
                return producto.getCodigo();
            case 1:
                return producto.getDescripcion();
            case 2:
                if (producto.getFamilia() != null) {
                    return producto.getFamilia().getDescripcion();
                }
            default:
                return null;
        }
    }

    @Override
    public void cargarDatos() {
        // Rows are cleared first, so a failed query leaves no rows.
        clearData();
        EntityManager em = null;
        try {
            em = this.getDataBaseManager().getEntityManagerFactory().createEntityManager();
            Query qr;
            if (isderivados) {
                qr = em.createQuery("SELECT p FROM Productos p WHERE (TYPE(p) = :type1 OR TYPE(p) = :type2) AND p.estado = :estado ORDER BY p.descripcion", Productos.class);
                qr.setParameter("type1", Articulos.class);
                qr.setParameter("type2", Derivados.class);
            } else {
                qr = em.createQuery("SELECT a FROM Articulos a WHERE a.estado = :estado ORDER BY a.descripcion", Articulos.class);
            }
            // Bound once after either query is built, since both branches filter on estado and
            // order by description.
            qr.setParameter("estado", TipoEstado.HABILITADO.getValue());
            // The result list replaces dataList, and the table is told its whole content changed.
            dataList = qr.getResultList();
            this.fireTableDataChanged();
        } catch (Exception ex) {
            Logger.getLogger(SearchSeriesTableModel.class.getName()).log(Level.SEVERE, null, ex);
        } finally {
            // em stays null if creating it throws, hence the check before closing.
            if (em != null) {
                em.close();
            }
        }
    }

    @Override
    public String getModelName() {
        return "ReadArticulos";
    }
}
