/*
 * Provides a three-row form table model for entering, loading, editing, printing and deleting one
 * client note at a time, behaving as a credit note when the class passed in is NotasCreditoC and
 * as a debit note otherwise. The constructor lays out the label, data and span cells, and
 * getValueAt and setValueAt route each data key to the current note through getNotaC or getNotaD.
 * setCellEditor loads the enabled documents of the matching type and registers the per-cell
 * editors. Choosing a document prefills the note number from that document's correlativo. Typing a
 * number that already exists loads that note read-only. Save validates and creates new notes, then
 * advances the document's correlativo, and it merges stored notes only after the "editar" event
 * unlocks them.
 */
package brimevel.spm;

import com.toedter.calendar.JDateChooserCellEditor;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.persistence.EntityManager;
import javax.persistence.Query;
import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;

import nescer.table.enu.TipoEstado;
import nescer.table.frm.SearchForm;
import nescer.table.spn.SpanModel;
import nescer.table.utl.SearchCellEditor;
import nescer.table.utl.SpanCellEditor;
import nescer.table.utl.SpanCellRenderer;
import nescer.tools.utl.NsrTools;

import brimevel.Sistema;
import brimevel.bns.DocoPrint;
import brimevel.com.DBM;
import brimevel.dsm.NotasDS;
import brimevel.ent.Clientes;
import brimevel.ent.Documentos;
import brimevel.ent.NotasCreditoC;
import brimevel.ent.NotasDebitoC;
import brimevel.enu.TipoDocumento;
import brimevel.enu.TipoEstadoDoc;
import brimevel.tbm.SearchClientesTableModel;
import brimevel.tbm.SearchNotasCliTableModel;

/**
 * The layout differs by note type: credit notes show a derived Saldo at row 2, column 4, and debit
 * notes show an editable due date in that cell.
 */
public class NotasCliSpanModel extends SpanModel{
    /**
     * Every branch compares this value with NotasCreditoC.class, so any other class is handled as
     * a debit note and cast to NotasDebitoC.
     */
    private final Class dClass;
    /**
     * Title for every message and confirmation dialog, set in the constructor from the note type.
     */
    private String titulo;
    /**
     * Enabled documents of the note's type, filled by setCellEditor in the same order as the
     * document combo. It stays null if the query fails before the list is created.
     */
    private List<Documentos> docosList;
    /**
     * Set by the "editar" event for a stored note. It lets Save proceed and row 2, column 1 be
     * edited while read-only, and it is cleared by Save's edit path and by clearData.
     */
    private boolean editarD;
        
    public NotasCliSpanModel (Class dClass) {
        // Columns 0-1 and 3-4 hold label/data pairs, and column 2 holds the number on row 0 or is
        // covered by the span registered for rows 1 and 2.
        super(new String[]{"Col1","Col2","Col3","Col4","Col5"},dClass);
        this.dClass=dClass;
        addToLabelMap(0,0," Documento:");
        addToDataMap(0,1,"documento");
        addToDataMap(0,2,"numero");

        addToLabelMap(0,3," Fecha:");
        addToDataMap(0,4,"fecha");
        
        addToLabelMap(1,0," Cliente:");
        addToDataMap(1,1,"cliente");
        // Registers a span of size 2 starting at row 1, column 1, for the client name.
        addToSpanMap(1, 1, 2);

        addToLabelMap(1,3," Monto:");
        addToDataMap(1,4,"monto");
        
        addToLabelMap(2,0," Descripcion:");
        addToDataMap(2,1,"descripcion");

        titulo="Nota de Crédito";
        if(dClass.equals(NotasDebitoC.class)){
            titulo="Nota de Débito";
            addToSpanMap(2, 1, 2);
            addToLabelMap(2,3," Fecha Vencimiento:");
            addToDataMap(2,4,"fechaven");
        }else{
            addToSpanMap(2, 1, 2);
            addToLabelMap(2,3," Saldo:");
            addToDataMap(2,4,"saldo");
        }
        
        // Editors must be built before clearData, because clearData presets the first entry of
        // docosList, which setCellEditor fills.
        setCellEditor();
        setCellRenderer();
        
        clearData();
    }
    
    @Override
    public int getRowCount() {
        // Fixed at three rows to match the label layout built in the constructor.
        return 3;
    }

