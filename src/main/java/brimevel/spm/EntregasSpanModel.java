/*
 * Backs a two-row, seven-column Swing table form for a delivery record (Entregas), edited in
 * place: its document, number, date, operation type, delivery unit and warehouse. The constructor
 * maps each (row, column) to either a label or a data key. setCellEditor then loads enabled
 * documents, warehouses and units from the database into combo-box editors, and clearData prepares
 * the record. getValueAt and setValueAt route each cell through its data key. Document, number,
 * date and unit live on the Entregas object, while operation type and warehouse stay in this
 * model's own fields. The operation type decides which document list is offered and whether the
 * unit cell is editable.
 */
package brimevel.spm;

import com.toedter.calendar.JDateChooserCellEditor;

import java.util.Date;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.persistence.EntityManager;
import javax.persistence.Query;
import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;

import nescer.table.enu.TipoEstado;
import nescer.table.spn.SpanModel;
import nescer.table.utl.SpanCellEditor;

import brimevel.Sistema;
import brimevel.com.DBM;
import brimevel.ent.Almacenes;
import brimevel.ent.Documentos;
import brimevel.ent.Entregas;
import brimevel.ent.OperacionesCaja;
import brimevel.ent.UnidadesEntrega;
import brimevel.enu.TipoDocumento;
import brimevel.enu.TipoEntrega;

public class EntregasSpanModel extends SpanModel
{
    /**
     * Two document lists split by type: cmbDocsDs holds the DESPACHO documents and cmbDocsVn every
     * other document the query returns (type VENTA). setDocsEditor installs one of them as the
     * editor of cell (0,1).
     */
    JComboBox cmbDocsVn, cmbDocsDs;
    /**
     * Last chosen or defaulted document; clearData applies it again, so a cleared record keeps the
     * same document and its correlativo number.
     */
    private Documentos documento;
    private Almacenes almacen;
    private OperacionesCaja operacion;
    /**
     * Operation type shown in cell (1,1); it is kept only in this model, not on the Entregas
     * object.
     */
    private TipoEntrega tipo;
    private boolean isedicion;
    
    public EntregasSpanModel()
    {
        super(new String[]
        {"Col1","Col2","Col3","Col4","Col5","Col6","Col7"},Entregas.class);
        
        addToLabelMap(0,0," Documento:");
        addToDataMap(0,1,"documento");
        addToDataMap(0,2,"numerodoc");
        addToLabelMap(0,3,"");
        addToSpanMap(0,3,2);
        addToLabelMap(0,5," Fecha:");
        addToDataMap(0,6,"fecha");
        
        addToLabelMap(1,0," Operación a realizar:");
        addToDataMap(1,1,"tipo");
        addToLabelMap(1,2," Unidad de Entrega:");
        addToDataMap(1,3,"unidade");
        addToLabelMap(1,4,"");
        addToLabelMap(1,5," Almacen:");
        addToDataMap(1,6,"almacen");
                
        documento = null;
        // tipo must be set before setCellEditor, because setDocsEditor reads it to pick the
        // initial document list.
        tipo = TipoEntrega.DESPACHO;
        setCellEditor();
        clearData();
    }
    
    /**
     * Read-only mode locks every cell. The delivery-unit cell (1,3) is editable only while the
     * operation is DESPACHO, and the other cells follow the base model's rule.
     */
    @Override
    public boolean isCellEditable(int row, int column)
    {
        if(isReadOnly())
            return false;
        else if(row==1 && column==3)
            return tipo==TipoEntrega.DESPACHO;
        return super.isCellEditable(row, column);
    }
    
    public int getRowCount()
    {
        return 2;
    }
    
    @Override
    public Object getValueAt(int row, int column)
    {
        if(isLabelCell(row,column))
            return getLabelMap(row,column);
        
        String dato = getDataMap(row,column);
        if(dato == null)
            return null;
        
        switch(dato)
        {
            case "documento":
                return getEntrega().getDocumento();
            case "numerodoc":
                return getEntrega().getNumero();
            case "fecha":
                return getEntrega().getFecha();
            case "observaciones":
                return getEntrega().getObservaciones();
            case "tipo":
                return tipo;
            case "almacen":
                return almacen;
            case "unidade":
                return getEntrega().getUnidad();
            default:
                return null;
        }
    }
    
