/*
 * Computes per-line cost, revenue and profit for completed sales within a date range as a
 * read-only Swing table. cargarDatos loads into detalleList the detail lines of Ventas operations
 * in state OPERADO whose idraiz is null, ordered by date, operation and line order. getValueAt
 * reads each line by column index and scales the unit cost and price by the quantity.
 * getColumnClass marks the four figures as Double so they sort numerically. detalleList is null
 * until the first cargarDatos call.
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

import brimevel.com.DBM;
import brimevel.ent.DetalleOperacion;
import brimevel.ent.Ventas;
import brimevel.enu.TipoEstadoOpe;

public class UtilidadVentasTM extends AbstractTableModel {
    
    protected String[] columnNames;
    List<DetalleOperacion> detalleList;
    
    public UtilidadVentasTM() {
        
        columnNames = new String[8];

        columnNames[0] = "Fecha";
        columnNames[1] = "Codigo";
        columnNames[2] = "Producto";
        columnNames[3] = "Documento";
        columnNames[4] = "Cantidad";
        columnNames[5] = "Costo";
        columnNames[6] = "Precio";
        columnNames[7] = "Utilidad";
    }
    
    @Override
    public String getColumnName(int column) {
        
        if(column>=0)
            return columnNames[column];
        
        return "";
    }
    
    @Override
    public boolean isCellEditable(int row, int column) {

        return false;
    }    
    
    @Override
    public Class getColumnClass(int column) {
                
        switch(column){
            case 0:
                return Date.class;
            case 4:
            case 5:
            case 6:
            case 7:
                return Double.class;
            default:
                break;
        }
        
        return String.class;
    }

    @Override
    public Object getValueAt(int row, int column) {
        
        DetalleOperacion detalle = detalleList.get(row);
        
        switch(column){
            case 0:
                return detalle.getOperacion().getFecha();
            case 1:
                // A line with a derivado shows the derivado's code and description instead of the
                // base product's.
                if(detalle.getDerivado()!=null)
                    return detalle.getDerivado().getCodigo();
                else
                    return detalle.getProducto().getCodigo();
            case 2:
                if(detalle.getDerivado()!=null)
                    return detalle.getDerivado().getDescripcion();
                else
                    return detalle.getProducto().getDescripcion();
            case 3:
                return detalle.getOperacion().toString();
            case 4:
                return detalle.getCantidad().doubleValue();
            case 5:
                // Columns 5 to 7 are line totals: with cantidad 3, costo 2.5 and precio 4.0 they
                // give 7.5, 12.0 and 4.5.
                return detalle.getCantidad().doubleValue() * detalle.getCosto();
            case 6:
                return detalle.getCantidad().doubleValue() * detalle.getPrecio();
            case 7:
                // Profit is cantidad times the unit margin, so it equals Precio minus Costo for
                // the same row and turns negative when the price is below cost.
                return detalle.getCantidad().doubleValue() * (detalle.getPrecio() - detalle.getCosto());
            default:
                break;
        }
        
        return null;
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
    
    public void cargarDatos(Date fecha1,Date fecha2) {

        EntityManager em = DBM.getEntityManagerFactory().createEntityManager();        
        try{
            Query qr = em.createQuery("SELECT d FROM DetalleOperacion d WHERE TYPE(d.idoperacion) = :type AND d.idoperacion.fecha BETWEEN :fechaini AND :fechafin AND d.idraiz IS NULL AND d.idoperacion.estado = :estado ORDER BY d.idoperacion.fecha, d.idoperacion, d.iddetallepk.orden",DetalleOperacion.class);
            qr.setParameter("type", Ventas.class);
            qr.setParameter("fechaini",fecha1);
            qr.setParameter("fechafin",fecha2);
            // Only the OPERADO state is passed, through its getValue(), so operations in any other
            // state are left out.
            qr.setParameter("estado",TipoEstadoOpe.OPERADO.getValue());
            
            detalleList = qr.getResultList();
            
        }catch(Exception ex){
            Logger.getLogger(UtilidadVentasTM.class.getName()).log(Level.SEVERE, null, ex);
            // If no load has succeeded yet, an empty list is set so row counts do not hit null,
            // while an earlier successful list is kept; the error is then rethrown, unlike the
            // other loaders in this package.
            if(detalleList==null)
                detalleList = new ArrayList<DetalleOperacion>();
            throw new RuntimeException(ex);
        }finally{            
            em.close();
        }
        
    }
    
}
