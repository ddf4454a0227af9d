/*
 * Lists every open client credit account on its own row, without grouping, for a seller report.
 * cargarDatos loads all CuentaClientes ordered by due date. For each account it computes payments
 * and payments in collection through Tools, and keeps only those with a positive saldo or encobro.
 * For credit sales that have a seller, it puts the seller's name into almacen. getValueAt reads
 * route data through the wrapped account's client and reads the other columns from the
 * CuentasCredito bean.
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

import nescer.tools.utl.NsrTools;

import brimevel.bns.CuentasCredito;
import brimevel.com.DBM;
import brimevel.ent.CuentaClientes;
import brimevel.ent.VentasCredito;
import brimevel.utl.Tools;

public class CuentasVendedorTM extends AbstractTableModel {
    /**
     * 13 headers, indexes 0 to 12. getColumnClass and getValueAt use the same indexes.
     */
    protected String[] columnNames = new String[13];
    List<CuentasCredito> cuentasList;

    public CuentasVendedorTM() {
        columnNames[0] = "Vendedor";
        columnNames[1] = "Codigo Ruta";
        columnNames[2] = "Nombre Ruta";
        columnNames[3] = "Nit";
        columnNames[4] = "Cliente";
        columnNames[5] = "Documento";
        columnNames[6] = "Numero";
        columnNames[7] = "Monto";
        columnNames[8] = "Pagos";
        columnNames[9] = "En Cobro";
        columnNames[10] = "Saldo";
        columnNames[11] = "Fecha operacion";
        columnNames[12] = "Fecha vencimiento";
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
        switch(column) {
            case 6:
                return Long.class;
            case 7:
                return Double.class;
            case 8:
                return Double.class;
            case 9:
                return Double.class;
            case 10:
                return Double.class;
            case 11:
                return Date.class;
            case 12:
                return Date.class;
            default:
                return String.class;
        }
    }

    public Object getValueAt(int row, int column) {
        CuentasCredito cuenta = cuentasList.get(row);

        switch(column) {
            case 0:
                // The Vendedor column reads almacen, which cargarDatos fills with the seller name.
                // It is blank for accounts that are not VentasCredito or that have no seller.
                return cuenta.getAlmacen();
            case 1:
                // Localidad is optional. Without it, both route columns are blank.
                if(cuenta.getCuentaCliente().getCliente().getLocalidad() != null)
                    return cuenta.getCuentaCliente().getCliente().getLocalidad().getCodigo();
                return null;
            case 2:
                if(cuenta.getCuentaCliente().getCliente().getLocalidad() != null)
                    return cuenta.getCuentaCliente().getCliente().getLocalidad().getDescripcion();
                return null;
            case 3:
                return cuenta.getNit();
            case 4:
                return cuenta.getNombre();
            case 5:
                return cuenta.getDocumento();
            case 6:
                return cuenta.getNumero();
            case 7:
                return cuenta.getMonto();
            case 8:
                return  cuenta.getPagos();
            case 9:
                return cuenta.getEnCobro();
            case 10:
                return cuenta.getSaldo();
            case 11:
                return cuenta.getFechaOpe();
            case 12:
                return cuenta.getFechaVen();
            default:
                return null;
        }
    }

    public void setValueAt(Object value, int row, int column) {
        
    }

    public int getRowCount() {
        return cuentasList.size();
    }

    public int getColumnCount() {
        return columnNames.length;
    }

    public void cargarDatos() {
        // Reset before querying, so a failed load leaves only the rows added before the error.
        cuentasList = new ArrayList<CuentasCredito>();
        EntityManager em = DBM.getEntityManagerFactory().createEntityManager();
        try {
            Query qr;
            qr = em.createQuery("SELECT c FROM CuentaClientes c ORDER BY c.fechaven", CuentaClientes.class);
            List<CuentaClientes> cuentalist = qr.getResultList();
            for(CuentaClientes cuentac : cuentalist){
                CuentasCredito cuenta = new CuentasCredito();
                // Payments are looked up per account here, not per client, so one client can
                // appear on several rows.
                double pagos = Tools.getPagosCuenta(cuentac);
                double encobro = Tools.getPagosEnCobro(cuentac);
                // For example, monto 1000 and pagos 400 give saldo 600, and the row is kept. Full
                // payment with nothing in collection drops it.
                double saldo = cuentac.getMonto() - pagos;
                //solo los que tienen saldo pendiente o pagos en cobro
                if(saldo > 0 || encobro > 0){
                    cuenta.setPagos(pagos);
                    cuenta.setEnCobro(encobro);
                    cuenta.setSaldo(saldo);
                    cuenta.setCuentaCliente(cuentac);
                    // Only credit sales link to a Venta and its seller. Other account kinds leave
                    // almacen unset.
                    if(cuentac instanceof VentasCredito){
                        VentasCredito ventac = (VentasCredito)cuentac;
                        if(ventac.getVenta().getVendedor() != null)
                            cuenta.setAlmacen(ventac.getVenta().getVendedor().getNombre());
                    }
                    // dias holds the negated result of NsrTools.getDaysDiff for the due date the
                    // bean reports.
                    int dias = NsrTools.getDaysDiff( cuenta.getFechaVen());
                    cuenta.setDias(dias * -1);
                    cuentasList.add(cuenta);
                }
            }
        } catch (Exception ex) {
            // The failure is only logged, and the table shows whatever rows were added before it.
            Logger.getLogger(CuentasVendedorTM.class.getName()).log(Level.SEVERE, null, ex);
        } finally{
            em.close();
        }
    }
}
