/*
 * Lists dispatches of one document type over one month in a table of date, client, document and
 * number. setDocumento must come before cargarDatos, which calls clearData and queries Despachos
 * from the inherited date (the system date if unset) through one month later, newest first. The
 * result replaces dataList and listeners are notified; errors are logged and the entity manager is
 * closed either way.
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
import brimevel.ent.Despachos;
import brimevel.ent.Documentos;

public class SearchDespachosTableModel extends ListTableModel
{
    
    /**
     * Package-visible document type that the loaded dispatches must match; set it through
     * setDocumento before loading.
     */
    Documentos documento;
    
    public SearchDespachosTableModel()
    {
        setVarList(Despachos.class, DBM.getDataBaseManager());
        columnNames = new String[] {"Fecha", "Cliente", "Documento", "Numero"};
        columnTitles = columnNames; 
    }

    @Override
    public Class getColumnClass(int column)
    {
        if (column==4)
            return Double.class;
        else
            return String.class;
    }

    @Override
    public Object getValueAt(int row, int column) 
    {
        Despachos despacho = (Despachos)dataList.get(row);
        switch (column)
        {
            case 0: 
                    // Formats the date as day, abbreviated month and year, with the month name in
                    // the default locale.
                    SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy");
                    String fecha = sdf.format(despacho.getFecha());
                    return fecha;
            case 1: return despacho.getCliente().toString();
            case 2: return despacho.getDocumento().getDescripcion();
            case 3: return String.valueOf(despacho.getNumero());
            default: return null;
        }
    }

    @Override
    public String getModelName() 
    {
        return "SearchDespachos";
    }

    public void setDocumento(Documentos documento) 
    {
        this.documento = documento;
    }
    
    @Override    
    public void cargarDatos() 
    {     
        // Defaults the inherited date to the system date on the first load; later loads reuse it.
        if (date==null) date = Sistema.getInstance().getDate();
            
        Calendar fecha2 = new GregorianCalendar();
        fecha2.setTime(date);
        // The upper bound is one calendar month after the start, and it is included under BETWEEN.
        fecha2.add(Calendar.MONTH, 1);
        
        clearData();
        EntityManager em = getDataBaseManager().getEntityManagerFactory().createEntityManager();
        try     
        {
            // Newest dispatches first; ties on date are broken by the higher number first.
            Query qr = em.createQuery("SELECT d FROM Despachos d "                            
                                    + "WHERE d.fecha BETWEEN :fecha1 AND :fecha2 AND d.iddocumento = :documento "
                                    + "ORDER BY d.fecha desc, d.numero desc", Despachos.class);
            
            
            qr.setParameter("documento", documento);
            qr.setParameter("fecha1", date);
            qr.setParameter("fecha2", fecha2.getTime());
            
            dataList = qr.getResultList();
            fireTableDataChanged();
        }
        catch ( Exception ex) 
        {
            // Query errors are only logged; the entity manager is still closed in finally.
            Logger.getLogger(SearchDespachosTableModel.class.getName()).log(Level.SEVERE, null, ex);
        }
        finally
        {
            em.close();
        }

    }

}
