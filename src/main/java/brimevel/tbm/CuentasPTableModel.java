/*
 * Loads a supplier's payable accounts into the credit-account table, either all open accounts of
 * one Proveedores or every account touched by one OperacionesCaja. For each account it derives the
 * amount paid, the amount in collection and the remaining balance. Settled accounts are dropped
 * except in operation mode. In supplier mode it appends the supplier's open credit notes as locked
 * rows with negative amounts. getDescripcion builds a payment text from the checked rows.
 */
package brimevel.tbm;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.persistence.EntityManager;
import javax.persistence.Query;
import javax.swing.JOptionPane;

import nescer.tools.utl.NsrTools;

import brimevel.bns.CuentasCredito;
import brimevel.com.DBM;
import brimevel.ent.ComprasCredito;
import brimevel.ent.CuentaProveedores;
import brimevel.ent.NotasCreditoP;
import brimevel.ent.OperacionesCaja;
import brimevel.ent.Proveedores;
import brimevel.utl.Tools;

public class CuentasPTableModel extends CuentasCreditoModel {

    private Proveedores proveedor;

    /**
     * Column names must exist before clearData fires its table event, since listeners read
     * getColumnCount.
     */
    public CuentasPTableModel() {
        inicializarDatos();
        clearData();
    }

    @Override
    public void clearData() {
        super.clearData();
        proveedor = null;

    }

    public Proveedores getProveedor() {
        return proveedor;
    }

    /**
     * Accepts a Proveedores or an OperacionesCaja. Any other type fails the cast; the failure is
     * caught and logged. On error, the list is left empty.
     */
    @Override
    public void cargarDatos(Object object) {
        boolean flag = false;
        // The list is replaced before the query runs, so a failed load shows no stale rows from an
        // earlier one.
        cuentasList = new ArrayList<>();

        EntityManager em = DBM.getEntityManagerFactory().createEntityManager();
        try {
            Query qr;
            if (object instanceof Proveedores) {
                proveedor = (Proveedores) object;
                qr = em.createQuery("SELECT c FROM CuentaProveedores c WHERE c.idproveedor = :proveedor ORDER BY c.idcuenta, c.fechaven", CuentaProveedores.class);
                qr.setParameter("proveedor", proveedor);
            } else {
                OperacionesCaja pago = (OperacionesCaja) object;
                proveedor = null;
                setOperacion(pago);
                // Selects the distinct accounts of the operation's movements; proveedor is cleared
                // here, so no credit notes are added later.
                qr = em.createQuery("SELECT m.idcuenta FROM MovCuentaP m WHERE m.idoperacion = :operacion GROUP BY m.idcuenta ORDER BY m.idcuenta", CuentaProveedores.class);
                qr.setParameter("operacion", pago);
                // accounts of an existing payment are listed even when already settled
                flag = true;
            }
            List<CuentaProveedores> cuentalist = qr.getResultList();
            for (CuentaProveedores cuentap : cuentalist) {
                CuentasCredito cuenta = new CuentasCredito();

                // The balance is the amount minus recorded payments, rounded half-even to cents:
                // an amount of 1200.50 with payments of 200.50 leaves 1000.00, and the row is
                // kept.
                BigDecimal pagos = new BigDecimal(Tools.getPagosCuenta(cuentap).toString());
                double encobro = Tools.getPagosEnCobro(cuentap);
                BigDecimal saldo = new BigDecimal(cuentap.getMonto().toString());

                saldo = saldo.subtract(pagos).setScale(2, RoundingMode.HALF_EVEN);
                // In supplier mode an account with zero balance and nothing in collection is
                // skipped, while a fully paid account with 30.00 still in collection is shown.
                if (saldo.doubleValue() > 0 || encobro > 0 || flag) {

                    cuenta.setPagos(pagos.doubleValue());
                    cuenta.setEnCobro(encobro);
                    cuenta.setSaldo(saldo.doubleValue());
                    cuenta.setCuentaProveedor(cuentap);
                    // Days use the same sign flip as the due-date edit in the base model.
                    int dias = NsrTools.getDaysDiff(cuenta.getFechaVen());
                    cuenta.setDias(dias * -1);
                    // Only credit purchases carry a warehouse; other account types leave column 1
                    // unset.
                    if (cuentap instanceof ComprasCredito) {
                        cuenta.setAlmacen(((ComprasCredito) cuentap).getCompra().getAlmacen().getDescripcion());
                    }
                    cuentasList.add(cuenta);

                }
            }
            // Credit notes are negated so they reduce the balance and payment totals: a note with
            // saldo 80 becomes a row with saldo -80. Its docPago makes it read-only and excludes
            // it from bulk selection.
            if (proveedor != null) {
                qr = em.createQuery("SELECT n FROM NotasCreditoP n WHERE n.idproveedor = :proveedor AND n.saldo > 0 ORDER BY n.fecha, n.iddocpago", NotasCreditoP.class);
                qr.setParameter("proveedor", proveedor);
                List<NotasCreditoP> notaslist = qr.getResultList();
                for (NotasCreditoP nota : notaslist) {
                    CuentasCredito cuenta = new CuentasCredito();
                    cuenta.setDocPago(nota);
                    cuenta.setSaldo(-nota.getSaldo());
                    cuenta.setPagos(-nota.getCobrado());
                    cuentasList.add(cuenta);
                }
            }
            // The dialog appears in both load modes whenever no row qualifies.
            if (cuentasList.isEmpty()) {
                JOptionPane.showMessageDialog(null, "Proveedor sin cuentas por pagar.", "Cuentas por Pagar", JOptionPane.INFORMATION_MESSAGE);
            }
            fireTableDataChanged();

        } catch (Exception ex) {
            // The error is only logged; the table is emptied and listeners are notified.
            Logger.getLogger(CuentasPTableModel.class.getName()).log(Level.SEVERE, null, ex);
            cuentasList = new ArrayList<>();
            fireTableDataChanged();
        } finally {
            // The EntityManager is closed on every path, including after an exception.
            em.close();
        }
    }

    @Override
    public String getNombre() {
        if (proveedor != null) {
            return proveedor.getNombre();
        }
        return null;
    }

    @Override
    public Object getCuenta(int row) {
        return cuentasList.get(row).getCuentaProveedor();
    }

    @Override
    public String getDescripcion() {
        // Only the check flag counts. One checked row gives its document and number, such as Pago
        // <documento> No.<numero>, with the number omitted when null. Two or more checked rows
        // give a generic text, and none returns null.
        String descrip = null;
        int count = 0;
        for (CuentasCredito cuenta : cuentasList) {
            if (cuenta.isCheck()) {
                if (cuenta.getNumero() != null) {
                    descrip = "Pago " + cuenta.getDocumento() + " No." + cuenta.getNumero();
                } else {
                    descrip = "Pago " + cuenta.getDocumento();
                }
                count++;
            }
        }
        if (count > 1) {
            descrip = "Pago Varias Cuentas";
        }
        return descrip;
    }

}
