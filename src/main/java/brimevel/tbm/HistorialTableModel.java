/*
 * Builds a read-only credit history with a running balance for either a supplier or a client. Each
 * cargarDatos overload loads charge entries and payment entries, optionally only from a given date
 * onward. Charges are credit purchases for a supplier, or credit sales plus debit notes for a
 * client; payments come from account movements. The entries are merged, sorted by
 * HistorialCredito's natural ordering, and walked to accumulate debe minus haber into each row's
 * saldo. The consolidar flag, fixed at construction, decides whether payments are summed per
 * operation and date or listed movement by movement. A null supplier or client leaves the previous
 * rows untouched.
 */
package brimevel.tbm;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.persistence.EntityManager;
import javax.persistence.Query;
import javax.swing.table.AbstractTableModel;

import brimevel.bns.HistorialCredito;
import brimevel.com.DBM;
import brimevel.ent.Clientes;
import brimevel.ent.Proveedores;

public class HistorialTableModel extends AbstractTableModel {

    /**
     * Seven fixed titles; getColumnCount is derived from this array's length.
     */
    protected String[] columnNames = new String[7];
    /**
     * Not final: clearData replaces the list with a new one instead of emptying it.
     */
    List<HistorialCredito> dataList;
    /**
     * When true, payment movements are grouped per operation and date, and their amounts are
     * summed into one haber entry.
     */
    private boolean consolidar;

    public HistorialTableModel() {
        this(false);
    }

    public HistorialTableModel(boolean cons) {
        columnNames[0] = "Fecha";
        columnNames[1] = "Documento";
        columnNames[2] = "Numero";
        columnNames[3] = "Debe";
        columnNames[4] = "Haber";
        columnNames[5] = "Saldo";
        columnNames[6] = "Descripcion";
        consolidar = cons;
        // Starts with an empty list so that getRowCount works before the first load.
        clearData();
    }

    @Override
    public String getColumnName(int column) {
        if (column >= 0) {
            // A negative column index returns an empty title.
            return columnNames[column];
        }
        return "";
    }

    @Override
    public boolean isCellEditable(int row, int col) {
        return false;
    }

    @Override
    public Class getColumnClass(int column) {
        switch (column) {
            case 0:
                return Date.class;
            case 2:
                return Long.class;
            case 3:
            case 4:
            case 5:
                return Double.class;
            default:
                return String.class;
        }
    }

    @Override
    public Object getValueAt(int row, int column) {
        HistorialCredito historial = dataList.get(row);
        switch (column) {
            case 0:
                return historial.getFecha();
            case 1:
                return historial.getDocumento();
            case 2:
                return historial.getNumero();
            case 3:
                return historial.getDebe();
            case 4:
                return historial.getHaber();
            case 5:
                return historial.getSaldo();
            case 6:
                return historial.getDescripcion();
            default:
                return null;
        }
    }

    @Override
    public void setValueAt(Object aValue, int row, int col) {
    }

    @Override
    public int getRowCount() {
        return dataList.size();
    }

    @Override
    public int getColumnCount() {
        return columnNames.length;
    }

    public void clearData() {
        dataList = new ArrayList<HistorialCredito>();
        this.fireTableDataChanged();
    }

    public void cargarDatos(Proveedores proveedor) {
        cargarDatos(proveedor, null);
    }

