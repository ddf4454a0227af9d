/*
 * Lists pending credit accounts as a read-only table, either for suppliers or for clients
 * depending on the entity class given to the constructor. The constructor fixes the column set:
 * ten columns for suppliers, or twelve for clients with warehouse and notes added. cargarDatos
 * must run before the table reads rows. It loads every account of that kind ordered by due date,
 * computes paid, in-collection and balance amounts, and keeps only accounts that still have
 * something pending. Each kept account is wrapped in a CuentasCredito row that getValueAt reads
 * column by column.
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
import brimevel.ent.CuentaProveedores;
import brimevel.ent.VentasCredito;
import brimevel.utl.Tools;

@SuppressWarnings("serial")
public class DetalleCuentasCreditoTM extends AbstractTableModel {

    protected String[] columnNames;

    List<CuentasCredito> cuentasList;

    /**
     * Set once at construction and compared by identity. Any class other than CuentaProveedores is
     * treated as the client side.
     */
    Class dClass;

    public DetalleCuentasCreditoTM(Class dclass) {
        dClass = dclass;
        if (dclass == CuentaProveedores.class) {
            // Supplier tables end at Dias restantes, so a table built on this model asks only for
            // columns 0 to 9.
            columnNames = new String[10];
            columnNames[0] = "Proveedor";
        } else {
            columnNames = new String[12];
            columnNames[0] = "Cliente";
            columnNames[10] = "Almacen";
            columnNames[11] = "Observaciones";
        }
        columnNames[1] = "Documento";
        columnNames[2] = "Numero";
        columnNames[3] = "Monto";
        columnNames[4] = "Pagos";
        columnNames[5] = "En Cobro";
        columnNames[6] = "Saldo";
        columnNames[7] = "Fecha operacion";
        columnNames[8] = "Fecha vencimiento";
        columnNames[9] = "Dias restantes";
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
        // Both layouts share these classes. Columns 10 and 11 fall through to the String default.
        switch (column) {
            case 2:
                return Long.class;
            case 3:
            case 4:
            case 5:
            case 6:
                return Double.class;
            case 7:
            case 8:
                return Date.class;
            case 9:
                return Integer.class;
            default:
                return String.class;
        }
    }

    @Override
    public Object getValueAt(int row, int column) {
        CuentasCredito cuenta = cuentasList.get(row);
        switch (column) {
            case 0:
                return cuenta.getNombre();
            case 1:
                return cuenta.getDocumento();
            case 2:
                return cuenta.getNumero();
            case 3:
                return cuenta.getMonto();
            case 4:
                return cuenta.getPagos();
            case 5:
                return cuenta.getEnCobro();
            case 6:
                return cuenta.getSaldo();
            case 7:
                return cuenta.getFechaOpe();
            case 8:
                return cuenta.getFechaVen();
            case 9:
                return cuenta.getDias();
            case 10:
                return cuenta.getAlmacen();
            case 11:
                return cuenta.getDescripcion();
            default:
                return null;
        }
    }

    @Override
    public void setValueAt(Object value, int row, int column) {
    }

    @Override
    public int getRowCount() {
        return cuentasList.size();
    }

    @Override
    public int getColumnCount() {
        return columnNames.length;
    }

    public void cargarDatos() {
        // The list is replaced before querying. A failed load therefore leaves only the rows added
        // before the error, not the previous data.
        cuentasList = new ArrayList<>();
        EntityManager em = DBM.getEntityManagerFactory().createEntityManager();
        try {
            if (dClass == CuentaProveedores.class) {
                Query qr = em.createQuery("SELECT c FROM CuentaProveedores c ORDER BY c.fechaven", CuentaProveedores.class);
                List<CuentaProveedores> cuentalist = qr.getResultList();
                for (CuentaProveedores cuentap : cuentalist) {
                    CuentasCredito cuenta = new CuentasCredito();
                    // Paid and in-collection amounts are computed separately for each account.
                    double pagos = Tools.getPagosCuenta(cuentap);
                    double encobro = Tools.getPagosEnCobro(cuentap);
                    // The balance ignores amounts in collection. For an amount of 100 with 60 paid
                    // and 30 in collection, saldo is 40 and the account is kept.
                    double saldo = cuentap.getMonto() - pagos;
                    // only accounts with an open balance or payments still being collected
                    if (saldo > 0 || encobro > 0) {
                        
                        cuenta.setPagos(pagos);
                        cuenta.setEnCobro(encobro);
                        cuenta.setSaldo(saldo);
                        cuenta.setCuentaProveedor(cuentap);
                        
                        // The due date is read from cuenta only after the account has been
                        // attached to it. The sign of the day difference is flipped, so a result
                        // of -5 is stored as 5.
                        int dias = NsrTools.getDaysDiff(cuenta.getFechaVen());
                        cuenta.setDias(dias * -1);
                        cuentasList.add(cuenta);
                    }
                }
            } else {
                Query qr = em.createQuery("SELECT c FROM CuentaClientes c ORDER BY c.fechaven", CuentaClientes.class);
                List<CuentaClientes> cuentalist = qr.getResultList();
                for (CuentaClientes cuentac : cuentalist) {
                    CuentasCredito cuenta = new CuentasCredito();
                    double pagos = Tools.getPagosCuenta(cuentac);
                    double encobro = Tools.getPagosEnCobro(cuentac);
                    double saldo = cuentac.getMonto() - pagos;
                    // Same filter as the supplier branch: an account of 100 with 100 paid and
                    // nothing in collection is dropped.
                    if (saldo > 0 || encobro > 0) {
                        cuenta.setPagos(pagos);
                        cuenta.setEnCobro(encobro);
                        cuenta.setSaldo(saldo);
                        cuenta.setCuentaCliente(cuentac);
                        
                        // Only accounts that are credit sales get a warehouse name, which is taken
                        // from the sale's warehouse.
                        if (cuentac instanceof VentasCredito) {
                            cuenta.setAlmacen(((VentasCredito) cuentac).getVenta().getAlmacen().getDescripcion());
                        }
                        int dias = NsrTools.getDaysDiff(cuenta.getFechaVen());
                        cuenta.setDias(dias * -1);
                        cuentasList.add(cuenta);
                    }
                }
            }
        } catch (Exception ex) {
            // Errors are only logged, and the entity manager is still closed in finally.
            Logger.getLogger(DetalleCuentasCreditoTM.class.getName()).log(Level.SEVERE, null, ex);
        } finally {
            em.close();
        }
    }
}
