/*
 * Shows one pending sale at a time for the register and warehouse assigned to the session's
 * terminal, then lets the cashier collect payment, split the sale across several documents, annul
 * or delete it, and print it. The constructor resolves the warehouse and register, builds the five
 * tables and loads the waiting list. Selecting a waiting sale runs cargarVenta, which clears every
 * model and refills them from the database. guardar either opens the payment dialog and saves
 * through OperacionesJPA, or hands the lines to saveVentas when they exceed the document's line
 * limit. diascre and fechaven are set in guardar and read by imprimirVenta, and saveConfig is set
 * by ColumnListener and read when the frame closes.
 */
package brimevel.frm;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.persistence.EntityManager;
import javax.persistence.Query;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.event.InternalFrameEvent;
import javax.swing.event.InternalFrameListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;

import nescer.print.utl.Ticket;
import nescer.table.enu.TipoEstado;
import nescer.table.frm.InternalForm;
import nescer.table.frm.SearchForm;
import nescer.table.mod.DynamicTableModel;
import nescer.table.spn.SpanTable;
import nescer.table.utl.SpanCellEditor;
import nescer.table.utl.SpanCellRenderer;
import nescer.table.utl.TabSettings;
import nescer.tools.frm.DialogDataForm;
import nescer.tools.frm.MenuForm;
import nescer.tools.utl.NsrTools;

import brimevel.Sesion;
import brimevel.Sistema;
import brimevel.bns.DocoPrint;
import brimevel.bns.PrinterDoco;
import brimevel.com.DBM;
import brimevel.ctr.OperacionesJPA;
import brimevel.dsm.VentaDS;
import brimevel.ent.Almacenes;
import brimevel.ent.AsignacionCajas;
import brimevel.ent.Cajas;
import brimevel.ent.DatosClientes;
import brimevel.ent.DatosOperacion;
import brimevel.ent.DetalleOperacion;
import brimevel.ent.OperacionesCaja;
import brimevel.ent.Servicios;
import brimevel.ent.Usuarios;
import brimevel.ent.Ventas;
import brimevel.enu.TipoCaja;
import brimevel.enu.TipoEstadoOpe;
import brimevel.enu.TipoImpresion;
import brimevel.spm.CajaVentaSpanModel;
import brimevel.spm.DatosVentaSpanModel;
import brimevel.spm.FooterVentasSpanModel;
import brimevel.tbm.DetalleVentaTableModel;
import brimevel.tbm.SearchOperacionesTableModel;
import brimevel.tbm.VentasEsperaTableModel;
import brimevel.utl.Tools;