    @Override
    public void setValueAt(Object value, int row, int column)
    {
        String dato = getDataMap(row,column);
       
        if(dato != null)
        switch(dato)
        {
            // A null selection is ignored, so the current document stays. A real one also resets
            // the number to that document's correlativo.
            case "documento":
                if(value != null)
                {
                    documento = (Documentos) value;
                    setDocumento(documento);
                }
                break;
            case "numerodoc":
                // The number is parsed from the value's text form, so text that is not a whole
                // number throws NumberFormatException.
                getEntrega().setNumero(Long.parseLong(value.toString()));
                fireTableCellUpdated(row, column);
                break;
            case "fecha":
                getEntrega().setFecha((Date) value);
                fireTableCellUpdated(row, column);
                break;
            // Changing the operation swaps the document list and defaults to that list's first
            // entry, discarding the previous document choice. LIQUIDACION also clears the delivery
            // unit, whose cell then becomes read-only.
            case "tipo":
                tipo = (TipoEntrega) value;
                setDocsEditor();
                if(tipo==TipoEntrega.LIQUIDACION)
                {
                    getEntrega().setUnidad(null);
                    fireTableCellUpdated(1,3);
                }
                fireTableCellUpdated(row, column);
                break;
            case "almacen":
                almacen = (Almacenes) value;
                fireTableCellUpdated(row, column);
                break;
            case "unidade":
                getEntrega().setUnidad((UnidadesEntrega) value);
                fireTableCellUpdated(row, column);
                break;
            case "observaciones":
                if(value!=null)
                    getEntrega().setObservaciones((value.toString()));
                else getEntrega().setObservaciones(null);
                fireTableCellUpdated(row, column);
                break;
        }
    }
    
    @Override
    public void clearData()
    {
        super.clearData();
        // Applied after the base reset: the date defaults to Sistema's current date, and the
        // remembered document is set again with its correlativo.
        getEntrega().setFecha(Sistema.getInstance().getDate());
        if(documento != null)
            setDocumento(documento);
        // Edit mode and the linked cash operation are reset for each new record.
        isedicion = false;
        operacion = null;
    }
          
    public String getModelName()
    {
        return "DatosEntrega";
    }
    
    public void setEntrega(Entregas entrega)
    {
        super.setObject(entrega);
    }
    
    public Entregas getEntrega()
    {
        return (Entregas) super.getObject();
    }
    
    public Almacenes getAlmacen()
    {
        return almacen;
    }
    
    public void setAlmacen(Almacenes almacen)
    {
        this.almacen = almacen;
    }
    
    public UnidadesEntrega getUnidadEntrega()
    {
        return getEntrega().getUnidad();
    }
    
    public Documentos getDocumento()
    {
        return getEntrega().getDocumento();
    }
    
    public Long getNumero()
    {
        return getEntrega().getNumero();
    }
    
    public Date getFecha()
    {
        return getEntrega().getFecha();
    }
    
    public TipoEntrega getTipo()
    {
        return tipo;
    }
    
    public void setEdicion(boolean value)
    {
        isedicion = value;
    }
    
    public boolean isEdicion()
    {
        return isedicion;
    }
    
    public OperacionesCaja getOperacion()
    {
        return operacion;
    }
    
    public void setOperacion(OperacionesCaja operacion)
    {
        this.operacion = operacion;
    }
    
