/*
 * Lists individual sales made on resolution documents within a date range as a read-only Swing
 * table. The constructor chooses the column set from the optional state filter. cargarDatos
 * fetches the matching Ventas entities, ordered by date and number, into ventasList, and
 * getValueAt and getColumnClass resolve each column by its lowercased name. Because lookups go by
 * name, the Estado column that only the unfiltered layout has shifts the later columns without
 * breaking them. ventasList is null until cargarDatos succeeds, so loading must precede any row
 * access.
 */
package brimevel.rpt;

import java.util.Date;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.persistence.EntityManager;
import javax.persistence.Query;
import javax.swing.table.AbstractTableModel;

import brimevel.com.DBM;
import brimevel.ent.Resoluciones;
import brimevel.ent.Ventas;
import brimevel.enu.TipoEstadoOpe;

public class SatVentasTM extends AbstractTableModel{

    protected String[] columnNames;
    List<Ventas> ventasList;
    TipoEstadoOpe estado;
    
    public SatVentasTM() {
        this(null);
    }    
    
    public SatVentasTM(TipoEstadoOpe estado) {
        
        // Unfiltered, the table has 12 columns with Estado at index 8; with a state filter Estado
        // is omitted and the table has 11, so Fecha Res., Del and Al sit one index lower.
        if(estado==null){
            columnNames = new String[12];
            columnNames[8] = "Estado";
            columnNames[9] = "Fecha Res.";
            columnNames[10] = "Del";
            columnNames[11] = "Al";
        }else{
            columnNames = new String[11];
            columnNames[8] = "Fecha Res.";
            columnNames[9] = "Del";
            columnNames[10] = "Al";
        }
        
        // Indexes 0 to 7 are the same in both layouts and are filled after the branch that sets
        // the tail.
        columnNames[0] = "Fecha";
        columnNames[1] = "Documento";
        columnNames[2] = "Numero";
        columnNames[3] = "Resolucion";
        columnNames[4] = "NIT";
        columnNames[5] = "Cliente";
        columnNames[6] = "Monto";
        columnNames[7] = "Descuento";
        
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
                
        // A name not listed here, such as Estado or Cliente, reports String.
        switch(columnNames[column].toLowerCase()){
            case "fecha":
            case "fecha res.":
                return Date.class;
            case "numero":
            case "del":
            case "al":
                return Long.class;
            case "monto":
            case "descuento":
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
            case "numero":
                return venta.getNumero();
            case "resolucion":
                // The resolution columns return null when the document is null or not a
                // Resoluciones, since instanceof is false in both cases.
                if(venta.getDocumento() instanceof Resoluciones)
                    return ((Resoluciones)venta.getDocumento()).getResolucion();
                return null;
            case "nit":
                return venta.getCliente().getNit();
            case "cliente":
                return venta.getCliente().getNombre();
            case "monto":
                // In the unfiltered list, voided sales stay visible but show 0.0, so a column
                // total adds only emitted amounts; under a state filter the stored amount is shown
                // unchanged.
                if(estado==null && venta.getEstado() == TipoEstadoOpe.ANULADO)
                    return 0.0;
                return venta.getMonto();
            case "descuento":
                return venta.getDescuento();
            case "estado":
                // Only OPERADO reads as EMITIDA; any other state, including null, reads as
                // ANULADA.
                if(venta.getEstado() == TipoEstadoOpe.OPERADO)
                    return "EMITIDA";
                return "ANULADA";
            case "fecha res.":
                if(venta.getDocumento() instanceof Resoluciones)
                    return ((Resoluciones)venta.getDocumento()).getFecha();
                return null;
            case "del":
                if(venta.getDocumento() instanceof Resoluciones)
                    return ((Resoluciones)venta.getDocumento()).getNumeroIni();
                return null;
            case "al":
                if(venta.getDocumento() instanceof Resoluciones)
                    return ((Resoluciones)venta.getDocumento()).getNumeroFin();
                return null;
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
                qr = em.createQuery("SELECT v FROM Ventas v WHERE TYPE(v.iddocumento) = :type AND v.fecha BETWEEN :fecha1 AND :fecha2 ORDER BY v.fecha, v.numero",Ventas.class);
            }else{
                // The estado condition is the only difference between the two queries; both filter
                // on the document's entity type and the inclusive date range.
                qr = em.createQuery("SELECT v FROM Ventas v WHERE TYPE(v.iddocumento) = :type AND v.estado = :estado AND v.fecha BETWEEN :fecha1 AND :fecha2 ORDER BY v.fecha, v.numero",Ventas.class);
                qr.setParameter("estado", estado.getValue());
            }
            
            qr.setParameter("type", Resoluciones.class);
            qr.setParameter("fecha1", fecha1);
            qr.setParameter("fecha2", fecha2);
            
            // The list is kept as the query returns it, with no copy.
            ventasList = qr.getResultList();
            
        }catch(Exception ex){
            // Errors are logged and not rethrown; on failure ventasList keeps its previous value,
            // possibly null.
            Logger.getLogger(SatVentasTM.class.getName()).log(Level.SEVERE, null, ex);
        }finally{
            em.close();
        }
            
    }

}
