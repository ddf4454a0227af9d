/*
 * Backs a four-row, two-column payment form in which column 0 holds fixed labels and column 1 the
 * cash box, total, cash received and change. getValueAt and setValueAt turn each data cell into
 * its key, then read or write either the OperacionesCaja held by the base model (for the box) or
 * one of the three Double fields kept here. Entering cash recomputes the change through
 * calcularCambio, which refreshes the change cell itself. The constructor creates the cell editor
 * before installing the box combo in it, and ends with clearData so all amounts start at zero.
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

import brimevel.Sesion;
import brimevel.com.DBM;
import brimevel.ent.Almacenes;
import brimevel.ent.Cajas;
import brimevel.ent.OperacionesCaja;

public class PagoSpanModel extends SpanModel{
    
    /**
     * Amounts shown in rows 1 to 3; clearData sets all three to 0.0, so they stay non-null until a
     * setter stores null.
     */
    private Double total, efectivo, vuelto;
    
    public PagoSpanModel(Almacenes almacen){
        super(new String[] { "Col1", "Col2" }, OperacionesCaja.class);
        
        this.addToLabelMap(0, 0, " CAJA:");
        this.addToDataMap(0, 1, "caja");
        
        this.addToLabelMap(1, 0, " TOTAL:");
        this.addToDataMap(1, 1, "total");
        
        this.addToLabelMap(2, 0, " EFECTIVO:");
        this.addToDataMap(2, 1, "efectivo");
        
        this.addToLabelMap(3, 0, " CAMBIO:");
        this.addToDataMap(3, 1, "cambio");
        
        // Total and change are filled only by code: total through setTotal, change through
        // calcularCambio.
        this.addToNoEditableList(1, 1);
        this.addToNoEditableList(3, 1);
        
        this.setCellRenderer();
        this.setCellEditor();
        // Must follow setCellEditor, because setCajasEditor registers its combo on the cellEditor
        // created there.
        this.setCajasEditor(almacen);

        this.clearData();
    }
    
    @Override
    public int getRowCount() {
        return 4;
    }

    @Override
    public Object getValueAt(int row, int column) {
        if(isLabelCell(row, column)) return this.getLabelMap(row, column);
        
        String dato = this.getDataMap(row, column);
        
        if(dato == null) return null;
        
        switch(dato){
            case "caja": return this.getOperacion().getCaja(); 
            case "total": return total;
            case "efectivo": return efectivo;
            case "cambio": return vuelto;
        }
        
        return null;
    }
    
    
    @Override
    public void setValueAt(Object value, int row, int column) {
        String dato = this.getDataMap(row, column);
        
        if(dato == null) return;
        
        switch(dato){
            case "caja": 
                this.getOperacion().setCaja((Cajas) value);
                fireTableCellUpdated(row, column);
                break;
            case "efectivo": 
                // Text that is not a number throws NumberFormatException here, leaving efectivo
                // and the change untouched.
                efectivo = Double.valueOf(value.toString()); 
                this.calcularCambio(efectivo);
                fireTableCellUpdated(row, column);
                break;
        }
    }
    
    //limpiar datos //////////////////////////////
    @Override
    public void clearData(){
        super.clearData();
        total = 0.0;
        vuelto = 0.0;
        efectivo = 0.0;
    }
    
    @Override
    public void setCellEditor() {
        cellEditor = new SpanCellEditor();
    }
    
    public void Save(){
        
    }

    @Override
    public String getModelName() { return "PagoEfectivo"; }
    
    public OperacionesCaja getOperacion(){
        return (OperacionesCaja) this.getObject();
    }
    
    /**
     * Does not refresh the total cell or recompute the change; calcularCambio has to run again for
     * vuelto to match the new total.
     */
    public void setTotal(Double value){
        total = value;
    }
    
    public Double getEfectivo(){
        return efectivo;
    }
    
    public void setEfectivo(Double value){
        this.efectivo = value;
    }
    
    public Double getVuelto(){
        return vuelto;
    }
    
    public void setVuelto(Double value){
        this.vuelto = value;
    }
    
    /**
     * Change is never negative: with total 50.0, monto 80.0 gives 30.0 and monto 40.0 gives 0.0. A
     * null monto or total fails on unboxing.
     */
    public void calcularCambio(Double monto){
        vuelto = 0.0;
        
        if(monto > total) {
            vuelto = monto - total;
        }
        
        this.fireTableCellUpdated(3, 1);
    }
    
    private void setCajasEditor(Almacenes almacen) {
        EntityManager em = DBM.getEntityManagerFactory().createEntityManager();
        try {
            JComboBox combo = new JComboBox();
            // Boxes assigned to this warehouse at the session's terminal are preferred; if none
            // are assigned, every enabled box is offered instead.
            Query qr = em.createQuery("SELECT a.idcaja FROM AsignacionCajas a WHERE a.idalmacen = :almacen AND a.idterminal = :terminal", Cajas.class);
            qr.setParameter("almacen", almacen);
            qr.setParameter("terminal", Sesion.getInstance().getTerminal());
            List<Cajas> cajaslist = qr.getResultList();
            
            if(cajaslist.isEmpty()){
                qr = em.createQuery("SELECT c FROM Cajas c WHERE c.estado = :estado ORDER BY C.descripcion", Cajas.class);
                qr.setParameter("estado", TipoEstado.HABILITADO.getValue());
                cajaslist = qr.getResultList();
            }
            
            for(Cajas cja : cajaslist) combo.addItem(cja);
            cellEditor.setEditor(0, 1, new DefaultCellEditor(combo));
            
        } catch (Exception ex) {
            Logger.getLogger(PagoSpanModel.class.getName()).log(Level.SEVERE, null, ex);
        } finally { em.close(); }
    }
}
