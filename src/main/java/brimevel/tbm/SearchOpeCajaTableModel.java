/*
 * Lists cash operations in the OPERADO state that carry at least one sale, over a one-month window
 * starting at date, newest first. cargarDatos defaults date to the system date, runs a single
 * query through a new EntityManager and replaces dataList with the result. getValueAt turns each
 * operation into text: a formatted date, the cash register, the description and a document label.
 * Every column is reported as String.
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
import brimevel.ent.Documentos;
import brimevel.ent.OperacionesCaja;
import brimevel.enu.TipoEstadoOpe;

public class SearchOpeCajaTableModel extends ListTableModel {

    Documentos documento;

    public SearchOpeCajaTableModel()
    {
        setVarList(OperacionesCaja.class, DBM.getDataBaseManager());
        columnNames=new String[4];
        columnNames[0]="Fecha";
        columnNames[1]="Caja";
        columnNames[2]="Descripcion";
        columnNames[3]="Documento";
        columnTitles=columnNames;
    }

    @Override
    public Class getColumnClass(int column) 
    {
        switch (column)
        {
            default:
                return String.class;
        }
    }

    @Override
    public Object getValueAt(int row, int column) 
    {
        OperacionesCaja operacion=(OperacionesCaja)dataList.get(row);
        switch (column)
        {
            case 0:
                {
                    // The MMM month abbreviation follows the default locale, so the same date can
                    // read differently on another machine.
                    SimpleDateFormat sdf=new SimpleDateFormat("dd-MMM-yyyy");
                    String fecha=sdf.format(operacion.getFecha());
                    return fecha;
                }
            case 1:
                return operacion.getCaja().toString();
            case 2:
                return operacion.getDescripcion();
            case 3:
                // An operation without a document gives an empty cell. Otherwise the cell holds
                // the document's string form, then " No. ", then the operation number.
                if (operacion.getDocumento()!=null)
                {
                    return  operacion.getDocumento() + " No. " + operacion.getNumero();
                }
                else
                {
                    return null;
                }    
            default:
                return null;
        }
    }

    @Override
    public String getModelName() 
    {
        return "SearchOpeCaja";
    }

    public void setDocumento(Documentos documento) 
    {
        this.documento = documento;
    }

    @Override
    public void cargarDatos() 
    {
        // Once defaulted, date is kept, so later reloads reuse the same window until date is
        // changed.
        if (date == null) 
        {
            date = Sistema.getInstance().getDate();
        }
        Calendar fecha2 = new GregorianCalendar();
        fecha2.setTime(date);
        // The end bound is one calendar month after date. Calendar clamps the day, so the 31st
        // plus one month lands on the last day of a shorter month. BETWEEN includes both ends.
        fecha2.add(Calendar.MONTH, 1);
        
        // The rows are emptied before the EntityManager opens, so a failing query leaves the table
        // with no rows.
        clearData();
        EntityManager em=getDataBaseManager().getEntityManagerFactory().createEntityManager();
        try
        {
            // Operations are reached through Ventas and grouped, so each operation appears once.
            // For example, three sales on one operation still yield a single row. The sort is by
            // date and then number, both descending.
            Query qr=em.createQuery("SELECT v.idoperacioncaja FROM Ventas v WHERE v.idoperacioncaja.estado = :estado AND v.idoperacioncaja.fecha BETWEEN :fecha1 AND :fecha2 GROUP BY v.idoperacioncaja ORDER BY v.idoperacioncaja.fecha desc, v.idoperacioncaja.numero desc", OperacionesCaja.class);
            qr.setParameter("estado",TipoEstadoOpe.OPERADO.getValue());
            qr.setParameter("fecha1",date);
            qr.setParameter("fecha2",fecha2.getTime());
            dataList=qr.getResultList();
            // The list was replaced rather than filled row by row, so the table has to be told
            // that all its data changed.
            fireTableDataChanged();
        } 
        catch (Exception ex) 
        {
            Logger.getLogger(SearchOpeCajaTableModel.class.getName()).log(Level.SEVERE, null, ex);
        }
        finally
        {
            em.close();
        }    
    }

}
