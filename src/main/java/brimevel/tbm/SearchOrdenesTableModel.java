/*
 * Lists service orders dated within one month from a chosen date as a read-only four-column table.
 * The constructor fixes the columns and binds the model to OrdenesServicio through the shared
 * database manager. cargarDatos picks the start date and computes an end date one month later, and
 * the private overload builds the query that the inherited loader runs. Each row wraps an order in
 * a StructTable, which getValueAt unwraps for each column.
 */
package brimevel.tbm;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.persistence.EntityManager;
import javax.persistence.Query;

import nescer.table.mod.DynamicTableModel;
import nescer.table.mod.StructTable;

import brimevel.Sistema;
import brimevel.com.DBM;
import brimevel.ent.OrdenesServicio;

public class SearchOrdenesTableModel extends DynamicTableModel {
    
    public SearchOrdenesTableModel() {
        setVarList(OrdenesServicio.class, DBM.getDataBaseManager(),false);
        columnNames = new String[4];
        columnNames[0] = "Fecha";
        columnNames[1] = "Cliente";
        columnNames[2] = "Documento";
        columnNames[3] = "Numero";
        columnTitles = columnNames;
        setReadOnly(true);
    }   
    
    @Override
    public boolean isCellEditable(int row, int column){
            return false;
    }
    
    @Override
    public Class getColumnClass(int column){
        switch (column){
            case 0:
                return Date.class;
            case 3:
                return Long.class;
            default:
                return String.class;
        }
    }
 
    @Override
    public Object getValueAt(int row, int column) {
        // Rows hold StructTable wrappers, so the order is taken from getObject before any column
        // is read.
        OrdenesServicio orden = (OrdenesServicio)((StructTable)dataList.get(row)).getObject();
	switch(column){
	    case 0:
		return orden.getFecha();
	    case 1:
		return orden.getCliente().getNombre();
	    case 2:
                // An order without a document yields an empty cell instead of a lookup on null.
                if (orden.getDocumento()!=null)
                    return orden.getDocumento().getDescripcion();
                else
                    return null;
	    case 3:
		return orden.getNumero();	
	}
	return null;
    }

    @Override
    public void setValueAt(Object value, int row, int column) {
	
    }

    @Override
    public void Save() {
        
    }

    @Override
    public boolean DataValidate() {
        return true;
    }

    @Override
    public String getModelName() {
        return "SearchOrdenS";
    }

    @Override
    public void cargarDatos() {       
        // When no date was set, the system date from Sistema is used and stored in date, so later
        // loads reuse it.
        if (date==null)
               date = Sistema.getInstance().getDate();
        // Range covers one month starting at the selected date
        Calendar fecha2 = new GregorianCalendar();
        fecha2.setTime(date);
        // For example, 15 March gives 15 April; from 31 January, GregorianCalendar gives the last
        // day of February.
        fecha2.add(Calendar.MONTH, 1);
        cargarDatos(date,fecha2.getTime());        
    }    
    
    private void cargarDatos(Date fecha1,Date fecha2){        
        EntityManager em = getDataBaseManager().getEntityManagerFactory().createEntityManager();
        try {            
                // BETWEEN includes both ends; the newest orders come first, and on the same date
                // higher numbers come first.
                Query qr = em.createQuery("SELECT o FROM OrdenesServicio o WHERE o.fecha BETWEEN :fecha1 AND :fecha2"
                    +" ORDER BY o.fecha DESC, o.numero DESC", OrdenesServicio.class);    
                qr.setParameter("fecha1", fecha1);
                qr.setParameter("fecha2", fecha2);                
                // The query is handed to the parent through setQuery before super.cargarDatos
                // runs, so that load uses this date range.
                setQuery(qr);            
                super.cargarDatos();                      
        } catch (Exception ex) {
                // A failed query is only logged; em is closed in either case.
                Logger.getLogger(SearchOrdenesTableModel.class.getName()).log(Level.SEVERE, null, ex);
        }finally{
            em.close();
        }    
    }

}
