/*
 * Shows each serial number with its product and the most recent warehouse operation that moved it,
 * as a read-only Swing table. cargarDatos groups MovSerie rows by serial and takes the highest
 * operation id in each group. It fetches that operation by id and builds transient MovSerie rows
 * pairing the operation with the serial. getValueAt derives every column from that pair, and
 * getColumnClass reports String for all five. clearData, called by the constructor, sets an empty
 * list so the table can render before any load.
 */
package brimevel.rpt;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.persistence.EntityManager;
import javax.persistence.Query;
import javax.swing.table.AbstractTableModel;

import brimevel.com.DBM;
import brimevel.ent.Compras;
import brimevel.ent.MovSerie;
import brimevel.ent.OperacionesAlmacen;
import brimevel.ent.Series;
import brimevel.ent.Ventas;

public class SeriesTM extends AbstractTableModel{

    protected String[] columnNames;    
    private List<MovSerie> dataList;
    
    public SeriesTM(){
        
        columnNames = new String[5];
        
        columnNames[0] = "Numero Serie";
        columnNames[1] = "Codigo";
        columnNames[2] = "Descripcion";
        columnNames[3] = "Ultima Operacion";
        columnNames[4] = "Almacen";
        
        clearData();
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
                
        return String.class;

    }

    @Override
    public Object getValueAt(int row, int column) {
        
        MovSerie movserie = dataList.get(row);
        
        switch(column){
            case 0:
                return movserie.getSerie().getNumero();
            case 1:
                return movserie.getSerie().getProducto().getCodigo();
            case 2:
                return movserie.getSerie().getProducto().getDescripcion();
            case 3:
                // Purchases and sales get a prefix before the operation's own text; other
                // operations fall back to their observaciones when non-empty, then to toString
                // when a document is set, and finally to the operation type.
                if(movserie.getOperacion() instanceof Compras)
                    return "Compra "+movserie.getOperacion();
                else if(movserie.getOperacion() instanceof Ventas)
                    return "Venta "+movserie.getOperacion();
                else if(movserie.getOperacion().getObservaciones()!=null && !movserie.getOperacion().getObservaciones().isEmpty())
                    return movserie.getOperacion().getObservaciones();
                else if(movserie.getOperacion().getDocumento()!=null)
                    return movserie.getOperacion().toString();
                else
                    return movserie.getOperacion().getTipo().toString();
            case 4:
                return movserie.getOperacion().getAlmacen().toString();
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

    public void cargarDatos(){
       
        EntityManager em = DBM.getEntityManagerFactory().createEntityManager();        
        try{
            // Latest operation per serial number
            Query qr = em.createQuery("SELECT MAX(m.idoperacion.idoperacion), m.idserie FROM MovSerie m GROUP BY m.idserie ORDER BY m.idserie.idproducto.descripcion");                        
            dataList = new ArrayList<>();
            List<Object[]> resultlist = qr.getResultList();

            for (Object[] object : resultlist) {
                 MovSerie movserie = new MovSerie();
                 // The highest idoperacion is taken as the latest, and one em.find per serial
                 // loads that operation while the manager is still open.
                 Integer idoperacion = (Integer)object[0];
                 movserie.setOperacion(em.find(OperacionesAlmacen.class, idoperacion));
                 // Grouping by the entity returns the Series itself in the second position.
                 movserie.setSerie((Series)object[1]);
                 dataList.add(movserie);
            }                        
            
            // Listeners are notified only after the whole list is built; an exception before this
            // point skips the notification.
            fireTableDataChanged();
            
        }catch(Exception ex){
            Logger.getLogger(SeriesTM.class.getName()).log(Level.SEVERE, null, ex);
        }finally{
            em.close();
        }
    }

    public String getModelName() {
        // Returns the simple class name, MovSerie.
        return MovSerie.class.getSimpleName();
    }

    public void clearData() {
        // Replaces the list rather than clearing it in place.
        dataList = new ArrayList<>();
    }
    
    
}
