/*
 * Summarizes open credit balances per supplier or per client, depending on the class given to the
 * constructor. cargarDatos groups the account rows by party, summing monto and taking the earliest
 * due date. It then asks Tools for that party's payments and payments in collection. Only parties
 * with a positive saldo or a positive encobro become CuentasCredito rows. Each row wraps a new
 * account object holding the summed amount and the earliest due date, and getValueAt reads the
 * bean's fields.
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
import brimevel.ent.Clientes;
import brimevel.ent.ComprasCredito;
import brimevel.ent.CuentaClientes;
import brimevel.ent.CuentaProveedores;
import brimevel.ent.Proveedores;
import brimevel.utl.Tools;

public class CuentasCreditoTM extends AbstractTableModel {
    protected String[] columnNames;
    List<CuentasCredito> cuentasList;
    /**
     * Compared by identity in the constructor and in cargarDatos. It decides both the header text
     * and the query.
     */
    Class dClass;

    public CuentasCreditoTM(Class dclass) {
        super();
        dClass = dclass;
        columnNames = new String[6];
        columnNames[0] = "Codigo";
        // Only exactly CuentaProveedores.class selects suppliers. Any other class, subclasses
        // included, is treated as clients.
        if(dclass == CuentaProveedores.class) {
            columnNames[1] = "Proveedor";
        }else{
            columnNames[1] = "Cliente";
        }
        columnNames[2] = "Monto";
        columnNames[3] = "Pagos";
        columnNames[4] = "En Cobro";
        columnNames[5] = "Saldo";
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
            case 2:
                return Double.class;
            case 3:
                return Double.class;
            case 4:
                return Double.class;
            case 5:
                return Double.class;
            default:
                return String.class;
        }
    }

    public Object getValueAt(int row, int column) {
        CuentasCredito cuenta = cuentasList.get(row);

        switch(column) {
            case 0:
                return cuenta.getCodigo();
            case 1:
                return cuenta.getNombre();
            case 2:
                return cuenta.getMonto();
            case 3:
                return cuenta.getPagos();
            case 4:
                return cuenta.getEnCobro();
            case 5:
                return cuenta.getSaldo();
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
        // Overwritten for each party in the loop, never accumulated.
        double pagos=0, encobro=0;
        // Reset before querying, so a failed load leaves only the rows added before the error.
        cuentasList = new ArrayList<CuentasCredito>();
        EntityManager em = DBM.getEntityManagerFactory().createEntityManager();
        try {
            Query qr;
            if(dClass == CuentaProveedores.class) {
                // MIN(c.fechaven) is aliased fv so parties come out soonest due date first.
                qr = em.createQuery("SELECT c.idproveedor, SUM(c.monto), MIN(c.fechaven) fv FROM "
                    + "CuentaProveedores c GROUP BY c.idproveedor ORDER BY fv");
                List<Object[]> objectlist = qr.getResultList();
                for(Object[] object : objectlist){
                    CuentasCredito cuenta = new CuentasCredito();
                    Proveedores proveedor = (Proveedores)object[0];
                    Double monto = (Double)object[1];
                    // SUM gives null when every monto in the group is null, so the amount counts
                    // as zero.
                    if(monto == null) monto = 0.0;
                    pagos = Tools.getPagosCuenta( proveedor);
                    encobro = Tools.getPagosEnCobro( proveedor);
                    // For example, monto 500 and pagos 200 give saldo 300, and the row is kept.
                    // Monto 500, pagos 500 and encobro 0 give saldo 0, and the row is skipped. The
                    // same with encobro 100 is kept.
                    double saldo = monto - pagos;
                    //solo los que tienen saldo pendiente o pagos en cobro
                    if(saldo > 0 || encobro > 0) {
                        // A ComprasCredito serves as the concrete CuentaProveedores. It only
                        // carries the summed amount, the earliest due date and the supplier for
                        // the bean, and it is never passed to the entity manager.
                        CuentaProveedores cuentap = new ComprasCredito();
                        cuentap.setMonto(monto);
                        cuentap.setFechaven((Date)object[2]);
                        cuentap.setProveedor(proveedor);
                        cuenta.setPagos(pagos);
                        cuenta.setEnCobro(encobro);
                        cuenta.setSaldo(saldo);
                        cuenta.setCuentaProveedor(cuentap);
                        // dias holds the negated result of NsrTools.getDaysDiff for the due date
                        // the bean reports.
                        int dias = NsrTools.getDaysDiff( cuenta.getFechaVen());
                        cuenta.setDias(dias * -1);
                        // The code column comes from the party entity, not from the account.
                        cuenta.setCodigo( proveedor.getCodigo());
                        cuentasList.add(cuenta);
                    }
                }
            }else{
                // This branch mirrors the supplier branch for clients, grouping CuentaClientes by
                // idcliente.
                qr = em.createQuery("SELECT c.idcliente, SUM(c.monto), MIN(c.fechaven) fv FROM "
                    + "CuentaClientes c GROUP BY c.idcliente ORDER BY fv");
                List<Object[]> objectlist = qr.getResultList();
                for(Object[] object : objectlist){
                    CuentasCredito cuenta = new CuentasCredito();
                    Clientes cliente = (Clientes)object[0];
                    Double monto = (Double)object[1];
                    if(monto == null) monto = 0.0;
                    pagos = Tools.getPagosCuenta( cliente);
                    encobro = Tools.getPagosEnCobro( cliente);
                    double saldo = monto - pagos;
                    //solo los que tienen saldo pendiente o pagos en cobro
                    if(saldo > 0 || encobro > 0) {
                        // A plain CuentaClientes holds the grouped values. It is not persisted
                        // here.
                        CuentaClientes cuentac = new CuentaClientes();
                        cuentac.setMonto(monto);
                        cuentac.setFechaven((Date)object[2]);
                        cuentac.setCliente(cliente);
                        cuenta.setPagos(pagos);
                        cuenta.setEnCobro(encobro);
                        cuenta.setSaldo(saldo);
                        cuenta.setCuentaCliente(cuentac);
                        int dias = NsrTools.getDaysDiff(cuenta.getFechaVen());
                        cuenta.setDias(dias * -1);
                        cuenta.setCodigo(cliente.getCodigo());
                        cuentasList.add(cuenta);
                    }
                }
            }
        } catch (Exception ex) {
            // The failure is only logged, and the table shows whatever rows were added before it.
            Logger.getLogger(CuentasCreditoTM.class.getName()).log(Level.SEVERE, null, ex);
        } finally{
            em.close();
        }
    }
}
