/*
 * Builds a read-only inventory reconciliation report for one warehouse over a date range.
 * cargarDatos fetches the operated CONCILIACION operations in that range in date and creation-time
 * order. For each of their detail lines it builds an AjusteInventario from the counted inventory,
 * the reconciled quantity and the difference between entries and exits. Purchases and sales for
 * each line come from getSaldoOperacion, summed over the span between the previous reconciliation
 * and the current one, so the query order matters. getValueAt reads the nine columns straight from
 * the resulting list.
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

import brimevel.bns.AjusteInventario;
import brimevel.com.DBM;
import brimevel.ent.Almacenes;
import brimevel.ent.Compras;
import brimevel.ent.DetalleConciliacion;
import brimevel.ent.DetalleOperacion;
import brimevel.ent.OperacionesAlmacen;
import brimevel.ent.Productos;
import brimevel.ent.Ventas;
import brimevel.enu.TipoEstadoOpe;
import brimevel.enu.TipoOperacion;

public class AjustesTM extends AbstractTableModel {
    protected String[] columnNames = new String[9];
    /**
     * This list is filled only by cargarDatos, and getRowCount and getValueAt read it directly, so
     * a load must come before the table asks for rows.
     */
    List<AjusteInventario> detalleList;
    
    public AjustesTM () {
        this.columnNames[0] = "Fecha";
        this.columnNames[1] = "Codigo";
        this.columnNames[2] = "Producto";
        this.columnNames[3] = "Saldo Inicial";
        this.columnNames[4] = "Compras";
        this.columnNames[5] = "Ventas";
        this.columnNames[6] = "Saldo Inventario";
        this.columnNames[7] = "Conciliacion";
        this.columnNames[8] = "Diferencia";
    }
    
    @Override
    public String getColumnName(int column) {
        // Negative indexes return an empty name instead of indexing the array.
        if (column>=0) {
            return columnNames[column];
        } else {
            return "";
        }
    }
    
    @Override
    public boolean isCellEditable(int row, int col) {
        return false;
    }
    
    @Override
    public Class getColumnClass(int column) {
        // Columns 3 to 8 are reported as Float, matching the float amounts that cargarDatos sets
        // on each AjusteInventario.
        switch(column) {
            case 0:
                return Date.class;
            case 1:
            case 2:
                return String.class;
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
                return Float.class;
            default:
                return null;
        }
    }
    
    @Override
    public Object getValueAt(int row, int column) {
        AjusteInventario ajuste = detalleList.get(row);
        switch(column) {
            case 0:
                return ajuste.getFecha();
            case 1:
                // The code and the name come from the product that cargarDatos set through
                // setProducto.
                return ajuste.getProdcuto().getCodigo();
            case 2:
                return ajuste.getProdcuto().getDescripcion();
            case 3:
                return ajuste.getSaldoInicial();
            case 4:
                return ajuste.getCompras();
            case 5:
                return ajuste.getVentas();
            case 6:
                return ajuste.getSaldoActual();
            case 7:
                return ajuste.getAjuste();
            case 8:
                return ajuste.getDiferencia();
            default:
                return null;
        }
    }
    
    /**
     * Edits are ignored; isCellEditable already reports every cell as read-only.
     */
    @Override
    public void setValueAt(Object value, int row, int col) {
    }
    
    @Override
    public int getRowCount() {
        return detalleList.size();
    }
    
    @Override
    public int getColumnCount() {
        return columnNames.length;
    }
    
    public void cargarDatos(Almacenes almacen, Date fecha1, Date fecha2) {
        // Each load opens its own EntityManager and closes it in finally; getSaldoOperacion opens
        // a separate one for every query.
        EntityManager em = DBM.getEntityManagerFactory().createEntityManager();
        Query qr;
        // Both window starts begin at fecha1, so the first reconciliation counts purchases and
        // sales from the start of the range.
        Date fechant = fecha1;
        Date fechacrant = fecha1;
        float saldo;
        try {
            em.clear();
            // A new list is built on every call, so rows from an earlier load are dropped.
            detalleList = new ArrayList<>();
            // Ordering by fecha and then fechacr gives the order that the moving fechant and
            // fechacrant window below depends on.
            qr = em.createQuery("SELECT o FROM OperacionesAlmacen o WHERE o.fecha BETWEEN :fechaini AND :fechafin AND o.tipo = :tipo AND o.idalmacen = :almacen AND o.estado = :estado ORDER BY o.fecha, o.fechacr",OperacionesAlmacen.class);
            qr.setParameter("fechaini", fecha1);
            qr.setParameter("fechafin", fecha2);
            qr.setParameter("tipo", TipoOperacion.CONCILIACION.getValue());
            qr.setParameter("almacen", almacen);
            qr.setParameter("estado", TipoEstadoOpe.OPERADO.getValue());
            List<OperacionesAlmacen> resultList = qr.getResultList();
            if (!resultList.isEmpty()) {
                for (OperacionesAlmacen operacion : resultList) {
                    // The details of each operation are read in their stored order,
                    // iddetallepk.orden.
                    qr = em.createQuery("SELECT d FROM DetalleOperacion d WHERE d.idoperacion = :operacion ORDER BY d.iddetallepk.orden",DetalleOperacion.class);
                    qr.setParameter("operacion", operacion);
                    List<DetalleOperacion> detallelist = qr.getResultList();
                    for (DetalleOperacion detalleope : detallelist) {
                        // Every detail of a CONCILIACION operation is cast to DetalleConciliacion
                        // so that its counted inventory can be read.
                        DetalleConciliacion detalle = (DetalleConciliacion) detalleope;
                        AjusteInventario ajuste = new AjusteInventario();
                        ajuste.setFecha(operacion.getFecha());
                        ajuste.setProducto(detalle.getProducto());
                        ajuste.setSaldoInicial((float)detalle.getInventario());
                        // Purchases and then sales for this product are summed over the window
                        // from the previous reconciliation to this one, using both the date and
                        // the creation time.
                        saldo = getSaldoOperacion(Compras.class,almacen,detalle.getProducto(),fechant,operacion.getFecha(),fechacrant,operacion.getFechaCr());
                        ajuste.setCompras(saldo);
                        saldo = getSaldoOperacion(Ventas.class,almacen,detalle.getProducto(),fechant,operacion.getFecha(),fechacrant,operacion.getFechaCr());
                        ajuste.setVentas(saldo);
                        ajuste.setAjuste(detalle.getCantidad().floatValue());
                        // The difference is entrada minus salida of the reconciliation line; for
                        // example, entrada 0 and salida 3 give -3.0.
                        ajuste.setDiferencia((float) (detalle.getEntrada()-detalle.getSalida()));
                        ajuste.calcularSaldos();
                        detalleList.add(ajuste);
                    }
                    // The window moves forward only after all lines of an operation have been
                    // processed, so every line of one reconciliation uses the same window.
                    // Example: for reconciliations created on the 5th and the 12th, lines of the
                    // 12th count movements created after the 5th's fechacr and before the 12th's.
                    fechant = operacion.getFecha();
                    fechacrant = operacion.getFechaCr();
                }
            }
        } catch (Exception ex) {
            // Errors are logged, including the IllegalStateException thrown by getSaldoOperacion;
            // rows already added stay in detalleList.
            Logger.getLogger(AjustesTM.class.getName()).log(Level.SEVERE, null, ex);
        }finally {
            em.close();
        }
    }
    
    
    /**
     * Sums entrada minus salida over detail lines for one product and warehouse whose operation
     * date lies within [fecha1, fecha2] and whose creation time lies strictly between fechacr1 and
     * fechacr2. A non-null oclass limits the sum to operations of that entity type, while null
     * counts every type. A negative net is turned positive: -7.5 becomes 7.5.
     */
    private float getSaldoOperacion(Class oclass, Almacenes almacen, Productos producto, Date fecha1, Date fecha2, Date fechacr1, Date fechacr2) {
        EntityManager em = DBM.getEntityManagerFactory().createEntityManager();
        Double saldo;
        Query qr;
        try {
            if (oclass!=null) {
                // The strict comparisons on fechacr leave out operations created exactly at either
                // bound.
                qr = em.createQuery("SELECT SUM(d.entrada) - SUM(d.salida) FROM DetalleOperacion d WHERE d.idproducto = :producto AND d.idoperacion.fecha BETWEEN :fecha1 AND :fecha2 AND TYPE(d.idoperacion) = :type AND d.idoperacion.idalmacen = :almacen AND d.idoperacion.fechacr > :fechacr1 AND d.idoperacion.fechacr < :fechacr2",Float.class);
                qr.setParameter("type", oclass);
            } else {
                qr = em.createQuery("SELECT SUM(d.entrada) - SUM(d.salida) FROM DetalleOperacion d WHERE d.idproducto = :producto AND d.idoperacion.fecha BETWEEN :fecha1 AND :fecha2 AND d.idoperacion.idalmacen = :almacen AND d.idoperacion.fechacr > :fechacr1 AND d.idoperacion.fechacr < :fechacr2",Float.class);
            }
            qr.setParameter("producto", producto);
            qr.setParameter("fecha1", fecha1);
            qr.setParameter("fecha2", fecha2);
            qr.setParameter("almacen", almacen);
            qr.setParameter("fechacr1", fechacr1);
            qr.setParameter("fechacr2", fechacr2);
            
            // SUM over no matching rows gives null, which is returned as 0.
            saldo = (Double)qr.getSingleResult();
            if (saldo==null) {
                return 0;
            } else if (saldo<0) {
                saldo = saldo * -1;
            }
            return saldo.floatValue();
        } catch (Exception ex) {
            Logger.getLogger(AjustesTM.class.getName()).log(Level.SEVERE, null, ex);
            // Failures are logged and rethrown as IllegalStateException, which the catch in
            // cargarDatos logs again.
            throw new IllegalStateException(ex);
        }finally {
            em.close();
        }
    }
    
}
