/*
 * Lays out a three-row, seven-column form for recording an advance as a cash operation. Label
 * cells, named data cells and merged spans are registered with the SpanModel base. The payment
 * document, cash document, their numbers and the client are held as fields of this model. Date,
 * cash box and description are written straight onto the OperacionesCaja object held by the base.
 * Choosing a document looks up its current correlative number from the database and fills the
 * matching number cell.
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
import nescer.table.utl.SearchCellEditor;
import nescer.table.utl.SpanCellEditor;

import brimevel.Sistema;
import brimevel.com.DBM;
import brimevel.ent.Cajas;
import brimevel.ent.Clientes;
import brimevel.ent.Documentos;
import brimevel.ent.OperacionesCaja;
import brimevel.enu.TipoDocumento;
import brimevel.tbm.SearchClientesTableModel;

public final class AnticiposSpanModel extends SpanModel {
    
    /**
     * This is the document edited in cell (1,1). By default it is the first enabled credit-note
     * document found by setCellEditor.
     */
    private Documentos documento;
    private Long numero;
    /**
     * This is the document edited in cell (0,1). It has no default, so numpago stays null until
     * one is chosen.
     */
    private Documentos docpago;
    private Long numpago;
    private Clientes cliente;

    
    public AnticiposSpanModel() {
        // The seven placeholder names only size the grid. Visible text comes from the label map.
        super(new String[]{"Col1", "Col2", "Col3", "Col4", "Col5", "Col6","Col7"}, OperacionesCaja.class);
        
        addToLabelMap(0, 0, " Documento Pago:");
        addToDataMap(0, 1, "docpago");
        addToDataMap(0, 2, "numpago");
        addToLabelMap(0, 3, "");
        // Spans merge cells: (0,3) and (1,3) cover two columns, the client cell covers columns 1
        // to 2 and the description cell covers columns 4 to 6.
        addToSpanMap(0, 3, 2);
        addToLabelMap(0, 5, " Fecha:");
        addToDataMap(0, 6, "fecha");  
        
        addToLabelMap(1, 0, " Documento Caja:");
        addToDataMap(1, 1, "documento");
        addToDataMap(1, 2, "numero");
        addToLabelMap(1, 3, "");
        addToSpanMap(1, 3, 2);
        addToLabelMap(1, 5, " Caja:");
        addToDataMap(1, 6, "caja");
        
        addToLabelMap(2, 0, " Cliente:");
        addToDataMap(2, 1, "cliente");
        addToSpanMap(2, 1, 2);
        addToLabelMap(2, 3, " Descripción:");
        addToDataMap(2, 4, "descripcion");
        addToSpanMap(2, 4, 3);
        
        // setCellEditor must come first. It picks the default documento, and clearData then reads
        // its number from that choice.
        setCellEditor();
        clearData();
    }
    
    @Override
    public int getRowCount() {
        return 3;
    }
    
    @Override
    public Object getValueAt(int row, int column) {
        if(isLabelCell(row, column))
            return getLabelMap(row, column);
        
        String dato = getDataMap(row, column);
        
        if(dato == null)
            return null;
        
        switch (dato) {
            case "documento":
                return documento;
            case "numero":
                return numero;
            case "docpago":
                return docpago;
            case "numpago":
                return numpago;    
            case "cliente":
                // The cell shows the client's name, while setValueAt expects a Clientes object, so
                // the displayed value cannot be written back as it is.
                if(cliente != null)
                    return cliente.getNombre();
                return null;
            case "caja":
                // The cash box is optional on the operation, and an unset one shows an empty cell.
                if(getOperacion().getCaja() != null){
                    return (getOperacion().getCaja()).getDescripcion();
                }
                return null;
            case "fecha":
                return getOperacion().getFecha();  
            case "descripcion":
                return getOperacion().getDescripcion();
        }
        return null;
    }
    
    @Override
    public void setValueAt(Object value, int row, int column){
        String dato = getDataMap(row, column);
        if(dato != null){
            switch(dato) {
                case "documento":
                    documento = (Documentos)value;
                    // Picking a document also replaces the number with that document's
                    // correlative. For example, a document whose correlativo is 57 sets numero to
                    // 57.
                    numero = getNumeroDoc(documento);
                    break;
                case "numero":
                    // A typed number goes through toString and Long.parseLong, so text that is not
                    // a whole number raises NumberFormatException.
                    numero = Long.parseLong(value.toString());
                    break;
                case "docpago":
                    docpago = (Documentos)value;
                    numpago = getNumeroDoc(docpago);
                    break;
                case "numpago":
                    numpago = Long.parseLong(value.toString());
                    break;
                case "cliente":
                    cliente = (Clientes)value;
                    break;
                case "descripcion":
                    getOperacion().setDescripcion(value.toString());
                    break;
                case "caja":
                    getOperacion().setCaja((Cajas)value);
                    break;
                case "fecha":{
                  Date fecha =(Date)value;
                  getOperacion().setFecha(fecha);
                  break;
                }
            }

            // Fired for every mapped data cell, even if its name matched no case above.
            fireTableCellUpdated(row, column);
        }
    }
   
    @Override
    public void clearData() {
        super.clearData();
        // Reset uses the system's working date rather than the clock. Chosen documents are kept
        // and only their numbers are reloaded, so a cleared form still offers the next
        // correlatives.
        Date date = Sistema.getInstance().getDate();
        getOperacion().setFecha(date);
        
        cliente = null;
        numero = getNumeroDoc(documento);
        numpago = getNumeroDoc(docpago);
    }
    
    public OperacionesCaja getOperacion(){
        return (OperacionesCaja) super.getObject();
    }

    @Override
    public void setCellEditor() {
        // Builds a fresh editor set and loads its lists from one entity manager, which is closed
        // at the end. A failure is logged and leaves any remaining editors unset.
        cellEditor = new SpanCellEditor();
        EntityManager em = DBM.getEntityManagerFactory().createEntityManager();
        Query qr;
        
        try{
            // Only enabled cash boxes are offered, ordered by description, as a combo box for the
            // Caja cell.
            qr = em.createQuery("SELECT c FROM Cajas c WHERE c.estado = :estado ORDER BY c.descripcion",Cajas.class);
            qr.setParameter("estado", TipoEstado.HABILITADO.getValue());

            List<Cajas> cajaslist = qr.getResultList();
            
            JComboBox combocj = new JComboBox();
            for(Cajas caja : cajaslist){
                combocj.addItem(caja);
            }
            
            cellEditor.setEditor(1, 6, new DefaultCellEditor(combocj));
            
            
            cellEditor.setEditor(0, 6, new JDateChooserCellEditor());
            
            SearchClientesTableModel modeloClientes = new SearchClientesTableModel();
            // The client cell uses a search popup sized 800 by 200. Its client list is loaded
            // after the editor is attached.
            SearchCellEditor editorc = new SearchCellEditor(modeloClientes, 1, Sistema.getInstance().isAsterisco());
            editorc.setSize(800, 200);
            cellEditor.setEditor(2, 1, editorc);
            modeloClientes.cargarDatos(); 
            
            
            //Documentos
            documento = null;
            
            // One query fetches both cash-type and client credit-note documents, and the loop
            // below splits them by type.
            qr = em.createQuery("SELECT d FROM Documentos d WHERE (d.tipo = :tipo1 OR d.tipo = :tipo2) "
                              + "AND d.estado = :estado ORDER BY d.descripcion",Documentos.class);
            qr.setParameter("tipo1", TipoDocumento.CAJA.getValue());
            qr.setParameter("tipo2", TipoDocumento.NOTA_CREDITO_CL.getValue());
            qr.setParameter("estado", TipoEstado.HABILITADO.getValue());

            List<Documentos> docslist = qr.getResultList();
            
            JComboBox combodc = new JComboBox();
            JComboBox combont = new JComboBox();
            
            for(Documentos doc : docslist){
                // Credit notes go to the combo box for documento in row 1. The first one, by
                // description order, becomes the default. Any other document goes to the combo box
                // for docpago in row 0.
                if(doc.getTipo() == TipoDocumento.NOTA_CREDITO_CL){
                    if(documento == null)
                        documento = doc;
                    combont.addItem(doc);
                }else{
                    combodc.addItem(doc);
                }
            }
            cellEditor.setEditor(0, 1, new DefaultCellEditor(combodc));
            cellEditor.setEditor(1, 1, new DefaultCellEditor(combont));
            
        }catch(Exception ex){
            Logger.getLogger(AnticiposSpanModel.class.getName()).log(Level.SEVERE, null, ex);
        }finally{
            em.close();
        }
    }
    
    /**
     * Returns the stored correlativo of the given document, or null when the document is null, the
     * query finds no single row, or any other error occurs (which is logged). Both number cells
     * (0,2) and (1,2) are signalled as changed whichever document was looked up.
     */
    private Long getNumeroDoc(Documentos doc) {
        Long num = null;
        EntityManager em = null;
        
        try{
            if(doc != null) 
            {
                // This lookup gets its factory through getDataBaseManager rather than DBM, unlike
                // the other queries in this model.
                em = getDataBaseManager().getEntityManagerFactory().createEntityManager();
                Query qr = em.createQuery("SELECT d.correlativo FROM Documentos d WHERE d = :documento");
                
                qr.setParameter("documento", doc);
                
                Object result = qr.getSingleResult();
                
                if(result != null)
                    num = (Long)result;
                
                fireTableCellUpdated(0, 2);
                fireTableCellUpdated(1, 2);
            }
            
        }catch(Exception ex){
            Logger.getLogger(AnticiposSpanModel.class.getName()).log(Level.SEVERE, null, ex);
        }finally{
            if(em != null)
                em.close();
        }
        
        return num;
    }
    
}
