/*
 * Builds the data for a cash receipt from one cash operation. At construction it reads the
 * operation's cash and bank movements to total what was paid and to compose payment notes. It then
 * reads the account movements being settled: customer ones first, and supplier ones only if there
 * are no customer ones. Those movements are the rows. Party, date, totals and notes return the
 * same value on every row. Whether proveedor was set decides which list next() and the row fields
 * use, so cargarDatos must finish before iteration starts.
 */
package brimevel.dsm;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.persistence.EntityManager;
import javax.persistence.Query;

import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRField;

import brimevel.com.DBM;
import brimevel.ent.ChequesC;
import brimevel.ent.Clientes;
import brimevel.ent.ComprasCredito;
import brimevel.ent.MovBanco;
import brimevel.ent.MovCaja;
import brimevel.ent.MovCuentaC;
import brimevel.ent.MovCuentaP;
import brimevel.ent.NotasCreditoC;
import brimevel.ent.OperacionesCaja;
import brimevel.ent.Proveedores;
import brimevel.ent.VentasCredito;
import brimevel.enu.TipoMovBanco;
import brimevel.utl.Tools;

public class RecibosDS implements JRDataSource {
    /**
     * Customer account movements. While proveedor is null, these are the rows.
     */
    private List<MovCuentaC> detallemcList;
    /**
     * Supplier account movements. This list is assigned only when the customer list came back
     * empty.
     */
    private List<MovCuentaP> detallempList;
    private final OperacionesCaja operacionCaja;   
    private       int indice = -1;
    private       Calendar fecha;
    private       double descuento;
    private       Clientes cliente = null;
    private       Proveedores proveedor = null;
    private       String observaciones;
    private       double pagototal = 0; //Calcula lo pagado en la operacion
    private       double saldototal = 0; //Calcula el saldo total del cliente
    private       double montototal; //Calcula el monto total del documento

    public RecibosDS(OperacionesCaja operacioncaja) {
        // Starts as an empty list until the customer query assigns it.
        detallemcList = new ArrayList<>();
        operacionCaja = operacioncaja;
        // cargarDatos wraps any loading error in an IllegalStateException, so a failed load makes
        // the constructor throw rather than yield a partial receipt.
        cargarDatos();
        // The receipt date takes its day from the operation and its hour, minute and second from
        // the current clock. Example: an operation dated at midnight and printed at 15:42:10 shows
        // that day at 15:42:10.
        Calendar time = Calendar.getInstance();
        fecha = new GregorianCalendar();
        fecha.setTime(operacioncaja.getFecha());
        fecha.set(Calendar.HOUR_OF_DAY, time.get(Calendar.HOUR_OF_DAY));
        fecha.set(Calendar.MINUTE, time.get(Calendar.MINUTE));
        fecha.set(Calendar.SECOND, time.get(Calendar.SECOND));
    }

    @Override
    public boolean next() throws JRException {
        // proveedor is set only when a supplier movement on a ComprasCredito was found. If
        // supplier movements exist but none is of that kind, the empty customer list is used and
        // no rows appear.
        if (proveedor == null) {
            return ++indice < detallemcList.size();
        } else {
            return ++indice < detallempList.size();
        }        
    }

    @Override
    public Object getFieldValue(JRField jrf) throws JRException {
        Object valor = null;
        switch (jrf.getName()) {
            case "codigo":
                // Customer data wins over supplier data. When neither was found, the value is
                // null.
                if (cliente != null) {
                    valor = cliente.getCodigo();
                } else if (proveedor != null) {
                    valor = proveedor.getCodigo();
                }
                break;
            case "nit":
                if (cliente != null) {
                    valor = cliente.getNit();
                } else if (proveedor != null) {
                    valor = proveedor.getNit();
                }
                break;
            case "nombre":
                if (cliente != null) {
                    valor = cliente.getNombre();
                } else if (proveedor != null) {
                    valor = proveedor.getNombre();
                }
                break;
            case "fecha":
                valor = fecha.getTime();
                break;
            case "numero":
                valor = operacionCaja.getNumero();
                break;
            case "documento":
                valor = operacionCaja.getDocumento().getDescripcion();
                break;
            case "descripcion":
                if (proveedor == null) {
                    // The text comes from the operation linked to the current row's account
                    // movement.
                    valor = detallemcList.get(indice).getOperacion().getDescripcion();
                } else {
                    valor = detallempList.get(indice).getOperacion().getDescripcion();
                }
                break;
            case "monto":
                if (proveedor == null) {
                    valor = detallemcList.get(indice).getMonto();
                } else {
                    valor = detallempList.get(indice).getMonto();
                }
                break;
            case "montototal":
                valor = montototal;
                break;
            case "pagototal":
                valor = pagototal;
                break;
            case "saldototal":
                valor = saldototal;
                break;
            case "saldoanterior":
                // Remaining balance plus this payment. Example: saldototal 300 and pagototal 200
                // give 500.
                valor = saldototal + pagototal;
                break;      
            case "descuento":
                valor = descuento;
                break;
            case "observaciones":
                valor = observaciones;
                break;
            default:
                break;
        }
        return valor;
    }
    
