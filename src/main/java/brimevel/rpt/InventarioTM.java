/*
 * Shows the current stock and its value at product cost for one warehouse as a read-only Swing
 * table. cargarDatos fills detalleList with one InventarioList per enabled product, pairing the
 * product with its stored quantity in that warehouse. getValueAt reads product fields by column
 * position and works out the investment as cost times quantity.
 */
package brimevel.rpt;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.persistence.EntityManager;
import javax.persistence.Query;
import javax.swing.table.AbstractTableModel;

import nescer.table.enu.TipoEstado;

import brimevel.Sistema;
import brimevel.bns.InventarioList;
import brimevel.com.DBM;
import brimevel.ent.Almacenes;
import brimevel.ent.Combos;
import brimevel.ent.Derivados;
import brimevel.ent.Servicios;

public class InventarioTM extends AbstractTableModel {

    /**
     * Seven fixed columns, whose positions match the cases in getValueAt and getColumnClass.
     */
    protected String[] columnNames = new String[7];
    List<InventarioList> detalleList;

    public InventarioTM() {
        super();
        columnNames[0] = "Codigo";
        columnNames[1] = "Descripcion";
        columnNames[2] = "Marca";
        columnNames[3] = Sistema.getInstance().getFamiliaDescrip();
        columnNames[4] = "Costo";
        columnNames[5] = "Existencia";
        columnNames[6] = "Inversion";
    }

    public String getColumnName(int column) {
        if (column >= 0) {
            return columnNames[column];
        } else {
            return "";
        }
    }

    public boolean isCellEditable(int row, int column) {
        return false;
    }

    /**
     * Cost, quantity and investment are Double; all other columns are text.
     */
    public Class getColumnClass(int column) {
        switch (column) {
            case 4:
            case 5:
            case 6:
                return Double.class;
            default:
                return String.class;
        }
    }

    public Object getValueAt(int row, int column) {

        InventarioList inventario = detalleList.get(row);

        switch (column) {
            case 0:
                return inventario.getProducto().getCodigo();
            case 1:
                return inventario.getProducto().getDescripcion();
            case 2:
                if (inventario.getProducto().getMarca() != null) {
                    return inventario.getProducto().getMarca().getDescripcion();
                }
                return null;
            case 3:
                if (inventario.getProducto().getFamilia() != null) {
                    return inventario.getProducto().getFamilia().getDescripcion();
                }
                return null;
            case 4:
                return inventario.getProducto().getCosto();
            case 5:
                return inventario.getCantidad();
            case 6:
                // Investment at product cost, e.g. a cost of 3.5 with 10 on hand gives 35.0.
                return inventario.getProducto().getCosto() * inventario.getCantidad();
            default:
                return null;
        }

    }

    public void setValueAt(Object value, int row, int column) {
    }

    public int getRowCount() {
        // detalleList is null before the first successful load, and that state is reported as an
        // empty table.
        return detalleList == null ? 0 : detalleList.size();
    }

    public int getColumnCount() {
        return columnNames.length;
    }

    public void cargarDatos(Almacenes almacen) {

        EntityManager em = DBM.getEntityManagerFactory().createEntityManager();

        try {
            em.clear();

            // The left outer join keeps enabled products that have no Inventario row in this
            // warehouse, which leaves their quantity null. The join condition limits matches to
            // the warehouse. Services, derivatives and combos are excluded, and rows are sorted by
            // description.
            Query qr = em.createQuery("SELECT NEW brimevel.bns.InventarioList(p, i.cantidad) "
                    + "FROM Productos p LEFT OUTER JOIN Inventario i ON p = i.idproducto AND i.idalmacen = :almacen "
                    + "WHERE (i.idalmacen IS NULL OR i.idalmacen = :almacen) "
                    + "AND TYPE(p) != :type1 AND TYPE(p) != :type2 AND TYPE(p) != :type3 "
                    + "AND p.estado = :estado "
                    + "ORDER BY p.descripcion");
            qr.setParameter("type1", Servicios.class);
            qr.setParameter("type2", Derivados.class);
            qr.setParameter("type3", Combos.class);
            qr.setParameter("almacen", almacen);
            qr.setParameter("estado", TipoEstado.HABILITADO.getValue());

            // On failure detalleList keeps its previous contents. On a first load it stays null,
            // and getRowCount then reports no rows.
            detalleList = qr.getResultList();
        } catch (Exception ex) {
            Logger.getLogger(InventarioTM.class.getName()).log(Level.SEVERE, null, ex);
        } finally {
            em.close();
        }

    }

    private void calcularInventario(Almacenes alamcen) {

    }

}
