/*
 * Read-only Swing table of pending quotations (Cotizaciones) with date, client and amount columns.
 * cargarDatos replaces the list with every quotation whose estado is PENDIENTE, and clearData
 * empties it; both refresh the whole table. getPedido hands back the entity behind a row.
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

import brimevel.com.DBM;
import brimevel.ent.Cotizaciones;
import brimevel.enu.TipoEstadoOpe;

public class PedidosTableModel extends AbstractTableModel {

    protected List<Cotizaciones> pedidosList;
    /**
     * The three titles are filled in by the constructor, and getColumnCount takes its count from
     * this array's length.
     */
    protected String[] columnNames = new String[3];

    public PedidosTableModel() {
        columnNames[0] = "Fecha";
        columnNames[1] = "Cliente";
        columnNames[2] = "Monto";
        pedidosList = new ArrayList<Cotizaciones>();
    }

    @Override
    public String getColumnName(int column) {
        if (column >= 0) {
            return columnNames[column];
        }
        return "";
    }

    @Override
    public boolean isCellEditable(int row, int column) {
        // No cell can be edited, and setValueAt does nothing, so the table never writes back to
        // the entities.
        return false;
    }

    @Override
    public Class getColumnClass(int column) {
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
        Cotizaciones pedido = pedidosList.get(row);
        switch (column) {
            case 0:
                return pedido.getFecha();
            case 1:
                // The client object itself is returned; since the column class is String, JTable's
                // default renderer shows its toString.
                return pedido.getCliente();
            case 2:
                return null;

            default:
                return null;
        }
    }

    @Override
    public void setValueAt(Object value, int row, int column) {
    }

    @Override
    public int getColumnCount() {
        return this.columnNames.length;
    }

    @Override
    public int getRowCount() {
        return pedidosList.size();
    }

    public void clearData() {
        pedidosList = new ArrayList<Cotizaciones>();
        fireTableDataChanged();
    }

    public void cargarDatos() {
        EntityManager em = DBM.getEntityManagerFactory().createEntityManager();
        try {

            // The estado filter uses PENDIENTE's stored value, and ordering by id after date keeps
            // same-day quotations in a fixed order.
            Query qr = em.createQuery("SELECT c FROM Cotizaciones c WHERE c.estado = :estado ORDER BY c.fecha, c.idcotizacion");
            qr.setParameter("estado", TipoEstadoOpe.PENDIENTE.getValue());
            // On failure the error is logged and the old list stays; the entity manager is closed
            // either way.
            pedidosList = qr.getResultList();
            fireTableDataChanged();
        } catch (Exception ex) {
            Logger.getLogger(PedidosTableModel.class.getName()).log(Level.SEVERE, null, ex);
        } finally {
            em.close();
        }
    }

    public Cotizaciones getPedido(int row) {
        // Returns the live entity; an out-of-range row throws IndexOutOfBoundsException.
        return pedidosList.get(row);
    }
}
