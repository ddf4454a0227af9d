/*
 * Shows the price assignments of one product, optionally filtered by client type, as a read-only
 * three-column table. The product and type come from the constructors, and setProducto can change
 * the product later. cargarDatos queries AsignacionPrecios for them, trying the client type first
 * and falling back to prices without a type. It stores the resulting list directly in dataList,
 * which getValueAt reads.
 */
package brimevel.tbm;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.persistence.EntityManager;
import javax.persistence.Query;

import nescer.table.mod.ListTableModel;

import brimevel.com.DBM;
import brimevel.ent.AsignacionPrecios;
import brimevel.ent.Productos;
import brimevel.ent.TiposClientes;

public class SearchPreciosTableModel extends ListTableModel {
    
    private Productos producto;
    
    /**
     * When null, no client-type filter is applied and only the query for prices without a type
     * runs.
     */
    private TiposClientes tipo;
    
    public SearchPreciosTableModel(){
        // Without a product, cargarDatos leaves the table untouched until setProducto supplies
        // one.
        this(null,null);
    }
    
    public SearchPreciosTableModel(TiposClientes tipo){
        this(null,tipo);
    }
    
    public SearchPreciosTableModel(Productos producto,TiposClientes tipo) {        
        this.producto = producto;
        this.tipo = tipo;
        setVarList(AsignacionPrecios.class, DBM.getDataBaseManager());
        columnNames = new String[3];
        columnNames[0] = "Descripción";
        columnNames[1] = "Precio";
        columnNames[2] = "Cant. Min.";
        columnTitles = columnNames;
        setReadOnly(true);
    }
    
    @Override
    public boolean isCellEditable(int row, int column){
            return false;
    }
    
    @Override
    public Class getColumnClass(int column){
        switch (column){
            case 1:
            case 2:
                return Double.class;
            default:
                return String.class;
        }
    }
 
    @Override
    public Object getValueAt(int row, int column) {
        // Column 0 shows the description of the linked price, column 1 the assigned value and
        // column 2 the minimum quantity.
        AsignacionPrecios asignacion = (AsignacionPrecios)dataList.get(row);
	switch(column){
	    case 0:
		return asignacion.getPrecio().getDescripcion();
            case 1:
                return asignacion.getValorPrecio();
            case 2:
                return asignacion.getCantidadMin();
            default:
                return null;
        }	
    }

    @Override
    public void cargarDatos() {       
        EntityManager em = null;
        try {      
            // While the product is null, nothing is loaded and no listener is notified.
            if (producto != null){
                // Reset here so the fallback check below also fires when no type-specific query
                // ran.
                dataList = null;
                em = getDataBaseManager().getEntityManagerFactory().createEntityManager();        
                if (tipo!=null){
                    // Results are ordered by preo, then by valor, both descending.
                    Query qr = em.createQuery("SELECT a FROM AsignacionPrecios a WHERE a.idproducto = :producto AND a.idprecio.idtipoc = :tipo ORDER BY a.preo DESC, a.valor DESC", AsignacionPrecios.class);
                    qr.setParameter("producto", producto);
                    qr.setParameter("tipo", tipo);
                    dataList = qr.getResultList();            
                }
                // Fall back to prices without a client type
                if (dataList == null || dataList.isEmpty()){
                    Query qr = em.createQuery("SELECT a FROM AsignacionPrecios a WHERE a.idproducto = :producto AND a.idprecio.idtipoc IS NULL ORDER BY a.preo DESC, a.valor DESC", AsignacionPrecios.class);
                    qr.setParameter("producto", producto);
                    dataList = qr.getResultList();            
                }
                // Listeners are told that the whole data set changed.
                fireTableDataChanged();
            }
        } catch (Exception ex) {
                Logger.getLogger(SearchPreciosTableModel.class.getName()).log(Level.SEVERE, null, ex);
        }finally{
            // em stays null when no product was set, hence the check.
            if (em !=null)
                em.close();
        }    
    }

    public void setProducto(Productos producto) {
        // Only stores the product; cargarDatos must be called for the rows to change.
        this.producto = producto;
    }

}
