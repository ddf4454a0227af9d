/*
 * Presents a read-only Swing table of log entries recorded against resolutions, each paired with
 * the resolution it refers to. cargarDatos queries Bitacora rows of type "Resoluciones" within a
 * date range and looks up each referenced Resoluciones in the same entity manager. It stores each
 * pair as a BitacoraObject in dataList. getValueAt reads resolution fields for columns 0 to 6 and
 * log fields for columns 7 to 9 by fixed index, and getColumnClass must stay in step with those
 * indexes so dates and numbers sort and render as their types.
 */
package brimevel.rpt;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.persistence.EntityManager;
import javax.persistence.Query;
import javax.swing.table.AbstractTableModel;

import nescer.table.enu.TipoEstado;

import brimevel.bns.BitacoraObject;
import brimevel.com.DBM;
import brimevel.ent.Bitacora;
import brimevel.ent.Resoluciones;

public class SatBitacoraTM extends AbstractTableModel{

    protected String[] columnNames;
    List<BitacoraObject> dataList;
    /**
     * Formats the log entry's time for column 9 as a 24-hour clock string such as 14:05:09; this
     * one instance per model is reused on every call.
     */
    SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");
            
    public SatBitacoraTM() {
    
        columnNames = new String[10];

        columnNames[0] = "Resolucion";
        columnNames[1] = "Fecha Res.";
        columnNames[2] = "Fecha de Vencimiento";
        columnNames[3] = "Documento";
        columnNames[4] = "Del";
        columnNames[5] = "Al";
        columnNames[6] = "Estado";
        columnNames[7] = "Descripcion";
        columnNames[8] = "Fecha Trans.";
        columnNames[9] = "Hora Trans.";

        dataList = new ArrayList<>();
        
    }
    
    @Override
    public String getColumnName(int column) {
        
        // Negative indexes yield an empty name instead of throwing; an index of 10 or more still
        // throws ArrayIndexOutOfBoundsException from the array.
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
            case 1:
            case 2:
            case 8:
                return Date.class;
            case 4:
            case 5:
                return Long.class;
            default:
                break;
        }
        
        return String.class;
    }

    @Override
    public Object getValueAt(int row, int column) {
        
        BitacoraObject bobject = dataList.get(row);
        // cargarDatos stores only the result of em.find(Resoluciones.class, ...) as the object, so
        // this cast holds.
        Resoluciones resolucion = (Resoluciones)bobject.getObject();
        
        switch(column){
            case 0:
                return resolucion.getResolucion();
            case 1:
                return resolucion.getFecha();
            case 2:
                return resolucion.getFechaVen();
            case 3:
                return resolucion.getDescripcion() + " Serie " + resolucion.getSerie();
            case 4:
                return resolucion.getNumeroIni();
            case 5:
                return resolucion.getNumeroFin();
            case 6:
                // Only HABILITADO maps to VIGENTE; every other state, including null, reads as
                // AGOTADA.
                if(resolucion.getEstado() == TipoEstado.HABILITADO)
                    return "VIGENTE";
                else
                    return "AGOTADA";
            case 7:
                return bobject.getBitacora().getDescripcion();
            case 8:
                return bobject.getBitacora().getFecha();
            case 9: 
                return timeFormat.format(bobject.getBitacora().getHora());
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
        return dataList.size();
    }

    @Override
    public int getColumnCount() {
        return columnNames.length;
    }

    public void cargarDatos(Date fecha1, Date fecha2) {
        
        EntityManager em = DBM.getEntityManagerFactory().createEntityManager();
        try{
            em.clear();
            // BETWEEN includes both bounds, and ordering by fecha then hora lists the entries
            // chronologically within each day.
            Query qr = em.createQuery("SELECT b FROM Bitacora b WHERE b.ctype = :type AND b.fecha BETWEEN :fechaini AND :fechafin ORDER BY b.fecha, b.hora",Bitacora.class);
            qr.setParameter("type", "Resoluciones");
            qr.setParameter("fechaini",fecha1);
            qr.setParameter("fechafin",fecha2);
            List<Bitacora> bitacoralist = qr.getResultList();
            // The list is replaced only after the query succeeds, so a failed query leaves the
            // previous rows in place, while a failure inside the loop leaves a partial list.
            dataList = new ArrayList<>();
            
            for(Bitacora bitacora: bitacoralist){
                
                BitacoraObject bobject = new BitacoraObject();
                bobject.setBitacora(bitacora);
                
                // find returns null for a missing id. That only surfaces when
                // one of the resolution's fields is first read.
                Resoluciones resolucion = em.find(Resoluciones.class, bitacora.getIdEntidad());
                bobject.setObject(resolucion);
                
                dataList.add(bobject);
            }
        
        }catch(Exception ex){
            // Errors are logged and swallowed, so callers get no exception and the model keeps
            // whatever list it holds at that point.
            Logger.getLogger(SatBitacoraTM.class.getName()).log(Level.SEVERE, null, ex);
        }finally{
            // The manager is closed on every path; rows already built keep the entities it
            // returned.
            em.close();
        }
    
    }

}
