/*
 * Builds a read-only Swing table of sales documents for a report, with one row per sale and twelve
 * fixed columns. cargarDatos runs a JPA query and replaces the whole row list. getRowCount and
 * getValueAt then read that list. The list starts out null, so cargarDatos has to run before the
 * table is shown. Amounts are shown only for operated sales, so column totals count those alone.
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
import brimevel.ent.Ventas;
import brimevel.enu.TipoDocumento;
import brimevel.enu.TipoEstadoOpe;

public class VentasTM extends AbstractTableModel{
    
    protected String[] columnNames = new String[12];
    List<Ventas> ventasList;
    
    public VentasTM(){
        columnNames[0]="Almacen";
        columnNames[1]="Fecha";
        columnNames[2]="Documento";
        columnNames[3]="Serie";
        columnNames[4]="Numero";
        columnNames[5]="NIT";
        columnNames[6]="Cliente";
        columnNames[7]="Empresa";
        columnNames[8]="Monto";
        columnNames[9]="Observaciones";
        columnNames[10]="Usuario";
        columnNames[11]="Estado";
    }
    
    @Override
    public String getColumnName(int column){
        // A negative index gives an empty header. Any other index reads the twelve-name array
        // directly.
        if(column>=0)
            return columnNames[column];
        return "";
    }
    
    @Override
    public boolean isCellEditable(int row, int col){return false;}
    
    @Override
    public Class getColumnClass(int col) {
        // These classes must match what getValueAt returns so JTable picks date and numeric
        // renderers and sorts numerically. Fecha is a Date, Numero a Long and Monto a Double (the
        // literal 0.00 autoboxes to Double).
        switch (col) {
            case 1:return Date.class;
            case 4:return Long.class;
            case 8:return Double.class;
            default:return String.class;
        }
        
    }

    @Override
    public Object getValueAt(int row, int column) {        
        Ventas venta = ventasList.get(row);
        switch(column){
            // Warehouse and client are read without null checks, unlike document and user, so
            // every loaded sale must carry both.
            case 0: return venta.getAlmacen().getDescripcion();
            case 1: return venta.getFecha();
            case 2: return (venta.getDocumento()!=null)? venta.getDocumento().getDescripcion() : null;
            case 3: return (venta.getDocumento()!=null)? venta.getDocumento().getSerie() : null;
            case 4: return venta.getNumero();
            case 5: return venta.getCliente().getNit();
            case 6: return venta.getCliente().getNombre();
            case 7: return venta.getCliente().getEmpresa();
            case 8:
                // Any state other than OPERADO shows 0.00. For example, a cancelled sale of 150.00
                // adds nothing when the column is summed.
                if(venta.getEstado()==TipoEstadoOpe.OPERADO)
                    return venta.getMonto();
                else
                    return 0.00;
            case 9: return venta.getObservaciones();
            case 10: return (venta.getUsuario()!=null)? venta.getUsuario().getNombre() : null;
            case 11: return venta.getEstado().toString();
            default:return null;
        }
    }
    
    @Override
    public void setValueAt(Object value, int row, int column) {}
    
    
    @Override
    public int getRowCount() { return ventasList.size(); }

    @Override
    public int getColumnCount() { return columnNames.length; }
    
    /**
     * Loads the sales of one document type whose date lies from fecha1 to fecha2, both ends
     * included since BETWEEN is inclusive. Rows are ordered by date, then by number within a date.
     * Callers must refresh the table after calling this, because it fires no model event itself.
     */
    public void cargarDatos(TipoDocumento tipo, Date fecha1, Date fecha2){
         EntityManager em = DBM.getEntityManagerFactory().createEntityManager();
         Query qr;         
         
         //OBTENER LOS DATOS DE LA BASE DE DATOS
         try{
            em.clear();
            
            // Asking for VENTA also brings in VENTA_CREDITO and VENTA_CUENTA documents. Any other
            // type matches only itself.
            if(tipo == TipoDocumento.VENTA){
                qr = em.createQuery("SELECT v FROM Ventas v WHERE "
                    + "(v.iddocumento.tipo = :tipo OR v.iddocumento.tipo = :tipo2 "
                    + "OR v.iddocumento.tipo = :tipo3) AND "
                    + "v.fecha BETWEEN :fecha1 AND :fecha2 "
                    + "ORDER BY v.fecha, v.numero", Ventas.class);
                qr.setParameter("tipo2", TipoDocumento.VENTA_CREDITO.getValue());
                qr.setParameter("tipo3", TipoDocumento.VENTA_CUENTA.getValue());
            }
            else{
                qr = em.createQuery("SELECT v FROM Ventas v WHERE v.iddocumento.tipo = :tipo "
                    + "AND v.fecha BETWEEN :fecha1 AND :fecha2 "
                    + "ORDER BY v.fecha, v.numero", Ventas.class);
            }

            // The shared parameters are bound after either branch has built its query, so both
            // query texts must keep the names tipo, fecha1 and fecha2.
            qr.setParameter("tipo", tipo.getValue());
            qr.setParameter("fecha1", fecha1);
            qr.setParameter("fecha2", fecha2);
            
            ventasList = qr.getResultList();
        }catch(Exception ex){
                // On failure the error is logged, and ventasList is left empty.
                ventasList = new ArrayList<Ventas>();
                Logger.getLogger(VentasTM.class.getName()).log(Level.SEVERE, null, ex);
        }finally{
                // The entity manager is closed on success and on failure alike, so each call opens
                // a fresh one.
                em.close();
        }
         
    }
}
