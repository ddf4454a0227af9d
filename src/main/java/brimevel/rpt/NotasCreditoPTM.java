/*
 * Lists supplier credit notes in a read-only table with amount, remaining balance and state.
 * cargarDatos loads the notes in one query, either all of them or those within a date range. The
 * JTable methods read their columns from the loaded list.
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
import brimevel.ent.NotasCreditoP;

public class NotasCreditoPTM extends AbstractTableModel {

    protected String[] columnNames = new String[7];
    /**
     * Null until cargarDatos runs, because the constructor only sets the column names.
     */
    List<NotasCreditoP> notasList;

    public NotasCreditoPTM() {
        columnNames[0] = "Fecha";
        columnNames[1] = "Documento";
        columnNames[2] = "Proveedor";
        columnNames[3] = "Descripcion";
        columnNames[4] = "Monto";
        columnNames[5] = "Saldo";
        columnNames[6] = "Estado";
    }

    @Override
    public String getColumnName(int column) {
        if (column >= 0) {
            return columnNames[column];
        }
        return "";
    }

    @Override
    public boolean isCellEditable(int row, int column) {
        return false;
    }

    @Override
    public Class getColumnClass(int column) {
        switch (column) {
            case 0 : return Date.class;
            case 4 : return Double.class;
            case 5 : return Double.class;
            default : return String.class;
        }
    }

    @Override
    public Object getValueAt(int row, int column) {
        NotasCreditoP nota = notasList.get(row);
        // A null entry in the list gives an empty cell in every column.
        if(nota!= null)
        {
        switch (column) {
            case 0 : return nota.getFecha();
            // The document column uses the note's own text form.
            case 1 : return nota.toString();
            // Notes without a supplier show an empty cell.
            case 2 : if(nota.getProveedor()!=null)
                     {
                        return nota.getProveedor().getNombre();
                     }
                    return null;
            case 3 : return nota.getDescripcion();
            case 4 : return nota.getMonto();
            case 5 : return nota.getSaldo();
            case 6 : return nota.getEstado().toString();
            default : return null;
        }}
        return null;
    }

    @Override
    public void setValueAt(Object value, int row, int column) {
    }

    @Override
    public int getRowCount() {
        return notasList.size();
    }

    @Override
    public int getColumnCount() {
        return columnNames.length;
    }

    public void cargarDatos(Date fecha1,Date fecha2) {
        EntityManager em = DBM.getEntityManagerFactory().createEntityManager();
        try {
            Query qr;
            // Equal dates mean no date filter, so passing the same moment twice returns every
            // note. Date.equals compares exact milliseconds, so two times on the same day still
            // use the range query.
            if(fecha1.equals(fecha2))
            {
                qr = em.createQuery("SELECT n FROM NotasCreditoP n ORDER BY n.fecha, n.idproveedor", NotasCreditoP.class);
            }
            else
            {
                // Inclusive range, ordered by date and then supplier.
                qr = em.createQuery("SELECT n FROM NotasCreditoP n WHERE n.fecha BETWEEN :fecha1 AND :fecha2 ORDER BY n.fecha, n.idproveedor", NotasCreditoP.class);
                qr.setParameter("fecha1", fecha1);
                qr.setParameter("fecha2", fecha2);
            }
            // On failure the list is emptied. No table change event is fired.
            notasList = qr.getResultList();
        } catch (Exception ex) {
            Logger.getLogger(NotasCreditoPTM.class.getName()).log(Level.SEVERE, null, ex);
            notasList = new ArrayList<NotasCreditoP>();
        } finally {
            em.close();
        }
    }

}
