/*
 * Builds a read-only Swing table of cash-box movements, each row carrying a running balance for
 * its cash box. Four public cargarDatos overloads each choose a filter and delegate to the private
 * worker: one operation, an operation after a reference record, one cash box and a date range, or
 * only a date range. The worker runs one JPA query and walks the results in order. It inserts a
 * "Saldo Anterior" row whenever the cash box changes and adds income minus expense into each row's
 * balance. The JTable methods then read that DetalleMovimiento list, and loading fires no table
 * change event.
 */
package brimevel.rpt;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.persistence.EntityManager;
import javax.persistence.Query;
import javax.swing.table.AbstractTableModel;

import brimevel.bns.DetalleMovimiento;
import brimevel.bns.RegistroCr;
import brimevel.com.DBM;
import brimevel.ent.Cajas;
import brimevel.ent.MovCaja;
import brimevel.ent.OperacionesCaja;
import brimevel.utl.Tools;

public class MovCajaTM extends AbstractTableModel {

    protected String[] columnNames = new String[8];
    /**
     * Rows shown by the table, rebuilt from scratch on each load; opening-balance rows and
     * movement rows share this list.
     */
    List<DetalleMovimiento> detalleList;

    public MovCajaTM() {
        columnNames[0] = "Caja";
        columnNames[1] = "Fecha";
        columnNames[2] = "Documento de Caja";
        columnNames[3] = "Descripcion";
        columnNames[4] = "Forma de Pago";
        columnNames[5] = "Ingreso";
        columnNames[6] = "Egreso";
        columnNames[7] = "Saldo";
        
        detalleList = new ArrayList();
    }

    @Override
    public String getColumnName(int column) {
        // Only negative indexes fall back to an empty name; indexes past 7 throw
        // ArrayIndexOutOfBoundsException.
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
        // JTable picks renderers and sorting by these classes, so the three money columns report
        // Double and the date column reports Date.
        switch (column) {
            case 1 : return Date.class;
            case 5 : return Double.class;
            case 6 : return Double.class;
            case 7 : return Double.class;
            default : return String.class;
        }
    }

    @Override
    public Object getValueAt(int row, int column) {
        DetalleMovimiento detalle = detalleList.get(row);
        switch (column) {
            case 0 : return detalle.getCuenta();
            case 1 : return detalle.getFecha();
            // With no document set the cell is empty; otherwise it reads "<documento> No.
            // <numero>".
            case 2 : if(detalle.getDocumento()!=null)
                     {
                        return detalle.getDocumento() + " No. " + detalle.getNumero();
                     }
                    return null;
            case 3 : return detalle.getDescripcion();
            case 4 : return detalle.getFormaPago();
            case 5 : return detalle.getIngreso();
            case 6 : return detalle.getEgreso();
            case 7 : return detalle.getSaldo();
            default : return null;
        }
    }

    @Override
    public void setValueAt(Object value, int row, int column) {
    }

    @Override
    public int getRowCount() {
        return detalleList.size();
    }

    @Override
    public int getColumnCount() {
        return columnNames.length;
    }

    public void cargarDatos(OperacionesCaja operacion) {
        // Balance up to a given operation: movements dated on or before it and created before it.
        cargarDatos(operacion,null,null,null,null);
    }

    /**
     * Movements from a reference record up to the given operation; the worker decides where output
     * starts from what the record holds.
     */
    public void cargarDatos(OperacionesCaja operacion,RegistroCr registrocr)
    {
        cargarDatos(operacion,null,null,null,registrocr);
    }

    public void cargarDatos(Cajas caja, Date fechaini, Date fechafin)
    {
        cargarDatos(null,caja,fechaini,fechafin,null);
    }

    public void cargarDatos(Date fecha1,Date fecha2)
    {
        cargarDatos(null,null,fecha1,fecha2,null);
    }

