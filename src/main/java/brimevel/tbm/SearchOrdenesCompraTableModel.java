/*
 * Lists purchase orders of one document type dated within a month from date, oldest first, for a
 * read-only table. setDocumento chooses the document before cargarDatos runs. cargarDatos defaults
 * date to the system date, queries through a new EntityManager and replaces dataList. The date
 * column is returned as a raw Date and typed as such, so formatting is left to the table.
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
import brimevel.ent.Documentos;
import brimevel.ent.OrdenesCompra;

public class SearchOrdenesCompraTableModel extends ListTableModel {
    
    /**
     * Bound directly as the query's document parameter, so it must be set before cargarDatos.
     */
    Documentos documento;

    public SearchOrdenesCompraTableModel() 
    {
        setVarList(OrdenesCompra.class, DBM.getDataBaseManager());
        columnNames=new String[4];
        columnNames[0]="Fecha";
        columnNames[1]="Proveeedor";
        columnNames[2]="Documento";
        columnNames[3]="Numero";
        columnTitles=columnNames;
    }

    @Override
    public Class getColumnClass(int column) 
    {
        switch (column)
        {
            case 0:
                // Column 0 is declared Date because getValueAt returns the raw getFecha value
                // unformatted.
                return Date.class;
            case 3:
                return Long.class;
            default:
                return String.class;
        }
    }

    @Override
    public Object getValueAt(int row, int column) 
    {
        OrdenesCompra ordencompra=(OrdenesCompra)dataList.get(row);
        switch (column)
        {
            case 0:
                return ordencompra.getFecha();
            case 1:
                return ordencompra.getProveedor().getNombre();
            case 2:
                return ordencompra.getDocumento().getDescripcion();
            case 3:
                return ordencompra.getNumero();
            default:
                return null;
        }
    }

    /**
     * An empty override, so values edited in the table are discarded.
     */
    @Override
    public void setValueAt(Object value, int row, int column) 
    {
    }

    @Override
    public String getModelName() 
    {
        return "SearchOrdenesCompra";
    }

    public void setDocumento(Documentos documento) 
    {
        this.documento = documento;
    }

    @Override
    public void cargarDatos() 
    {
        // The rows are emptied before the query runs, so any failure is logged and leaves an empty
        // table.
        clearData();
        EntityManager em=DBM.getEntityManagerFactory().createEntityManager();
        try
        {
            if (date == null) 
            {
                date = Sistema.getInstance().getDate();
            }
            Calendar fecha2 = new GregorianCalendar();
            fecha2.setTime(date);
            // The end bound is one month after date, with both ends inclusive in BETWEEN. A day
            // past the end of the next month is clamped to its last day.
            fecha2.add(Calendar.MONTH, 1);
            // Unlike the other searches, results are sorted ascending by date and then number.
            Query qr=em.createQuery("SELECT o FROM OrdenesCompra o WHERE o.fecha BETWEEN :fecha1 AND :fecha2 AND o.iddocumento = :documento ORDER BY o.fecha, o.numero", OrdenesCompra.class);
            qr.setParameter("documento",documento);
            qr.setParameter("fecha1",date);
            qr.setParameter("fecha2",fecha2.getTime());
            this.dataList=qr.getResultList();
            fireTableDataChanged();
        } catch (Exception ex) {
            Logger.getLogger(SearchOrdenesCompraTableModel.class.getName()).log(Level.SEVERE, null, ex);
        }
        finally
        {
            em.close();
        }    
    }

}
