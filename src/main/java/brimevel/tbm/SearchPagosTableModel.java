/*
 * Builds a read-only list of account payments for either suppliers or clients, with one row per
 * cash operation in a month-long date window. The TipoPago given to the constructor picks the
 * second column's title and, in cargarDatos, which movement entity (MovCuentaP or MovCuentaC) is
 * queried. cargarDatos first finds the operations that have movements in the window. It then
 * queries each operation's movements to sum the amount and pick a name, and adds a PagosCuenta row
 * built from those values. getValueAt reads these rows back by column.
 */
package brimevel.tbm;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.persistence.EntityManager;
import javax.persistence.Query;

import nescer.table.mod.ListTableModel;

import brimevel.Sistema;
import brimevel.bns.PagosCuenta;
import brimevel.com.DBM;
import brimevel.ent.MovCuentaC;
import brimevel.ent.MovCuentaP;
import brimevel.ent.OperacionesCaja;
import brimevel.enu.TipoPago;

public class SearchPagosTableModel extends ListTableModel {
    
    /**
     * Set once in the constructor and read on every load; CUENTAC means client accounts, and any
     * other value is handled as supplier accounts.
     */
    TipoPago tipo;
    
    public SearchPagosTableModel(TipoPago tipo) {
        setVarList(PagosCuenta.class, DBM.getDataBaseManager());
        columnNames = new String[4];
        columnNames[0] = "Fecha";
        columnNames[1] = "Proveedor";
        if (tipo == TipoPago.CUENTAC)
            columnNames[1] = "Cliente";
        columnNames[2] = "Documento";
        columnNames[3] = "Monto";
        this.tipo = tipo;        
        columnTitles = columnNames;
        setReadOnly(true);
    }
    
    @Override
    public Class getColumnClass(int column){
        switch (column){
            case 0:
                return Date.class;
            case 3:
                return Double.class;
            default:
                return String.class;
        }
    }
 
    @Override
    public Object getValueAt(int row, int column) {
        PagosCuenta pago = (PagosCuenta)dataList.get(row);
	switch(column){
	    case 0:
		return pago.getFecha();
	    case 1:
		return pago.getNombre();
	    case 2:
		return pago.getDocumento();
	    case 3:
		return pago.getMonto();	
	}
	return null;
    }

    @Override
    public void setValueAt(Object value, int row, int column) {
	
    }

    @Override
    public void cargarDatos() {       
        // Same default as in the order search: a missing date becomes the system date and stays
        // stored.
        if (date==null)
               date = Sistema.getInstance().getDate();
        // Range covers one month starting at the selected date
        Calendar fecha2 = new GregorianCalendar();
        fecha2.setTime(date);
        fecha2.add(Calendar.MONTH, 1); 
        EntityManager em = getDataBaseManager().getEntityManagerFactory().createEntityManager();
        try {
            em.clear();
            // Existing rows are removed before querying, so each load replaces the list rather
            // than appending to it.
            clearData();
            Query qr;
            // GROUP BY on the operation returns each operation once even when it has several
            // movements; results run from the oldest date, then by fechacr.
            if (tipo == TipoPago.CUENTAP)
                qr = em.createQuery("SELECT m.idoperacion FROM MovCuentaP m WHERE m.idoperacion.fecha BETWEEN :fecha1 AND :fecha2"
                        +" GROUP BY m.idoperacion ORDER BY m.idoperacion.fecha, m.idoperacion.fechacr", OperacionesCaja.class);
            else
                qr = em.createQuery("SELECT m.idoperacion FROM MovCuentaC m WHERE m.idoperacion.fecha BETWEEN :fecha1 AND :fecha2"
                        +" GROUP BY m.idoperacion ORDER BY m.idoperacion.fecha, m.idoperacion.fechacr", OperacionesCaja.class);
            qr.setParameter("fecha1", date);
            qr.setParameter("fecha2", fecha2.getTime());
            List<OperacionesCaja> pagoslist = qr.getResultList();
            // One row per operation: total of its account movements
            for (OperacionesCaja pago: pagoslist){   
                double monto;
                String nombre;
                if (tipo == TipoPago.CUENTAP)
                {
                    qr = em.createQuery("SELECT m FROM MovCuentaP m WHERE m.idoperacion = :operacion", MovCuentaP.class);
                    qr.setParameter("operacion", pago);                
                    List<MovCuentaP> movcuentalist = qr.getResultList();
                    monto  = 0;
                    nombre = "";
                    // The name is overwritten for each movement, so it ends as the last movement's
                    // supplier; with no movements, monto stays 0 and nombre stays empty.
                    for (MovCuentaP movcuenta:movcuentalist){
                        monto+=movcuenta.getMonto();     
                        nombre = movcuenta.getCuenta().getProveedor().getNombre();
                    }
                }
                else
                {
                    qr = em.createQuery("SELECT m FROM MovCuentaC m WHERE m.idoperacion = :operacion", MovCuentaC.class);
                    qr.setParameter("operacion", pago);                
                    List<MovCuentaC> movcuentalist = qr.getResultList();
                    monto  = 0;
                    nombre = "";
                    // For example, movements of 100 and 50.5 give a monto of 150.5.
                    for (MovCuentaC movcuenta:movcuentalist){
                        monto+=movcuenta.getMonto();       
                        // Movements without an account still add to the total but leave the name
                        // unchanged, so an operation whose movements all lack an account gets an
                        // empty name.
                        if (movcuenta.getCuenta()!=null)
                            nombre = movcuenta.getCuenta().getCliente().getNombre();
                    }
                }
                
                PagosCuenta pagocuenta = new PagosCuenta();
                pagocuenta.setOperacion(pago);
                pagocuenta.setMonto(monto);                
                pagocuenta.setNombre(nombre);
                // The row's date comes from the operation, not from its movements.
                pagocuenta.setFecha(pago.getFecha());
                addRow(pagocuenta);                    
            }                        
        } catch (Exception ex) {
                // On failure the error is logged, and rows already added stay in the table; the
                // EntityManager is closed either way.
                Logger.getLogger(SearchPagosTableModel.class.getName()).log(Level.SEVERE, null, ex);
        }finally{
            em.close();
        }    
    }

}
