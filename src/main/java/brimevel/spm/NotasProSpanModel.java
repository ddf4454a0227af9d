/*
 * Backs a three-row form grid for either a supplier credit note (NotasCreditoP) or a supplier
 * debit note (NotasDebitoP), chosen by the class passed to the constructor. Every read and write
 * branches on that class and casts the superclass's current object through getNotaC or getNotaD.
 * getValueAt and setValueAt map each data cell key to a note property. setCellEditor loads the
 * matching documents into a combo box and fills docosList, which clearData then uses for the
 * default document, so setCellEditor must run first. Save, Delete and Evento create, edit, remove
 * or load notes, with editarD unlocking a saved note for editing.
 */
package brimevel.spm;

import com.toedter.calendar.JDateChooserCellEditor;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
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

import brimevel.Sistema;
import brimevel.com.DBM;
import brimevel.ent.Documentos;
import brimevel.ent.NotasCreditoP;
import brimevel.ent.NotasDebitoP;
import brimevel.ent.Proveedores;
import brimevel.enu.TipoDocumento;
import brimevel.enu.TipoEstadoDoc;
import brimevel.tbm.SearchNotasProTableModel;
import brimevel.tbm.SearchProveedoresTableModel;

public class NotasProSpanModel extends SpanModel {

    /**
     * Compared only against NotasCreditoP.class, so any other class passed in is handled as a
     * debit note.
     */
    private final Class dClass;
    private String titulo;
    /**
     * Documents loaded by setCellEditor in description order; clearData takes the first one as the
     * default document.
     */
    private List<Documentos> docosList;
    /**
     * Set by the "editar" event only when the note is already stored; while true the description
     * cell is editable and Save runs even if the model is read-only. clearData and a saved edit
     * reset it.
     */
    private boolean editarD;

    public NotasProSpanModel(Class dclass) {
        super(new String[]{"Col1","Col2","Col3","Col4","Col5"},dclass);
        this.dClass = dclass;
        addToLabelMap(0, 0, " Documento:");
        addToDataMap(0, 1, "documento");
        addToDataMap(0, 2, "numero");
        addToLabelMap(0, 3, " Fecha:");
        addToDataMap(0, 4, "fecha");
        addToLabelMap(1, 0, " Proveedor:");
        addToDataMap(1, 1, "proveedor");
        // Row 1, column 2 has no label or data key of its own; the span entry lets the provider
        // value use that space.
        addToSpanMap(1, 1, 2);
        addToLabelMap(1, 3, " Monto:");
        addToDataMap(1, 4, "monto");
        addToLabelMap(2, 0, " Descripcion:");
        addToDataMap(2, 1, "descripcion");
        titulo = "Nota de Crédito";
        // The two note types differ only in the last row's right-hand pair: due date for debit
        // notes, balance for credit notes.
        if(dClass.equals(NotasDebitoP.class)){
            titulo = "Nota de Débito";
            addToSpanMap(2, 1, 2);
            addToLabelMap(2, 3, " Fecha Vencimiento:");
            addToDataMap(2, 4, "fechaven");
        }else{
            addToSpanMap(2, 1, 2);            
            // The balance is display-only: isCellEditable locks it, and setValueAt on "monto"
            // keeps it equal to the amount.
            addToLabelMap(2, 3, " Saldo:");
            addToDataMap(2, 4, "saldo");
        }        
        // Order matters: setCellEditor fills docosList, which clearData reads.
        setCellEditor();
        setCellRenderer();
        clearData();
    }