    @SuppressWarnings("unchecked")
    public void cargarDatos(Proveedores proveedor, Date fecha) {
        // The EntityManager is created only after the null check, which is why the finally block
        // tests it for null.
        EntityManager em = null;
        try {
            if (proveedor != null) {
                clearData();
                em = DBM.getEntityManagerFactory().createEntityManager();
                BigDecimal saldo = new BigDecimal("0.00");
                // Each ComprasCredito becomes one entry with its amount as debe, zero haber and
                // the label 'Compra'. The date condition is appended only when fecha is given, and
                // the parameter below is bound under the same condition, so the query text and its
                // parameters stay in step.
                Query qr = em.createQuery("SELECT NEW brimevel.bns.HistorialCredito(c.idcompra.idoperacioncaja, c.idcompra.fecha, c.idcompra.iddocumento, c.idcompra.numero, c.monto, 0.0, 'Compra') FROM ComprasCredito c WHERE c.idcompra.idproveedor = :proveedor" + (fecha != null ? " AND c.idcompra.fecha >= :fecha" : "") + " ORDER BY c.idcompra.fecha, c.idcuenta");
                qr.setParameter("proveedor", proveedor);
                if (fecha != null) {
                    qr.setParameter("fecha", fecha);
                }
                List<HistorialCredito> objectlist = qr.getResultList();

                if (consolidar) {
                    // Consolidated payments produce one entry per operation and date, with haber
                    // equal to the sum of the movement amounts; a null operation number becomes 0.
                    qr = em.createQuery("SELECT NEW brimevel.bns.HistorialCredito(m.idoperacion, m.fecha, CASE WHEN m.idoperacion.numero IS NULL THEN 0 ELSE m.idoperacion.numero END, 0.0, SUM(m.monto), 'Pago a Proveedor') FROM MovCuentaP m JOIN ComprasCredito cc ON m.idcuenta = cc WHERE cc.idcompra.idproveedor = :proveedor" + (fecha != null ? " AND m.fecha >= :fecha" : "") + " GROUP BY m.idoperacion, m.fecha, m.idoperacion.numero ORDER BY m.fecha, m.idoperacion");
                } else {
                    // Detailed payments produce one entry per MovCuentaP with its own amount,
                    // using the constructor that also takes the order and ctype.
                    qr = em.createQuery("SELECT NEW brimevel.bns.HistorialCredito(m.idoperacion, m.fecha, m.idoperacion.iddocumento, m.idoperacion.numero, 0.0, m.monto, m.idoperacion.descripcion, m.idmovcuentapk.orden, m.ctype) FROM MovCuentaP m JOIN ComprasCredito cc ON m.idcuenta = cc WHERE cc.idcompra.idproveedor = :proveedor" + (fecha != null ? " AND m.fecha >= :fecha" : "") + " ORDER BY m.fecha, m.idmovcuentapk");
                }
                // Parameters are bound again because qr now refers to the new payments query.
                qr.setParameter("proveedor", proveedor);
                if (fecha != null) {
                    qr.setParameter("fecha", fecha);
                }
                objectlist.addAll(qr.getResultList());
                // Each query's ORDER BY sorts only its own results; the merged list is sorted
                // again with HistorialCredito's comparison, and that comparison decides the final
                // order.
                Collections.sort(objectlist);
                for (HistorialCredito historial : objectlist) {
                    // Amounts are converted through toString, so BigDecimal uses the double's
                    // decimal form, and the result is rounded to 2 places HALF_EVEN at each step.
                    // For example, a charge of 100.00 gives a saldo of 100.00, and a later payment
                    // of 40.00 gives 60.00.
                    saldo = saldo.add(new BigDecimal(historial.getDebe().toString())).setScale(2, RoundingMode.HALF_EVEN);
                    saldo = saldo.subtract(new BigDecimal(historial.getHaber().toString())).setScale(2, RoundingMode.HALF_EVEN);
                    historial.setSaldo(saldo.doubleValue());
                    dataList.add(historial);
                }
                // One change event is fired only after the whole list has been built.
                this.fireTableDataChanged();
            }
        } catch (Exception ex) {
            // If a query fails, the table stays empty, because clearData has already run and no
            // rows have been added.
            Logger.getLogger(HistorialTableModel.class.getName()).log(Level.SEVERE, null, ex);
        } finally {
            if (em != null) {
                em.close();
            }
        }
    }

    public void cargarDatos(Clientes cliente) {
        cargarDatos(cliente, null);
    }