    @Override
    public boolean isCellEditable(int row, int column) {
        // Saldo on credit notes is only set from monto in setValueAt, so it is always read-only.
        // editarD additionally opens the description cell on a stored note.
        if(dClass.equals(NotasCreditoC.class) && row==2 && column==4){
            return false;
        }else if(editarD && row==2 && column==1){
            return true;
        }else{
            return super.isCellEditable(row, column);
        }
    }

    @Override
    public Object getValueAt(int row, int column) {
        // Label cells return their caption, and data cells resolve their key and read the matching
        // property of the current note.
        if (isLabelCell(row, column)) {
            return getLabelMap(row, column);
        }else{        
            String dato = (String) getDataMap(row, column); 
            if(dato==null){
                return null;
            }else{
                switch(dato){
                    case "documento":
                        if(dClass.equals(NotasCreditoC.class)){
                            return getNotaC().getDocumento();
                        }else{
                            return getNotaD().getDocumento();
                        }
                    case "numero":
                        if(dClass.equals(NotasCreditoC.class)){
                            return getNotaC().getNumero();
                        }else{
                            return getNotaD().getNumero();
                        }
                    case "fecha":
                        if(dClass.equals(NotasCreditoC.class)){
                            return getNotaC().getFecha();
                        }else{
                            return getNotaD().getFecha();
                        }
                    // Shows the client's name rather than the entity, and returns null while no
                    // client is set.
                    case "cliente":
                        if(dClass.equals(NotasCreditoC.class)){
                            if(getNotaC().getCliente()!=null){
                                return getNotaC().getCliente().getNombre();
                            }
                        }else{
                            if(getNotaD().getCliente()!=null){
                                return getNotaD().getCliente().getNombre();
                            }
                        }
                        return null;
                    case "monto":
                        if(dClass.equals(NotasCreditoC.class)){
                            return getNotaC().getMonto();
                        }else{
                            return getNotaD().getMonto();
                        }
                    case "saldo":
                        if(dClass.equals(NotasCreditoC.class)){
                            return getNotaC().getSaldo();
                        }else{
                            // The debit layout maps fechaven to this cell, so a debit note has no
                            // saldo to show.
                            return null;
                        }
                    case "descripcion":
                        if(dClass.equals(NotasCreditoC.class)){
                            return getNotaC().getDescripcion();
                        }else{
                            return getNotaD().getDescripcion();
                        }
                    case "fechaven":
                        // This key is only mapped in the debit layout, so the NotasDebitoC cast
                        // matches the current object.
                        return getNotaD().getFechaven();
                        
                    default: return super.getValueAt(row, column);
                }
            }
        }
    }

    @Override
    public void setValueAt(Object value, int row, int column) {
        // Label cells have no data key and are ignored, and no refresh is fired for them.
        String dato = (String) getDataMap(row, column); 
        if(dato!=null){
            switch(dato){
                case "documento":
                    // Choosing a document also replaces the number with the document's stored
                    // correlativo.
                    setDocumento((Documentos)value);
                    break;
                case "numero":
                    Object nota;
                    if(dClass.equals(NotasCreditoC.class)){
                        nota=getNotaC();
                    }else{
                        nota=getNotaD();
                    }
                    // The value's text is parsed as a long, so non-numeric text throws
                    // NumberFormatException out of this method. setNota may then replace the whole
                    // note with a stored one.
                    setNota(nota, Long.parseLong(value.toString()));
                    break;
                case "fecha":
                    if(dClass.equals(NotasCreditoC.class)){
                        getNotaC().setFecha((Date) value);
                    }else{
                        getNotaD().setFecha((Date) value);
                    }
                    break;
                case "cliente":
                    if(dClass.equals(NotasCreditoC.class)){
                        getNotaC().setCliente((Clientes)value);
                    }else{
                        getNotaD().setCliente((Clientes)value);
                    }
                    break;
                case "monto":
                    if(dClass.equals(NotasCreditoC.class)){
                        // On a credit note, a new monto also resets saldo to the same amount and
                        // refreshes the Saldo cell. For example, entering 150 shows Saldo 150.0.
                        getNotaC().setMonto(Double.parseDouble(value.toString()));
                        getNotaC().setSaldo(getNotaC().getMonto());
                        fireTableCellUpdated(2, 4);
                    }else{
                        getNotaD().setMonto(Double.parseDouble(value.toString()));
                    }
                    break;
                case "descripcion":
                    if(dClass.equals(NotasCreditoC.class)){
                        getNotaC().setDescripcion(value.toString());
                    }else{
                        getNotaD().setDescripcion(value.toString());
                    }
                    break;
                case "fechaven":
                        getNotaD().setFechaven((Date)value);
                    break;

                default: super.setValueAt(value, row, column);
            }
            // Refreshes the edited cell after any mapped key, including the default path.
            fireTableCellUpdated(row, column);
        }
        
    }
    