public class CajaVentaForm extends InternalForm{
    /**
     * Lines of the loaded sale. It is made read-only in the constructor and feeds the footer
     * subtotal through the listener in initListeners.
     */
    private DetalleVentaTableModel modeloDetalle;
    private FooterVentasSpanModel modeloFooter;
    /**
     * Header table for the sale. Its row 2 is where keyboard focus moves to and from the detail
     * table.
     */
    private SpanTable tabVenta;
    private SpanTable tabDatosVarios;
    private SpanTable tabFooter;
    private CajaVentaSpanModel modeloVenta;
    private DatosVentaSpanModel modeloDatosVarios;
    /**
     * Sales waiting at the current warehouse and register. It is reloaded after every successful
     * save, annul or delete, and by nuevo.
     */
    private VentasEsperaTableModel modeloEspera;   
    /**
     * Used only on the ticket path, where it replaces the FECHA parameter with a day-month-year
     * string.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");
    /**
     * Twelve-hour clock with an AM/PM marker, so 14:05 prints as 02:05 followed by the locale's PM
     * marker.
     */
    private final SimpleDateFormat timeFormat = new SimpleDateFormat("hh:mm a");
    /**
     * Becomes true once any column's preferred width changes after the saved layouts are applied.
     * Only then does closing the frame write the layouts back.
     */
    private boolean saveConfig;
    /**
     * Credit days between the sale date and the due date chosen in the payment dialog. It stays
     * null unless that dialog returned a due date in this session, and inicializarDatos clears it.
     */
    private Integer diascre;
    /**
     * Due date returned by the payment dialog. It is printed as FECHAVEN and cleared with the
     * other data.
     */
    private Date fechaven;
    /**
     * Creates new form CajaVentaForm
     */
    public CajaVentaForm() {
        // Must run first because it creates the JTables and scroll panes that the rest of the
        // constructor fills.
        initComponents(); 
        
        Sistema.getInstance().setDate();
        // Declared outside the try so the finally block can close it. It stays null when the
        // session has no terminal.
        EntityManager em = null;
        
        try {
            Cajas caja = null;
            Almacenes almacen = null;
            
            // Without a terminal no lookup is done, so the models are built with a null warehouse
            // and a null register.
            if(Sesion.getInstance().getTerminal() != null){
                em = DBM.getEntityManagerFactory().createEntityManager();
                Query qr;
                
                // With a logged-in user, the assignment must match both the terminal and the user.
                // Otherwise any assignment of the terminal qualifies.
                if(Sesion.getInstance().getUser() != null){
                    qr = em.createQuery("SELECT a FROM AsignacionCajas a WHERE a.idterminal = :terminal AND a.usernm = :user",AsignacionCajas.class);
                    qr.setParameter("user", Sesion.getInstance().getUser());
                } else{
                    qr = em.createQuery("SELECT a FROM AsignacionCajas a WHERE a.idterminal = :terminal",AsignacionCajas.class);
                }                

                // Bound after the branch because both query texts use the terminal parameter.
                qr.setParameter("terminal", Sesion.getInstance().getTerminal());
                List<AsignacionCajas> asglist = qr.getResultList();
                
                // The first assignment returned supplies both the warehouse and the register.
                if(!asglist.isEmpty()){
                    almacen = asglist.get(0).getAlmacen();
                    caja = asglist.get(0).getCaja();
                }else{
                    // Fallback when the terminal has no assignment: the first enabled central
                    // register by description. The warehouse stays null on this path.
                    qr = em.createQuery("SELECT c FROM Cajas c WHERE c.tipo = :tipo AND c.estado = :estado ORDER BY C.descripcion",Cajas.class);
                    qr.setParameter("tipo", TipoCaja.CENTRAL.getValue());
                    qr.setParameter("estado",TipoEstado.HABILITADO.getValue());
                    
                    List<Cajas> cajaslist = qr.getResultList();
                    
                    if(!cajaslist.isEmpty()){
                        caja = cajaslist.get(0);
                    }
                }                
            }
            
            // The model keeps the warehouse and register, and later reloads of the waiting list
            // read them back through getAlmacen and getCaja.
            modeloVenta = new CajaVentaSpanModel(almacen,caja);        
            tabVenta = new SpanTable(modeloVenta);
            // Enter pressed anywhere inside the header table is rebound to the action named
            // selectColumnCell, replacing the table's default Enter behaviour.
            tabVenta.getInputMap(WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0, false),"selectColumnCell");
            jspDatosVenta.setViewportView(tabVenta); 
            tabVenta.setDefaultRenderer(Object.class, new SpanCellRenderer());
            // The header table edits through the editor supplied by its own model, not a generic
            // span editor.
            tabVenta.setDefaultEditor(Object.class, modeloVenta.getCellEditor());

            modeloDatosVarios = new DatosVentaSpanModel();
            tabDatosVarios = new SpanTable(modeloDatosVarios);
            // Enter moves to the next cell in the row, using the standard JTable
            // selectNextColumnCell action.
            tabDatosVarios.getInputMap(WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "selectNextColumnCell");
            jspDatosVarios.setViewportView(tabDatosVarios);
            tabDatosVarios.setDefaultRenderer(Object.class, new SpanCellRenderer());
            tabDatosVarios.setDefaultEditor(Object.class, new SpanCellEditor());

            modeloDetalle = new DetalleVentaTableModel();
            
            modeloFooter = new FooterVentasSpanModel();
            tabFooter = new SpanTable(modeloFooter,25);
            // The footer is display-only, so both row and column selection are turned off.
            tabFooter.setRowSelectionAllowed(false);
            tabFooter.setColumnSelectionAllowed(false);
            jspFooter.setViewportView(tabFooter);
            tabFooter.setDefaultRenderer(Object.class, new SpanCellRenderer(18));
            
            // Replaces the placeholder model from initComponents. This must happen before
            // initListeners, which attaches to whatever model tabDetVenta holds at that moment.
            tabDetVenta.setModel(modeloDetalle);
            
            modeloEspera = new VentasEsperaTableModel();
            tabVentasEspera.setModel(modeloEspera);
            tabVentasEspera.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            // Enter moves to the next row (standard selectNextRowCell), and each new selection
            // loads that sale.
            tabVentasEspera.getInputMap(WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0, false),"selectNextRowCell");
            
            // With the detail model read-only, observations edited through F7 are not stored.
            modeloDetalle.setReadOnly(true);
            modeloDatosVarios.setReadOnly(true); 

            // Clears every model before the listeners are attached, so the first fill does not
            // start from stale data.
            inicializarDatos();
            initListeners();
            // Loads the waiting sales for the resolved warehouse and register, even when either
            // one is null.
            modeloEspera.cargarDatos(modeloVenta.getAlmacen(),modeloVenta.getCaja());                     

            // The saved layouts are applied before any ColumnListener exists, so restoring widths
            // does not mark the configuration as changed.
            saveConfig = false;
            TabSettings.setPath(Sesion.TEMPLATES_PATH);
            TabSettings.loadColsSet(tabDetVenta, "DetVenta"); 
            TabSettings.loadColsSet(tabVentasEspera, "DetVentaEsp");
            TabSettings.loadColsSet(tabFooter, modeloFooter.getModelName());           
             
            // Listeners go only on the detail and waiting tables, which are the two layouts
            // formInternalFrameClosed saves.
            for(int i=0; i< tabDetVenta.getColumnCount(); i++){
                TableColumn col = tabDetVenta.getColumnModel().getColumn(i);
                col.addPropertyChangeListener(new ColumnListener());
            }  
            for(int i=0; i< tabVentasEspera.getColumnCount(); i++){
                TableColumn col = tabVentasEspera.getColumnModel().getColumn(i);
                col.addPropertyChangeListener(new ColumnListener());
            }              
            
