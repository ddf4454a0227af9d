/*
 * Shows the log entries between two dates as a read-only table. cargarDatos replaces dataList with
 * the Bitacora rows in that range, ordered by date, time and id. getValueAt maps each entry to its
 * date, formatted time, user name, terminal name and description. dataList starts empty, so the
 * table can be shown before any load.
 */
package brimevel.rpt;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.persistence.EntityManager;
import javax.persistence.Query;
import javax.swing.table.AbstractTableModel;

import brimevel.com.DBM;
import brimevel.ent.Bitacora;

public class BitacoraTM extends AbstractTableModel {
    protected String[] columnNames;
    List<Bitacora> dataList;
    /**
     * The time column formats every row with this one formatter; SimpleDateFormat instances are
     * not synchronized, so calls must come from one thread at a time.
     */
    SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");
    
    public BitacoraTM() {
        columnNames = new String[5];
        this.columnNames[0] = "Fecha";
        this.columnNames[1] = "Hora";
        this.columnNames[2] = "Usuario";
        this.columnNames[3] = "Terminal";
        this.columnNames[4] = "Descripcion";
        dataList = new ArrayList<>();
    }
    
    @Override
    public String getColumnName(int column) {
        if (column>=0) {
            return columnNames[column];
        } else {
            return "";
        }
    }
    
    @Override
    public boolean isCellEditable(int row, int col) {
        return false;
    }
    
    @Override
    public Class getColumnClass(int column) {
        // Only the date column is typed Date; the time is shown as formatted text, so it renders
        // and compares as a String such as "14:05:09".
        switch(column) {
            case 0:
                return Date.class;
            default:
                return String.class;
        }
    }
    
    @Override
    public Object getValueAt(int row, int column) {
        Bitacora bitacora = dataList.get(row);
        switch(column) {
            case 0:
                return bitacora.getFecha();
            case 1:
                // Shows only the hours, minutes and seconds of getHora, in 24-hour form.
                return timeFormat.format(bitacora.getHora());
            case 2:
                // A missing user, or a missing terminal below, shows an empty cell instead of
                // failing on the null.
                if (bitacora.getUsuario()!=null) {
                    return bitacora.getUsuario().getNombre();
                } else {
                    return null;
                }
            case 3:
                if (bitacora.getTerminal()!=null) {
                    return bitacora.getTerminal().getNombre();
                } else {
                    return null;
                }
            case 4:
                return bitacora.getDescripcion();
            default:
                return null;
        }
    }
    
    /**
     * Edits are ignored, since no cell is editable.
     */
    @Override
    public void setValueAt(Object value, int row, int col) {
    }
    
    @Override
    public int getRowCount() {
        return dataList.size();
    }
    
    @Override
    public int getColumnCount() {
        return columnNames.length;
    }
    
    public void cargarDatos(Date fecha1,Date fecha2) {
        EntityManager em = DBM.getEntityManagerFactory().createEntityManager();
        Query qr;
        try {
            em.clear();
            // BETWEEN includes both end dates, and ordering by id last keeps entries with the same
            // date and time in a fixed order.
            qr = em.createQuery("SELECT b FROM Bitacora b WHERE b.fecha BETWEEN :fechaini AND :fechafin ORDER BY b.fecha, b.hora, b.idbitacora",Bitacora.class);
            qr.setParameter("fechaini", fecha1);
            qr.setParameter("fechafin", fecha2);
            // The new list replaces the previous rows; on failure the old list stays and the error
            // is only logged.
            dataList = qr.getResultList();
        } catch (Exception ex) {
            Logger.getLogger(BitacoraTM.class.getName()).log(Level.SEVERE, null, ex);
        }finally {
            em.close();
        }
    }
}