    @Override
    public void setCellEditor(){
        // Each call builds a fresh editor that holds a separate editor per cell.
        cellEditor=new SpanCellEditor();
        
        JComboBox combo = new JComboBox();
        
        // This entity manager serves only the document query and is closed in finally, even on
        // failure.
        EntityManager em = DBM.getEntityManagerFactory().createEntityManager();
        try {
            
            // Only documents of the note's own type in the enabled state are offered, ordered by
            // description.
            Query qr = em.createQuery("SELECT d FROM Documentos d WHERE d.tipo = :tipo AND d.estado = :estado "
                    + "ORDER BY d.descripcion",Documentos.class);
            
            if(dClass.equals(NotasCreditoC.class)){
                qr.setParameter("tipo", TipoDocumento.NOTA_CREDITO_CL.getValue());
                
            }else{
                qr.setParameter("tipo", TipoDocumento.NOTA_DEBITO_CL.getValue());
                
                // Debit notes get a date picker for the due date at row 2, column 4. Credit notes
                // register none there because isCellEditable keeps that cell read-only.
                cellEditor.setEditor(2, 4, new JDateChooserCellEditor());
            }
            qr.setParameter("estado", TipoEstado.HABILITADO.getValue());
            List<Documentos> docslist = qr.getResultList();
            
            // docosList and the combo receive the same items in the same order, so
            // docosList.get(0) is also the combo's first item.
            docosList = new ArrayList<>();
            for (Documentos documento : docslist) {
                docosList.add(documento);
                combo.addItem(documento);
            }
            
            cellEditor.setEditor(0, 1, new DefaultCellEditor(combo));
            
            cellEditor.setEditor(0, 4, new JDateChooserCellEditor());
            
            SearchClientesTableModel modeloClientes = new SearchClientesTableModel();
            
            // Client search editor for row 1, column 1. setValueAt casts whatever it returns to
            // Clientes.
            SearchCellEditor editorc = new SearchCellEditor(modeloClientes, 1, Sistema.getInstance().isAsterisco());
            editorc.setSize(800,200);
            cellEditor.setEditor(1, 1, editorc);
            
            // The client list is loaded after the editor is registered.
            modeloClientes.cargarDatos();
            
        } catch (Exception ex) {
            // A failure is logged and keeps the editors registered so far. If docosList was never
            // created, clearData presets no document.
            Logger.getLogger(NotasCliSpanModel.class.getName()).log(Level.SEVERE, null, ex); 
        } finally{
            em.close();
        }

    }
    
    @Override
    public void  setCellRenderer(){
        cellRenderer=new SpanCellRenderer();
    }
    
    /**
     * A null id means a new note, which is validated, created, has its document's correlativo
     * advanced, and then locks the form. A stored note is merged without validation. The
     * confirmation appears only when something was written.
     */
    public void Save() {
        if(!isReadOnly() || this.editarD){
            Object nota;
            Integer idnota;
            Documentos documento;
            if(dClass.equals(NotasCreditoC.class)){
                nota=getNotaC();
                idnota=getNotaC().getIddocpago();
                // The state is set before create or edit so it is stored with the note: EN_COBRO
                // for credit notes and HABILITADO for debit notes.
                getNotaC().setEstado(TipoEstadoDoc.EN_COBRO);
                documento=getNotaC().getDocumento();
                
            }else{
                // Debit notes are keyed by idcuenta and credit notes by iddocpago, and Delete and
                // "editar" use the same rule.
                idnota=getNotaD().getIdcuenta();
                nota=getNotaD();
                getNotaD().setEstado(TipoEstado.HABILITADO);
                documento=getNotaD().getDocumento();
            }
            
            boolean flag=false;
            if(idnota==null){
                if(validarDatos(nota)){
                    DBM.getJpaController(dClass).create(nota);
                    
                    // Only documents that use a correlativo get it advanced
                    long correlativo=documento.getCorrelativo();
                    if(correlativo>0){
                        // The new correlativo is the highest stored number for this document plus
                        // one. For example, stored notes 7 and 12 give 13, which setDocumento
                        // reads to prefill the next note.
                        documento.setCorrelativo(getCorrelativo(documento));
                        DBM.getJpaController(Documentos.class).edit(documento);
                    }
                    
                    // Locking the form stops a second Save from creating the same note again.
                    setReadOnly(true);
                    
                    flag=true;
                }
            } else {
                // Reached only for a stored note, which after a load is read-only, so it needs
                // editarD set by "editar".
                DBM.getJpaController(dClass).edit(nota);
                this.editarD=false;
                flag=true;
            }
            
            if(flag){
                JOptionPane.showMessageDialog(null, "Nota Guardada.", titulo,JOptionPane.INFORMATION_MESSAGE);
            }
        }
    }
     
