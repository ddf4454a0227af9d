/*
 * Lists one table row for each price assignment, that is, each product and named price pair, of
 * enabled products, ordered by product description. cargarDatos copies the query result into
 * dataList. getValueAt reads product code, description and family, the price name, the value and
 * the minimum quantity from each assignment through its related entities. A product with three
 * assigned prices therefore appears in three rows.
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

import brimevel.com.DBM;
import brimevel.ent.AsignacionPrecios;

public class PreciosDescripcionTM extends AbstractTableModel {
    protected String[] columnNames = new String[6];
    List<AsignacionPrecios> dataList;

    public PreciosDescripcionTM() {
        columnNames[0] = "Codigo";
        columnNames[1] = "Descripcion";
        columnNames[2] = "Familia";
        columnNames[3] = "Nombre Precio";
        columnNames[4] = "Precio";
        columnNames[5] = "Cantidad Minima";
    }

    @Override
    public String getColumnName(int column) {
        // Negative indexes give an empty header.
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
        // Columns 0 to 3 are text, and any other index, here the price and the minimum quantity,
        // is reported as Double.
        switch (column) {
            case 0:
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
        AsignacionPrecios precios = dataList.get(row);
        switch (column) {
            case 0:
                return precios.getProducto().getCodigo();
            case 1:
                return precios.getProducto().getDescripcion();
            case 2:
                // Products without a family show an empty cell instead of failing.
                if (precios.getProducto().getFamilia() != null) {
                    return precios.getProducto().getFamilia().getDescripcion();
                }
                return null;
            case 3:
                // The price name comes from the related Precios entity.
                return precios.getPrecio().getDescripcion();
            case 4:
                return precios.getValorPrecio();
            case 5:
                return precios.getCantidadMin();
        }
        return null;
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
            // The list is reset before the query, so a failed load leaves an empty table rather
            // than the previous rows.
            dataList = new ArrayList<>();
            // Only assignments whose product state equals the enabled value are returned.
            Query qr = em.createQuery("SELECT a FROM AsignacionPrecios a WHERE a.idproducto.estado = :estado ORDER BY a.idproducto.descripcion");
            qr.setParameter("estado", TipoEstado.HABILITADO.getValue());
            List<AsignacionPrecios> asignacionlist = qr.getResultList();
            // Each assignment is added in query order.
            for (AsignacionPrecios asignacion : asignacionlist) {
                dataList.add(asignacion);
            }
        } catch (Exception ex) {
            Logger.getLogger(PreciosDescripcionTM.class.getName()).log(Level.SEVERE, null, ex);
        } finally {
            em.close();
        }
    }
}
