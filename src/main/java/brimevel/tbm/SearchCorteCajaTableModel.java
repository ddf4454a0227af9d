/*
 * Lists cash-register closing operations for one month in a read-only table of date, register and
 * document. cargarDatos selects operations in the operated state whose description starts with
 * "Corte de Caja" and whose date lies between the inherited date and one calendar month later,
 * using the system date when none was set. The results replace dataList in date order, and
 * listeners are notified.
 */
package brimevel.tbm;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.persistence.EntityManager;
import javax.persistence.Query;

import nescer.table.mod.ListTableModel;

import brimevel.Sistema;
import brimevel.com.DBM;
import brimevel.ent.OperacionesCaja;
import brimevel.enu.TipoEstadoOpe;

public class SearchCorteCajaTableModel extends ListTableModel
{
    
    public SearchCorteCajaTableModel()
    {
        setVarList(OperacionesCaja.class, DBM.getDataBaseManager());
        columnNames = new String[] {"Fecha", "Caja", "Documento"};
        columnTitles = columnNames; 
        setReadOnly(true);
    }

    @Override
    public boolean isCellEditable(int row, int column) 
    {
        return false;
    }

    @Override
    public Class getColumnClass(int column) 
    {
        switch (column)
        {
            // Fecha is reported as Date, so its display is left to the table's renderer rather
            // than formatted here.
            case 0: return Date.class;
            case 3: return Double.class;
            default: return String.class;
        }
    }

    @Override
    public Object getValueAt(int row, int column) 
    {
        OperacionesCaja operacion = (OperacionesCaja)dataList.get(row);
        
        switch (column)
        {
            case 0: return operacion.getFecha();
            case 1: return operacion.getCaja().getDescripcion();
            // Joins document description and number, e.g. description X and number 15 show "X No.
            // 15".
            case 2: return operacion.getDocumento().getDescripcion()+" No. "+operacion.getNumero();
            default: return null;
        }
    }
    
    @Override    
    public void cargarDatos() 
    {     
        clearData();
        EntityManager em = DBM.getEntityManagerFactory().createEntityManager();
        
        
        try     
        {            
            // The inherited date is filled from Sistema only when missing, and that value is kept
            // for later loads.
            if (date==null) date = Sistema.getInstance().getDate();
            
            Calendar fecha2 = new GregorianCalendar();
            fecha2.setTime(date);
            // BETWEEN includes both ends, so a start on the 10th covers through the 10th of the
            // next month.
            fecha2.add(Calendar.MONTH, 1);
            
            Query qr = em.createQuery("SELECT o FROM OperacionesCaja o "
                                    + "WHERE o.estado = :estado AND o.fecha BETWEEN :fecha1 AND :fecha2 AND o.descripcion LIKE :descrip "
                                    + "ORDER by o.fecha", OperacionesCaja.class);
            
            qr.setParameter("estado", TipoEstadoOpe.OPERADO.getValue());
            
            qr.setParameter("fecha1", date);
            qr.setParameter("fecha2", fecha2.getTime());
            // Prefix match: only operations whose description begins with "Corte de Caja" are
            // listed.
            qr.setParameter("descrip", "Corte de Caja%");
            
            dataList = qr.getResultList();
            fireTableDataChanged();
        }
        catch ( Exception ex) 
        {
            // Errors are only logged; the entity manager is still closed in finally.
            Logger.getLogger(SearchCorteCajaTableModel.class.getName()).log(Level.SEVERE, null, ex);
        }
        finally
        {
            em.close();
        }

    }

}
