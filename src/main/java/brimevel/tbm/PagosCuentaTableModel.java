/*
 * Lists the payments recorded on one supplier or customer account for a read-only Swing table.
 * Each cargarDatos overload reads the account's movements ordered by date, operation creation time
 * and orden. It turns each movement into a PagosCuenta row holding the operation, date, amount,
 * payment form and state. For bank or caja movements, the bank or caja movement with the same
 * operation id and orden is looked up. Its date, text and state, or those of its payment document,
 * then replace the defaults. The list is rebuilt whole on each load, and the table is told of the
 * change once at the end.
 */
package brimevel.tbm;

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
import brimevel.ent.CuentaClientes;
import brimevel.ent.CuentaProveedores;
import brimevel.ent.DocumentosPago;
import brimevel.ent.MovBanco;
import brimevel.ent.MovCaja;
import brimevel.ent.MovCuentaC;
import brimevel.ent.MovCuentaP;
import brimevel.ent.OperacionesCaja;
import brimevel.epk.MovBancoPK;
import brimevel.epk.MovCajaPK;

public class PagosCuentaTableModel extends AbstractTableModel {
    protected List<PagosCuenta> cuentasList;
    /**
     * Five columns, in the order getValueAt serves them: date, caja document, payment form, amount
     * and state.
     */
    protected String[] columnNames = new String[5];

    public PagosCuentaTableModel() {
        this.columnNames[0] = "Fecha";
        this.columnNames[1] = "Documento Caja";
        this.columnNames[2] = "Forma Pago";
        this.columnNames[3] = "Monto";
        this.columnNames[4] = "Estado";
        this.cuentasList = new ArrayList<PagosCuenta>();
    }

    @Override
    public String getColumnName(int column) {
        // A negative column gives an empty name; a column past the fifth throws from the array.
        if (column >= 0)
            return columnNames[column];
        return "";
    }

    @Override
    public boolean isCellEditable(int row, int column) {
        // No cell is editable, so JTable does not call setValueAt for edits, and the empty body
        // makes any direct call a no-op.
        return false;
    }

