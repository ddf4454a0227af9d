/*
 * Lists, in one read-only text column, the serial numbers of one product that are still in the
 * warehouse, ordered by number. The product is fixed at construction, and cargarDatos queries only
 * its series.
 */
package brimevel.tbm;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.persistence.EntityManager;
import javax.persistence.Query;

import nescer.table.mod.ListTableModel;

import brimevel.com.DBM;
import brimevel.ent.Productos;
import brimevel.ent.Series;
import brimevel.enu.TipoEstadoSer;

public class SearchSeriesTableModel extends ListTableModel {

    private final Productos producto;

    /**
     * A null product is accepted; cargarDatos then only clears the rows, without querying.
     */
    public SearchSeriesTableModel(Productos producto) {
        setVarList(Series.class, DBM.getDataBaseManager());
        columnNames = new String[1];
        columnNames[0] = "Número de Serie";
        this.producto = producto;
        columnTitles = columnNames;
    }

    @Override
    public boolean isCellEditable(int row, int column) {
        return false;
    }

    @Override
    public Class getColumnClass(int column) {
        return String.class;
    }

    @Override
    public Object getValueAt(int row, int column) {
        Series serie = (Series) dataList.get(row);
        switch (column) {
            case 0:
                return serie.getNumero();
        }
        return null;
    }

    /**
     * Empty, so any edit is discarded, in addition to isCellEditable returning false.
     */
    @Override
    public void setValueAt(Object value, int row, int column) {
    }

    @Override
    public void cargarDatos() {
        clearData();
        // The context is created only when a product is set, which is why the finally block checks
        // it for null before closing.
        EntityManager em = null;
        try {
            if (producto != null) {
                em = this.getDataBaseManager().getEntityManagerFactory().createEntityManager();
                Query qr = em.createQuery("SELECT s FROM Series s WHERE s.idproducto = :producto AND s.estado = :estado ORDER BY s.numero", Series.class);
                qr.setParameter("producto", producto);
                qr.setParameter("estado", TipoEstadoSer.EN_ALMACEN.getValue());
                dataList = qr.getResultList();
                fireTableDataChanged();
            }
        } catch (Exception ex) {
            Logger.getLogger(SearchSeriesTableModel.class.getName()).log(Level.SEVERE, null, ex);
        } finally {
            if (em != null) {
                em.close();
            }
        }

    }

}
