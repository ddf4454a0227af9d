/*
 * Lists quotations, or another document class passed to the constructor, for one document type
 * over a window of one month, read-only. setDocumento must be called before cargarDatos, which
 * queries from the inherited date (the system date when unset) to one month later, newest first by
 * date and then number. For Cotizaciones the optional estado limits rows to that state, and with
 * none set cancelled ones are left out; for any other class the OrdenesServicio query runs with no
 * state filter. getValueAt reads each row as Cotizaciones and words the operated state according
 * to the class.
 */
package brimevel.tbm;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.persistence.EntityManager;
import javax.persistence.Query;

import nescer.table.mod.ListTableModel;

import brimevel.Sistema;
import brimevel.com.DBM;
import brimevel.ent.Cotizaciones;
import brimevel.ent.Documentos;
import brimevel.ent.OrdenesServicio;
import brimevel.enu.TipoEstadoOpe;

public class SearchCotizacionesTableModel extends ListTableModel
{
    /**
     * Document type every loaded row must have; it is bound as a query parameter, so it must be
     * set before loading.
     */
    private Documentos documento;
    /**
     * Null means every state except ANULADO; otherwise only that state. Used only for
     * Cotizaciones.
     */
    private TipoEstadoOpe estado;
    
    public SearchCotizacionesTableModel()
    {
        this(Cotizaciones.class, null);
    }

    public SearchCotizacionesTableModel(TipoEstadoOpe estado)
    {
        this(Cotizaciones.class, estado);
    }
    
    public SearchCotizacionesTableModel(Class dclass) 
    {
        this(dclass, null);
    }
    
    public SearchCotizacionesTableModel(Class dclass, TipoEstadoOpe estado)
    {
        // The class given here decides both which query cargarDatos runs and the status wording in
        // getValueAt.
        setVarList(dclass, DBM.getDataBaseManager());
        columnNames = new String[] {"Fecha", "Cliente", "Documento", "Numero", "Monto", "Estado"};
        columnTitles = columnNames; 
        
        this.estado = estado;
        setReadOnly(true);
    }

    @Override
    public Class getColumnClass(int column)
    {
        // Monto at index 4 is numeric; the other columns are text.
        if (column==4)
            return Double.class;
        else
            return String.class;
    }

    @Override
    public Object getValueAt(int row, int column) 
    {
        Cotizaciones cotizacion = (Cotizaciones)dataList.get(row);
        switch (column)
        {
            case 0: 
                    // A new formatter is made on each call; the month abbreviation follows the
                    // default locale.
                    SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy");
                    String fecha = sdf.format(cotizacion.getFecha());
                    return fecha;
            // A quotation without a client leaves the cell empty.
            case 1: return cotizacion.getCliente()!=null? cotizacion.getCliente().toString():null;
            case 2: return cotizacion.getDocumento().getDescripcion();
            case 3: return String.valueOf(cotizacion.getNumero());
            case 4: return cotizacion.getMonto();
            case 5: 
                    // The operated state reads FACTURADO for quotations and CONCLUIDA for the
                    // other class; every other state uses its own toString.
                    if (getModelClass().equals(Cotizaciones.class))
                        return cotizacion.getEstado()==TipoEstadoOpe.OPERADO?"FACTURADO":cotizacion.getEstado().toString();
                    else
                        return cotizacion.getEstado()==TipoEstadoOpe.OPERADO? "CONCLUIDA":cotizacion.getEstado().toString();
                           
            default: return null;
        }
    }

    @Override
    public String getModelName() 
    {
        return "SearchCotizaciones";
    }

    public void setDocumento(Documentos documento) 
    {
        this.documento = documento;
    }
    
    @Override    
    public void cargarDatos() 
    {     
        // The system date fills in only when no date was set, and it stays for later loads.
        if (date==null) date = Sistema.getInstance().getDate();
            
        Calendar fecha2 = new GregorianCalendar();
        fecha2.setTime(date);
        // BETWEEN is inclusive, so the window runs from the start date through the same day one
        // month later.
        fecha2.add(Calendar.MONTH, 1);   
        
        EntityManager em = getDataBaseManager().getEntityManagerFactory().createEntityManager();
        try     
        {          
            Query qr;
            
            // Only the quotation query filters by state; rows of the other class are loaded
            // whatever their state.
            if (getModelClass().equals(Cotizaciones.class))
            {
                if (estado==null)
                {
                    qr = em.createQuery("SELECT c FROM Cotizaciones c "                            
                                    + "WHERE c.fecha BETWEEN :fecha1 AND :fecha2 AND c.iddocumento = :documento AND c.estado != :estado "
                                    + "ORDER BY c.fecha desc, c.numero desc", Cotizaciones.class);
                    
                    qr.setParameter("estado", TipoEstadoOpe.ANULADO.getValue());
                }
                else
                {
                    qr = em.createQuery("SELECT c FROM Cotizaciones c "                            
                                    + "WHERE c.fecha BETWEEN :fecha1 AND :fecha2 AND c.iddocumento = :documento AND c.estado = :estado "
                                    + "ORDER BY c.fecha desc, c.numero desc", Cotizaciones.class);
                    
                    qr.setParameter("estado", estado.getValue());
                }
            }
            else
            {
                qr = em.createQuery("SELECT o FROM OrdenesServicio o "                            
                                + "WHERE o.fecha BETWEEN :fecha1 AND :fecha2 AND o.iddocumento = :documento "
                                + "ORDER BY o.fecha desc, o.numero desc", OrdenesServicio.class);
            }
            
            qr.setParameter("documento", documento);
            qr.setParameter("fecha1", date);
            qr.setParameter("fecha2", fecha2.getTime());
            
            // The result replaces dataList directly, and listeners are notified afterwards.
            dataList = qr.getResultList();
            fireTableDataChanged();
        }
        catch ( Exception ex) 
        {
            // Errors are only logged; dataList keeps its previous rows, since it is replaced only
            // on success.
            Logger.getLogger(SearchCotizacionesTableModel.class.getName()).log(Level.SEVERE, null, ex);
        }
        finally
        {
            em.close();
        }

    }

}
