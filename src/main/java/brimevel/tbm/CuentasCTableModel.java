/*
 * Builds the list of a client's credit accounts, either all of one client's open accounts or every
 * account touched by one cash operation. `cargarDatos` takes a client or an operation, and the
 * `cliente` field records which mode was last loaded, which `getNombre` and the document step
 * depend on. Each account becomes a CuentasCredito holding its payments, balance, amount in
 * collection, days to due date and, for credit sales, the warehouse. In client mode, payment
 * documents with a remaining balance are added as negative rows. `getDescripcion` builds a payment
 * label from the rows the user checked.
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
import brimevel.ent.Clientes;
import brimevel.ent.CuentaClientes;
import brimevel.ent.DocumentosPago;
import brimevel.ent.OperacionesCaja;
import brimevel.ent.VentasCredito;
import brimevel.utl.Tools;

public class CuentasCTableModel extends CuentasCreditoModel {
    
    /**
     * Null when the last load was by operation, or after `clearData`.
     */
    private Clientes cliente;
    
    public CuentasCTableModel() {
        
        // The overridden `clearData` runs after initialisation, so the model starts with no
        // client.
        inicializarDatos();
        clearData();
    }
    
    @Override
    public void clearData() {
        
        super.clearData();
        cliente = null;
    }

    public Clientes getCliente() {
        return cliente;
    }
    
    @Override
    public void cargarDatos(Object object) {
        
        boolean flag = false;
        
        // A fresh list is built on every load, so rows never carry over from a previous client or
        // operation.
        cuentasList = new ArrayList<CuentasCredito>();
        
        CuentasCredito cuenta;
        OperacionesCaja pago;
        
        List<CuentaClientes> cuentalist;
        List<DocumentosPago> doclist;
        Query qr;
        
        EntityManager em = DBM.getEntityManagerFactory().createEntityManager();
        
        try {
            
            // Any argument that is not a Clientes is cast to OperacionesCaja. Any other type
            // throws, and the catch below leaves the list empty.
            if (object instanceof Clientes) {
                
                cliente = (Clientes) object;
                
                qr = em.createQuery("SELECT c FROM CuentaClientes c WHERE c.idcliente = :cliente "
                        + "ORDER BY c.idcuenta, c.fechaven", CuentaClientes.class);
                qr.setParameter("cliente", cliente);
                
            } else {
                
                pago = (OperacionesCaja) object;
                cliente = null;
                setOperacion(pago);
                
                // Lists each account moved by the operation once.
                qr = em.createQuery("SELECT m.idcuenta FROM MovCuentaC m WHERE m.idoperacion = :operacion "
                        + "GROUP BY m.idcuenta ORDER BY m.idcuenta", CuentaClientes.class);
                qr.setParameter("operacion", pago);
                // In operation mode an account is kept even when fully paid, because the flag
                // forces the test below to pass.
                flag = true;
            }
            
            cuentalist = (List<CuentaClientes>) qr.getResultList();
            
            for (CuentaClientes cuentaC : cuentalist) {
                
                cuenta = new CuentasCredito();
                
                // Amounts go through `toString` into BigDecimal so the subtraction avoids binary
                // fractions.
                BigDecimal pagos = new BigDecimal(Tools.getPagosCuenta(cuentaC).toString());
                double encobro = Tools.getPagosEnCobro(cuentaC);
                BigDecimal saldo = new BigDecimal(cuentaC.getMonto().toString());
                
                // The balance is the amount minus payments, rounded half-even to 2 places. For
                // example, 150.00 minus 49.995 gives 100.005, which rounds to 100.00.
                saldo = saldo.subtract(pagos).setScale(2, RoundingMode.HALF_EVEN);
                
                // An account is listed if it still owes something or has payments in collection;
                // in operation mode, always.
                if (saldo.doubleValue() > 0 || encobro > 0 || flag) {
                    
                    cuenta.setPagos(pagos.doubleValue());
                    cuenta.setSaldo(saldo.doubleValue());
                    cuenta.setEnCobro(encobro);
                    cuenta.setCuentaCliente(cuentaC);
                    
                    int dias = NsrTools.getDaysDiff(cuenta.getFechaVen());
                    
                    // The sign of `getDaysDiff` for the due date is flipped before it is stored.
                    cuenta.setDias(dias * -1);
                    
                    if (cuentaC instanceof VentasCredito) {
                        // Only credit sales carry a sale and so a warehouse; other account types
                        // leave it unset.
                        cuenta.setAlmacen(((VentasCredito) cuentaC).getVenta().getAlmacen().getDescripcion());
                    }
                    
                    cuentasList.add(cuenta);
                }
            }
            
            // Documents are added only in client mode.
            if (cliente != null) {
                
                qr = em.createQuery("SELECT d FROM DocumentosPago d WHERE d.idcliente = :cliente AND d.saldo > 0 "
                        + "ORDER BY d.fecha, d.iddocpago", DocumentosPago.class);
                qr.setParameter("cliente", cliente);
                doclist = qr.getResultList();
                
                for (DocumentosPago docpagos : doclist) {
                    
                    cuenta = new CuentasCredito();
                    cuenta.setDocPago(docpagos);
                    // Balance and collected amount are stored negated, so a document counts as a
                    // credit against the client's accounts.
                    cuenta.setSaldo(-docpagos.getSaldo());
                    cuenta.setPagos(-docpagos.getCobrado());
                    cuentasList.add(cuenta);
                }
            }
            
            if (cuentasList.isEmpty()) {
                // This message also appears when an operation load finds nothing.
                JOptionPane.showMessageDialog(null,
                        "Cliente sin cuentas por cobrar.", "Cuentas por Cobrar", JOptionPane.INFORMATION_MESSAGE);
            }
            
            fireTableDataChanged();
            
        } catch (Exception ex) {
            Logger.getLogger(CuentasCTableModel.class.getName()).log(Level.SEVERE, null, ex);
            // On failure the table is reset to empty rather than left half-filled.
            cuentasList = new ArrayList<CuentasCredito>();
            fireTableDataChanged();
        } finally {
            em.close();
        }
    }
    
    @Override
    public String getNombre() {
        
        if (cliente != null) {
            return cliente.getNombre();
        } else {
            return null;
        }
    }
    
    @Override
    public Object getCuenta(int fila) {
        
        // Returns the wrapped CuentaClientes of the row, which must lie within `cuentasList`.
        return cuentasList.get(fila).getCuentaCliente();
    }
    
    @Override
    public String getDescripcion() {
        
        String descrip = null;
        int count = 0;
        
        for (CuentasCredito cuenta : cuentasList) {
            
            // The label is taken from each checked row in turn, so with exactly one checked row it
            // describes that row.
            if (cuenta.isCheck()) {
                
                if (cuenta.getNumero() != null) {
                    descrip = "Pago " + cuenta.getDocumento() + " No." + cuenta.getNumero();
                } else {
                    descrip = "Pago " + cuenta.getDocumento();
                }
                count++;
            }
        }
        
        // Two or more checked rows give a generic label. No checked row leaves the result null.
        if (count > 1) {
            descrip = "Pago Varias Cuentas";
        }
        return descrip;
    }
}
