/*
 * Edits service orders in an internal frame. A span table (tabOrden) takes the header fields and
 * product entry, a detail table (tabDetOrden) holds the order lines, and three text areas hold the
 * problem, equipment and notes. Edits to tabOrden raise model update events, which initListeners
 * turns into focus moves and calls to agregarDetalle. Saving goes through a menu to guardarOrden,
 * which copies the text areas into the order, may ask for a seller, and persists the order with
 * its lines through CotizacionesJPA. The flagEvent field blocks the toolbar actions while a save
 * is running, and cargarOrden shows a stored order read-only until EDITAR unlocks it.
 */
package brimevel.frm;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.persistence.EntityManager;
import javax.persistence.Query;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.ScrollPaneConstants;
import javax.swing.event.InternalFrameEvent;
import javax.swing.event.InternalFrameListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;

import nescer.print.utl.Ticket;
import nescer.table.frm.InternalForm;
import nescer.table.frm.SearchForm;
import nescer.table.mod.DynamicTableModel;
import nescer.table.spn.SpanTable;
import nescer.table.utl.FormatCellEditor;
import nescer.table.utl.FormatCellRenderer;
import nescer.table.utl.SpanCellRenderer;
import nescer.table.utl.TabSettings;
import nescer.tools.frm.MenuForm;
import nescer.tools.utl.NsrTools;

import brimevel.Sesion;
import brimevel.Sistema;
import brimevel.bns.DocoPrint;
import brimevel.com.DBM;
import brimevel.ctr.CotizacionesJPA;
import brimevel.dsm.CotizacionDS;
import brimevel.ent.Derivados;
import brimevel.ent.DetalleCotizacion;
import brimevel.ent.OrdenesServicio;
import brimevel.ent.Productos;
import brimevel.ent.Usuarios;
import brimevel.ent.Vendedores;
import brimevel.enu.TipoEstadoOpe;
import brimevel.spm.OrdenSpanModel;
import brimevel.tbm.DetalleOrdenTableModel;
import brimevel.tbm.SearchCotizacionesTableModel;
import brimevel.utl.Tools;

public class OrdenesForm extends InternalForm {
    
    /**
     * Holds the order lines. inicializarDatos and cargarOrden point it at the same order object
     * the header model holds, so saved lines belong to the header being edited.
     */
    private final DetalleOrdenTableModel modeloDetalle;
    private final SpanTable tabOrden;
    private final OrdenSpanModel modeloOrden;
    /**
     * Set by ColumnListener when the user resizes a detail column. It is read when the frame
     * closes, so column widths are written only if they changed.
     */
    private boolean saveConfig;
    /**
     * True while guardarOrden runs its dialogs and save. nuevo, cancelar, guardar, eliminar and
     * evento all do nothing while it is set. It is cleared in inicializarDatos and on every exit
     * path of guardarOrden.
     */
    private boolean flagEvent;
    private Ticket ticket;
    private final SimpleDateFormat dateFormat=new SimpleDateFormat("dd-MM-yyyy");
    private final SimpleDateFormat timeFormat=new SimpleDateFormat("hh:mm a");
    private int printTipo;
    
    /**
     * The steps run in a fixed order. initComponents must create the scroll pane and tabDetOrden
     * before the models are attached, and inicializarDatos must run after both models exist,
     * because it clears them and toggles the text areas.
     */
    public OrdenesForm() {
        initComponents();
        
        modeloOrden=new OrdenSpanModel();
        tabOrden=new SpanTable(modeloOrden);
        // Enter inside the header table is bound to the "selectColumnCell" action key, replacing
        // the table's default Enter binding. The binding applies while focus is in the table or
        // any of its children.
        tabOrden.getInputMap(JTable.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0, false), "selectColumnCell");
        jspDatosOrden.setViewportView(tabOrden);
        tabOrden.setDefaultRenderer(Object.class, new SpanCellRenderer());
        // The header cells use the editor supplied by the span model itself, so each header cell
        // edits in the way that model defines.
        tabOrden.setDefaultEditor(Object.class, modeloOrden.getCellEditor());
        