    private void cargarDatos(OperacionesCaja operacion,Cajas caja, Date fechaini, Date fechafin,RegistroCr registrocr)
    {
        // Running balance, restarted from the opening balance each time a new cash box begins.
        BigDecimal saldo = new BigDecimal("0.00");
        // Cash box id of the previous output row; starting at 0 makes the first output movement
        // open a group unless its cash box id is 0.
        Integer idanterior = 0;
        // Rows are emitted only while this is true; with a reference record it starts false so
        // output waits for the record's operation.
        boolean flag = (registrocr == null);
        detalleList = new ArrayList();
        EntityManager em = DBM.getEntityManagerFactory().createEntityManager();
        try {
            em.clear();
            Query qr;
            if (operacion != null) {
                if (registrocr!=null)
                {
                    if(registrocr.getIdoperacion()!=null)
                    {
                        // Reference tied to an operation: movements dated from the record's date
                        // through the operation's date and created before the operation; output is
                        // held back until the record's own operation is reached.
                        qr = em.createQuery("SELECT m FROM MovCaja m WHERE m.fecha BETWEEN :fechaini AND :fechafin AND m.idoperacion.fechacr < :fechacr ORDER BY m.idoperacion.fecha, m.idoperacion.fechacr, m.idmovcajapk.orden", MovCaja.class);
                        qr.setParameter("fechacr", operacion.getFechaCr());
                        qr.setParameter("fechaini", registrocr.getFecha());
                        qr.setParameter("fechafin", operacion.getFecha());
                    }
                    else
                    {
                        // Reference without an operation: creation times bound the window on both
                        // sides, both exclusive, so output starts at once.
                        qr = em.createQuery("SELECT m FROM MovCaja m WHERE m.fecha BETWEEN :fechaini AND :fechafin AND m.idoperacion.fechacr > :fechacr1 AND m.idoperacion.fechacr < :fechacr2 ORDER BY m.idoperacion.fecha, m.idoperacion.fechacr, m.idmovcajapk.orden", MovCaja.class);
                        qr.setParameter("fechacr1", registrocr.getFechaCr());
                        qr.setParameter("fechacr2", operacion.getFechaCr());
                        qr.setParameter("fechaini", registrocr.getFecha());
                        qr.setParameter("fechafin", operacion.getFecha());
                        flag = true;
                    }
                }
                else
                {
                    if(fechaini==null)
                    {
                        // Reached from cargarDatos(operacion): everything up to the operation's
                        // date that was created before it.
                        qr = em.createQuery("SELECT m FROM MovCaja m WHERE m.fecha <= :fechafin AND m.idoperacion.fechacr < :fechacr ORDER BY m.idoperacion.fecha, m.idoperacion.fechacr, m.idmovcajapk.orden", MovCaja.class);
                        qr.setParameter("fechafin", operacion.getFecha());
                        qr.setParameter("fechacr", operacion.getFechaCr());
                    }
                    else
                    {
                        // Only the given operation's own lines, in line order.
                        qr = em.createQuery("SELECT m FROM MovCaja m WHERE m.idoperacion = :operacion ORDER BY m.idmovcajapk.orden", MovCaja.class);
                        qr.setParameter("operacion", operacion);
                    }
                }
            } else {
                if (caja != null) {
                    qr = em.createQuery("SELECT m FROM MovCaja m WHERE m.idcaja = :caja AND m.fecha BETWEEN :fechaini AND :fechafin ORDER BY m.idoperacion.fecha, m.idoperacion.fechacr, m.idmovcajapk.orden", MovCaja.class);
                    qr.setParameter("caja", caja);
                    qr.setParameter("fechaini", fechaini);
                    qr.setParameter("fechafin", fechafin);
                } else {
                    // Sorting by cash box first keeps each box's movements together, which the
                    // group-change check below needs; otherwise a box would get an opening row
                    // every time it reappeared.
                    qr = em.createQuery("SELECT m FROM MovCaja m WHERE m.fecha BETWEEN :fechaini AND :fechafin ORDER BY m.idcaja, m.idoperacion.fecha, m.idoperacion.fechacr, m.idmovcajapk.orden", MovCaja.class);
                    qr.setParameter("fechaini", fechaini);
                    qr.setParameter("fechafin", fechafin);
                }}
            List<MovCaja> resultList = qr.getResultList();
            if(!resultList.isEmpty())
            {
            for (MovCaja movcaja : resultList) {
                if (flag) {
                    // On a new cash box an opening row is added and the balance restarts from
                    // Tools.getSaldoCaja for this movement, rounded to 2 places half-even.
                    if (!idanterior.equals(movcaja.getCaja().getIdcaja())) {
                        idanterior = movcaja.getCaja().getIdcaja();
                        saldo = new BigDecimal(Tools.getSaldoCaja(movcaja).toString()).setScale(2,RoundingMode.HALF_EVEN);
                        DetalleMovimiento detallemov = new DetalleMovimiento();
                        detallemov.setCuenta(movcaja.getCaja().getDescripcion());
                        detallemov.setDescripcion("Saldo Anterior");
                        detallemov.setFecha(movcaja.getFecha());
                        detallemov.setSaldo(saldo.doubleValue());
                        detalleList.add(detallemov);
                    }
                    DetalleMovimiento detallemov = new DetalleMovimiento();                    
                    detallemov.setCuenta(movcaja.getCaja().getDescripcion());
                    if(movcaja.getOperacion()!=null&&movcaja.getOperacion().getDocumento()!=null)
                    {
                        detallemov.setDocumento(movcaja.getOperacion().getDocumento().getDescripcion());
                        detallemov.setNumero(movcaja.getOperacion().getNumero());
                    }
                    // Cash is the default payment form; any payment document replaces it with its
                    // text form.
                    detallemov.setFormaPago("EFECTIVO");
                    if(movcaja.getDocPago()!=null)
                        detallemov.setFormaPago(movcaja.getDocPago().toString());
                    detallemov.setDescripcion(movcaja.getDescripcion());
                    detallemov.setFecha(movcaja.getFecha());
                    detallemov.setIngreso(movcaja.getIngreso());
                    detallemov.setEgreso(movcaja.getEgreso());
                    // Built from the text form, so 0.1 stays 0.1 instead of the long binary
                    // expansion new BigDecimal(double) gives. Worked: opening 100.00 plus income
                    // 50 and expense 0 gives 150.00; a next row with expense 30.5 gives 119.50.
                    BigDecimal value = new BigDecimal(movcaja.getIngreso().toString());
                    value = value.subtract(new BigDecimal(movcaja.getEgreso().toString()));
                    saldo = saldo.add(value).setScale(2,RoundingMode.HALF_EVEN);
                    detallemov.setSaldo(saldo.doubleValue());
                    detalleList.add(detallemov);
                }
                // Checked after the row logic, so the first movement of the reference operation is
                // itself skipped and output begins with the movement after it.
                if (!flag&&registrocr!=null&&registrocr.getIdoperacion()!=null&&registrocr.getIdoperacion().compareTo(movcaja.getOperacion().getIdoperacion())==0) {
                    flag = true;
                }
            }}
        } catch (Exception ex) {
            // On any failure the error is logged and the list keeps whatever rows were built
            // before it.
            Logger.getLogger(MovCajaTM.class.getName()).log(Level.SEVERE, null, ex);
        }
        finally{
            // The manager is created per call and closed here on every path.
            em.close();
        }        
    }
}