    /**
     * Acts only on a stored note after the user confirms, then resets the form to a blank editable
     * note through cargarDatos.
     */
    public void Delete() {
        Integer idnota;
        if(dClass.equals(NotasCreditoC.class)){
            idnota=getNotaC().getIddocpago();
        }else{
            idnota=getNotaD().getIdcuenta();
        }
        if(idnota!=null){
            if(JOptionPane.showConfirmDialog(null, "¿Desea eliminar la nota en pantalla?", titulo, JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE)==JOptionPane.YES_OPTION){
                DBM.getJpaController(dClass).destroy(idnota);
                cargarDatos();
            }
        }
        
    }
    @Override
    public void clearData(){
        super.clearData();
        if(dClass.equals(NotasCreditoC.class)){
            getNotaC().setFecha(Sistema.getInstance().getDate());
        }else{
            getNotaD().setFecha(Sistema.getInstance().getDate());
            getNotaD().setFechaven(null);
        }
        if(docosList!=null && !docosList.isEmpty()){
            setDocumento(docosList.get(0));   
        }
        this.editarD=false;
    }
    
    /**
     * Starts a new blank note and unlocks the form, for example after a delete.
     */
    public void cargarDatos(){
        clearData();
        setReadOnly(false);
        
    }
    
    /**
     * Keys are matched case-insensitively against "imprimir", "cargar" and "editar", and any other
     * key does nothing.
     */
    public void Evento(String key) {
        
        switch (key.toLowerCase()) {
            case "imprimir":               
                // Only credit notes fill report parameters, so a debit note prints with an empty
                // parameter map.
                Map<String, Object> parametros = new HashMap<>();
                
                NotasDS notasds;
                Documentos documento;
                if(dClass.equals(NotasCreditoC.class)){
                    notasds = new NotasDS(getNotaC());
                    documento=getNotaC().getDocumento();
                    
                    // The amount is written in words with "quetzales" as the currency word.
                    String enletras=NsrTools.getLetterOfNumber(getNotaC().getMonto(), "quetzales");
                    
                    // Assumes the credit note has a client, because getCliente() is dereferenced
                    // directly for each parameter.
                    parametros.put("CLIENTE", getNotaC().getCliente().getNombre());
                    parametros.put("NIT", getNotaC().getCliente().getNit());
                    parametros.put("DIRECCION", getNotaC().getCliente().getDireccion());
                    parametros.put("TELEFONO", getNotaC().getCliente().getTelefono());
                    parametros.put("FECHA", getNotaC().getFecha());
                    parametros.put("DOCUMENTO", getNotaC().getDocumento().getDescripcion());
                    parametros.put("NUMERO", getNotaC().getNumero());
                    parametros.put("TOTAL", getNotaC().getMonto());
                    parametros.put("TOTAL_EN_LETRAS", enletras);
                }else{
                    notasds = new NotasDS(getNotaD());
                    documento=getNotaD().getDocumento();
                }
                
                DocoPrint docoprint = new DocoPrint();
                docoprint.printDoco(documento, notasds, parametros);
                break;
            case "cargar":
                // The search is limited to notes of the current note's document.
                SearchNotasCliTableModel modelo = new SearchNotasCliTableModel();
                if(dClass.equals(NotasCreditoC.class)){
                    modelo.setDocumento(getNotaC().getDocumento());
                }else{
                    modelo.setDocumento(getNotaD().getDocumento());
                }
                
                SearchForm busquedaForm = new SearchForm(modelo, 2, Sistema.getInstance().isAsterisco());
                modelo.cargarDatos();
                
                busquedaForm.setLocationRelativeTo(null);
                busquedaForm.setSize(650,200);
                busquedaForm.setVisible(true);
                
                // A null selection leaves the current note untouched.
                Object notac = busquedaForm.getSelectObject();
                if (notac != null) {                  
                    setObject(notac);
                    fireTableDataChanged();
                    // A loaded note is locked read-only, and changing it requires the "editar"
                    // event.
                    setReadOnly(true);
                }
                break;
            
            case "editar":
                Integer idnota;
                if(dClass.equals(NotasCreditoC.class)){
                    idnota=getNotaC().getIddocpago();
                }else{
                    idnota=getNotaD().getIdcuenta();
                }
                // Only stored notes can be unlocked, and a new note keeps the normal read-only
                // rule.
                if(idnota!=null){
                    this.editarD=true;
                }
                break;
            
            default:
                break;
        }

        
    }
    
