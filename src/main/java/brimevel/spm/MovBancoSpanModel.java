/*
 * Presents one bank movement as a three-row, five-column grid of captions and editable cells. The
 * constructor ties captions and data keys to cells, then builds the combo-box editors and clears
 * the record. getValueAt and setValueAt turn a cell's data key into reads and writes on the
 * MovBanco held by the superclass. The payment type fixed at construction decides whether the
 * amount goes to income or expense and which movement types can be picked. Choosing a type also
 * sets the document state and number, with cheque numbers coming from a database query.
 */
package brimevel.spm;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.persistence.EntityManager;
import javax.persistence.Query;
import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;

import nescer.table.enu.TipoEstado;
import nescer.table.spn.SpanModel;
import nescer.table.utl.SpanCellEditor;

import brimevel.Sistema;
import brimevel.com.DBM;
import brimevel.ent.Bancos;
import brimevel.ent.MovBanco;
import brimevel.enu.TipoEstadoDoc;
import brimevel.enu.TipoMovBanco;
import brimevel.enu.TipoPago;
import brimevel.utl.Tools;

public class MovBancoSpanModel extends SpanModel {
    
    /**
     * Set to 3 in the constructor and returned by getRowCount.
     */
    protected int rows;
    /**
     * Fixed for the model's life; it selects the amount side and filters the movement-type combo.
     */
    private TipoPago tipo;

    public MovBancoSpanModel(TipoPago tipo) {
        super(new String []{"Col1", "Col2", "Col3", "Col4", "Col5"}, MovBanco.class);
        addToLabelMap(0, 0, " Cuenta:");
        addToDataMap(0, 1, "cuenta"); 
        addToLabelMap(0, 2, "");
        addToSpanMap(0, 2, 3);   
        addToLabelMap(1, 0, " Tipo Movimiento:");
        addToDataMap(1, 1, "tipo");
        addToLabelMap(1, 2, "");
        addToSpanMap(1, 1, 1);               
        addToLabelMap(1, 3, " Número:"); 
        addToDataMap(1, 4, "numero"); 
        addToLabelMap(2, 0, " Nombre:");
        addToDataMap(2, 1, "nombre"); 
        addToSpanMap(2, 1, 2); 
        addToLabelMap(2, 3, " Monto:"); 
        addToDataMap(2, 4, "monto"); 
        // Must be assigned before setCellEditor, which reads it to filter the movement types
        // offered.
        this.tipo = tipo;
        rows = 3; 
        setCellEditor();
        clearData();
    }       

    @Override
    public int getRowCount() {
        return rows;
    }

    @Override
    public Object getValueAt(int row, int column) {
        // Fetched before the caption check, so caption cells read it without using it.
        MovBanco operacion = getMovBanco();
        if (isLabelCell(row, column)) {
            return getLabelMap(row, column); 
        }else{              
            String dato = getDataMap(row, column);
            // Cells with no data key mapped show as empty.
            if(dato == null){
                return null;
            }
            switch (dato) {
                case "cuenta":                   
                    if(operacion.getCuenta() != null){
                        return operacion.getCuenta().toString(); 
                    }
                    // A null account or type breaks out of the switch and ends at the final return
                    // null.
                    break;
                case "tipo":
                    if(operacion.getTipo() != null){
                        return operacion.getTipo().toString(); 
                    }
                    break;
                // Only the side matching the payment type is shown; the other side is always
                // written as 0.0 by setValueAt.
                case "monto":
                    if(tipo == TipoPago.INGRESO){
                        return operacion.getIngreso(); 
                    }else{
                        return operacion.getEgreso();
                    }
                case "numero":
                    return operacion.getNumero();
                case "nombre":
                    return operacion.getNombre();
            }
        }
        return null;
    }

    @Override
    public void setValueAt(Object value, int row, int column) {
        String dato = getDataMap(row, column);
        if(dato != null){ 
            switch (dato) {
                case "cuenta":
                    getMovBanco().setCuenta((Bancos)value);     
                    break;
                case "tipo":
                    // Any value that is not a TipoMovBanco makes this cast throw.
                    TipoMovBanco tipoMovB = (TipoMovBanco) value;
                    getMovBanco().setTipo(tipoMovB);
                    // A cheque starts as EN_COBRO with the next cheque number for the account,
                    // e.g. highest stored 57 gives 58. Every other type is COBRADO with number 1.
                    if(tipoMovB == TipoMovBanco.CHEQUE){                        
                        getMovBanco().setEstado(TipoEstadoDoc.EN_COBRO);
                        getMovBanco().setNumero(obtenerNumDoc());
                    }else{
                        getMovBanco().setEstado(TipoEstadoDoc.COBRADO);
                        getMovBanco().setNumero(1L);
                    }
                    break;
                case "monto":
                    // The value's text is parsed as a double, so non-numeric text throws. The
                    // opposite side is zeroed so only one side holds the amount.
                    if(tipo == TipoPago.INGRESO){
                        getMovBanco().setIngreso(Double.parseDouble(value.toString()));
                        getMovBanco().setEgreso(0.0);
                    }else{
                        getMovBanco().setIngreso(0.0);
                        getMovBanco().setEgreso(Double.parseDouble(value.toString()));
                    }
                    break;
                case "numero":  
                    long num = Long.parseLong(value.toString());
                    Bancos cuenta = getMovBanco().getCuenta();
                    // The number is kept only when an account is chosen and Tools.existeDocBanco
                    // returns false for this account, number and type. Otherwise the old number
                    // stays.
                    if(cuenta != null && !Tools.existeDocBanco(cuenta, num, getMovBanco().getTipo())){
                        getMovBanco().setNumero(num);
                    }
                    break;
                case "nombre":
                    getMovBanco().setNombre(value.toString());
                    break;
            }
            // Fires for every mapped key, even when a rejected number left the record unchanged.
            fireTableCellUpdated(row, column);
        }
    }
    