    @Override
    public int getRowCount() {
        // Matches the three rows used by the label and data maps above.
        return 3; // numero de filas
    }

    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        // A credit note's balance cell (2,4) is never editable, whatever the other flags say.
        if(dClass.equals(NotasCreditoP.class) && rowIndex == 2 && columnIndex == 4)
            return false;
        // Checked before the superclass rule, so an unlocked saved note's description stays
        // editable even when the superclass would refuse the cell.
        if(editarD && rowIndex == 2 && columnIndex == 1) return true;
        return super.isCellEditable(rowIndex, columnIndex);
    }

    @Override
    public Object getValueAt(int row, int column) {
        // Label cells return their text; data cells are resolved by their key below.
        if(isLabelCell(row, column)) return getLabelMap(row, column);
        String dato = getDataMap(row, column);
        if(dato == null) return null;
        switch(dato){
            case "documento":
                if(dClass.equals(NotasCreditoP.class))
                    return getNotaC().getDocumento();
                else
                    return getNotaD().getDocumento();
            case "numero":
                if(dClass.equals(NotasCreditoP.class))
                    return getNotaC().getNumero();
                else
                    return getNotaD().getNumero();
            case "fecha":
                if(dClass.equals(NotasCreditoP.class))
                    return getNotaC().getFecha();
                else
                    return getNotaD().getFecha();
            case "proveedor":
                if(dClass.equals(NotasCreditoP.class)){
                    if(getNotaC().getProveedor() != null)
                        return getNotaC().getProveedor().getNombre();
                }else{
                    if(getNotaD().getProveedor() != null)
                        return getNotaD().getProveedor().getNombre();
                }
                // No provider chosen yet gives an empty cell.
                return null;
            case "monto":
                if(dClass.equals(NotasCreditoP.class))
                    return getNotaC().getMonto();
                else
                    return getNotaD().getMonto();
            case "saldo":
                if(dClass.equals(NotasCreditoP.class))
                    return getNotaC().getSaldo();
                // The "saldo" key is mapped only for credit notes, so debit notes never reach a
                // value here.
                return null;
            case "descripcion":
                if(dClass.equals(NotasCreditoP.class))
                    return getNotaC().getDescripcion();
                else
                    return getNotaD().getDescripcion();
            case "fechaven":
                // "fechaven" is mapped only for debit notes, so the getNotaD cast holds here.
                return getNotaD().getFechaven();
                
        }
        // Keys not handled above fall through to the superclass.
        return super.getValueAt(row, column);
    }

    @Override
    public void setValueAt(Object value, int row, int column) {
        // Label cells have no data key, so writes to them are ignored and fire no update.
        String dato = getDataMap(row, column);
        if(dato != null){
            switch(dato){
                case "documento":
                    // Picking a document also replaces the note number with that document's stored
                    // counter.
                    setDocumento((Documentos) value);
                    break;
                case "numero":
                    Object nota;
                    if(dClass.equals(NotasCreditoP.class))
                        nota = getNotaC();
                    else
                        nota = getNotaD();
                    // The number is parsed from text, so a non-numeric entry throws
                    // NumberFormatException out of setValueAt. setNota may swap in an already
                    // stored note with the same document and number.
                    setNota(nota, Long.parseLong(value.toString()));
                    break;
                case "fecha":
                    if(dClass.equals(NotasCreditoP.class))
                        getNotaC().setFecha((Date) value);
                    else
                        getNotaD().setFecha((Date) value);
                    break;
                case "proveedor":
                    if(dClass.equals(NotasCreditoP.class))
                        getNotaC().setProveedor((Proveedores) value);
                    else
                        getNotaD().setProveedor((Proveedores) value);
                    break;
                case "monto":
                    if(dClass.equals(NotasCreditoP.class)){
                        // For a credit note a new amount resets the balance to the full amount;
                        // e.g. entering 150.0 sets saldo to 150.0 and repaints cell (2,4).
                        getNotaC().setMonto(Double.parseDouble(value.toString()));
                        getNotaC().setSaldo(getNotaC().getMonto());
                        fireTableCellUpdated(2, 4);
                    }
                    else
                        getNotaD().setMonto(Double.parseDouble(value.toString()));
                    break;
                case "descripcion":
                    if(dClass.equals(NotasCreditoP.class))
                        getNotaC().setDescripcion(value.toString());
                    else
                        getNotaD().setDescripcion(value.toString());
                    break;
                case "fechaven":
                    getNotaD().setFechaven((Date) value);
                    break;
                default:
                    super.setValueAt(value, row, column);
                    break;
            }
            // Fired for every mapped key, the default branch included.
            fireTableCellUpdated(row, column);
        }
    }

    @Override
    public void setCellEditor() {
        // A fresh editor each call; the cellEditor field comes from the superclass.
        cellEditor = new SpanCellEditor();
        JComboBox combo = new JComboBox();
        EntityManager em = DBM.getEntityManagerFactory().createEntityManager();
        try {
            // Only documents of this note's type in state HABILITADO, sorted by description; combo
            // and docosList are filled in the same order, so index 0 is the same document in both.
            Query qr = em.createQuery("SELECT d FROM Documentos d WHERE d.tipo = :tipo AND d.estado = :estado ORDER BY d.descripcion", Documentos.class);
            if(dClass.equals(NotasCreditoP.class))
                qr.setParameter("tipo", TipoDocumento.NOTA_CREDITO_PR.getValue());
            else{
                qr.setParameter("tipo", TipoDocumento.NOTA_DEBITO_PR.getValue());
                // Debit notes get a date picker on the due-date cell; for credit notes (2,4) is
                // the locked balance and gets no editor.
                cellEditor.setEditor(2, 4, new JDateChooserCellEditor());
            }
            qr.setParameter("estado", TipoEstado.HABILITADO.getValue());    
            List<Documentos> docslist = qr.getResultList();                     
            docosList = new ArrayList();
            for(Documentos documento : docslist){
                docosList.add(documento);
                combo.addItem(documento);
            }
            cellEditor.setEditor(0, 1, new DefaultCellEditor(combo));
            cellEditor.setEditor(0, 4, new JDateChooserCellEditor());  
            SearchProveedoresTableModel modeloProveedores = new SearchProveedoresTableModel();   
            SearchCellEditor editorp = new SearchCellEditor(modeloProveedores, 1, Sistema.getInstance().isAsterisco() );
            editorp.setSize(800, 200);
            // The provider cell uses a search editor over the provider table model, whose rows are
            // loaded after the editor is attached.
            cellEditor.setEditor(1, 1, editorp);       
            modeloProveedores.cargarDatos();       
        } catch (Exception ex) {
            Logger.getLogger(NotasProSpanModel.class.getName()).log(Level.SEVERE, null, ex);
        } finally {
            em.close();
        }
    }

    @Override
    public void setCellRenderer() {
        cellRenderer = new SpanCellRenderer();
    }

    public void Save() {
        // Runs for a note being entered, or for a stored note unlocked by the "editar" event.
        if(!isReadOnly() || editarD){
            Object nota;
            Integer idnota;
            Documentos documento;
            if(dClass.equals(NotasCreditoP.class)){
                nota = getNotaC();
                idnota = getNotaC().getIddocpago();
                // The state is set before create or edit so it is stored with the note; it is set
                // on the in-memory note even when validation later fails.
                getNotaC().setEstado(TipoEstadoDoc.EN_COBRO);
                documento = getNotaC().getDocumento();
            }else{
                idnota = getNotaD().getIdcuenta();
                nota = getNotaD();
                getNotaD().setEstado(TipoEstado.HABILITADO);
                documento = getNotaD().getDocumento();
            }                
            boolean flag = false;
            // A null id means the note is not stored yet: it is validated, created, and the
            // document counter advanced. Stored notes are edited without validation.
            if(idnota == null){
                if(validarDatos(nota)){
                    DBM.getJpaController(dClass).create(nota);
                    // The counter advances only when it is positive, and becomes the highest
                    // stored number for this document plus one; e.g. stored numbers 7 and 12 give
                    // 13.
                    long correlativo = documento.getCorrelativo();
                    if(correlativo > 0){
                        documento.setCorrelativo(getCorrelativo(documento));
                        DBM.getJpaController(Documentos.class).edit(documento);
                    }
                    // A newly created note is locked; only the "editar" event reopens it.
                    setReadOnly(true);
                    flag = true;
                }
            }else{
                DBM.getJpaController(dClass).edit(nota);
                editarD = false;
                flag = true;
            }
            if(flag)
                JOptionPane.showMessageDialog(null, "Nota Guardada.", titulo, JOptionPane.INFORMATION_MESSAGE);
        }
    }

    public void Delete() {
        Integer idnota;        
        if(dClass.equals(NotasCreditoP.class))
            idnota = getNotaC().getIddocpago();     
        else
            idnota = getNotaD().getIdcuenta();        
        // Only a stored note can be deleted; after the confirmed delete the form is reset for a
        // new note.
        if(idnota != null){            
            if(JOptionPane.showConfirmDialog(null, "¿Desea eliminar la nota en pantalla?",
                            titulo, JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) == JOptionPane.YES_OPTION){
                DBM.getJpaController(dClass).destroy(idnota);
                cargarDatos();
            }           
        }
    }
    
    @Override
    public void clearData() {
        super.clearData();
        // After the superclass reset, the note date becomes the system date; a debit note's due
        // date is cleared so validation forces a choice.
        if(dClass.equals(NotasCreditoP.class))
            getNotaC().setFecha(Sistema.getInstance().getDate());
        else{
            getNotaD().setFecha(Sistema.getInstance().getDate());
            getNotaD().setFechaven(null);
        }                
        // The first listed document becomes the default, which also fills the number from its
        // counter.
        if(!docosList.isEmpty()) setDocumento(docosList.get(0));
        editarD = false;
    }
    
    /**
     * Resets the form and reopens it for entering a new note.
     */
    public void cargarDatos(){
        clearData();
        setReadOnly(false);
    }    
    
    public void Evento(String key) {
        // Keys are matched case-insensitively; unknown keys do nothing.
        switch (key.toLowerCase()) {
            case "cargar":
                // The search lists only notes of the document currently selected on the form.
                SearchNotasProTableModel modelo = new SearchNotasProTableModel();
                if(dClass.equals(NotasCreditoP.class))
                    modelo.setDocumento(getNotaC().getDocumento());
                else
                    modelo.setDocumento(getNotaD().getDocumento());
                SearchForm busquedaForm = new SearchForm(modelo, 2, Sistema.getInstance().isAsterisco());
                modelo.cargarDatos();
                busquedaForm.setLocationRelativeTo(null);
                busquedaForm.setSize(650, 200);
                busquedaForm.setVisible(true);
                // The selection is read right after setVisible returns; a null selection leaves
                // the form as it was.
                Object notac = busquedaForm.getSelectObject();
                if(notac != null){
                    setObject(notac);
                    fireTableDataChanged();
                    setReadOnly(true);                    
                }
                break;
            case "editar":
                Integer idnota;
                if(dClass.equals(NotasCreditoP.class))
                    idnota = getNotaC().getIddocpago();
                else
                    idnota = getNotaD().getIdcuenta();
                // Editing is unlocked only for a note that already has an id.
                if(idnota != null)
                    editarD = true;
                break;            
        }
    }

    public String getModelName() {
        return "NotasPro";
    }

    /**
     * Unchecked cast of the current object; calling it while a debit note is loaded throws
     * ClassCastException.
     */
    public NotasCreditoP getNotaC(){
        return (NotasCreditoP) getObject();
    } 
    
    public NotasDebitoP getNotaD(){
        return (NotasDebitoP) getObject();
    } 
    
    /**
     * Checks provider, document, number, amount and date in that order; the first failure shows
     * its message and returns false. A null number or amount throws on unboxing, which the catch
     * logs, so the result stays false.
     */
    private boolean validarDatos(Object nota){
        boolean result = false;
        EntityManager em = null;
        try {
            Proveedores proveeedor;
            Documentos documento;
            Long numero;
            Double monto;        
            String script;
            Date fechaven;
            if(nota instanceof NotasCreditoP){
                proveeedor = ((NotasCreditoP) nota).getProveedor();
                documento = ((NotasCreditoP) nota).getDocumento();
                numero = ((NotasCreditoP) nota).getNumero();
                monto = ((NotasCreditoP) nota).getMonto();
                script = "SELECT n.iddocpago FROM NotasCreditoP n WHERE n.iddocumento = :documento AND n.numero = :numero";
                // Credit notes have no due date, so their issue date fills the date check.
                fechaven = ((NotasCreditoP) nota).getFecha();
            }else{
                proveeedor = ((NotasDebitoP) nota).getProveedor();
                documento = ((NotasDebitoP) nota).getDocumento();
                numero = ((NotasDebitoP) nota).getNumero();
                monto = ((NotasDebitoP) nota).getMonto();
                script = "SELECT n.idcuenta FROM NotasDebitoP n WHERE n.iddocumento = :documento AND n.numero = :numero";
                fechaven = ((NotasDebitoP) nota).getFechaven();
            }            
            if(proveeedor == null)
                JOptionPane.showMessageDialog(null, "Debe seleccionar un Proveedor.", titulo, JOptionPane.ERROR_MESSAGE);
            else if(documento == null)
                JOptionPane.showMessageDialog(null, "Debe seleccionar un Documento.", titulo, JOptionPane.ERROR_MESSAGE);            
            else if(numero == 0)
                JOptionPane.showMessageDialog(null, "Debe asignar un Número.", titulo, JOptionPane.ERROR_MESSAGE);
            else if(monto == 0)
                JOptionPane.showMessageDialog(null, "Debe asignar un Monto.", titulo, JOptionPane.ERROR_MESSAGE);
            else if(fechaven == null)
                JOptionPane.showMessageDialog(null, "Debe seleccionar una fecha de vencimiento.", titulo, JOptionPane.ERROR_MESSAGE);
            else{
                em = DBM.getEntityManagerFactory().createEntityManager();
                // Any stored note of the same type with the same document and number blocks
                // saving.
                Query qr = em.createQuery(script, Integer.class);
                qr.setParameter("documento", documento);
                qr.setParameter("numero", numero);    
                List<Object> resultlist = qr.getResultList();
                if(!resultlist.isEmpty())
                    JOptionPane.showMessageDialog(null, "El número de la nota ya exite.", titulo, JOptionPane.ERROR_MESSAGE);
                else
                    result = true;
            }
        } catch (Exception ex) {
            // Any exception is logged and validation fails, since result is still false.
            Logger.getLogger(NotasProSpanModel.class.getName()).log(Level.SEVERE, null, ex);
        } finally{
            if (em != null)
                em.close();
        }
        return result;
    } 
    
    /**
     * Reads the document's counter fresh from the database and copies it, unchanged, into the note
     * number; e.g. a counter of 13 suggests number 13. A null document is ignored.
     */
    private void setDocumento(Documentos documento){
        EntityManager em = null;
        try {
            if(documento != null){
                long numero = 0;
                em = DBM.getEntityManagerFactory().createEntityManager();
                Query qr = em.createQuery("SELECT d.correlativo FROM Documentos d WHERE d = :documento");
                qr.setParameter("documento", documento);
                Object result = qr.getSingleResult();
                if(result != null) numero = (long) result;
                if(dClass.equals(NotasCreditoP.class)){
                    getNotaC().setDocumento(documento);
                    getNotaC().setNumero(numero);
                }else{
                    getNotaD().setDocumento(documento);
                    getNotaD().setNumero(numero);
                }
                // Only the number cell is repainted here; setValueAt fires the document cell
                // itself.
                fireTableCellUpdated(0, 2); 
            }
        } catch (Exception ex) {
            Logger.getLogger(NotasProSpanModel.class.getName()).log(Level.SEVERE, null, ex);
        } finally{
            if (em != null)
                em.close();
        }
    }        
    
    /**
     * Stores the typed number, then looks for a stored note with the same document and number; if
     * one exists it replaces the current note and the form is locked, otherwise the new number is
     * kept.
     */
    private void setNota(Object nota, long numero){
        EntityManager em = null;
        try {
            Documentos documento;
            if(nota instanceof NotasCreditoP){
                ((NotasCreditoP)nota).setNumero(numero);
                documento = ((NotasCreditoP)nota).getDocumento();
            }else{
                ((NotasDebitoP)nota).setNumero(numero);
                documento = ((NotasDebitoP)nota).getDocumento();
            }
            if(documento != null){
                em = DBM.getEntityManagerFactory().createEntityManager();
                // The entity name in the query is taken from the simple name of the chosen class.
                String script = "SELECT n FROM "+dClass.getSimpleName()+" n "
                        + "WHERE n.iddocumento = :documento AND n.numero = :numero";
                Query qr = em.createQuery(script);
                qr.setParameter("documento", documento);
                qr.setParameter("numero", numero); 
                List<Object> resultlist = qr.getResultList();
                if(!resultlist.isEmpty()){
                    setObject(resultlist.get(0));
                    fireTableDataChanged();
                    setReadOnly(true);
                }             
            }
        } catch (Exception ex) {
            Logger.getLogger(NotasProSpanModel.class.getName()).log(Level.SEVERE, null, ex);
        } finally{
            if (em != null)
                em.close();
        }
    }  

    /**
     * Returns the highest stored number for this document plus one, so a document with no notes
     * gives 1; if the query fails the logged exception leaves 0.
     */
    private Long getCorrelativo(Documentos documento) {
        long value = 0;
        EntityManager em = DBM.getEntityManagerFactory().createEntityManager();
        try {
            Query qr;
            if(dClass.equals(NotasCreditoP.class))
                qr = em.createQuery("SELECT MAX(n.numero) FROM NotasCreditoP n "
                        + "WHERE n.iddocumento = :documento",Long.class);
            else
                qr = em.createQuery("SELECT MAX(n.numero) FROM NotasDebitoP n "
                        + "WHERE n.iddocumento = :documento",Long.class);
            qr.setParameter("documento", documento);
            Object result = qr.getSingleResult();
            if(result != null) value = (long) result;            
            value += 1;            
        } catch (Exception ex) {
            Logger.getLogger(NotasProSpanModel.class.getName()).log(Level.SEVERE, null, ex);
        }finally {
            em.close();
        }
        return value;
    }
}
