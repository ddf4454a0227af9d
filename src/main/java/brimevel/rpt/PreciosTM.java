/*
 * Shows a price matrix: one row per enabled product and one column per defined price. The
 * constructor reads every Precios entity once to build the headers: four fixed headers plus each
 * price description in alphabetical order. With prices "Lista" and "Mayoreo", for example, there
 * are six columns. cargarDatos then merges the price assignments of each product into a
 * ListaPrecios row. getValueAt looks up a price cell by its column header text, so the headers
 * built in the constructor and the prices added in cargarDatos are matched by description.
 */
package brimevel.rpt;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.persistence.EntityManager;
import javax.persistence.Query;
import javax.swing.table.AbstractTableModel;

import nescer.table.enu.TipoEstado;

import brimevel.bns.ListaPrecios;
import brimevel.com.DBM;
import brimevel.ent.AsignacionPrecios;
import brimevel.ent.Precios;

public class PreciosTM extends AbstractTableModel {
    /**
     * Sized at construction from the number of prices, so the column count stays fixed until a new
     * model is built.
     */
    protected String[] columnNames;
    List<ListaPrecios> dataList;

    public PreciosTM() {
        EntityManager em = DBM.getEntityManagerFactory().createEntityManager();
        try {
            Query qr = em.createQuery("SELECT p FROM Precios p ORDER BY p.descripcion", Precios.class);
            List<Precios> precioslist = qr.getResultList();
            // The four fixed columns come first, so price columns start at index 4.
            columnNames = new String[4 + precioslist.size()];
            columnNames[0] = "Correlativo";
            columnNames[1] = "Codigo";
            columnNames[2] = "Descripcion";
            columnNames[3] = "Familia";
            int index = 4;
            for (Precios precio : precioslist) {
                columnNames[index] = precio.getDescripcion();
                index++;
            }
        } catch (Exception ex) {
            Logger.getLogger(PreciosTM.class.getName()).log(Level.SEVERE, null, ex);
        } finally {
            em.close();
        }
    }

    @Override
    public String getColumnName(int column) {
        if (column >= 0) {
            return columnNames[column];
        } else {
            return "";
        }
    }

    @Override
    public boolean isCellEditable(int row, int column) {
        return false;
    }

    @Override
    public Class getColumnClass(int column) {
        switch (column) {
            case 0:
                // The correlative column is an Integer, the next three are text, and every price
                // column is a Double.
                return Integer.class;
            case 1:
            case 2:
            case 3:
                return String.class;
            default:
                return Double.class;
        }
    }

    @Override
    public Object getValueAt(int row, int column) {
        ListaPrecios precios = dataList.get(row);
        switch (column) {
            case 0:
                // The correlative is computed from the model row, so row 0 shows 1. It is not
                // stored with the product.
                return row + 1;
            case 1:
                return precios.getProducto().getCodigo();
            case 2:
                return precios.getProducto().getDescripcion();
            case 3:
                // Products without a family show an empty cell.
                if (precios.getProducto().getFamilia() != null) {
                    return precios.getProducto().getFamilia().getDescripcion();
                }
                return null;
            default:
                // Price columns resolve through the header text. Column 4 holding "Lista" asks the
                // row for its "Lista" price.
                return precios.getPrecio(getColumnName(column));
        }


    }

    @Override
    public void setValueAt(Object value, int row, int column) {
    }

    @Override
    public int getRowCount() {
        return dataList.size();
    }

    @Override
    public int getColumnCount() {
        return columnNames.length;
    }

    public void cargarDatos() {
        EntityManager em = DBM.getEntityManagerFactory().createEntityManager();
        try {
            em.clear();
            // The list is reset first, so a failed load shows no rows.
            dataList = new ArrayList<>();
            Query qr = em.createQuery("SELECT a FROM AsignacionPrecios a WHERE a.idproducto.estado = :estado ORDER BY a.idproducto.descripcion, a.idproducto.idproducto");
            qr.setParameter("estado", TipoEstado.HABILITADO.getValue());
            List<AsignacionPrecios> asignacionlist = qr.getResultList();
            // Starting at 0 makes the first assignment open a new row, as long as no product id is
            // 0.
            int idproducto = 0;
            ListaPrecios precios = new ListaPrecios();
            for (AsignacionPrecios asignacion : asignacionlist) {
                // Assignments merge only while consecutive rows share a product id; ordering by
                // product description and then by product id is what keeps one product's prices
                // together. Example: (P1, Lista, 10), (P1, Mayoreo, 8), (P2, Lista, 5) give two
                // rows.
                if (idproducto != asignacion.getProducto().getIdproducto()) {
                    precios = new ListaPrecios();
                    precios.setProducto(asignacion.getProducto());
                    dataList.add(precios);
                }
                // Adds this assignment's price, value and default flag to the current product's
                // row.
                precios.addPrecio(asignacion.getPrecio(), asignacion.getValorPrecio(), asignacion.isPredeterminado());
                // Remembers the product id so the next assignment can tell whether it continues
                // the same row.
                idproducto = asignacion.getProducto().getIdproducto();
            }
        } catch (Exception ex) {
            Logger.getLogger(PreciosTM.class.getName()).log(Level.SEVERE, null, ex);
        } finally {
            em.close();
        }
    }
}
