/*
 * Keeps a cash count grid for closing a cash register. There is one row per coin or note
 * denomination from Tools, with a typed quantity and a computed subtotal, plus a final row holding
 * the total. cargarDatos merges the saved counts of an operation into a full list that follows the
 * denomination order. Editing a quantity recomputes the total with BigDecimal arithmetic and
 * refreshes that row and the total cell.
 */
package brimevel.spm;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.persistence.EntityManager;
import javax.persistence.Query;

import nescer.table.spn.SpanModel;

import brimevel.bns.DenominacionMoneda;
import brimevel.com.DBM;
import brimevel.ent.ArqueoCorteCaja;
import brimevel.ent.OperacionesCaja;
import brimevel.utl.Tools;

public class ArqueoSpanModel extends SpanModel{
    
    private List<ArqueoCorteCaja> arqueoList;
    /**
     * The row order follows this list. Rows 0 to 11 are taken from it and row 12 is the total, so
     * it is expected to hold twelve denominations.
     */
    private final List<DenominacionMoneda> denominacionList = Tools.getDenominacionList();
    private double total;
    
    public ArqueoSpanModel() {
        super(new String[]{"Denominación", "Cantidad", "Total"},String.class);
         
        int row = 0;
        for(DenominacionMoneda dmoneda : denominacionList){
            addToLabelMap(row, 0, " " + dmoneda.getDescripcion());
            addToDataMap(row, 1, dmoneda.getIddenominacion().toString());
            addToDataMap(row, 2, dmoneda.getValor().toString());
            // Subtotals in column 2 are computed values, so they are marked read-only.
            addToNoEditableList(row, 2);
            row++;
        }
        
        addToLabelMap(12,0,"");
        addToLabelMap(12,1,"~TOTAL~");
        addToDataMap(12,2,"total");
        addToNoEditableList(12,2);
        
        // Loading with no operation gives a zero count for every denomination, so arqueoList is
        // filled before the table reads any row.
        cargarDatos(null);
    }
    
    @Override
    public int getRowCount() {
        return 13;
    }
    
    @Override
    public Object getValueAt(int row, int column) {  
                
        if(isLabelCell(row,column))
            return getLabelMap(row,column);
        
        // The total row returns the cached total, which is updated on each edit and each load
        // instead of on every read.
        if(row==12){
            return total;
        }
        
        ArqueoCorteCaja arqueo = arqueoList.get(row);
        switch(column){
            case 0: return arqueo.getDenominacion().getDescripcion();
            case 1: return arqueo.getCantidad();
            // The subtotal is quantity times face value. For example, 3 of a 50 note gives 150.
            default: return (arqueo.getCantidad() * arqueo.getDenominacion().getValor());
        }
    }
    
    @Override
    public void setValueAt(Object value, int row, int column) {
        // Only the quantity column accepts input. The value must parse as an int.
        if(column==1){
            arqueoList.get(row).setCantidad(Integer.parseInt(value.toString()));
            fireTableCellUpdated(row, column);
            fireTableRowsUpdated(row, row);
            
            // The total is recomputed after every quantity change, and cell (12,2) is signalled so
            // the view shows the new sum.
            total = getMonto();
            fireTableCellUpdated(12,2);
            
        }
    }
    
    public Double getMonto(){
        BigDecimal monto = new BigDecimal("0.00");
        for(ArqueoCorteCaja arqueo : arqueoList){
            // The value is built from its string form so that a face value such as 0.10 is taken
            // exactly as written rather than from its binary double.
            BigDecimal valor = new BigDecimal(arqueo.getDenominacion().getValor().toString());
            BigDecimal cantidad = new BigDecimal(arqueo.getCantidad());
            
            valor = valor.multiply(cantidad).setScale(2, RoundingMode.HALF_EVEN);
            // Each subtotal and each running sum is rounded to two decimals, half-even. For
            // example, 7 × 0.25 plus 3 × 0.10 gives 1.75 + 0.30 = 2.05.
            monto = monto.add(valor).setScale(2, RoundingMode.HALF_EVEN);
        }
        return monto.doubleValue(); 
    }
    
    
    //Funciones para manejo de datos
    
    public void cargarDatos(OperacionesCaja operacion){
        // clearData from the base runs first, then the count list is rebuilt from scratch.
        clearData();
        
        EntityManager em = null;
        
        try{
            List<ArqueoCorteCaja> arqueolist = new ArrayList<ArqueoCorteCaja>();
            
            if(operacion != null){
                em = DBM.getEntityManagerFactory().createEntityManager();
                em.clear();

                Query qr = em.createQuery("SELECT a FROM ArqueoCorteCaja a WHERE a.idoperacion = :operacion ORDER BY a.iddenominacion DESC", ArqueoCorteCaja.class);

                qr.setParameter("operacion", operacion);

                arqueolist = qr.getResultList();

                for(ArqueoCorteCaja arqueo : arqueolist){
                    // Loaded records have their denomination objects attached from Tools by id, so
                    // getValueAt and getMonto can read description and value.
                    arqueo.setDenominacion(Tools.getDenominacion(arqueo.getIddenominacion()));
                }
            }
            
            arqueoList = new ArrayList<ArqueoCorteCaja>();
            for(DenominacionMoneda dmoneda : denominacionList){
                ArqueoCorteCaja newarqueo = new ArqueoCorteCaja();
                newarqueo.setCantidad(0);
                newarqueo.setDenominacion(dmoneda);

                // Each denomination takes its saved record when the ids compare equal, or
                // otherwise keeps a new zero record. Saved records whose id matches no listed
                // denomination are dropped.
                for(ArqueoCorteCaja arqueo : arqueolist){
                    if(dmoneda.getIddenominacion().compareTo(arqueo.getIddenominacion()) == 0){
                        newarqueo = arqueo;
                        break;
                    }
                }

                arqueoList.add(newarqueo);
            }
            total = getMonto();
            
        }catch(Exception ex){
            // A failing query is logged and passed on to the caller. arqueoList is not replaced.
            Logger.getLogger(ArqueoSpanModel.class.getName()).log(Level.SEVERE, null, ex);
            throw new IllegalStateException(ex);
        }finally{
            if(em != null)
                em.close();
        }
    }
    
    /**
     * Signals that every cell may have changed, for callers that altered arqueoList outside
     * setValueAt.
     */
    public void Update(){
        fireTableDataChanged();
    }

    /**
     * Returns the model's own list, so changes through it show on the next repaint but do not
     * update the total.
     */
    public List<ArqueoCorteCaja> getArqueoList() {
        return arqueoList;
    }
}
