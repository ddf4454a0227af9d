/*
 * Lists stock by expiry date for one warehouse as a read-only Swing table. Two loaders fill the
 * same row list. One reads stored Inventario rows, optionally within an expiry range. The other
 * rebuilds what is left of each expiry lot from movement history, charging each product's total
 * exits against its lots in expiry order. getValueAt maps fixed column positions to product
 * fields, and one of the loaders must run before the table asks for rows.
 */
package brimevel.rpt;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.persistence.EntityManager;
import javax.persistence.Query;
import javax.swing.table.AbstractTableModel;

import brimevel.Sistema;
import brimevel.com.DBM;
import brimevel.ent.Almacenes;
import brimevel.ent.Articulos;
import brimevel.ent.Inventario;
import brimevel.ent.Productos;

public class FechasVencimientoTM extends AbstractTableModel {

    /**
     * Six fixed columns, whose positions match the cases in getValueAt and getColumnClass; the
     * family and category headers come from configuration.
     */
    protected String[] columnNames = new String[6];
    List<Inventario> detalleList;

    public FechasVencimientoTM() {
        super();
        columnNames[0] = "Codigo";
        columnNames[1] = "Descripcion";
        columnNames[2] = Sistema.getInstance().getFamiliaDescrip();
        columnNames[3] = Sistema.getInstance().getCategoriaDescrip();
        columnNames[4] = "Existencia";
        columnNames[5] = "FechaVen";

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

    public Object getValueAt(int row, int column) {

        Inventario inventario = detalleList.get(row);

        switch (column) {
            case 0:
                return inventario.getProducto().getCodigo();
            case 1:
                return inventario.getProducto().getDescripcion();
            case 2:
                if (inventario.getProducto().getFamilia() != null) {
                    return inventario.getProducto().getFamilia().getDescripcion();
                }
                return null;
            case 3:
                // Category is read only when the product is an Articulos; other product types give
                // null.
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

    public void setValueAt(Object value, int row, int column) {
    }

    public int getRowCount() {
        return detalleList.size();
    }

    public int getColumnCount() {
        return columnNames.length;
    }

    /**
     * Equal dates mean no range, and every stored row of the warehouse is returned; distinct dates
     * filter fechaven inclusively through BETWEEN.
     */
    public void cargarDatos(Almacenes almacen, Date fecha1, Date fecha2) {

        EntityManager em = DBM.getEntityManagerFactory().createEntityManager();

        try {
            em.clear();

            Query qr;
            if (!fecha1.equals(fecha2)) {
                qr = em.createQuery("SELECT i FROM Inventario i WHERE i.idalmacen = :almacen AND i.fechaven BETWEEN :fecha1 AND :fecha2 ORDER BY i.fechaven, i.idproducto.descripcion");
                qr.setParameter("fecha1", fecha1);
                qr.setParameter("fecha2", fecha2);
            } else {
                qr = em.createQuery("SELECT i FROM Inventario i WHERE i.idalmacen = :almacen ORDER BY i.fechaven, i.idproducto.descripcion");
            }
            qr.setParameter("almacen", almacen);

            // The list is replaced by the query result; if the query fails, the previous rows
            // remain.
            detalleList = qr.getResultList();

        } catch (Exception ex) {
            Logger.getLogger(FechasVencimientoTM.class.getName()).log(Level.SEVERE, null, ex);
        } finally {
            em.close();
        }

    }

    /**
     * Rebuilds lot quantities from movements in this warehouse, ignoring any stored Inventario
     * rows.
     */
    public void cargarDatos(Almacenes almacen) {

        EntityManager em = DBM.getEntityManagerFactory().createEntityManager();

        try {
            em.clear();

            // Entries are grouped per product and expiry date and ordered by product, then expiry.
            // Each product's lots therefore arrive together, earliest expiry first, which the
            // running balance below relies on.
            Query qr = em.createQuery("SELECT SUM(d.entrada), d.idproducto, d.fechaven "
                    + "FROM DetalleOperacion d WHERE d.idoperacion.idalmacen = :almacen "
                    + "GROUP BY d.idproducto, d.fechaven "
                    + "ORDER BY d.idproducto, d.fechaven");
            qr.setParameter("almacen", almacen);

            List<Object[]> resultlist = qr.getResultList();

            detalleList = new ArrayList<Inventario>();

            // producto holds the previous row's product so the loop can tell when a new product's
            // group starts; saldo carries what is left of that product's exits across its group.
            Productos producto = null;
            Double saldo = 0D;

            for (Object[] object : resultlist) {

                Inventario inventario = new Inventario();
                inventario.setCantidad((Double) object[0]);
                inventario.setProducto((Productos) object[1]);
                inventario.setFechaVen((Date) object[2]);

                // on each new product, start from its total exits as a negative balance
                if (inventario.getProducto() != producto) {
                    // The identity comparison works because every product here comes from one
                    // EntityManager, which returns a single instance per entity. Exits are summed
                    // over all dates in the warehouse, not per lot.
                    qr = em.createQuery("SELECT SUM(d.salida) FROM DetalleOperacion d WHERE d.idproducto = :producto AND d.idoperacion.idalmacen = :almacen");
                    qr.setParameter("almacen", almacen);
                    qr.setParameter("producto", inventario.getProducto());
                    saldo = -((Double) qr.getSingleResult());
                }

                // Exits are used up against the oldest expiry first. With 15 exits and lots of 10,
                // 8 and 5, saldo goes -5, 3, 8, so the lots show 0, 3 and 5.
                saldo += inventario.getCantidad();
                if (saldo < 0) {
                    inventario.setCantidad(0D);
                } else if (saldo < inventario.getCantidad()) {
                    inventario.setCantidad(saldo);
                }

                // Lots that have been fully used up are dropped.
                if (inventario.getCantidad() > 0) {
                    detalleList.add(inventario);
                }

                producto = inventario.getProducto();
            }

        } catch (Exception ex) {
            Logger.getLogger(FechasVencimientoTM.class.getName()).log(Level.SEVERE, null, ex);
        } finally {
            em.close();
        }

    }

}
