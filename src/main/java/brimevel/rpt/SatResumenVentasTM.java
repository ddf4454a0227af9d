/*
 * Builds a read-only Swing table summarising sales per day and per resolution document.
 * cargarDatos runs one grouped JPQL query, narrowed to the constructor's state when one is given,
 * and packs each aggregate row into a transient Ventas object held in ventasList. getColumnClass
 * and getValueAt pick the field by the lowercased column name, so each column's meaning follows
 * the names set in the constructor rather than their positions. ventasList stays null until
 * cargarDatos assigns it, so the model needs a load before a table asks for rows.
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
import brimevel.ent.Documentos;
import brimevel.ent.Resoluciones;
import brimevel.ent.Ventas;
import brimevel.enu.TipoEstadoOpe;

public class SatResumenVentasTM extends AbstractTableModel{

    protected String[] columnNames;
    List<Ventas> ventasList;
    /**
     * Null means sales in every state are summarised; otherwise only sales whose estado equals
     * this value's getValue() are included.
     */
    TipoEstadoOpe estado;
    
    public SatResumenVentasTM() {
        this(null);
    }
    
    public SatResumenVentasTM(TipoEstadoOpe estado) {
        
        columnNames = new String[7];

        columnNames[0] = "Fecha";
        columnNames[1] = "Documento";
        columnNames[2] = "Resolucion";
        columnNames[3] = "Del";
        columnNames[4] = "Al";
        columnNames[5] = "Monto";
        columnNames[6] = "Facturas";
        
        this.estado = estado;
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
                
        // Matching on the lowercased header means renaming a column also changes the type it
        // reports and the value it shows.
        switch(columnNames[column].toLowerCase()){
            case "fecha":
                return Date.class;
            case "facturas":
            case "del":
            case "al":
                return Long.class;
            case "monto":
                return Double.class;
            default:
                break;
        }
        
        return String.class;
    }

    @Override
    public Object getValueAt(int row, int column) {
        
        Ventas venta = ventasList.get(row);
        
        switch(columnNames[column].toLowerCase()){
            case "fecha":
                return venta.getFecha();
            case "documento":
                if(venta.getDocumento()!=null)
                    return venta.getDocumento().getDescripcion()+" Serie "+venta.getDocumento().getSerie();
                return null;
            case "resolucion":
                // instanceof is false for a null document, so such rows show no resolution.
                if(venta.getDocumento() instanceof Resoluciones)
                    return ((Resoluciones)venta.getDocumento()).getResolucion();
                return null;
            case "del":
                return venta.getNumero();
            case "al":
                // longValue carries MAX(numero) from the grouped query, the highest number used
                // for that day and document.
                return venta.getLongValue();
            case "monto":
                return venta.getMonto();
            case "facturas":
                // observaciones carries the COUNT as text, so it is parsed back here; for example
                // "3" becomes 3L.
                return Long.parseLong(venta.getObservaciones());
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
        return ventasList.size();
    }

    @Override
    public int getColumnCount() {
        return columnNames.length;
    }
    

    public void cargarDatos(Date fecha1, Date fecha2) {
        
        EntityManager em = DBM.getEntityManagerFactory().createEntityManager();       
        
        try{
            
            Query qr;
            
            if(estado==null){
                // For one day and document, sales numbered 101, 102 and 105 with amounts summing
                // to 300.0 give Del 101, Al 105, Monto 300.0 and Facturas 3, because the count is
                // of rows and not of the number range.
                qr = em.createQuery("SELECT v.fecha, v.iddocumento, MIN(v.numero), MAX(v.numero), SUM(v.monto), COUNT(v.idoperacion) FROM Ventas v WHERE TYPE(v.iddocumento) = :type AND v.fecha BETWEEN :fecha1 AND :fecha2 GROUP BY v.fecha, v.iddocumento ORDER BY v.fecha, v.iddocumento");
            }else{
                qr = em.createQuery("SELECT v.fecha, v.iddocumento, MIN(v.numero), MAX(v.numero), SUM(v.monto), COUNT(v.idoperacion) FROM Ventas v WHERE TYPE(v.iddocumento) = :type AND v.fecha BETWEEN :fecha1 AND :fecha2 AND v.estado = :estado GROUP BY v.fecha, v.iddocumento ORDER BY v.fecha, v.iddocumento");
                qr.setParameter("estado",estado.getValue());
            }
                        
            // TYPE limits the rows to sales whose document entity is a Resoluciones, leaving out
            // other document types.
            qr.setParameter("type", Resoluciones.class);
            qr.setParameter("fecha1", fecha1);
            qr.setParameter("fecha2", fecha2);
                        
            List<Object[]> objectlist = qr.getResultList();
            ventasList = new ArrayList<>();
            
            for(Object[] object: objectlist){
                
                // Each grouped row is carried in a Ventas: longValue holds the last number, observaciones the count
                Ventas ventas = new Ventas();
                
                ventas.setFecha((Date)object[0]);
                ventas.setDocumento((Documentos)object[1]);
                // The casts follow the SELECT order: fecha, document, MIN, MAX, SUM, COUNT.
                ventas.setNumero((Long)object[2]);
                ventas.setLongValue((Long)object[3]);
                ventas.setMonto((Double)object[4]);
                ventas.setObservaciones(object[5].toString());
                
                ventasList.add(ventas);
            }
                                      
        }catch(Exception ex){
            // Failures are only logged; if the query itself fails, ventasList keeps its earlier
            // value, which may still be null.
            Logger.getLogger(SatResumenVentasTM.class.getName()).log(Level.SEVERE, null, ex);
        }finally{
            em.close();
        }
            
    }

}