    private void cargarDatos() {
        // The accumulators are reset here, so a second call would not add on top of the earlier
        // totals.
        descuento = 0;
        observaciones = "";
        pagototal = 0;
        
        EntityManager em = DBM.getEntityManagerFactory().createEntityManager();
        try {
            Query qr = em.createQuery("SELECT m FROM MovCaja m WHERE m.idoperacion = :operacion",
                                MovCaja.class);
            qr.setParameter("operacion", operacionCaja);
            
            List<MovCaja> movcajaList = qr.getResultList();

            // Every cash movement adds ingreso plus egreso to pagototal. Only cheque and credit
            // note payment documents add a note line, and that line uses the document's toString.
            for (MovCaja movcaja: movcajaList) {
                if (movcaja.getDocPago() != null) {
                    if        (movcaja.getDocPago() instanceof ChequesC) {
                        observaciones += "Pago con cheque de " + movcaja.getDocPago() + "\n";
                    } else if (movcaja.getDocPago() instanceof NotasCreditoC) {
                        observaciones += "Pago con " + movcaja.getDocPago() + "\n";
                    }
                }
                pagototal += movcaja.getIngreso() + movcaja.getEgreso(); //Valor en caja
            }
            
            qr = em.createQuery("SELECT m FROM MovBanco m WHERE m.idoperacion = :operacion",
                                MovBanco.class);
            qr.setParameter("operacion", operacionCaja);
            
            List<MovBanco> movbancoList = qr.getResultList();

            // Every bank movement adds to pagototal. A deposit notes the bank and the slip number;
            // any other type is noted as a cheque with its number.
            for (MovBanco movbanco: movbancoList) {
                pagototal += movbanco.getIngreso() + movbanco.getEgreso(); //Valor de depositos y cheques
                if (movbanco.getTipo() == TipoMovBanco.DEPOSITO) {
                    observaciones += "Deposito a " + movbanco.getCuenta().getEntidad().getDescripcion() + " con boleta No. " + movbanco.getNumero() + "\n";
                } else {
                    observaciones += "Pago con cheque de " + movbanco.getCuenta().getEntidad().getDescripcion() + " No. " + movbanco.getNumero() + "\n";
                }
            }
            
            // Rows keep the order of the movement key.
            qr = em.createQuery("SELECT m FROM MovCuentaC m WHERE m.idoperacion = :operacion ORDER BY m.idmovcuentapk");
            qr.setParameter("operacion", operacionCaja);
            detallemcList = qr.getResultList();
                        
            saldototal = 0;
            montototal = 0;

            // Only VentasCredito accounts add to the totals: saldototal grows by amount minus the
            // payments Tools.getPagoCuentaC reports, and montototal by the amount. Example:
            // credits of 1000 and 500 with payments of 400 and 500 give saldo 600 and monto 1500.
            // cliente ends as the customer of the last such movement.
            for (MovCuentaC movcuenta: detallemcList) {
                double pagos = Tools.getPagoCuentaC(movcuenta); //Buscamos pagos realizados            
                if (movcuenta.getCuenta() instanceof VentasCredito) {
                    VentasCredito ventac = (VentasCredito) movcuenta.getCuenta();
                    cliente = ventac.getVenta().getCliente();
                    saldototal += ventac.getMonto() - pagos;
                    montototal += ventac.getMonto();
                }
            }
            
            // The supplier branch runs only when there are no customer movements, so montototal is
            // still 0 when it starts.
            if (detallemcList.isEmpty()) {
                qr = em.createQuery("SELECT m FROM MovCuentaP m WHERE m.idoperacion = :operacion ORDER BY m.idmovcuentapk");
                qr.setParameter("operacion", operacionCaja);
                
                detallempList = qr.getResultList();
                
                saldototal = 0;

                for (MovCuentaP movcuenta: detallempList) {
                    double pagos = Tools.getPagoCuentaP(movcuenta); //Buscamos pagos realizados                
                    if (movcuenta.getCuenta() instanceof ComprasCredito) {
                        ComprasCredito comprac = (ComprasCredito) movcuenta.getCuenta();
                        proveedor = comprac.getCompra().getProveedor();
                        saldototal += comprac.getMonto() - pagos;
                        montototal += comprac.getMonto();
                    }
                }
            }
        } catch (Exception ex) {
            // The error is logged and then rethrown, so callers see it.
            Logger.getLogger(RecibosDS.class.getName()).log(Level.SEVERE, null, ex);
            throw new IllegalStateException(ex);
        } finally {
            em.close();
        } 
    }
    
}