            // Layouts for the header and footer are loaded but never saved by this form.
            TabSettings.loadColsSet(tabVenta, modeloVenta.getModelName());            
            
        } catch (Exception ex) {
            // Setup failures are logged and not rethrown, so the frame is still created, and
            // fields assigned after the failing step stay null.
            Logger.getLogger(CajaVentaForm.class.getName()).log(Level.SEVERE, null, ex);
        } finally {
            if(em != null){
                em.close();
            }
        }        
    }

    /**
     * This method is called from within the constructor to initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is always
     * regenerated by the Form Editor.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        jspDatosVenta = new JScrollPane();
        jScrollPane2 = new JScrollPane();
        tabDetVenta = new JTable();
        jScrollPane4 = new JScrollPane();
        tabVentasEspera = new JTable();
        jspFooter = new JScrollPane();
        jspDatosVarios = new JScrollPane();

        setClosable(true);
        setIconifiable(true);
        setMaximizable(true);
        setResizable(true);
        // Only the closed event does any work; the other frame events are left empty.
        addInternalFrameListener(new InternalFrameListener() {
            public void internalFrameActivated(InternalFrameEvent evt) {
            }
            public void internalFrameClosed(InternalFrameEvent evt) {
                formInternalFrameClosed(evt);
            }
            public void internalFrameClosing(InternalFrameEvent evt) {
            }
            public void internalFrameDeactivated(InternalFrameEvent evt) {
            }
            public void internalFrameDeiconified(InternalFrameEvent evt) {
            }
            public void internalFrameIconified(InternalFrameEvent evt) {
            }
            public void internalFrameOpened(InternalFrameEvent evt) {
            }
        });
        // Grid rows from top to bottom: header, waiting list, detail, footer and miscellaneous
        // data.
        getContentPane().setLayout(new GridBagLayout());

        jspDatosVenta.setMaximumSize(new Dimension(32767, 80));
        jspDatosVenta.setMinimumSize(new Dimension(23, 80));
        jspDatosVenta.setPreferredSize(new Dimension(2, 80));
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        // Large internal padding widens the component's minimum and preferred width beyond its
        // scroll pane's own size.
        gridBagConstraints.ipadx = 1112;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(20, 30, 5, 30);
        getContentPane().add(jspDatosVenta, gridBagConstraints);

        // Placeholder model, replaced by modeloDetalle in the constructor.
        tabDetVenta.setModel(new DefaultTableModel(new Object[][] {}, new String [] {"Detalle"}));
        tabDetVenta.setRowHeight(27);
        tabDetVenta.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                tabDetVentaKeyPressed(evt);
            }
        });
        jScrollPane2.setViewportView(tabDetVenta);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.ipadx = 1112;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new Insets(5, 30, 0, 30);
        getContentPane().add(jScrollPane2, gridBagConstraints);

        // The waiting list is held at 500 pixels wide and grows only vertically.
        jScrollPane4.setMaximumSize(new Dimension(500, 32767));
        jScrollPane4.setMinimumSize(new Dimension(500, 23));
        jScrollPane4.setPreferredSize(new Dimension(500, 402));

        tabVentasEspera.setModel(new DefaultTableModel(new Object[][] {}, new String [] {"Detalle"}));
        tabVentasEspera.setRowHeight(27);
        tabVentasEspera.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                tabVentasEsperaKeyPressed(evt);
            }
        });
        jScrollPane4.setViewportView(tabVentasEspera);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.VERTICAL;
        gridBagConstraints.ipadx = 200;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new Insets(5, 30, 5, 30);
        getContentPane().add(jScrollPane4, gridBagConstraints);

        jspFooter.setMaximumSize(new Dimension(32767, 80));
        jspFooter.setMinimumSize(new Dimension(23, 80));
        jspFooter.setPreferredSize(new Dimension(2, 80));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.ipadx = 1112;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(5, 30, 5, 30);
        getContentPane().add(jspFooter, gridBagConstraints);

        jspDatosVarios.setMaximumSize(new Dimension(32767, 70));
        jspDatosVarios.setMinimumSize(new Dimension(23, 70));
        jspDatosVarios.setPreferredSize(new Dimension(2, 70));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.ipadx = 1112;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(10, 30, 20, 30);
        getContentPane().add(jspDatosVarios, gridBagConstraints);

        // Sizes the frame to the preferred sizes computed from the constraints above.
        pack();
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Saves only the detail and waiting layouts, and only when a column width changed during this
     * session.
     */
    private void formInternalFrameClosed(InternalFrameEvent evt) {//GEN-FIRST:event_formInternalFrameClosed
        if(saveConfig){  
            TabSettings.saveColsSet(tabDetVenta, "DetVenta");  
            TabSettings.saveColsSet(tabVentasEspera, "DetVentaEsp");
        }
    }//GEN-LAST:event_formInternalFrameClosed

    private void tabDetVentaKeyPressed(KeyEvent evt) {//GEN-FIRST:event_tabDetVentaKeyPressed
        // With no selection this is -1 when the table has no row sorter, and row is then not a
        // valid line index.
        int row = tabDetVenta.convertRowIndexToModel(tabDetVenta.getSelectedRow());
        int col = tabDetVenta.getSelectedColumn();
        
        // Up on the first line returns focus to header row 2, column 1. This mirrors the Down
        // handling in initListeners.
        if (evt.getKeyCode() == KeyEvent.VK_UP && tabDetVenta.getSelectedRow() == 0) {
            tabVenta.changeSelection(2, 1, false, false);
            tabVenta.requestFocusInWindow(); 
        }else if(evt.getKeyCode() == KeyEvent.VK_F7 && row >= 0){
            // F7 opens the selected line's observations in a dialog. A result is kept only when
            // the dialog reports done and returns non-null text.
            String observaciones = modeloDetalle.getRow(row).getObservaciones();
            DialogDataForm obform = new DialogDataForm("Observaciones",observaciones);
            obform.setLocationRelativeTo(null);
            obform.setSize(500,200);
            obform.setVisible(true);

            if(obform.isDone()){
                observaciones  = obform.getData();
                // While the model is read-only, as set in the constructor, the edited text is
                // discarded.
                if(!modeloDetalle.isReadOnly() && observaciones != null){
                    modeloDetalle.getRow(row).setObservaciones(observaciones);
                }
            }
            obform.dispose(); 
        }else if(evt.getKeyCode() == KeyEvent.VK_F2 && col == 3){
            // Indexed by the model row, so the line matches the selected row even if the view is
            // sorted.
            DetalleOperacion detalle = modeloDetalle.getDetalleList().get(row);
            String mensaje = "";
            
            if(detalle.getDerivado() == null){
                if(detalle.getProducto().getDetalle() != null){
                    mensaje = detalle.getProducto().getDetalle();
                }                
            }else{
                if(detalle.getDerivado().getDetalle() != null){
                    mensaje = detalle.getDerivado().getDetalle();
                }                 
            }
            JOptionPane.showMessageDialog(this, "Detalle: " + mensaje, "Detalle",
                JOptionPane.INFORMATION_MESSAGE,null);
        }     
        
    }//GEN-LAST:event_tabDetVentaKeyPressed

    private void tabVentasEsperaKeyPressed(KeyEvent evt) {//GEN-FIRST:event_tabVentasEsperaKeyPressed

    }//GEN-LAST:event_tabVentasEsperaKeyPressed

    /**
     * A null sale does nothing. Otherwise every model is cleared first, so no line or total from
     * the previous sale survives.
     */
    private void cargarVenta(Ventas venta){
        EntityManager em = null;
        
        try {
            if(venta != null){
                
                // Also clears diascre and fechaven, so a sale loaded this way prints without
                // credit days or due date.
                inicializarDatos(); 
                modeloVenta.setVenta(venta);            
                modeloDetalle.setOperacion(venta);  
                modeloDatosVarios.cargarDatos(venta);
                // The discount goes to the footer directly. The subtotal follows from the detail
                // listener as lines are added, provided addRow fires a table-model event.
                modeloFooter.setDescuento(modeloVenta.getVenta().getDescuento());
                
                em = DBM.getEntityManagerFactory().createEntityManager();
                // Lines are read fresh from the database and ordered by the orden part of their
                // composite key.
                Query qr = em.createQuery("SELECT d From DetalleOperacion d WHERE d.idoperacion = :operacion "
                        + "ORDER BY d.iddetallepk.orden", DetalleOperacion.class);
                qr.setParameter("operacion",venta);
                List<DetalleOperacion> detalleventa = qr.getResultList();
                
                for(DetalleOperacion detalle:detalleventa){
                    modeloDetalle.addRow(detalle);
                }
             
            }
        } catch (Exception ex) {
            Logger.getLogger(CajaVentaForm.class.getName()).log(Level.SEVERE, null, ex);
        } finally{
            if(em != null){
                em.close();
            }
        }
         
        
    }

    /**
     * Lets the user search saved sales of the selected document and loads the one picked.
     */
    private void buscarVenta() {
        SearchOperacionesTableModel modelo = new SearchOperacionesTableModel(Ventas.class);       
        SearchForm busquedaVenta = new SearchForm(modelo,3,false,true);
        modelo.setDocumento(modeloVenta.getDocumento());
        modelo.cargarDatos();
        busquedaVenta.setLocationRelativeTo(this);
        busquedaVenta.setSize(500,200);
        busquedaVenta.setVisible(true);
                
        // Null when the dialog closes without a selection, and then nothing changes on screen.
        Ventas ventatmp = (Ventas) busquedaVenta.getSelectObject();
        
        if (ventatmp != null) { 
            // The waiting list is emptied, so the searched sale is not tied to any row there. It
            // comes back on nuevo or after a save, annul or delete.
            modeloEspera.clearData();  
            cargarVenta(ventatmp); 
        }
            
        busquedaVenta.dispose();    
        
    }    
    
    /**
     * Resets the four display models and the credit fields. Callers that need the waiting list
     * must reload it themselves.
     */
    private void inicializarDatos(){
        modeloDetalle.clearData();
        modeloVenta.clearData();
        modeloDatosVarios.clearData();
        modeloFooter.clearData();
        diascre = null;
        fechaven = null;
    }    

    @Override
    public void nuevo() {
        inicializarDatos();
        // Clearing alone would leave the waiting list stale, so it is reloaded for the same
        // warehouse and register.
        modeloEspera.cargarDatos(modeloVenta.getAlmacen(),modeloVenta.getCaja());
    }

    @Override
    public void cancelar() {
        // Cancelling discards everything on screen exactly like starting a new sale.
        nuevo();
    }

    @Override
    public void guardar() {       
        // Requires both a loaded sale (non-null id) and an assigned document. When the document is
        // missing, its message takes priority.
        if(modeloVenta.getVenta().getIdventa() == null || modeloVenta.getDocumento() == null){
            JOptionPane.showMessageDialog(this, modeloVenta.getDocumento() == null ? "Debe asignar un documento." : "Debe seleccionar una venta.", 
                "Venta", JOptionPane.ERROR_MESSAGE);
        }else{
            List<DetalleOperacion> detallelist = modeloDetalle.getDetalleList();
            // A limit of zero or less means no limit, and result then stays 0, which leads to the
            // single-document path.
            int maxlines = modeloVenta.getDocumento().getMaxLines();
            int result = 0;

            if (maxlines > 0) {
                // Number of documents needed. For example, 25 lines with a limit of 10 gives
                // ceil(2.5) = 3.
                result = (int) Math.ceil((double) detallelist.size() / maxlines);
            }     
            
            if(result > 1){
                //Multiple Documentos
                if(JOptionPane.showConfirmDialog(this, modeloVenta.getDocumento().getDescripcion() + 
                    ": El número de filas excede al máximo establecido" +
                    "\nSe generarán " + result + " documentos  ¿Desea Continuar?", "Venta", JOptionPane.YES_NO_OPTION,
                    JOptionPane.QUESTION_MESSAGE) == JOptionPane.YES_OPTION){

                    // The split path skips the payment dialog and the log entry. The waiting list
                    // is reloaded whether or not saveVentas succeeded, and the screen is not
                    // cleared.
                    saveVentas(detallelist, maxlines);
                    modeloEspera.cargarDatos(modeloVenta.getAlmacen(),modeloVenta.getCaja());             
                }
                
            }else{
                
                // The header date is copied into the sale before the payment dialog receives it.
                modeloVenta.getVenta().setFecha(modeloVenta.getFecha());
                PagoForm pago = new PagoForm(null,true,modeloVenta.getCaja());
                pago.setPago(modeloVenta.getVenta());
                pago.setLocationRelativeTo(null);
                pago.setVisible(true);

                if(pago.isOK()){
                    //Un solo Documento
                    OperacionesJPA ventajpa = new OperacionesJPA(DBM.getEntityManagerFactory());
                    // State, document and number are set only after payment is accepted, just
                    // before saving.
                    modeloVenta.getVenta().setEstado(TipoEstadoOpe.OPERADO);
                    modeloVenta.getVenta().setDocumento(modeloVenta.getDocumento());
                    modeloVenta.getVenta().setNumero(modeloVenta.getNumero());     
                    
                    // Only a payment that returns a due date yields credit days. Both values are
                    // kept for a later print in this session.
                    fechaven = pago.getFechaVen();
                    
                    if(fechaven != null){
                        diascre = NsrTools.getDaysDiff(modeloVenta.getVenta().getFecha(), fechaven);
                    }
                    
                    // The sale, its lines and every payment record are handed over together for
                    // one save.
                    ventajpa.setSaveData(modeloVenta.getVenta(),detallelist,pago.getOperacion(), pago.getMovCajaList(), 
                        pago.getMovBancoList(), pago.getVentaCredito(), pago.getMovCuentaCList());
                    ventajpa.setSaveDoc(true);

                    if(ventajpa.saveData()){
                        // The log entry uses the cash operation's id, not the sale's id.
                        Tools.guardarBitacora(pago.getOperacion().getIdoperacion(), 
                            OperacionesCaja.class, "Cobro Venta, " + modeloVenta.getVenta());
                        
                        boolean limpiar = true; 
                        
                        // The print-or-continue menu appears only when the document has a
                        // printable definition. Otherwise the screen is cleared directly.
                        if(modeloVenta.getVenta().getDocumento().getDoco() != null){
                            limpiar = opcionesVenta();                          
                        }
                        
                        // False only when the menu was closed without choosing, which leaves the
                        // saved sale on screen.
                        if(limpiar){
                            inicializarDatos();
                            modeloEspera.cargarDatos(modeloVenta.getAlmacen(),modeloVenta.getCaja());
                        }                                            
                        
                    } 
                } 
                // Disposed whether or not payment was accepted.
                pago.dispose();
            }          
        }        
    }

    @Override
    public void eliminar() {
        // Only a saved sale that is not already annulled can be annulled, and only by a user who
        // passes validarUsuario.
        if(modeloVenta.getVenta().getIdventa() != null && modeloVenta.getVenta().getEstado() != TipoEstadoOpe.ANULADO
            && Tools.validarUsuario("Usuario sin privilegio para anular ventas.")){
            
            Integer identidad = modeloVenta.getVenta().getIdventa();
            
            String[] selections = { "Si", "No"};
            // The dialog returns the chosen label, with No as the default.
            String opcion = (String) NsrTools.optionDialog(this,
                "Confirma que desea anular la venta en pantalla?","Anulación de Venta", JOptionPane.DEFAULT_OPTION,
                JOptionPane.QUESTION_MESSAGE,selections, selections[1]);
            
            if(opcion.equalsIgnoreCase("si")){
                OperacionesJPA anularventa = new OperacionesJPA(DBM.getEntityManagerFactory());
                // Annulment is dated with the sale's own date, not today.
                anularventa.setDeleteData(modeloVenta.getVenta(), modeloVenta.getVenta().getFecha());
                
                if(anularventa.annulData()){
                    // Logged against the sale id captured before annulment. The screen is cleared
                    // and the waiting list reloaded only on success.
                    Tools.guardarBitacora(identidad, Ventas.class, "Anulación Venta en Espera, " + modeloVenta.getVenta());
                    inicializarDatos();
                    modeloEspera.cargarDatos(modeloVenta.getAlmacen(),modeloVenta.getCaja());
                }else{
                    JOptionPane.showMessageDialog(this, "No se pudo anular la venta.","Anulación de Venta",JOptionPane.ERROR_MESSAGE);
                }
            }              
            
        }        
        
    }
    
    @Override
    public void evento(String key) {
        // The key is upper-cased first, so lower-case names match the same cases.
        switch (key.toUpperCase()){
            case "CARGAR" -> {
                buscarVenta();
            }
            case "EDITAR" -> {  
                // Saved sales are never editable from this form.
                JOptionPane.showMessageDialog(this, "La venta en pantalla no se puede editar.", "Venta", JOptionPane.ERROR_MESSAGE);
            }
            case "IMPRIMIR" -> {
                imprimirVenta();
            }
            case "F5" -> { 
                nuevo(); 
            }
            // Same checks and confirmation as eliminar, but calls deleteData instead of annulData.
            case "ELIMINAR" -> {
                if(modeloVenta.getVenta().getIdventa() != null && modeloVenta.getVenta().getEstado() != TipoEstadoOpe.ANULADO
                    && Tools.validarUsuario("Usuario sin privilegio para eliminar ventas.")){

                    Integer identidad = modeloVenta.getVenta().getIdventa();
                    String[] selections = { "Si", "No"};
                    String opcion = (String) NsrTools.optionDialog(this,
                        "Confirma que desea eliminar la venta en pantalla?","Eliminar Venta", JOptionPane.DEFAULT_OPTION,
                        JOptionPane.QUESTION_MESSAGE,selections, selections[1]);

                    if(opcion.equalsIgnoreCase("si")){
                        OperacionesJPA anularventa = new OperacionesJPA(DBM.getEntityManagerFactory());
                        anularventa.setDeleteData(modeloVenta.getVenta(), modeloVenta.getVenta().getFecha());

                        if(anularventa.deleteData()){
                            Tools.guardarBitacora(identidad, Ventas.class, "Eliminación Venta en Espera, " + modeloVenta.getVenta());
                            inicializarDatos();
                            modeloEspera.cargarDatos(modeloVenta.getAlmacen(),modeloVenta.getCaja());
                        }else{
                            JOptionPane.showMessageDialog(this, "No se pudo eliminar la venta.","Eliminar Venta",JOptionPane.ERROR_MESSAGE);
                        }
                    }                

                } 
            }
            // Unknown keys are ignored.
            default -> {
            }
        }
    }
    
    /**
     * No DynamicTableModel backs this form, so callers receive null.
     */
    public DynamicTableModel getModel() {
        return null;
    }
    
    /**
     * Menu values are Imprimir = 1 and Continuar = 2. A return of 0 means no choice and gives
     * false. A return of 1 prints and then gives true, and any other value gives true.
     */
    private boolean opcionesVenta(){
        MenuForm menuform = new MenuForm(null,true);
        menuform.setLocationRelativeTo(null);
        int opcion;
            
        LinkedHashMap<String,Integer> opcionesMap = new LinkedHashMap<>();
        
        opcionesMap.put("Imprimir", 1);
        opcionesMap.put("Continuar", 2);
        
        menuform.setOpciones(opcionesMap, 300);
        menuform.setVisible(true);
        opcion = menuform.getOpcion();  
        menuform.dispose();
        
        if(opcion == 0){
            return false;
        }else if(opcion == 1){
            imprimirVenta();
        }
        return true;
    }

    /**
     * Prints only a saved sale, choosing a report or ticket output from the printer settings of
     * the sale's document.
     */
    private void imprimirVenta() { 
        EntityManager em = null;
        
        try {
            if(modeloVenta.getVenta().getIdventa() != null){
                VentaDS ventads = new VentaDS(modeloVenta.getVenta());
                DocoPrint docoprint = new DocoPrint();  
            
                // The amount in words is generated with quetzales as the currency word, and every
                // occurrence is then replaced with the sale's currency description when the sale
                // has one.
                String enletras = NsrTools.getLetterOfNumber(modeloVenta.getVenta().getMonto().doubleValue(), "quetzales");

                if(modeloVenta.getVenta().getMoneda() != null){
                    enletras = enletras.replace("quetzales", modeloVenta.getVenta().getMoneda().getDescripcion());
                }
                Usuarios usuario = Sesion.getInstance().getUsuario();                

                Map<String,Object> parametros = new HashMap<>();
                parametros.put("CLIENTE", modeloVenta.getVenta().getCliente().getNombre());
                parametros.put("EMPRESA", modeloVenta.getVenta().getCliente().getEmpresa());
                parametros.put("NIT", modeloVenta.getVenta().getCliente().getNit());
                parametros.put("DIRECCION", modeloVenta.getVenta().getCliente().getDireccion());
                parametros.put("TELEFONO", modeloVenta.getVenta().getCliente().getTelefono());
                parametros.put("FECHA", modeloVenta.getVenta().getFecha());
                parametros.put("DOCUMENTO", modeloVenta.getVenta().getDocumento().toString());
                parametros.put("NUMERO", modeloVenta.getVenta().getNumero());
                parametros.put("TOTAL", modeloVenta.getVenta().getMonto());
                // SUBTOTAL comes from the footer, which sums the line prices, while TOTAL is the
                // sale's stored amount.
                parametros.put("SUBTOTAL", modeloFooter.getSubTotal());
                parametros.put("DESCUENTO", modeloVenta.getVenta().getDescuento());
                parametros.put("TOTAL_EN_LETRAS", enletras);  

                if(usuario != null){
                    parametros.put("USUARIO", usuario.getNombre());
                }else{
                    parametros.put("USUARIO", null);
                }

                if(modeloVenta.getVenta().getVendedor() != null){
                    parametros.put("VENDEDOR", modeloVenta.getVenta().getVendedor().getNombre());
                }else{
                    parametros.put("VENDEDOR", null);
                }

                parametros.put("OBSERVACIONES", modeloVenta.getVenta().getObservaciones());

                if(Tools.isVentaCredito(modeloVenta.getVenta())){
                    parametros.put("FORMAPAGO", "CREDITO");
                }else{
                    parametros.put("FORMAPAGO", "CONTADO");
                }
                
                // Both values are filled only right after a save in this session. After
                // cargarVenta they are null.
                parametros.put("DIASCREDITO", diascre);
                parametros.put("FECHAVEN", fechaven);

                // Extra data keys come from their definitions. Client data is added last, so on a
                // key clash it overwrites miscellaneous data and any fixed key above.
                for(DatosOperacion dato: modeloDatosVarios.getDatosList()){
                    parametros.put(dato.getDato().getKey(), dato.getValor());
                }

                for(DatosClientes dato: modeloVenta.getDatosList()){
                    parametros.put(dato.getDato().getKey(), dato.getValor());
                }

                // Printer settings are found by the document's file name. Without them only a
                // warning is shown.
                PrinterDoco printerdoco = Tools.getPrinterDoco(modeloVenta.getVenta().getDocumento().getFileName());
                
                if(printerdoco != null){
                    
                    // System printing passes the whole sale as a data source, while the other type
                    // prints a ticket line by line.
                    if(printerdoco.getTipo() == TipoImpresion.SISTEMA){
                        docoprint.printDoco(modeloVenta.getVenta().getDocumento(), ventads, parametros);
                    }else{
                        parametros.put("FECHA", dateFormat.format(modeloVenta.getVenta().getFecha()));
                        // HORA is the current time at printing, not the time of the sale.
                        parametros.put("HORA", timeFormat.format(Calendar.getInstance().getTime()));
                        Ticket ticket = new Ticket(printerdoco.getDoco(), printerdoco.getImpresora());
                
                        ticket.printHeader(parametros);

                        // One map is reused for every line. Each line sets all seven keys, so no
                        // value carries over from the previous line.
                        Map<String, Object> fields = new HashMap<>();

                        em = DBM.getEntityManagerFactory().createEntityManager();
                        // Only root lines (null idraiz) are printed, in their stored order.
                        Query qr = em.createQuery("SELECT d FROM DetalleOperacion d WHERE d.idoperacion = :operacion AND d.idraiz IS NULL "
                            + "ORDER BY d.iddetallepk.orden",DetalleOperacion.class);
                        qr.setParameter("operacion",modeloVenta.getVenta());
                        List<DetalleOperacion> detallelist = qr.getResultList();

                        for(DetalleOperacion detalle:detallelist){
                            fields.put("cantidad", detalle.getCantidad());

                            // A derived item takes precedence over the base product for code, unit
                            // and description.
                            if(detalle.getDerivado() != null){
                                fields.put("codigo", detalle.getDerivado().getCodigo());
                                fields.put("umedida", detalle.getDerivado().getUnidad().getDescripcion());
                                fields.put("descripcion", detalle.getDerivado().getDescripcion());
                            }else{
                                fields.put("codigo", detalle.getProducto().getCodigo());
                                fields.put("umedida", detalle.getProducto().getUnidad().getDescripcion());
                                fields.put("descripcion", detalle.getProducto().getDescripcion());
                            }

                            fields.put("precio", detalle.getPrecio());
                            fields.put("monto", detalle.getMontoPrecio());

                            ticket.printDetail(fields);
                        }
                        ticket.printFooter(parametros);                    
                    }
                }else{
                    JOptionPane.showMessageDialog(this, "No se ha definido una impresora.","Impresión", JOptionPane.WARNING_MESSAGE);
                }                            
            }else{
                JOptionPane.showMessageDialog(this, "Debe guardar para poder imprimir.", "Imprimir Venta", JOptionPane.ERROR_MESSAGE);
            }
            
        } catch (Exception ex) {
            Logger.getLogger(CajaVentaForm.class.getName()).log(Level.SEVERE, null, ex);
        } finally{
            // An entity manager is opened only on the ticket path.
            if(em != null){
                em.close();
            }
        }
        
    }    
    
    private void initListeners(){
        tabVenta.addKeyListener(new KeyListener() {
            @Override
            public void keyTyped(KeyEvent e) {
            }

            @Override
            public void keyPressed(KeyEvent e) {
            }

            @Override
            public void keyReleased(KeyEvent e) {
                // Down released on header row 2 moves into the first detail line, but only when
                // there are lines.
                if (tabVenta.getSelectedRow() == 2 && tabDetVenta.getRowCount() > 0
                    && (e.getKeyCode() == KeyEvent.VK_DOWN)) {
                    tabDetVenta.changeSelection(0, 0, false, false);
                    tabDetVenta.requestFocusInWindow();
                }
            }
        });  
        
        tabVentasEspera.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            @Override
            public void valueChanged(ListSelectionEvent e) { 
                
                // Intermediate selection events are skipped, so each final selection reloads the
                // sale from the database once.
                if(!e.getValueIsAdjusting()){
                    int row = tabVentasEspera.getSelectedRow();                  
                    
                    // Row is -1 when the selection is cleared, and nothing is loaded then.
                    if(row >= 0){
                        Ventas venta = modeloEspera.getObject(row);
                        cargarVenta(venta);
                    }
                }
            }
        });
        // Every change to the detail model recomputes the footer subtotal from all line prices.
        tabDetVenta.getModel().addTableModelListener(new TableModelListener() {
            @Override
            public void tableChanged(TableModelEvent e) {
                double total = modeloDetalle.getTotalPrecio();
                modeloFooter.setSubTotal(total);
            }
        });
        // Clicking the frame gives focus to the clicked component.
        addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e){
              Component component = e.getComponent();
              component.requestFocus();
            }
        });              
    }
    
    /**
     * Splits the lines into chunks of maxlines inside one transaction. The first chunk stays on
     * the current sale, and each later chunk becomes a new pending sale. Returns true only after
     * commit. Trace for 25 lines and a limit of 10: the first flush at index 10 updates the
     * current sale, the next at 20 creates a new sale, and the last at 25 creates another, giving
     * three sales.
     */
    private boolean saveVentas(List<DetalleOperacion> detallelist, int maxlines) {
        EntityManager em = null;
        double monto = 0;
        double montoser = 0;
        int index = 0;
        boolean result = false;
        boolean error = false;

        try {
            em = DBM.getEntityManagerFactory().createEntityManager();
            em.getTransaction().begin();

            List<DetalleOperacion> newlist = new ArrayList<>();

            while (index < detallelist.size()) { 
                // Lines past the first chunk are detached from the current sale so the loop below
                // reassigns them to their new sale.
                if (index >= maxlines) {
                    detallelist.get(index).setOperacion(null);
                }
                
                newlist.add(detallelist.get(index));
                monto += detallelist.get(index).getMontoPrecio();

                if (detallelist.get(index).getProducto() instanceof Servicios) {
                    montoser += detallelist.get(index).getMontoPrecio();
                }

                index++;
                
                // A chunk is flushed when the lines run out or the chunk reaches maxlines.
                if(!((index < detallelist.size()) && (newlist.size() < maxlines))){
                    Ventas newventa;
                                    
                    // Only flushes after the first have index above maxlines, since the first
                    // flush happens at index maxlines or earlier.
                    if(index > maxlines) {
                        newventa = new Ventas();         
                        newventa.setAlmacen(modeloVenta.getVenta().getAlmacen());
                        newventa.setCliente(modeloVenta.getVenta().getCliente());
                        newventa.setFecha(modeloVenta.getVenta().getFecha());
                        newventa.setMonto(monto);
                        newventa.setMontoSer(montoser);
                        newventa.setObservaciones(modeloVenta.getVenta().getObservaciones());
                        newventa.setTipo(modeloVenta.getVenta().getTipo());
                        newventa.setUsuario(modeloVenta.getVenta().getUsuario());
                        newventa.setVendedor(modeloVenta.getVenta().getVendedor()); 
                        newventa.setEstado(TipoEstadoOpe.PENDIENTE);
                        
                    }else{
                        newventa = modeloVenta.getVenta();
                        
                        // A discounted sale stops the split at the first flush, before anything is
                        // written. error blocks the commit, and finally rolls back.
                        if(newventa.getDescuento() > 0){
                            JOptionPane.showMessageDialog(this, "Venta con descuento, no se pueden generar multiples documentos.", 
                                "Venta", JOptionPane.ERROR_MESSAGE);
                            error = true;
                            break;
                        }
                        
                        // The current sale's amounts shrink to the sum of its own chunk.
                        newventa.setMonto(monto);
                        newventa.setMontoSer(montoser); 
                    }

                    // New sales receive an operation id from DBM and are persisted, and the
                    // existing sale is merged.
                    if(newventa.getIdoperacion() == null){
                        newventa.setIdoperacion(DBM.getInstace().getIdOperacion());
                        em.persist(newventa);
                    }else{
                        em.merge(newventa);
                    }

                    // Numbering restarts at 1 for each sale. Only detached lines are renumbered
                    // and merged, so lines of the first chunk keep their order.
                    short orden = 1;

                    for(DetalleOperacion detalle:newlist){
                        if(detalle.getOperacion() == null){
                            detalle.setOperacion(newventa);
                            detalle.setOrden(orden);
                            em.merge(detalle);
                            orden++;  
                        }
                    } 
                    
                    // The totals and the chunk list are reset for the next sale.
                    monto = 0;
                    montoser = 0;
                    newlist = new ArrayList<>();
                }
            }

            if(!error){
                em.getTransaction().commit();
                result = true;
            }            
            
        } catch (Exception ex) {
            // Logged under the OperacionesJPA logger name, and a generic error is shown.
            Logger.getLogger(OperacionesJPA.class.getName()).log(Level.SEVERE, null, ex);
            JOptionPane.showMessageDialog(null, "No se pudo Guardar la Operación.", "Error", JOptionPane.ERROR_MESSAGE);            
        } finally {
            if(em != null){
                // Still active only after an exception or the discount error, so the transaction
                // is rolled back instead of committed.
                if(em.getTransaction().isActive()){
                    em.getTransaction().rollback();
                }
                em.close();
            }
        }

        return result;
    }    
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JScrollPane jScrollPane2;
    private JScrollPane jScrollPane4;
    private JScrollPane jspDatosVarios;
    private JScrollPane jspDatosVenta;
    private JScrollPane jspFooter;
    private JTable tabDetVenta;
    private JTable tabVentasEspera;
    // End of variables declaration//GEN-END:variables
    
    class ColumnListener implements PropertyChangeListener {
        @Override
        public void propertyChange(PropertyChangeEvent e) {
            if (e.getPropertyName().equals("preferredWidth")) {
                saveConfig = true;
            }
        }
    }     
}
