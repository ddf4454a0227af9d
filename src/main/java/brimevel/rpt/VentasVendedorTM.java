/*
 * Builds a read-only Swing table of sales for a report by salesperson and route. Each row shows
 * the date, seller, the route taken from the client's locality, the client, the document, the
 * amount and a two-valued status. cargarDatos replaces the row list with a date-ranged JPA query.
 * The list is null until that first load, so cargarDatos must run before the table asks for rows.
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

public class VentasVendedorTM extends AbstractTableModel{
    
    protected String[] columnNames = new String[11];
    List<Ventas> ventasList;
    
    public VentasVendedorTM(){
        columnNames[0]="Fecha";
        columnNames[1]="Vendedor";
        columnNames[2]="Codigo Ruta";
        columnNames[3]="Nombre Ruta";
        columnNames[4]="Nit";
        columnNames[5]="Cliente";
        columnNames[6]="Documento";
        columnNames[7]="Serie";
        columnNames[8]="Numero";
        columnNames[9]="Monto";
        columnNames[10]="Estado";
    }
    
    @Override
    public String getColumnName(int column){
        // A negative column gives an empty name. Columns 0 to 10 index the header array directly.
        if(column>=0)
            return columnNames[column];
        return "";
    }
    
    @Override
    public boolean isCellEditable(int row, int col){return false;}
    
    @Override
    public Class getColumnClass(int col) {
        switch (col) {
            // Fecha is a Date, Numero a Long and Monto a Double, matching the values getValueAt
            // returns for those columns.
            case 0: return Date.class;
            case 8: return Long.class;
            case 9: return Double.class;
            default: return String.class;
        }
    }

    @Override
    public Object getValueAt(int row, int column) {        
        Ventas venta = ventasList.get(row);
        switch(column){
            case 0: return venta.getFecha();
            // A sale without a salesperson shows an empty cell rather than failing.
            case 1: return (venta.getVendedor()!=null)? venta.getVendedor().getNombre():null;
            case 2:
                // The route comes from the client's locality. A client without a locality leaves
                // both the route code and the route name empty. The client itself is assumed
                // present.
                if(venta.getCliente().getLocalidad()!=null)
                    return venta.getCliente().getLocalidad().getCodigo();
                else return null;
            case 3:
                if(venta.getCliente().getLocalidad()!=null)
                    return venta.getCliente().getLocalidad().getDescripcion();
                else return null;
            case 4: return venta.getCliente().getNit();
            case 5: return venta.getCliente().getNombre();
            case 6: return (venta.getDocumento() != null) ? venta.getDocumento().getDescripcion() : null;
            case 7: return (venta.getDocumento() != null) ? venta.getDocumento().getSerie() : null;
            case 8: return venta.getNumero();
            case 9:
                // Only operated sales show their amount. Every other state shows 0.00, so the
                // column sums operated sales only.
                if(venta.getEstado() == TipoEstadoOpe.OPERADO){
                    return venta.getMonto();
                }else{
                    return 0.00;
                }
            case 10:
                // Any state other than OPERADO is labelled ANULADA. The status column therefore
                // never shows more than these two words.
                if(venta.getEstado() == TipoEstadoOpe.OPERADO){
                    return "OPERADA";
                }else{
                    return "ANULADA";
                }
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
     * Replaces ventasList with the sales of the given document type dated from fecha1 to fecha2
     * inclusive, ordered by date and then by number. No table event is fired, so the caller
     * refreshes the view.
     */
    public void cargarDatos(TipoDocumento tipo, Date fecha1, Date fecha2){
         EntityManager em = DBM.getEntityManagerFactory().createEntityManager();
         Query qr;         
         
         //OBTENER LOS DATOS DE LA BASE DE DATOS
         try{   
            // VENTA here adds only VENTA_CREDITO. Unlike the general sales table, VENTA_CUENTA
            // documents are not included.
            if(tipo == TipoDocumento.VENTA){
                qr = em.createQuery("SELECT v FROM Ventas v WHERE "
                    + "(v.iddocumento.tipo = :tipo OR v.iddocumento.tipo = :tipo2) AND "
                    + "v.fecha BETWEEN :fecha1 AND :fecha2 "
                    + "ORDER BY v.fecha, v.numero", Ventas.class);
                qr.setParameter("tipo2", TipoDocumento.VENTA_CREDITO.getValue());
            }
            else{
                qr = em.createQuery("SELECT v FROM Ventas v WHERE v.iddocumento.tipo = :tipo "
                    + "AND v.fecha BETWEEN :fecha1 AND :fecha2 "
                    + "ORDER BY v.fecha, v.numero", Ventas.class);
            }

            // tipo, fecha1 and fecha2 are bound after either query is built, so both query texts
            // must use these names.
            qr.setParameter("tipo", tipo.getValue());
            qr.setParameter("fecha1", fecha1);
            qr.setParameter("fecha2", fecha2);
            
            ventasList = qr.getResultList();

        }catch(Exception ex){
                // On failure the error is logged and ventasList is left empty.
                ventasList = new ArrayList<>();
                Logger.getLogger(VentasVendedorTM.class.getName()).log(Level.SEVERE, null, ex);
        }finally{
                // The entity manager is closed whether or not the query succeeded.
                em.close();
        }
    }
}
