/*
 * Lists payments made on supplier or client credit accounts within a date range as a read-only
 * table. The class passed to the constructor picks the side: MovCuentaC means client payments, and
 * any other class means supplier payments. That choice sets the second column title and decides
 * which loader cargarDatos calls. Each loader turns account movements into PagosCuenta rows,
 * looking up the bank or cash movement behind each one for date, payment form and state, and calls
 * getOperacion to label the sale or purchase the account belongs to. A successful load fires a
 * data-changed event, and clearData empties the table the same way.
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

import brimevel.bns.PagosCuenta;
import brimevel.com.DBM;
import brimevel.ent.ComprasCredito;
import brimevel.ent.DocumentosPago;
import brimevel.ent.MovBanco;
import brimevel.ent.MovCaja;
import brimevel.ent.MovCuentaC;
import brimevel.ent.MovCuentaP;
import brimevel.ent.OperacionesAlmacen;
import brimevel.ent.OperacionesCaja;
import brimevel.ent.VentasCredito;
import brimevel.epk.MovBancoPK;
import brimevel.epk.MovCajaPK;

@SuppressWarnings("serial")
public class DetallePagosCuentaTM extends AbstractTableModel {

    /**
     * Starts as an empty list, so the table shows zero rows before any load.
     */
    protected List<PagosCuenta> cuentasList;
    protected String[] columnNames = new String[6];
    /**
     * Compared with equals against MovCuentaC in the constructor, in cargarDatos and in
     * getOperacion.
     */
    private final Class dClass;

    public DetallePagosCuentaTM(Class dclass) {
        columnNames[0] = "Fecha";
        if (dclass.equals(MovCuentaC.class)) {
            columnNames[1] = "Cliente";
        } else {
            columnNames[1] = "Proveedor";
        }
        columnNames[2] = "Descripcion";
        columnNames[3] = "Forma Pago";
        columnNames[4] = "Monto";
        columnNames[5] = "Estado";
        cuentasList = new ArrayList<>();
        dClass = dclass;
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
        return false;
    }

    @Override
    public Class getColumnClass(int column) {
        switch (column) {
            case 0:
                return Date.class;
            case 4:
                return Double.class;
            default:
                return String.class;
        }
    }

    @Override
    public Object getValueAt(int row, int column) {
        PagosCuenta pagocuenta = cuentasList.get(row);
        switch (column) {
            case 0:
                return pagocuenta.getFecha();
            case 1:
                return pagocuenta.getNombre();
            case 2:
                // Both loaders always set an operation, but its description is null when no credit
                // sale or purchase matches the account.
                return pagocuenta.getOperacion().getDescripcion();
            case 3:
                return pagocuenta.getFormaPago();
            case 4:
                return pagocuenta.getMonto();
            case 5:
                return pagocuenta.getEstado();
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
        return cuentasList.size();
    }

    /**
     * Returns the OperacionesCaja that getOperacion created for the row, whose only value set in
     * this class is its description.
     */
    public OperacionesCaja getPago(int row) {
        return cuentasList.get(row).getOperacion();
    }

    public void clearData() {
        cuentasList = new ArrayList<>();
        // Listeners are told to reread every row and the column count.
        fireTableDataChanged();
    }

    public void cargarDatos(Date fecha1, Date fecha2) {
        if (dClass.equals(MovCuentaC.class)) {
            cargarMovCuentaC(fecha1, fecha2);
        } else {
            cargarMovCuentaP(fecha1, fecha2);
        }
    }

    /**
     * Each supplier row starts as a cash payment marked CANCELADO and dated on the movement. If
     * the movement type is MovBanco, it takes the bank movement's text, date and state. Otherwise
     * it takes the payment document's date, text and state when the cash movement has a document.
     */
    private void cargarMovCuentaP(Date fecha1, Date fecha2) {
        cuentasList = new ArrayList<>();
        EntityManager em = DBM.getEntityManagerFactory().createEntityManager();
        try {
            Query qr = em.createQuery("SELECT m FROM MovCuentaP m "
                    + "WHERE m.fecha BETWEEN :fecha1 AND :fecha2 "
                    + "ORDER BY m.fecha, m.idoperacion.fechacr, m.idmovcuentapk.orden", MovCuentaP.class);
            qr.setParameter("fecha1", fecha1);
            qr.setParameter("fecha2", fecha2);
            List<MovCuentaP> cuentalist = qr.getResultList();
            for (MovCuentaP movcuenta : cuentalist) {
                PagosCuenta pagocuenta = new PagosCuenta();
                pagocuenta.setNombre(movcuenta.getCuenta().getProveedor().toString());
                // getOperacion opens its own entity manager and runs a query for every movement.
                pagocuenta.setOperacion(getOperacion(movcuenta.getCuenta().getIdcuenta()));
                pagocuenta.setFecha(movcuenta.getFecha());
                String formapago = "EFECTIVO";
                pagocuenta.setEstado("CANCELADO");
                pagocuenta.setMonto(movcuenta.getMonto());
                // The type string tells which table holds the movement. Both tables are searched
                // by the same key of operation id and order.
                if (movcuenta.getType().equals("MovBanco")) {
                    MovBanco movbanco = em.find(MovBanco.class, new MovBancoPK(movcuenta.getOperacion().getIdoperacion(), movcuenta.getOrden().shortValue()));
                    formapago = movbanco.toString();
                    pagocuenta.setFecha(movbanco.getFecha());
                    pagocuenta.setEstado(movbanco.getEstado().toString());
                } else {
                    MovCaja movcaja = em.find(MovCaja.class, new MovCajaPK(movcuenta.getOperacion().getIdoperacion(), movcuenta.getOrden().shortValue()));
                    DocumentosPago docpago = movcaja.getDocPago();
                    if (docpago != null) {
                        pagocuenta.setFecha(docpago.getFecha());
                        formapago = docpago.toString();
                        pagocuenta.setEstado(docpago.getEstado().toString());
                    }
                }
                // A cash movement without a payment document ends as "EFECTIVO" with state
                // CANCELADO.
                pagocuenta.setFormaPago(formapago);
                cuentasList.add(pagocuenta);
            }
            // Listeners are notified only after the whole list is built. A failure skips this
            // event and leaves cuentasList with the rows added so far.
            fireTableDataChanged();
        } catch (Exception ex) {
            Logger.getLogger(DetallePagosCuentaTM.class.getName()).log(Level.SEVERE, null, ex);
        } finally {
            em.close();
        }
    }

    /**
     * Client payments differ from supplier ones in two ways. A bank movement contributes its text
     * followed by ", " and then its own payment document. The state comes from that document
     * whenever one exists.
     */
    private void cargarMovCuentaC(Date fecha1, Date fecha2) {
        cuentasList = new ArrayList<>();
        EntityManager em = DBM.getEntityManagerFactory().createEntityManager();
        try {
            Query qr = em.createQuery("SELECT m FROM MovCuentaC m "
                    + "WHERE m.fecha BETWEEN :fecha1 AND :fecha2 "
                    + "ORDER BY m.fecha, m.idoperacion.fechacr, m.idmovcuentapk.orden", MovCuentaC.class);
            qr.setParameter("fecha1", fecha1);
            qr.setParameter("fecha2", fecha2);
            List<MovCuentaC> cuentalist = qr.getResultList();
            for (MovCuentaC movcuenta : cuentalist) {
                PagosCuenta pagocuenta = new PagosCuenta();
                pagocuenta.setNombre(movcuenta.getCuenta().getCliente().toString());
                pagocuenta.setOperacion(getOperacion(movcuenta.getCuenta().getIdcuenta()));
                pagocuenta.setFecha(movcuenta.getFecha());
                String formapago = "";
                pagocuenta.setMonto(movcuenta.getMonto());
                DocumentosPago docpago;
                if (movcuenta.getType().equals("MovBanco")) {
                    MovBanco movbanco = em.find(MovBanco.class, new MovBancoPK(movcuenta.getOperacion().getIdoperacion(), movcuenta.getOrden().shortValue()));
                    formapago = movbanco.toString() + ", ";
                    pagocuenta.setFecha(movbanco.getFecha());
                    docpago = movbanco.getDocPago();
                } else {
                    MovCaja movcaja = em.find(MovCaja.class, new MovCajaPK(movcuenta.getOperacion().getIdoperacion(), movcuenta.getOrden().shortValue()));
                    docpago = movcaja.getDocPago();
                }
                if (docpago != null) {
                    pagocuenta.setFecha(docpago.getFecha());
                    formapago += docpago.toString();
                    pagocuenta.setEstado(docpago.getEstado().toString());
                } else {
                    formapago += "EFECTIVO";
                    pagocuenta.setEstado("CANCELADO");
                }
                pagocuenta.setFormaPago(formapago);
                cuentasList.add(pagocuenta);
            }
            // As in the supplier loader, the event fires only after a complete load.
            fireTableDataChanged();
        } catch (Exception ex) {
            Logger.getLogger(DetallePagosCuentaTM.class.getName()).log(Level.SEVERE, null, ex);
        } finally {
            em.close();
        }
    }

    /**
     * Builds a label-only operation for the account. When nothing matches or the query fails, it
     * returns the operation with no description set.
     */
    private OperacionesCaja getOperacion(Integer idcuenta) {
        OperacionesCaja operacion = new OperacionesCaja();
        EntityManager em = DBM.getEntityManagerFactory().createEntityManager();
        try {
            // A client's account is its credit sale, a supplier's its credit purchase.
            Query qr = em.createQuery("SELECT v FROM " + (dClass.equals(MovCuentaC.class) ? "VentasCredito" : "ComprasCredito") + " v WHERE v.idcuenta = :idcuenta");
            qr.setParameter("idcuenta", idcuenta);
            List<Object> ventaslist = qr.getResultList();
            // Only the first match is used. The text reads "<documento>
            // No.<numero>", so FAC and 15 give "FAC No.15", without the space used in the
            // quotation report.
            if (!ventaslist.isEmpty()) {
                // A VentasCredito result yields its sale. Any other result is cast to
                // ComprasCredito and yields its purchase.
                OperacionesAlmacen venta = ventaslist.get(0) instanceof VentasCredito ? ((VentasCredito) ventaslist.get(0)).getVenta() : ((ComprasCredito) ventaslist.get(0)).getCompra();
                operacion.setDescripcion(venta.getDocumento().toString() + " No." + venta.getNumero());
            }
        } catch (Exception ex) {
            Logger.getLogger(DetallePagosCuentaTM.class.getName()).log(Level.SEVERE, null, ex);
        } finally {
            em.close();
        }
        return operacion;
    }
}