    @Override
    public void setCellEditor()
    {
        // Builds every editor from scratch: a new SpanCellEditor and new combo boxes, all filled
        // from one EntityManager that the finally block closes whether the queries succeed or not.
        cellEditor = new SpanCellEditor();
        EntityManager em = DBM.getEntityManagerFactory().createEntityManager();
        
        try
        {
            // Only enabled documents of the DESPACHO or VENTA types are loaded, sorted by
            // description. The enum constants are bound through getValue, so the query compares
            // the stored codes.
            Query qr = em.createQuery("SELECT d FROM Documentos d WHERE" +
                    " (d.tipo = :tipo1 OR d.tipo = :tipo2) AND d.estado = :estado" +
                    " ORDER BY d.descripcion",Documentos.class);
            qr.setParameter("tipo1",TipoDocumento.DESPACHO.getValue());
            qr.setParameter("tipo2",TipoDocumento.VENTA.getValue());
            qr.setParameter("estado",TipoEstado.HABILITADO.getValue());
            List<Documentos> docslist = qr.getResultList();
            cmbDocsDs = new JComboBox();
            cmbDocsVn = new JComboBox();
            // Anything that is not DESPACHO goes to the VENTA list, which the query limits to
            // VENTA documents.
            for(Documentos docm : docslist)
            {
                if(docm.getTipo()==TipoDocumento.DESPACHO)
                    cmbDocsDs.addItem(docm);
                else cmbDocsVn.addItem(docm);
            }
            // Installs the document editor for the current tipo and defaults the document to the
            // first entry of that list.
            setDocsEditor();
            
            JComboBox comboa = new JComboBox();
            qr = em.createQuery("SELECT a FROM Almacenes a WHERE" +
                    " a.estado = :estado ORDER BY a.descripcion",Almacenes.class);
            qr.setParameter("estado",TipoEstado.HABILITADO.getValue());
            List<Almacenes> almalist = qr.getResultList();            
            for(Almacenes alma : almalist)
                comboa.addItem(alma);
            cellEditor.setEditor(1,6,new DefaultCellEditor(comboa));
            // With exactly one enabled warehouse, that warehouse is preselected. With none or
            // several, almacen keeps its current value, which is null on construction.
            if(comboa.getItemCount()==1)
            {
                almacen = (Almacenes) comboa.getItemAt(0);
            }
            
            JComboBox combou = new JComboBox();
            qr = em.createQuery("SELECT u FROM UnidadesEntrega u WHERE" +
                    " u.estado = :estado ORDER BY u.descripcion",UnidadesEntrega.class);
            qr.setParameter("estado",TipoEstado.HABILITADO.getValue());
            
            List<UnidadesEntrega> unilist = qr.getResultList();            
            for(UnidadesEntrega uni : unilist)
                combou.addItem(uni);
            cellEditor.setEditor(1,3,new DefaultCellEditor(combou));
            
            // The operation editor lists every TipoEntrega constant in declaration order.
            cellEditor.setEditor(1,1,new DefaultCellEditor(new JComboBox(TipoEntrega.values())));
            
            cellEditor.setEditor(0,6,new JDateChooserCellEditor());
        }
        catch(Exception ex)
        {
            // Any failure is logged and rethrown unchecked, so the constructor cannot finish with
            // missing editors.
            Logger.getLogger(EntregasSpanModel.class.getName()).log(Level.SEVERE, null, ex);
            throw new RuntimeException(ex);
        }
        finally
        {
            em.close();
        }
    }
    
    /**
     * If the matching list is empty, documento keeps its previous value and is applied again.
     * Cells (0,1) and (0,2) are refreshed either way.
     */
    private void setDocsEditor()
    {
        if(tipo==TipoEntrega.DESPACHO)
        {
            cellEditor.setEditor(0,1,new DefaultCellEditor(cmbDocsDs));
            if(cmbDocsDs.getItemCount()>0)
                documento = (Documentos) cmbDocsDs.getItemAt(0);
        }
        else
        {
            cellEditor.setEditor(0,1,new DefaultCellEditor(cmbDocsVn));
            if(cmbDocsVn.getItemCount()>0)
                documento = (Documentos) cmbDocsVn.getItemAt(0);
        }
        setDocumento(documento);
        fireTableCellUpdated(0,1);
        fireTableCellUpdated(0,2);
    }
    
    private void setDocumento(Documentos documento)
    {
        setDocumento(documento,null);
    }
    
    /**
     * A null document leaves the record untouched. With numero null, the record number becomes the
     * document's correlativo: a document whose correlativo is 57 puts 57 in cell (0,2). A given
     * numero overrides the correlativo.
     */
    private void setDocumento(Documentos documento,Long numero)
    {
        if(documento != null)
        {
            getEntrega().setDocumento(documento);
            if(numero != null)
                getEntrega().setNumero(numero);
            else getEntrega().setNumero(documento.getCorrelativo());
            fireTableCellUpdated(0,1);
            fireTableCellUpdated(0,2);
        }
    }
}