        modeloDetalle=new DetalleOrdenTableModel();
        FormatCellRenderer render=new FormatCellRenderer();
        FormatCellEditor editor=new FormatCellEditor();
        // Column 0 is centered in both the renderer and the editor, so the cell keeps its
        // alignment while it is being edited.
        render.setColAlignment(0, JLabel.CENTER);
        editor.setColAlignment(0, JLabel.CENTER);
        // Replaces the single-column placeholder model that initComponents installed.
        tabDetOrden.setModel(modeloDetalle);
        // The same format editor and renderer serve String, Double and Integer columns, so every
        // detail cell looks alike whatever its type.
        tabDetOrden.setDefaultEditor(String.class, editor);
        tabDetOrden.setDefaultEditor(Double.class, editor);
        tabDetOrden.setDefaultEditor(Integer.class, editor);
        tabDetOrden.setDefaultRenderer(String.class, render);
        tabDetOrden.setDefaultRenderer(Double.class, render);
        tabDetOrden.setDefaultRenderer(Integer.class, render);
        // Enter in the detail table uses Swing's standard selectNextRowCell action, which moves
        // the selection to the next row.
        tabDetOrden.getInputMap(JTable.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "selectNextRowCell");
        
        inicializarDatos();
        initListeners();
        
        // Width listeners are attached only after the saved layout is loaded (the loop below).
        // Restoring saved widths therefore does not mark the layout as changed, and closing the
        // frame does not rewrite an untouched file.
        saveConfig=false;
        TabSettings.setPath(Sesion.TEMPLATES_PATH);
        // Loads and saves the detail layout under the key "DetOrdenSv". formInternalFrameClosed
        // saves under the same key.
        TabSettings.loadColsSet(tabDetOrden, "DetOrdenSv");
        for(int i=0; i<tabDetOrden.getColumnCount(); i++){
            TableColumn col = tabDetOrden.getColumnModel().getColumn(i);
            col.addPropertyChangeListener(new ColumnListener());
        }
        