    @Override
    public Class getColumnClass(int column) {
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
        PagosCuenta pagocuenta = cuentasList.get(row);
        switch (column) {
            case 0:
                return pagocuenta.getFecha();
            case 1:
                return pagocuenta.getDocumento();
            case 2:
                return pagocuenta.getFormaPago();
            case 3:
                return pagocuenta.getMonto();
            case 4:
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

    public OperacionesCaja getPago(int row){
        return cuentasList.get(row).getOperacion();
    }

    public PagosCuenta getRow(int row){
        return cuentasList.get(row);
    }

    public void clearData(){
        // A new list replaces the old one rather than clearing it, and the event makes the table
        // drop its rows.
        cuentasList = new ArrayList<PagosCuenta>();
        fireTableDataChanged();
    }

    public void cargarDatos(CuentaProveedores cuenta){
        // The list is replaced before the query runs. On a failure it holds only the rows built so
        // far, and because the event at the end is skipped, the table is not told.
        cuentasList = new ArrayList<PagosCuenta>();
        EntityManager em = DBM.getEntityManagerFactory().createEntityManager();
        try {
            Query qr = em.createQuery("SELECT m FROM MovCuentaP m WHERE m.idcuenta = :cuenta ORDER BY m.fecha, m.idoperacion.fechacr, m.idmovcuentapk.orden",MovCuentaP.class);
            qr.setParameter("cuenta", cuenta);
            List<MovCuentaP> cuentalist = (List<MovCuentaP>)qr.getResultList();
            for(MovCuentaP movcuenta : cuentalist){
                PagosCuenta pagocuenta = new PagosCuenta();
                pagocuenta.setOperacion(movcuenta.getOperacion());
                pagocuenta.setFecha(movcuenta.getFecha());
                // The defaults hold when the movement is neither bank nor caja type, or is a caja
                // movement with no payment document: form EFECTIVO, state CANCELADO, and the
                // account movement's date.
                String formapago = "EFECTIVO";
                pagocuenta.setEstado("CANCELADO");
                pagocuenta.setMonto(movcuenta.getMonto());
                if (movcuenta.getType().equals("MovBanco")){
                    // The bank movement shares the account movement's operation id and orden, the
                    // latter narrowed to short for the key; its text, date and state replace the
                    // defaults.
                    MovBanco movbanco = em.find(MovBanco.class, new MovBancoPK(movcuenta.getOperacion().getIdoperacion(), movcuenta.getOrden().shortValue()));
                    formapago=movbanco.toString();
                    pagocuenta.setFecha(movbanco.getFecha());
                    pagocuenta.setEstado(movbanco.getEstado().toString());
                }else if (movcuenta.getType().equals("MovCaja")){
                    MovCaja movcaja = em.find(MovCaja.class, new MovCajaPK(movcuenta.getOperacion().getIdoperacion(), movcuenta.getOrden().shortValue()));
                    DocumentosPago docpago = movcaja.getDocPago();
                    // Only a caja movement that carries a payment document changes the row, taking
                    // that document's date, text and state.
                    if (docpago!=null){
                        pagocuenta.setFecha(docpago.getFecha());
                        formapago = docpago.toString();
                        pagocuenta.setEstado(docpago.getEstado().toString());
                    }
                }
                pagocuenta.setFormaPago(formapago);
                cuentasList.add(pagocuenta);
            }
            this.fireTableDataChanged();
        }catch (Exception ex){
            Logger.getLogger(PagosCuentaTableModel.class.getName()).log(Level.SEVERE, null, ex);
        }finally{
            em.close();
        }
    }

    public void cargarDatos(CuentaClientes cuenta){
        cuentasList = new ArrayList<PagosCuenta>();
        EntityManager em = DBM.getEntityManagerFactory().createEntityManager();
        try {
            Query qr = em.createQuery("SELECT m FROM MovCuentaC m WHERE m.idcuenta = :cuenta ORDER BY m.fecha, m.idoperacion.fechacr, m.idmovcuentapk.orden",MovCuentaC.class);
            qr.setParameter("cuenta", cuenta);
            List<MovCuentaC> cuentalist = (List<MovCuentaC>)qr.getResultList();
            for(MovCuentaC movcuenta : cuentalist){
                PagosCuenta pagocuenta = new PagosCuenta();
                pagocuenta.setOperacion(movcuenta.getOperacion());
                pagocuenta.setFecha(movcuenta.getFecha());
                // Unlike the supplier version, the form starts empty and the state is set only
                // below, either from the payment document or as CANCELADO.
                String formapago = "";
                pagocuenta.setMonto(movcuenta.getMonto());
                DocumentosPago docpago = null;
                if (movcuenta.getType().equals("MovBanco")){
                    MovBanco movbanco = em.find(MovBanco.class, new MovBancoPK(movcuenta.getOperacion().getIdoperacion(), movcuenta.getOrden().shortValue()));
                    // A bank movement contributes its text followed by ", " and its date, while
                    // its own payment document decides the rest; its state is not used.
                    formapago=movbanco.toString()+ ", ";
                    pagocuenta.setFecha(movbanco.getFecha());
                    docpago = movbanco.getDocPago();
                }else if (movcuenta.getType().equals("MovCaja")){
                    MovCaja movcaja = em.find(MovCaja.class, new MovCajaPK(movcuenta.getOperacion().getIdoperacion(), movcuenta.getOrden().shortValue()));
                    docpago = movcaja.getDocPago();
                }
                // Worked cases: a caja movement without a document gives EFECTIVO and CANCELADO. A
                // bank movement without a document gives its text followed by ", EFECTIVO". A bank
                // or caja movement with a document takes the document's date, text and state.
                if (docpago!=null){
                    pagocuenta.setFecha(docpago.getFecha());
                    formapago = formapago + docpago.toString();
                    pagocuenta.setEstado(docpago.getEstado().toString());
                }
                else{
                    formapago = formapago + "EFECTIVO";
                    pagocuenta.setEstado("CANCELADO");
                }
                pagocuenta.setFormaPago(formapago);
                cuentasList.add(pagocuenta);
            }
            // One event, fired after the whole list is built, refreshes the table.
            this.fireTableDataChanged();
        }catch (Exception ex){
            Logger.getLogger(PagosCuentaTableModel.class.getName()).log(Level.SEVERE, null, ex);
        }finally{
            em.close();
        }
    }
}