    @Override
    public void clearData(){
        super.clearData();
        // Each clear stamps the movement with the date from Sistema.
        getMovBanco().setFecha(Sistema.getInstance().getDate());
    }

    public String getModelName() {
        return "DatosMovBanco";
    }
    
    public MovBanco getMovBanco(){
        return (MovBanco)super.getObject();
    }

    public void setMovBanco(MovBanco movbanco){
        super.setObject(movbanco);
    }
    
    /**
     * Changes a caption at run time; getValueAt reads captions through the map, so the change
     * shows on the next repaint.
     */
    public void cambiarEtiqueta(int row, int col, String label){
        setLabelMap(row, col, label);
    } 
    
    /**
     * Remapping a cell's key changes which MovBanco field both getValueAt and setValueAt use for
     * it.
     */
    public void cambiarID(int row, int col, String iddato){
        setDataMap(row, col, iddato);
    } 
    
    @Override
    public void setCellEditor(){  
        // Each call builds a fresh editor that replaces the previous one.
        cellEditor = new SpanCellEditor(); 
        EntityManager em = null;       
        try { 
            //Editor de tipo de movimiento
            JComboBox combot = new JComboBox();
            // Income movements leave out CHEQUE; expense movements leave out DEPOSITO.
            for(TipoMovBanco tipoMov: TipoMovBanco.values()){
                if(tipo == TipoPago.INGRESO){
                    if(tipoMov != TipoMovBanco.CHEQUE){
                        combot.addItem(tipoMov);
                    }
                }else{
                    if(tipoMov != TipoMovBanco.DEPOSITO){
                        combot.addItem(tipoMov);
                    }
                }
            }            
            //Cuentas de bancos            
            em = DBM.getEntityManagerFactory().createEntityManager();
            // Only enabled accounts, ordered by account name, are loaded once here. Accounts added
            // later appear only after this method runs again.
            Query qr = em.createQuery("SELECT b FROM Bancos b WHERE b.estado = :estado ORDER BY b.nombrecuenta", Bancos.class);
            qr.setParameter("estado", TipoEstado.HABILITADO.getValue());
            List <Bancos> cuentaslist = qr.getResultList();
            JComboBox comboc = new JComboBox();
            for(Bancos cuenta: cuentaslist){
                comboc.addItem(cuenta);
            }
            cellEditor.setEditor(0, 1, new DefaultCellEditor(comboc));
            cellEditor.setEditor(1, 1, new DefaultCellEditor(combot));
        } catch (Exception ex) {
            Logger.getLogger(MovBancoSpanModel.class.getName()).log(Level.SEVERE, null, ex);
        } finally {
            if(em != null){
                em.close();
            }            
        } 
    }
    
    private long obtenerNumDoc(){
        long num = 0;
        EntityManager em = null;
        try {
            if(getMovBanco().getCuenta() != null){
                em = DBM.getEntityManagerFactory().createEntityManager();
                // Takes the highest cheque number for the selected account; the result is null
                // when it has no cheques.
                Query qr = em.createQuery("SELECT MAX(m.numero) FROM MovBanco m WHERE m.idcuenta = :cuenta AND m.tipo = :tipo");
                qr.setParameter("cuenta", getMovBanco().getCuenta());
                qr.setParameter("tipo", TipoMovBanco.CHEQUE.getValue());                
                // The query runs a second time to read the value. A null result leaves num at 0,
                // so the first cheque gets 1.
                if(qr.getSingleResult() != null){
                    num = (Long)qr.getSingleResult();
                }
            }
        } catch (Exception ex) {
            Logger.getLogger(MovBancoSpanModel.class.getName()).log(Level.SEVERE, null, ex);
        } finally {
            if(em != null){
                em.close();
            } 
        }
        // With no account selected, or after a logged error, this also yields 1.
        return num + 1;        
    }
}