    @SuppressWarnings("unchecked")
    public void cargarDatos(Clientes cliente, Date fecha) {
        EntityManager em = null;
        try {
            if (cliente != null) {
                clearData();
                BigDecimal saldo = new BigDecimal("0.00");

                em = DBM.getEntityManagerFactory().createEntityManager();
                Query qr;
                List<HistorialCredito> objectlist;
                // The dateless and dated branches run the same kinds of queries; they differ in
                // the fecha conditions and in the consolidated payment query.
                if (fecha == null) {
                    qr = em.createQuery("SELECT NEW brimevel.bns.HistorialCredito(v.idventa.idoperacioncaja, v.idventa.fecha, v.idventa.iddocumento, v.idventa.numero, v.monto, 0.0, 'Venta') FROM VentasCredito v WHERE v.idventa.idcliente = :cliente ORDER BY v.idventa.fecha, v.idcuenta");
                    qr.setParameter("cliente", cliente);
                    objectlist = qr.getResultList();
                    // Debit notes add further charges with their own amount as debe and their own
                    // description.
                    qr = em.createQuery("SELECT NEW brimevel.bns.HistorialCredito(n.idcuenta, n.fecha, n.iddocumento, n.numero, n.monto, 0.0, n.descripcion) FROM NotasDebitoC n WHERE n.idcliente = :cliente ORDER BY n.fecha, n.idcuenta");
                    qr.setParameter("cliente", cliente);
                    objectlist.addAll(qr.getResultList());
                    if (consolidar) {
                        // Without a date, the consolidated query selects no document and uses the
                        // six-argument constructor. The dated version also selects and groups by
                        // iddocumento.
                        qr = em.createQuery("SELECT NEW brimevel.bns.HistorialCredito(m.idoperacion, m.fecha, CASE WHEN m.idoperacion.numero IS NULL THEN 0 ELSE m.idoperacion.numero END, 0.0, SUM(m.monto), 'Pago de Cliente') FROM MovCuentaC m JOIN CuentaClientes c ON m.idcuenta = c WHERE c.idcliente = :cliente GROUP BY m.idoperacion, m.fecha, m.idoperacion.numero ORDER BY m.fecha, m.idoperacion");
                    } else {
                        qr = em.createQuery("SELECT NEW brimevel.bns.HistorialCredito(m.idoperacion, m.fecha, m.idoperacion.iddocumento, m.idoperacion.numero, 0.0, m.monto, m.idoperacion.descripcion, m.idmovcuentapk.orden, m.ctype) FROM MovCuentaC m JOIN CuentaClientes c ON m.idcuenta = c WHERE c.idcliente = :cliente ORDER BY m.fecha, m.idmovcuentapk");
                    }
                } else {
                    qr = em.createQuery("SELECT NEW brimevel.bns.HistorialCredito(v.idventa.idoperacioncaja, v.idventa.fecha, v.idventa.iddocumento, v.idventa.numero, v.monto, 0.0, 'Venta') FROM VentasCredito v WHERE v.idventa.idcliente = :cliente AND v.idventa.fecha >= :fecha ORDER BY v.idventa.fecha, v.idcuenta");
                    qr.setParameter("cliente", cliente);
                    qr.setParameter("fecha", fecha);
                    objectlist = qr.getResultList();
                    qr = em.createQuery("SELECT NEW brimevel.bns.HistorialCredito(n.idcuenta, n.fecha, n.iddocumento, n.numero, n.monto, 0.0, n.descripcion) FROM NotasDebitoC n WHERE n.idcliente = :cliente AND n.fecha >= :fecha ORDER BY n.fecha, n.idcuenta");
                    qr.setParameter("cliente", cliente);
                    qr.setParameter("fecha", fecha);
                    objectlist.addAll(qr.getResultList());
                    if (consolidar) {
                        qr = em.createQuery("SELECT NEW brimevel.bns.HistorialCredito(m.idoperacion, m.fecha, m.idoperacion.iddocumento, CASE WHEN m.idoperacion.numero IS NULL THEN 0 ELSE m.idoperacion.numero END, 0.0, SUM(m.monto), 'Pago de Cliente') FROM MovCuentaC m JOIN CuentaClientes c ON m.idcuenta = c WHERE c.idcliente = :cliente AND m.fecha >= :fecha GROUP BY m.idoperacion, m.fecha, m.idoperacion.iddocumento, m.idoperacion.numero ORDER BY m.fecha, m.idoperacion");
                    } else {
                        qr = em.createQuery("SELECT NEW brimevel.bns.HistorialCredito(m.idoperacion, m.fecha, m.idoperacion.iddocumento, m.idoperacion.numero, 0.0, m.monto, m.idoperacion.descripcion, m.idmovcuentapk.orden, m.ctype) FROM MovCuentaC m JOIN CuentaClientes c ON m.idcuenta = c WHERE c.idcliente = :cliente AND m.fecha >= :fecha ORDER BY m.fecha, m.idmovcuentapk");
                    }
                    // Only fecha is bound inside this branch. The cliente parameter is bound below
                    // for both branches, because every payment query uses it.
                    qr.setParameter("fecha", fecha);
                }
                qr.setParameter("cliente", cliente);
                objectlist.addAll(qr.getResultList());
                // The lists are merged, sorted and given a running balance exactly as in the
                // supplier overload.
                Collections.sort(objectlist);
                for (HistorialCredito historial : objectlist) {
                    saldo = saldo.add(new BigDecimal(historial.getDebe().toString())).setScale(2, RoundingMode.HALF_EVEN);
                    saldo = saldo.subtract(new BigDecimal(historial.getHaber().toString())).setScale(2, RoundingMode.HALF_EVEN);
                    historial.setSaldo(saldo.doubleValue());
                    dataList.add(historial);
                }
                this.fireTableDataChanged();
            }
        } catch (Exception ex) {
            Logger.getLogger(HistorialTableModel.class.getName()).log(Level.SEVERE, null, ex);
        } finally {
            if (em != null) {
                em.close();
            }
        }
    }
}
