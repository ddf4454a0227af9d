/*
 * Shows pending sales as a read-only Swing table with date, client and amount columns, filled by
 * JPA queries. The constructor reads the session's user settings once to decide whether a
 * warehouse filter may be used. cargarDatos runs one of three queries, replaces the whole row list
 * and notifies listeners, and clearData empties it the same way. Each row index maps directly to
 * the list order, which the queries sort by date, client name and then creation time, so getObject
 * returns the entity under a given row.
 */
package brimevel.tbm;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.persistence.EntityManager;
import javax.persistence.Query;
import javax.swing.table.AbstractTableModel;

import brimevel.Sesion;
import brimevel.com.DBM;
import brimevel.ent.Almacenes;
import brimevel.ent.Cajas;
import brimevel.ent.Ventas;
import brimevel.enu.TipoEstadoOpe;

public class VentasEsperaTableModel extends AbstractTableModel {

    protected List<Ventas> ventasList;
    protected String[] columnNames = new String[]{"Fecha", "Cliente", "Monto"};
    /**
     * Set only when user settings exist and isAlmacenCV is true; it stays fixed for the model's
     * lifetime and lets cargarDatos filter by warehouse.
     */
    private boolean isalmacen = false;

    public VentasEsperaTableModel() {
        ventasList = new ArrayList<Ventas>();
        if (Sesion.getInstance().getUserSettings() != null) {
            if (Sesion.getInstance().getUserSettings().isAlmacenCV()) {
                isalmacen = true;
            }
        }
    }

    @Override
    public String getColumnName(int column) {
        // A negative column gets an empty header, while 0 to 2 index the names array.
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
        // The declared classes let a JTable choose date and numeric renderers; Cliente in column 1
        // is reported as String.
        switch (column) {
            case 0:
                return Date.class;
            case 2:
                return Double.class;
            default:
                return String.class;
        }
    }

    @Override
    public Object getValueAt(int row, int column) {
        // The row must lie within 0 to getRowCount() minus 1, otherwise List.get throws.
        Ventas venta = ventasList.get(row);
        switch (column) {
            case 0:
                return venta.getFecha();
            case 1:
                return venta.getCliente();
            case 2:
                return venta.getMonto();
            default:
                return null;
        }
    }

    @Override
    public void setValueAt(Object value, int row, int column) {
    }

    @Override
    public int getColumnCount() {
        return columnNames.length;
    }

    @Override
    public int getRowCount() {
        return ventasList.size();
    }

    public void clearData() {
        ventasList = new ArrayList<Ventas>();
        fireTableDataChanged();
    }

    public void cargarDatos(Almacenes almacen, Cajas caja) {
        // A new EntityManager is opened for each load and closed in finally, and clearing it keeps
        // the result from reusing managed entities.
        EntityManager em = DBM.getEntityManagerFactory().createEntityManager();
        //Creamos una query que determine la condicion para obtener aquellas ventas que estan en espera
        //es decir que su estado es PENDIENTE
        Query qr;
        try {
            em.clear();
            // The warehouse filter applies only when a warehouse is given and isalmacen is set;
            // otherwise the cash box of the sale's operation is used, and with neither, every
            // pending sale is returned. For example, with isalmacen false and both arguments
            // given, rows are filtered by cash box.
            if (almacen != null && isalmacen) {
                qr = em.createQuery("SELECT v FROM Ventas v "
                        + "WHERE v.idalmacen = :almacen "
                        + "AND v.estado = :estado "
                        + "ORDER BY v.fecha, v.idcliente.nombre, v.fechacr", Ventas.class);
                qr.setParameter("almacen", almacen);
            } else {
                if (caja != null) {
                    qr = em.createQuery("SELECT v FROM Ventas v "
                            + "WHERE v.idoperacioncaja.idcaja = :caja "
                            + "AND v.estado = :estado "
                            + "ORDER BY v.fecha, v.idcliente.nombre, v.fechacr", Ventas.class);
                    qr.setParameter("caja", caja);
                } else {
                    qr = em.createQuery("SELECT v FROM Ventas v "
                            + "WHERE v.estado = :estado "
                            + "ORDER BY v.fecha, v.idcliente.nombre, v.fechacr", Ventas.class);
                }
            }
            // All three queries share the estado parameter, so it is bound once after the branch.
            qr.setParameter("estado", TipoEstadoOpe.PENDIENTE.getValue());
            // If the query throws, the previous rows stay and no change event fires; the error is
            // only logged.
            ventasList = qr.getResultList();
            fireTableDataChanged();
        } catch (Exception ex) {
            Logger.getLogger(VentasEsperaTableModel.class.getName()).log(Level.SEVERE, null, ex);
        } finally {
            em.close();
        }
    }

    public Ventas getObject(int row) {
        return ventasList.get(row);
    }
}