    public String getModelName() {
        return "NotasCli";
    }
    
    /**
     * Casts the base model's current object, so callers check dClass first to avoid a
     * ClassCastException.
     */
    public NotasCreditoC getNotaC(){
        return (NotasCreditoC)getObject();
    }
    
    public NotasDebitoC getNotaD(){
        return (NotasDebitoC)getObject();
    }
    
    /**
     * Checks client, document, number, amount and date in that order and shows only the first
     * failing message, then queries for a stored note with the same document and number. It
     * returns false on any failed check or exception.
     */
    private boolean validarDatos(Object nota) {
        boolean result=false;
        
        EntityManager em = null;
        
        try {
            Clientes cliente;
            Documentos documento;
            Long numero;
            Double monto;
            String script;
            Date fechaven;
            
            if(nota instanceof NotasCreditoC){
                cliente = ((NotasCreditoC)nota).getCliente();
                documento = ((NotasCreditoC)nota).getDocumento();
                numero = ((NotasCreditoC)nota).getNumero();
                monto = ((NotasCreditoC)nota).getMonto();
                script = "SELECT n.iddocpago FROM NotasCreditoC n WHERE n.iddocumento = :documento AND n.numero = :numero";
                // For credit notes, the note date fills the date slot checked below.
                fechaven = ((NotasCreditoC)nota).getFecha();
            }else{
                cliente = ((NotasDebitoC)nota).getCliente();
                documento = ((NotasDebitoC)nota).getDocumento();
                numero = ((NotasDebitoC)nota).getNumero();
                monto = ((NotasDebitoC)nota).getMonto();
                script = "SELECT n.idcuenta FROM NotasDebitoC n WHERE n.iddocumento = :documento AND n.numero = :numero";

                fechaven = ((NotasDebitoC)nota).getFechaven();
            }
            
            if(cliente == null){
                JOptionPane.showMessageDialog(null, "Debe seleccionar un Cliente.", titulo,JOptionPane.ERROR_MESSAGE);
            }else if(documento == null){
                JOptionPane.showMessageDialog(null, "Debe seleccionar un Documento.", titulo,JOptionPane.ERROR_MESSAGE);
            }else if(numero==0){
                JOptionPane.showMessageDialog(null, "Debe asignar un Número.", titulo,JOptionPane.ERROR_MESSAGE);
            }else if(monto==0){
                JOptionPane.showMessageDialog(null, "Debe asignar un Monto.", titulo,JOptionPane.ERROR_MESSAGE);
            }else if(fechaven==null){
                JOptionPane.showMessageDialog(null, "Debe seleccionar una fecha de vencimiento.", titulo,JOptionPane.ERROR_MESSAGE);
            }else{
                em = DBM.getEntityManagerFactory().createEntityManager();
                Query qr = em.createQuery(script,Integer.class);
                qr.setParameter("documento", documento);
                qr.setParameter("numero", numero);
                
                List<Object> resultlist = qr.getResultList();
                // Any stored row with the same document and number rejects the note. For example,
                // number 13 is rejected if 13 already exists for that document.
                if(!resultlist.isEmpty()){
                    JOptionPane.showMessageDialog(null, "El número de la nota ya exite.", titulo,JOptionPane.ERROR_MESSAGE);
                }else{
                    result=true;
                }
            }
        } catch (Exception ex) {
            Logger.getLogger(NotasCliSpanModel.class.getName()).log(Level.SEVERE, null, ex); 
        }finally{
            if(em!=null){
                em.close();
            }
        }
        return result;
    }
    
