/*
 * Shows sales orders (Ventas) in a seven-column Swing table and lets the user tick the ones to
 * process. Each of the three cargarDatos queries replaces the whole list and fires a full refresh.
 * Only the checkbox column is editable, and rows in OPERADO state ignore both single-cell ticks
 * and setSelect. getSelectList collects the ticked rows and recomputes each row's amount from its
 * detail lines. It also builds the running total that getMonto returns, so getMonto reflects only
 * the most recent getSelectList call.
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
import brimevel.ent.Almacenes;
import brimevel.ent.DetalleOperacion;
import brimevel.ent.Entregas;
import brimevel.ent.OperacionesCaja;
import brimevel.ent.Ventas;
import brimevel.enu.TipoEstadoOpe;

public class PedidosEsperaTableModel extends AbstractTableModel {

    protected List<Ventas> ventasList;
    protected String[] columnNames = {"Fecha", "Documento", "Cliente", "Monto", "Vendedor", "Estado", "Seleccion"};
    /**
     * Total of the ticked ventas; it stays null until getSelectList first runs, and only that
     * method sets it.
     */
    private Double monto;

    public PedidosEsperaTableModel() {
        ventasList = new ArrayList<Ventas>();
    }

    @Override
    public String getColumnName(int column) {
        // A negative column gives an empty title, while a column past the last title throws
        // ArrayIndexOutOfBoundsException from the array access.
        if (column >= 0) {
            return columnNames[column];
        }
        return "";
    }

    @Override
    public boolean isCellEditable(int row, int column) {
        return column == 6;
    }

    @Override
    public Class getColumnClass(int column) {
        // The Date and Double classes let JTable pick its date and number renderers, and Boolean
        // makes column 6 render and edit as a checkbox.
        switch (column) {
            case 0:
                return Date.class;
            case 3:
                return Double.class;
            case 6:
                return Boolean.class;
            default:
                return String.class;
        }
    }

    @Override
    public Object getValueAt(int row, int column) {
        Ventas venta = ventasList.get(row);
        switch (column) {
            case 0:
                return venta.getFecha();
            case 1:
                if (venta.getDocumento() != null) {
                    // The document and its number are joined by string concatenation; for example,
                    // a documento printing as X with numero 15 shows "X No. 15".
                    return venta.getDocumento() + " No. " + venta.getNumero();
                } else {
                    return null;
                }
            case 2:
                if (venta.getCliente() != null) {
                    return venta.getCliente().toString();
                } else {
                    return null;
                }
            case 3:
                return venta.getMonto();
            case 4:
                if (venta.getVendedor() != null) {
                    return venta.getVendedor().toString();
                } else {
                    return null;
                }

            case 5:
                // Unlike columns 1, 2 and 4, estado is not null-checked, so every loaded venta
                // must carry an estado.
                return venta.getEstado().toString();
            case 6:
                return venta.isSelect();

            default:
                return null;
        }
    }

    @Override
    public void setValueAt(Object value, int row, int column) {
        Ventas venta = ventasList.get(row);
        switch (column) {
            case 6:
                // A tick on an OPERADO row is dropped without firing an update, so the checkbox
                // redraws with its old value.
                if (venta.getEstado() != TipoEstadoOpe.OPERADO) {
                    venta.setSelect((Boolean) value);
                    fireTableCellUpdated(row, column);
                }
                break;
        }
    }

    @Override
    public int getColumnCount() {
        return this.columnNames.length;
    }

    @Override
    public int getRowCount() {
        return ventasList.size();
    }

    public void clearData() {
        ventasList = new ArrayList<Ventas>();
        fireTableDataChanged();
    }

    public void cargarDatos(Almacenes almacen, Date fecha) {
        EntityManager em = DBM.getEntityManagerFactory().createEntityManager();
        try {
            em.clear();
            // Pending requests are the ventas of this almacen dated on or before fecha whose
            // estado equals EN_SOLICITUD's stored value. They are ordered by date, then seller
            // name, client name and creation time.
            Query qr = em.createQuery("SELECT v FROM Ventas v WHERE v.fecha <= :fecha AND v.idalmacen = :almacen AND v.estado = :estado ORDER BY v.fecha, v.idvendedor.nombre, v.idcliente.nombre, v.fechacr", Ventas.class);
            qr.setParameter("almacen", almacen);
            qr.setParameter("fecha", fecha);
            qr.setParameter("estado", TipoEstadoOpe.EN_SOLICITUD.getValue());
            // On any exception the error is logged and the previous list stays on screen; the
            // entity manager is closed in every case.
            ventasList = qr.getResultList();
            fireTableDataChanged();
        } catch (Exception ex) {
            Logger.getLogger(PedidosEsperaTableModel.class.getName()).log(Level.SEVERE, null, ex);
        } finally {
            em.close();
        }
    }

    public void cargarDatos(Entregas entrega) {
        EntityManager em = DBM.getEntityManagerFactory().createEntityManager();
        try {
            em.clear();
            // Returns one venta per DetalleEntrega row of the entrega, in its stored orden; a
            // venta referenced by two detail rows appears twice.
            Query qr = em.createQuery("SELECT d.idventa From DetalleEntrega d WHERE d.identrega = :entrega ORDER BY d.iddetallepk.orden", Ventas.class);
            qr.setParameter("entrega", entrega);
            ventasList = qr.getResultList();
            fireTableDataChanged();
        } catch (Exception ex) {
            Logger.getLogger(PedidosEsperaTableModel.class.getName()).log(Level.SEVERE, null, ex);
        } finally {
            em.close();
        }
    }

    public void cargarDatos(OperacionesCaja operacion) {
        EntityManager em = DBM.getEntityManagerFactory().createEntityManager();
        try {
            em.clear();
            // Every venta tied to the cash operation is loaded, whatever its estado.
            Query qr = em.createQuery("SELECT v From Ventas v WHERE v.idoperacioncaja = :operacion ORDER BY v.fecha, v.idvendedor.nombre, v.idcliente.nombre, v.fechacr", Ventas.class);
            qr.setParameter("operacion", operacion);
            ventasList = qr.getResultList();
            fireTableDataChanged();
        } catch (Exception ex) {
            Logger.getLogger(PedidosEsperaTableModel.class.getName()).log(Level.SEVERE, null, ex);
        } finally {
            em.close();
        }
    }

    public Ventas getObject(int row) {
        // Returns the live entity behind the row, so changes made to it show after the next table
        // refresh; an out-of-range row throws IndexOutOfBoundsException.
        return ventasList.get(row);
    }

    /**
     * Select-all or select-none: OPERADO rows keep their flag, and a single full refresh replaces
     * per-cell events.
     */
    public void setSelect(boolean value) {
        for (int index = 0; index < ventasList.size(); index++) {
            if (ventasList.get(index).getEstado() != TipoEstadoOpe.OPERADO) {
                ventasList.get(index).setSelect(value);
            }
        }
        fireTableDataChanged();
    }

    public Double getMonto() {
        return monto;
    }

    public List<Ventas> getSelectList() {
        // The total is reset on each call, so it covers only the ventas ticked at this moment.
        monto = 0.0;
        List<Ventas> resultlist = new ArrayList<Ventas>();
        for (Ventas venta : ventasList) {
            if (venta.isSelect()) {
                resultlist.add(venta);
                // When detail lines are present, the venta's stored monto is overwritten with
                // their sum; for example, lines of 10.0 and 5.5 make it 15.5. An empty detail list
                // sets it to 0.0. Without a list, the stored monto is used as is.
                if (venta.getDetalleList() != null) {
                    double montod = 0.0;
                    for (DetalleOperacion detalle : venta.getDetalleList()) {
                        montod += detalle.getMontoPrecio();
                    }
                    venta.setMonto(montod);
                }
                monto += venta.getMonto();
            }
        }
        return resultlist;
    }
}