        // The header table's layout is loaded under the model's name but is never saved by this
        // form.
        TabSettings.loadColsSet(tabOrden, modeloOrden.getModelName());
    }
    
    /**
     * Builds a six-row grid. Row 0 holds the header table across two columns, row 1 the detail
     * table, row 2 two labels, row 3 the problem and equipment areas side by side, row 4 a label,
     * and row 5 the notes area across both columns.
     */
    private void initComponents() {

        jspDatosOrden = new JScrollPane();
        jScrollPane2 = new JScrollPane();
        tabDetOrden = new JTable();
        jScrollPane3 = new JScrollPane();
        txaDescripcion = new JTextArea();
        jScrollPane4 = new JScrollPane();
        txaEquipo = new JTextArea();
        jLabel6 = new JLabel();
        jLabel7 = new JLabel();
        jScrollPane1 = new JScrollPane();
        txaObservaciones = new JTextArea();
        jLabel5 = new JLabel();

        setClosable(true);
        setIconifiable(true);
        setMaximizable(true);
        setResizable(true);
        // Only the closed event does work. It saves layout and settings once the frame is gone.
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
        getContentPane().setLayout(new GridBagLayout());

        // Pins the header table's area to 100 pixels high, so extra height goes to the detail
        // table.
        jspDatosOrden.setMaximumSize(new Dimension(32767, 100));
        jspDatosOrden.setMinimumSize(new Dimension(23, 100));
        jspDatosOrden.setPreferredSize(new Dimension(2, 100));
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.ipadx = 1112;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(20, 30, 5, 30);
        getContentPane().add(jspDatosOrden, gridBagConstraints);

        // A placeholder model only. The constructor swaps in DetalleOrdenTableModel right after
        // this method returns.
        tabDetOrden.setModel(new DefaultTableModel(
            new Object[][] {

            },
            new String [] {
                "Detalle"
            }
        ));
        tabDetOrden.setRowHeight(27);
        tabDetOrden.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                tabDetOrdenKeyPressed(evt);
            }
        });
        jScrollPane2.setViewportView(tabDetOrden);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.ipadx = 1112;
        gridBagConstraints.ipady = 20;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        // This is the only cell with a vertical weight, so when the frame is resized the detail
        // table takes all the spare height.
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new Insets(5, 30, 0, 30);
        getContentPane().add(jScrollPane2, gridBagConstraints);

        // Scrollbars are disabled and the text area is held at a fixed 100-pixel height, so text
        // beyond the visible rows is not scrollable.
        jScrollPane3.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        jScrollPane3.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);
        jScrollPane3.setMaximumSize(new Dimension(32767, 100));
        jScrollPane3.setMinimumSize(new Dimension(6, 100));
        jScrollPane3.setPreferredSize(new Dimension(206, 100));

        txaDescripcion.setColumns(20);
        txaDescripcion.setFont(new Font("Tahoma", 0, 14));
        txaDescripcion.setRows(5);
        txaDescripcion.setMaximumSize(new Dimension(2147483647, 100));
        txaDescripcion.setMinimumSize(new Dimension(4, 100));
        txaDescripcion.setPreferredSize(new Dimension(244, 100));
        jScrollPane3.setViewportView(txaDescripcion);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.ipadx = 900;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(5, 30, 5, 30);
        getContentPane().add(jScrollPane3, gridBagConstraints);

        jScrollPane4.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        jScrollPane4.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);
        jScrollPane4.setMaximumSize(new Dimension(32767, 100));
        jScrollPane4.setMinimumSize(new Dimension(6, 100));
        jScrollPane4.setPreferredSize(new Dimension(206, 100));

        txaEquipo.setColumns(20);
        txaEquipo.setFont(new Font("Tahoma", 0, 14));
        txaEquipo.setRows(5);
        txaEquipo.setMaximumSize(new Dimension(2147483647, 100));
        txaEquipo.setMinimumSize(new Dimension(4, 100));
        txaEquipo.setPreferredSize(new Dimension(244, 100));
        jScrollPane4.setViewportView(txaEquipo);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.ipadx = 900;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(5, 30, 5, 30);
        getContentPane().add(jScrollPane4, gridBagConstraints);

        jLabel6.setFont(new Font("Tahoma", 1, 14));
        jLabel6.setText("Descripción del Problema");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(20, 30, 0, 0);
        getContentPane().add(jLabel6, gridBagConstraints);

        jLabel7.setFont(new Font("Tahoma", 1, 14));
        jLabel7.setText("Descripción del Equipo");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(20, 30, 0, 0);
        getContentPane().add(jLabel7, gridBagConstraints);

        // The notes area uses the same fixed-size, no-scrollbar setup at a 70-pixel height.
        jScrollPane1.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        jScrollPane1.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);
        jScrollPane1.setMaximumSize(new Dimension(32767, 70));
        jScrollPane1.setMinimumSize(new Dimension(6, 70));
        jScrollPane1.setPreferredSize(new Dimension(206, 70));

        txaObservaciones.setColumns(20);
        txaObservaciones.setFont(new Font("Tahoma", 0, 14));
        txaObservaciones.setRows(5);
        txaObservaciones.setMaximumSize(new Dimension(2147483647, 70));
        txaObservaciones.setMinimumSize(new Dimension(4, 70));
        txaObservaciones.setPreferredSize(new Dimension(244, 70));
        jScrollPane1.setViewportView(txaObservaciones);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.ipadx = 1139;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(5, 30, 30, 30);
        getContentPane().add(jScrollPane1, gridBagConstraints);

        jLabel5.setFont(new Font("Tahoma", 1, 14));
        jLabel5.setText("Observaciones");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(5, 30, 0, 0);
        getContentPane().add(jLabel5, gridBagConstraints);

        pack();
    }

    /**
     * Saves detail column widths only when ColumnListener has flagged a change. It then stores,
     * under setVentasProd, the header model's id for row 2, column 1 (the cell that focus returns
     * to after each product entry) and persists the form settings.
     */
    private void formInternalFrameClosed(InternalFrameEvent evt) {//GEN-FIRST:event_formInternalFrameClosed
        if(saveConfig) TabSettings.saveColsSet(tabDetOrden, "DetOrdenSv");
        Sesion.getInstance().getFormSettings().setVentasProd(modeloOrden.getIdDato(2, 1));
        Sesion.getInstance().saveFormSettings();
    }//GEN-LAST:event_formInternalFrameClosed

    private void tabDetOrdenKeyPressed(KeyEvent evt) {//GEN-FIRST:event_tabDetOrdenKeyPressed
        // Selection indexes are converted to model indexes, so removal and lookup hit the right
        // line even if the view is sorted or its columns are reordered.
        int row=tabDetOrden.convertRowIndexToModel(tabDetOrden.getSelectedRow());
        int col=tabDetOrden.convertColumnIndexToModel(tabDetOrden.getSelectedColumn());
        String colname=modeloDetalle.getColumnName(col);
        // 127 is KeyEvent.VK_DELETE. Delete removes the selected line, but only on the Descripción
        // column and only while the detail model is editable.
        if(!modeloDetalle.isReadOnly() && colname.equals("Descripción") && evt.getKeyCode()==127) modeloDetalle.removeRow(row); 
        else if(evt.getKeyCode()==38 && tabDetOrden.getSelectedRow()==0){
            tabOrden.changeSelection(2, 1, false, false);
            tabOrden.requestFocusInWindow();
        }else if(evt.getKeyCode()==113 && colname.equals("Descripción")){
            DetalleCotizacion detalle=modeloDetalle.getDetalleList().get(row);
            String mensaje="";
            if(detalle.getDerivado()==null){
                if(detalle.getProducto().getDetalle()!=null) mensaje=detalle.getProducto().getDetalle();
            }else{ if(detalle.getDerivado().getDetalle()!=null) mensaje=detalle.getDerivado().getDetalle(); }
            JOptionPane.showMessageDialog(this, "Detalle: "+mensaje, "Detalle", JOptionPane.INFORMATION_MESSAGE, null);
        }
    }//GEN-LAST:event_tabDetOrdenKeyPressed

    /**
     * A null product is ignored. With grouping on, a product that already has a line gets the new
     * quantity passed to sumCantidad for that row, and no new line is added.
     */
    private void agregarDetalle(Productos producto, double cantidad){
        if(producto!=null){
            int row=-1;
            if(modeloDetalle.isAgrupar()){
                row=modeloDetalle.getDetalleRow(producto);
                if(row!=-1){
                    modeloDetalle.sumCantidad(cantidad, row);
                    return;
                }
            }
            if(row==-1){
                DetalleCotizacion detalle=new DetalleCotizacion();
                // For a derivative, the line's product is the derivative's base article and the
                // derivative is kept beside it. F2 later shows the derivative's detail, not the
                // article's.
                if(producto instanceof Derivados){
                    Derivados derivado=(Derivados) producto;
                    detalle.setProducto(derivado.getArticulo());
                    detalle.setDerivado(derivado);
                }else detalle.setProducto(producto);
                // Lines are stored at price 0.0, which matches guardarOrden setting the order's
                // amount and discount to zero.
                detalle.setPrecio(0.0);
                detalle.setCantidad(cantidad);
                modeloDetalle.addRow(detalle);
                // A new line is appended at the end, so the last row is scrolled into view to show
                // the user what was just added.
                row=tabDetOrden.getRowCount()-1;
                Rectangle rect=tabDetOrden.getCellRect(row, 0, true);
                tabDetOrden.scrollRectToVisible(rect);
            }
        }
    }
    
    /**
     * Opens the order search and loads the chosen order with its lines. Errors are logged and
     * reported to the user. The entity manager is closed in every case.
     */
    private void cargarOrden(){
        EntityManager em=null;
        try{
            SearchCotizacionesTableModel modelo=new SearchCotizacionesTableModel(OrdenesServicio.class);
            SearchForm busquedaOrden=new SearchForm(modelo, 3, Sistema.getInstance().isAsterisco(), true);
            // When the current document has an id, the search is filtered to that document and its
            // data is loaded before the dialog opens.
            if(modeloOrden.getOrden().getDocumento()!=null && modeloOrden.getOrden().getDocumento().getIddocumento()!=null){
                modelo.setDocumento(modeloOrden.getOrden().getDocumento());
                modelo.cargarDatos();
            }
            busquedaOrden.setLocationRelativeTo(this);
            busquedaOrden.setSize(650, 200);
            busquedaOrden.setVisible(true);
            // The chosen order is read as soon as setVisible returns. A null result means nothing
            // was picked, and the form is left unchanged.
            OrdenesServicio ordentmp=(OrdenesServicio) busquedaOrden.getSelectObject();
            if(ordentmp!=null){
                em=DBM.getEntityManagerFactory().createEntityManager();
                // Lines are sorted by their stored position, iddetallepk.orden, so they reappear
                // in the order they were saved.
                Query qr=em.createQuery("SELECT d FROM DetalleCotizacion d WHERE d.idcotizacion = :orden ORDER BY d.iddetallepk.orden", DetalleCotizacion.class);
                qr.setParameter("orden", ordentmp);
                List<DetalleCotizacion> detallelist=qr.getResultList();
                // The query runs before anything is cleared, so a failed query leaves the current
                // screen intact. inicializarDatos also unlocks the form, which is why read-only is
                // set again after the lines are added.
                inicializarDatos();
                modeloOrden.setOrden(ordentmp);
                modeloDetalle.setOrden(ordentmp);
                txaEquipo.setText(ordentmp.getEquipo());
                txaDescripcion.setText(ordentmp.getDescripcion());
                txaObservaciones.setText(ordentmp.getObservaciones());
                for(DetalleCotizacion detalle : detallelist) modeloDetalle.addRow(detalle);
                // A loaded order stays read-only until the EDITAR event unlocks it.
                setReadOnly(true);
            }
            busquedaOrden.dispose();
        }catch(Exception ex){
            Logger.getLogger(OrdenesForm.class.getName()).log(Level.SEVERE, null, ex);
            JOptionPane.showMessageDialog(this, "No se pudo cargar la Orden.", "Orden de Servicio", JOptionPane.ERROR_MESSAGE);
        }finally{
            if(em!=null) em.close();
        }
    }
    
    /**
     * Resets the form to a blank order. The detail model is pointed at the header's order only
     * after modeloOrden.clearData, so both models share the order object the header holds after
     * clearing. The grouping option is reread from Sistema on each reset.
     */
    private void inicializarDatos(){
        modeloDetalle.clearData();
        modeloOrden.clearData();
        modeloDetalle.setAgrupar(Sistema.getInstance().isAgrupar());
        modeloDetalle.setOrden(modeloOrden.getOrden());
        txaDescripcion.setText("");
        txaEquipo.setText("");
        txaObservaciones.setText("");
        setReadOnly(false);
        flagEvent=false;
    }

    @Override
    public void nuevo() {
        // Both nuevo and cancelar simply reset the form, and both are ignored while a save is in
        // progress.
        if(!flagEvent) inicializarDatos();
    }

    @Override
    public void cancelar() {
        if(!flagEvent) inicializarDatos();
    }

    @Override
    public void guardar() {
        if(!flagEvent){
            // Only an editable order reaches the save menu. A loaded order must first be unlocked
            // through EDITAR.
            if(!modeloOrden.isReadOnly()) opcionesGuardar();
            else JOptionPane.showMessageDialog(this, "La orden en pantalla es solo de lectura.", "Orden de Servicio", JOptionPane.WARNING_MESSAGE);
        }
    }

    @Override
    public void eliminar() {
        // Runs only for a stored order, that is, one whose id is not null.
        if(!flagEvent && modeloOrden.getOrden().getIdorden()!=null){
            // The id and description are captured before deleting, because inicializarDatos
            // replaces the order afterwards. The log entry is written only when the delete
            // succeeds.
            Integer identidad=modeloOrden.getOrden().getIdorden();
            String[] selections={"Si", "No"};
            String opcion=(String) NsrTools.optionDialog(this, "Confirma que desea eliminar la Orden en pantalla?", "Eliminar Orden", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, selections, selections[1]);
            if(opcion.equalsIgnoreCase("si")){
                String descripcion=modeloOrden.getOrden().toString();
                CotizacionesJPA eliminarc=new CotizacionesJPA(DBM.getEntityManagerFactory());
                if(eliminarc.deleteData(modeloOrden.getOrden())){
                    Tools.guardarBitacora(identidad, OrdenesServicio.class, "Eliminación, "+descripcion);
                    inicializarDatos();
                }else JOptionPane.showMessageDialog(this, "No se pudo eliminar la Orden", "Eliminar Orden", JOptionPane.ERROR_MESSAGE);
            }
        }
    }

    @Override
    public void evento(String key) {
        if(!flagEvent){
            // Keys are matched without regard to case, and any other key is ignored.
            switch(key.toUpperCase()){
                case "CARGAR":
                    // Loading requires a document to be chosen, because the search is filtered by
                    // that document.
                    if(modeloOrden.getOrden().getDocumento()!=null) cargarOrden(); break;
                case "EDITAR":
                    // A concluded order (OPERADO) cannot be unlocked. Any other state makes the
                    // form editable again.
                    if(modeloOrden.getOrden().getEstado()==TipoEstadoOpe.OPERADO)
                        JOptionPane.showMessageDialog(this, "La Orden ya fue concluida, no se puede editar, es solo de lectura.", "Orden de Servicio", JOptionPane.ERROR_MESSAGE);
                    else setReadOnly(false); break;
                case "IMPRIMIR": imprimirOrden(); break;
            }
        }
    }
    
    public DynamicTableModel getModel() { return null; }
    
    /**
     * Shown after a successful save. It returns false when the menu is closed with no choice (0),
     * which keeps the saved order on screen. "Imprimir" (1) prints and returns true. "Nueva Orden"
     * (2) returns true. A true result makes guardarOrden clear the form.
     */
    private boolean opcionesOrden(){
        MenuForm menuform=new MenuForm(null, true);
        menuform.setLocationRelativeTo(null);
        LinkedHashMap opcionesMap=new LinkedHashMap();
        opcionesMap.put("Imprimir", 1);
        opcionesMap.put("Nueva Orden", 2);
        menuform.setOpciones(opcionesMap, 300);
        menuform.setVisible(true);
        int opcion=menuform.getOpcion();
        menuform.dispose();
        if(opcion==0) return false;
        else if(opcion==1) imprimirOrden();
        return true;
    }
    
    /**
     * Option 1 saves the order as PENDIENTE, so it stays editable later. Option 2 saves it as
     * OPERADO, after which EDITAR refuses it. Cancelar (3), or closing the menu (0), saves
     * nothing.
     */
    private boolean opcionesGuardar(){
        MenuForm menuform=new MenuForm(null, true);
        menuform.setLocationRelativeTo(null);
        LinkedHashMap opcionesMap=new LinkedHashMap();
        opcionesMap.put("Guardar Orden", 1);
        opcionesMap.put("Concluir Orden", 2);
        opcionesMap.put("Cancelar", 3);
        menuform.setOpciones(opcionesMap, 300);
        menuform.setVisible(true);
        int opcion=menuform.getOpcion();
        menuform.dispose();
        if(opcion==0) return false;
        else if(opcion==1) guardarOrden(TipoEstadoOpe.PENDIENTE);
        else if(opcion==2) guardarOrden(TipoEstadoOpe.OPERADO);
        return true;
    }
    
    private void imprimirOrden(){
        // Only a stored order can be printed, since it needs an id.
        if(modeloOrden.getOrden().getIdorden()!=null){
            CotizacionDS cotizacionds=new CotizacionDS(modeloOrden.getOrden());
            DocoPrint docoprint=new DocoPrint();
            Usuarios usuario=Sesion.getInstance().getUsuario();
            // Builds the named parameters passed to DocoPrint along with the order's data source.
            // User and seller are put as null when absent, so the map always has both keys.
            Map<String, Object> parametros=new HashMap<>();
            parametros.put("CLIENTE", modeloOrden.getOrden().getCliente().getNombre());
            parametros.put("EMPRESA", modeloOrden.getOrden().getCliente().getEmpresa());
            parametros.put("NIT", modeloOrden.getOrden().getCliente().getNit());
            parametros.put("CODIGO", modeloOrden.getOrden().getCliente().getCodigo());
            parametros.put("DIRECCION", modeloOrden.getOrden().getCliente().getDireccion());
            parametros.put("TELEFONO", modeloOrden.getOrden().getCliente().getTelefono());
            parametros.put("FECHA", modeloOrden.getOrden().getFecha());
            parametros.put("FECHA_ENTREGA", modeloOrden.getOrden().getFechaEntrega());
            parametros.put("DOCUMENTO", modeloOrden.getOrden().getDocumento().toString());
            parametros.put("NUMERO", modeloOrden.getOrden().getNumero());
            if(usuario!=null) parametros.put("USUARIO", usuario.getNombre()); else parametros.put("USUARIO", null);
            if(modeloOrden.getOrden().getVendedor()!=null) parametros.put("VENDEDOR", modeloOrden.getOrden().getVendedor().getNombre()); else parametros.put("VENDEDOR", null);
            parametros.put("ESTADO", modeloOrden.getOrden().getEstado().toString());
            parametros.put("DESCRIPCION", modeloOrden.getOrden().getDescripcion());
            parametros.put("EQUIPO", modeloOrden.getOrden().getEquipo());
            parametros.put("OBSERVACIONES", modeloOrden.getOrden().getObservaciones());
            // The print format comes from the order's document.
            docoprint.printDoco(modeloOrden.getOrden().getDocumento(), cotizacionds, parametros);
        }else JOptionPane.showMessageDialog(this, "Debe guardar para poder imprimir.", "Imprimir Orden", JOptionPane.ERROR_MESSAGE);
    }
    
    private void initListeners() {
        // Reacts only to UPDATE events. getIdDato names the header field behind the edited cell,
        // and each field moves focus to the next step of the entry cycle.
        tabOrden.getModel().addTableModelListener(new TableModelListener(){
            @Override
            public void tableChanged(TableModelEvent e) {
                if(e.getType()==TableModelEvent.UPDATE){
                    String dato=modeloOrden.getIdDato(e.getFirstRow(), e.getColumn());
                    if(dato.equalsIgnoreCase("cliente") || dato.equalsIgnoreCase("nit")){
                        // Once a client is resolved from a name or NIT, focus jumps to the product
                        // cell (2,1). Otherwise focus stays in the header table.
                        if(modeloOrden.getOrden().getCliente()!=null) tabOrden.changeSelection(2, 1, false, false);
                        else tabOrden.requestFocusInWindow();
                    }else if(dato.equalsIgnoreCase("producto")){
                        // Choosing a product presets the quantity to 1.00 and moves to the
                        // quantity cell (2,4). For example, pick a product, type 3 there, and the
                        // cantidad branch adds a line with quantity 3.
                        if(modeloOrden.getProducto()!=null){
                            modeloOrden.setCantidad(1.00);
                            tabOrden.changeSelection(2, 4, false, false);
                        }else tabOrden.requestFocus();
                    }else if(dato.equalsIgnoreCase("cantidad")){
                        if(modeloOrden.getProducto()!=null){
                            // The line is added from the current product and quantity.
                            // clearProducto then empties the product, so a later quantity edit
                            // with no product only returns focus to (2,1) and adds nothing.
                            agregarDetalle(modeloOrden.getProducto(), modeloOrden.getCantidad());
                            tabOrden.changeSelection(2, 1, false, false);
                            modeloOrden.clearProducto();
                        }else tabOrden.changeSelection(2, 1, false, false);
                    }
                }
            }
        });
        
        tabOrden.addKeyListener(new KeyListener() {
            public void keyTyped(KeyEvent e) {}
            public void keyPressed(KeyEvent e) {}
            public void keyReleased(KeyEvent e) {
                // 40 is VK_DOWN. Releasing Down on header row 2 moves into the first detail cell,
                // but only when there is at least one line.
                if(tabOrden.getSelectedRow()==2 && tabDetOrden.getRowCount()>0 && e.getKeyCode()==40){
                    tabDetOrden.changeSelection(0, 0, false, false);
                    tabDetOrden.requestFocusInWindow();
                }
            }
        });
        
        // A click on the frame gives focus to the component that received the event.
        this.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                Component component=e.getComponent();
                component.requestFocus();
            }
        });
    }
        
    /**
     * Locks or unlocks both models and all three text areas together, so the screen is never
     * half-editable.
     */
    private void setReadOnly(boolean value){
        modeloOrden.setReadOnly(value);
        modeloDetalle.setReadOnly(value);
        txaEquipo.setEditable(!value);
        txaDescripcion.setEditable(!value);
        txaObservaciones.setEditable(!value);
    }
    
    private void guardarOrden(TipoEstadoOpe estado){
        // A document is required before anything is changed or any dialog is shown.
        if(modeloOrden.getOrden().getDocumento()==null){
            JOptionPane.showMessageDialog(this, "Debe seleccionar un Documento.", "Orden de Servicio", JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        // Set before the seller dialog and the save, so toolbar actions cannot reset the form in
        // the middle of a save.
        flagEvent=true;
        Vendedores vendedor=modeloOrden.getVendedor();
        // Text is copied only when it is not blank. Blanking an area therefore leaves the order's
        // earlier value in place instead of clearing it.
        if(!txaEquipo.getText().trim().isEmpty()) modeloOrden.getOrden().setEquipo(txaEquipo.getText().trim());
        if(!txaDescripcion.getText().trim().isEmpty()) modeloOrden.getOrden().setDescripcion(txaDescripcion.getText().trim());
        if(!txaObservaciones.getText().trim().isEmpty()) modeloOrden.getOrden().setObservaciones(txaObservaciones.getText().trim());
        // When the model requires a seller and none is chosen, a dialog asks for one. Cancelling
        // it aborts the save and clears the flag.
        if(modeloOrden.isVendedores() && vendedor==null){
            VendedorForm vform=new VendedorForm(null, true, modeloOrden.isVerVendedores());
            vform.setLocationRelativeTo(null);
            vform.setVisible(true);
            if(!vform.isOK()){
                vform.dispose();
                flagEvent=false;
                return;
            }
            vendedor=vform.getVendedor();
            vform.dispose();
        }
        modeloOrden.getOrden().setVendedor(vendedor);
        // Amount and discount are stored as zero, consistent with lines added at price 0.0.
        modeloOrden.getOrden().setMonto(0.00);
        modeloOrden.getOrden().setDescuento(0.00);
        modeloOrden.getOrden().setEstado(estado);
        CotizacionesJPA cotizacionjpa=new CotizacionesJPA(DBM.getEntityManagerFactory());
        // The header and its lines are saved in one call. On failure nothing is reported here, and
        // the screen is kept as is for another attempt.
        if(cotizacionjpa.saveData(modeloOrden.getOrden(), modeloDetalle.getDetalleList())){
            Tools.guardarBitacora(modeloOrden.getOrden().getIdorden(), OrdenesServicio.class, modeloOrden.getOrden().toString());
            boolean limpiar=true;
            // The flag is cleared before the post-save menu, which may print. It is cleared again
            // below to cover the failed-save path.
            flagEvent=false;
            // The print/new menu appears only when the document has a print format. Without one,
            // limpiar stays true and the form is cleared at once.
            if(modeloOrden.getOrden().getDocumento().getDoco()!=null) limpiar=opcionesOrden();
            if(limpiar) inicializarDatos();
        }
        flagEvent=false;
    }
    
    private javax.swing.JLabel jLabel5;
    private javax.swing.JLabel jLabel6;
    private javax.swing.JLabel jLabel7;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JScrollPane jScrollPane2;
    private javax.swing.JScrollPane jScrollPane3;
    private javax.swing.JScrollPane jScrollPane4;
    private javax.swing.JScrollPane jspDatosOrden;
    private javax.swing.JTable tabDetOrden;
    private javax.swing.JTextArea txaDescripcion;
    private javax.swing.JTextArea txaEquipo;
    private javax.swing.JTextArea txaObservaciones;
    
    /**
     * Marks the detail layout as changed whenever a column's preferred width changes. It is
     * attached only to tabDetOrden's columns, so header widths never trigger a save.
     */
    class ColumnListener implements PropertyChangeListener{
        public void propertyChange(PropertyChangeEvent e) {
            if(e.getPropertyName().equals("preferredWidth")) saveConfig=true;
        }
    }
    
}