    /**
     * Reads the correlativo fresh from the database rather than from the passed object and uses it
     * as the note number. For example, a stored correlativo of 13 sets number 13. A null document
     * is ignored.
     */
    private void setDocumento(Documentos documento) {
        EntityManager em =null;
        try {
            if(documento!=null){
                long numero=0;

                em = DBM.getEntityManagerFactory().createEntityManager();
                Query qr = em.createQuery("SELECT d.correlativo FROM Documentos d WHERE d = :documento");
                qr.setParameter("documento", documento);
                Object result = qr.getSingleResult();
                // A null correlativo leaves the number at 0, which validarDatos rejects.
                if(result!=null){
                    numero = (long)result;
                }
                
                if(dClass.equals(NotasCreditoC.class)){
                    getNotaC().setDocumento(documento);
                    getNotaC().setNumero(numero);
                }else{
                    getNotaD().setDocumento(documento);
                    getNotaD().setNumero(numero);
                }
                
                // Only the number cell is refreshed here, and setValueAt refreshes the document
                // cell itself.
                fireTableCellUpdated(0, 2);
            }
            
        } catch (Exception ex) {
            Logger.getLogger(NotasCliSpanModel.class.getName()).log(Level.SEVERE, null, ex); 
        } finally{
            if(em!=null) em.close();
        }
                
    }
    
    /**
     * Always stores the typed number first, then replaces the note only if a stored match is
     * found.
     */
    private void setNota(Object nota, long numero) {
        EntityManager em = null;
        try {
            Documentos documento;
            
            if(nota instanceof NotasCreditoC){
                ((NotasCreditoC)nota).setNumero(numero);
                documento = ((NotasCreditoC)nota).getDocumento();
            }else{
                ((NotasDebitoC)nota).setNumero(numero);
                documento = ((NotasDebitoC)nota).getDocumento();

            }
            
            // An existing note with this number is loaded read-only
            if(documento != null){
                em = DBM.getEntityManagerFactory().createEntityManager();
                // The entity name comes from dClass, so the query targets NotasCreditoC or
                // NotasDebitoC.
                String script="SELECT n FROM "+dClass.getSimpleName()+" n WHERE n.iddocumento = :documento AND n.numero = :numero";
                Query qr = em.createQuery(script);
                qr.setParameter("documento", documento);
                qr.setParameter("numero", numero);
                List<Object> resultlist = qr.getResultList();
                if(!resultlist.isEmpty()){
                    // The first match becomes the current note, with every cell refreshed.
                    setObject(resultlist.get(0));
                    fireTableDataChanged();
                    setReadOnly(true);
                }
            }
            
        } catch (Exception ex) {
            Logger.getLogger(NotasCliSpanModel.class.getName()).log(Level.SEVERE, null, ex); 
        }finally{
            if(em!=null) em.close();
        }
                
    }
    
    /**
     * Returns the highest number stored for the document plus one, or 1 when it has no notes,
     * because a null MAX leaves 0 before the increment. If the query throws, 0 is returned.
     */
    private Long getCorrelativo(Documentos documento){
        Long value = (long) 0;
        EntityManager em = DBM.getEntityManagerFactory().createEntityManager();
        
        try {
            Query qr;
            if(dClass.equals(NotasCreditoC.class)){
                qr = em.createQuery("SELECT MAX(n.numero) FROM NotasCreditoC n WHERE n.iddocumento = :documento",Long.class);
            }else{
                qr = em.createQuery("SELECT MAX(n.numero) FROM NotasDebitoC n WHERE n.iddocumento = :documento",Long.class);
            }
            qr.setParameter("documento", documento);
            Object result = qr.getSingleResult();
            if(result!=null){
                value = (long)result;
            }
            value++;
        } catch (Exception ex) {
            Logger.getLogger(NotasCliSpanModel.class.getName()).log(Level.SEVERE, null, ex); 
        }finally{
            em.close();
        }
        return value;
    }
    
}
