/*
 * Holds the filter for a bank reconciliation in a 2-row by 6-column grid: account, date range,
 * document type and document status. Values live in this class's own fields, not in an entity, and
 * getValueAt and setValueAt switch on each cell's data key to read and write them. Choosing the
 * EN_COBRO status resets both dates to the system date. isUpdate reports whether the filter is
 * complete and the date range is ordered.
 */
package brimevel.spm;

import com.toedter.calendar.JDateChooserCellEditor;

import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.persistence.EntityManager;
import javax.persistence.Query;
import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;

import nescer.table.enu.TipoEstado;
import nescer.table.mod.DynamicComboModel;
import nescer.table.spn.SpanModel;
import nescer.table.utl.SpanCellEditor;

import brimevel.Sistema;
import brimevel.com.DBM;
import brimevel.ent.Bancos;
import brimevel.enu.TipoEstadoDoc;

public class ConciliacionesSpanModel extends SpanModel
{
    /**
     * Row count returned by getRowCount; the constructor sets it to 2.
     */
    protected int rows;
    protected Bancos cuenta;
    protected TipoEstadoDoc estado;
    /**
     * Holds one of the two strings offered by the type combo, or null until one is chosen.
     */
    protected String tipodocs;
    protected Date fechaini;
    protected Date fechafin;

    public ConciliacionesSpanModel()
    {
        super(new String[]{"Col1","Col2","Col3","Col4","Col5","Col6"});

        addToLabelMap(0, 0, " Cuenta:");
        addToDataMap(0, 1, "cuenta");

        addToLabelMap(0, 2, " Fecha Inicial:");
        addToDataMap(0, 3, "fechaini");

        addToLabelMap(0, 4, " Fecha Final:");
        addToDataMap(0, 5, "fechafin");

        addToLabelMap(1, 0, " Tipo:");
        addToDataMap(1, 1, "tipodocs");

        addToLabelMap(1, 2, " Estado:");
        addToDataMap(1, 3, "estado");

        addToLabelMap(1, 4, "");
        // An empty label spans columns 4 and 5 so that row 1 fills all six columns.
        addToSpanMap(1, 4, 2);

        rows = 2;

        // The editors are created first; clearData then starts both dates at the system date.
        setCellEditor();
        clearData();
    }

    @Override
    public int getRowCount()
    { return rows; }

    @Override
    public Object getValueAt(int row, int column)
    {
        if(isLabelCell(row, column))
            return getLabelMap(row, column);

        String dato = getDataMap(row, column);

        if(dato == null)
            return null;

        switch(dato)
        {
            case "cuenta":
                return cuenta;
            case "fechaini":
                return fechaini;
            case "fechafin":
                return fechafin;
            case "tipodocs":
                return tipodocs;
            case "estado":
                return estado;
        }
        // Unknown keys return null; nothing is delegated to the superclass.
        return null;
    }

    @Override
    public void setValueAt(Object value, int row, int column)
    {
        String dato = getDataMap(row, column);
        if(dato != null) switch (dato)
        {
            case "cuenta":
                cuenta = (Bancos)value;
                fireTableCellUpdated(row, column);
                break;
            case "fechaini":
                fechaini = (Date)value;
                fireTableCellUpdated(row, column);
                break;
            case "fechafin":
                fechafin = (Date)value;
                fireTableCellUpdated(row, column);
                break;
            case "tipodocs":
                tipodocs = value.toString();
                fireTableCellUpdated(row, column);
                break;
            case "estado":
                estado = (TipoEstadoDoc)value;
                fireTableCellUpdated(row, column);
                // The estado cell is refreshed first. Choosing EN_COBRO then collapses the range
                // to today, and cells (0,3) and (0,5) are repainted to show the new dates.
                if(estado == TipoEstadoDoc.EN_COBRO)
                {
                    fechaini = Sistema.getInstance().getDate();
                    fechafin = fechaini;
                    fireTableCellUpdated(0, 3);
                    fireTableCellUpdated(0, 5);
                }
                break;
        }
    }

    @Override
    public void clearData()
    {
        // Only tipodocs and the dates are reset here; cuenta and estado keep their values.
        super.clearData();
        tipodocs = null;
        fechaini = Sistema.getInstance().getDate();
        fechafin = fechaini;
    }

    public String getModelName ()
    { return "DatosConciliacionBc"; }

    public Bancos getCuenta()
    { return cuenta; }

    public TipoEstadoDoc getEstado()
    { return estado; }

    public Date getFechaIni()
    { return fechaini; }

    public Date getFechaFin()
    { return fechafin; }

    /**
     * Returns an empty string instead of null when no type has been chosen.
     */
    public String getTipoDocumento()
    { return tipodocs != null ? tipodocs:""; }

    public boolean isUpdate()
    {
        // Requires every field to be set and fechaini to be no later than fechafin. For example, a
        // start of the 10th and an end of the 5th gives compareTo > 0, so the result is false;
        // equal dates give true.
        return cuenta != null && tipodocs != null && estado != null && fechaini != null && fechafin != null && fechaini.compareTo(fechafin) <= 0;
    }

    @Override
    public void setCellEditor()
    {
        cellEditor = new SpanCellEditor();
        EntityManager em = DBM.getEntityManagerFactory().createEntityManager();
        try
        {
            // The account combo lists only enabled bank accounts, ordered by account name.
            Query qr = em.createQuery("SELECT b FROM Bancos b WHERE b.estado = :estado ORDER BY b.nombrecuenta", Bancos.class);
            qr.setParameter("estado", TipoEstado.HABILITADO.getValue());

            cellEditor.setEditor(0, 1, new DefaultCellEditor(new JComboBox(new DynamicComboModel(qr))));
            cellEditor.setEditor(0, 3, new JDateChooserCellEditor());
            cellEditor.setEditor(0, 5, new JDateChooserCellEditor());

            // These two strings are the only values that tipodocs receives through this editor.
            JComboBox cmbtipo = new JComboBox<>(new String[]{"Documentos Recibidos", "Documentos Emitidos"});
            cellEditor.setEditor(1, 1, new DefaultCellEditor(cmbtipo));
            
            // The status combo offers every TipoEstadoDoc constant, including EN_COBRO.
            JComboBox cmbope = new JComboBox(TipoEstadoDoc.values());
            cellEditor.setEditor(1, 3, new DefaultCellEditor(cmbope));
        }
        catch(Exception ex)
        {
            Logger.getLogger(ConciliacionesSpanModel.class.getName()).log(Level.SEVERE, null, ex);
        }
        finally
        {
            em.close();
        }
    }
}
