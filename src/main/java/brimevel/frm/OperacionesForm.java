/*
 * Runs a Swing internal window for entering, loading, saving, voiding and printing warehouse
 * operations (entries, exits, reconciliations, transfers) and quotation-type orders. The header
 * span table (modeloOperacion) holds the operation's header fields and the product being typed.
 * The detail model (modeloDetalle) holds the line items, and a one-row footer model shows their
 * total. Edits to header cells reach a table-model listener that looks up products and appends
 * lines through agregarDetalle. Loading from a search dialog, an order or the web service first
 * calls inicializarDatos, then fills both models and usually locks them read-only. guardar
 * persists either a quotation with its lines or an operation with serial numbers and affected
 * orders, and may then offer a print/new-operation menu.
 */
package brimevel.frm;

import com.toedter.calendar.JDateChooserCellEditor;

import java.awt.Color;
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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.persistence.EntityManager;
import javax.persistence.Query;
import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.InternalFrameEvent;
import javax.swing.event.InternalFrameListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableColumnModelListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import nescer.table.frm.InternalForm;
import nescer.table.frm.SearchForm;
import nescer.table.mod.DynamicTableModel;
import nescer.table.mod.ListTableModel;
import nescer.table.spn.SpanTable;
import nescer.table.utl.FormatCellEditor;
import nescer.table.utl.FormatCellRenderer;
import nescer.table.utl.SpanCellRenderer;
import nescer.table.utl.TabSettings;
import nescer.tools.frm.MenuForm;
import nescer.tools.utl.NsrTools;

import brimevel.Sesion;
import brimevel.Sistema;
import brimevel.bns.DetallePedido;
import brimevel.bns.DocoPrint;
import brimevel.bns.PedidosWS;
import brimevel.com.DBM;
import brimevel.ctr.CotizacionesJPA;
import brimevel.ctr.OperacionesJPA;
import brimevel.ctr.ProductosJpaController;
import brimevel.dsm.CotizacionDS;
import brimevel.dsm.OperacionesDS;
import brimevel.ent.Articulos;
import brimevel.ent.AsignacionPrecios;
import brimevel.ent.Combos;
import brimevel.ent.Cotizaciones;
import brimevel.ent.Derivados;
import brimevel.ent.DetalleConciliacion;
import brimevel.ent.DetalleCotizacion;
import brimevel.ent.DetalleOperacion;
import brimevel.ent.Documentos;
import brimevel.ent.Familias;
import brimevel.ent.OperacionesAlmacen;
import brimevel.ent.Productos;
import brimevel.ent.Series;
import brimevel.ent.Servicios;
import brimevel.ent.Traspasos;
import brimevel.ent.Usuarios;
import brimevel.enu.TipoDespacho;
import brimevel.enu.TipoDocumento;
import brimevel.enu.TipoEstadoOpe;
import brimevel.enu.TipoOperacion;
import brimevel.enu.TipoOrdenDet;
import brimevel.enu.TipoSerie;
import brimevel.spm.OperacionesSpanModel;
import brimevel.tbm.DetalleConciliacionTableModel;
import brimevel.tbm.DetalleOperacionTableModel;
import brimevel.tbm.FooterTableModel;
import brimevel.tbm.SearchCotizacionesTableModel;
import brimevel.tbm.SearchOperacionesTableModel;
import brimevel.utl.TextFieldLimit;
import brimevel.utl.Tools;
import brimevel.utl.WebServiceData;

/**
 * Overrides the nuevo, cancelar, guardar, eliminar and evento hooks of InternalForm, so the
 * surrounding application drives saving, clearing and named actions through these methods.
 */
public class OperacionesForm extends InternalForm {

    /**
     * Final and chosen once by the constructor, so loading and clearing work on this one instance
     * through clearData and setOperacion, never by swapping models.
     */
    private final DetalleOperacionTableModel modeloDetalle;
    /**
     * Always holds one row, rebuilt by inicializarDatos; its last column receives the running
     * total from the detail-model listener.
     */
    private final FooterTableModel modeloFooter;
    /**
     * Header table built over modeloOperacion; the input row the code works with is row 2.
     */
    private final SpanTable tabOperacion;
    private final OperacionesSpanModel modeloOperacion;
    /**
     * Filled by numerosSerie just before an operation is saved and handed to OperacionesJPA; reset
     * to null by every inicializarDatos.
     */
    private List<Series> seriesList;
    /**
     * Becomes true only when a user resizes a detail column (ColumnListener); the closing handler
     * saves the detail column layout only then.
     */
    private boolean saveConfig;
    /**
     * Fixed for the life of the form; decides entrada versus salida quantities, whether stock is
     * checked, and whether the reconciliation menu appears.
     */
    private TipoOperacion tipo;
    /**
     * Entity class passed to the constructor; buscarOperacion filters transfers to their SALIDA
     * row when this is Traspasos, and SeriesForm receives it.
     */
    private Class dClass;

    /**
     * Uses OperacionesAlmacen as the operation entity for the given type.
     */
    public OperacionesForm(TipoOperacion tipo) {
        this(OperacionesAlmacen.class, tipo);
    }

    /**
     * Defaults the type to SALIDA for the given entity class.
     */
    public OperacionesForm(Class operacionclass) {
        this(operacionclass, TipoOperacion.SALIDA);
    }

    /**
     * Setup order matters: widgets must exist before models are attached, both models must exist
     * before inicializarDatos builds the footer row, and saved column layouts are loaded before
     * listeners that react to width changes.
     */
    public OperacionesForm(Class operacionclass, TipoOperacion tipo) {
        initComponents();

        Sistema.getInstance().setDate();

        // Clears the placeholder text "Mensaje" that initComponents put in the label.
        lblMensaje.setText("");

        modeloOperacion = new OperacionesSpanModel(operacionclass, tipo);
        tabOperacion = new SpanTable(modeloOperacion);
        // Maps a released-key-free Enter press to the action name selectColumnCell while focus is
        // in the header table or one of its children, such as an open cell editor; the binding
        // only acts if the table's action map has an entry under that name.
        tabOperacion.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0, false), "selectColumnCell");
        jspDatosOperacion.setViewportView(tabOperacion);
        tabOperacion.setDefaultRenderer(Object.class, new SpanCellRenderer());
        tabOperacion.setDefaultEditor(Object.class, modeloOperacion.getCellEditor());

        // Reconciliations get their own detail model; because it is assigned to a
        // DetalleOperacionTableModel field, it is a subtype and the rest of the form treats both
        // alike.
        if (tipo == TipoOperacion.CONCILIACION) {
            modeloDetalle = new DetalleConciliacionTableModel();
        } else {
            modeloDetalle = new DetalleOperacionTableModel(tipo);
        }

        // The footer gets exactly as many columns as the detail table so footer column i sits
        // under detail column i; the width-copy listener and inicializarDatos both depend on that
        // one-to-one match.
        modeloFooter = new FooterTableModel(modeloDetalle.getColumnCount());

        tabDetOperacion.setModel(modeloDetalle);
        tabFooter.setModel(modeloFooter);

        // Without a header and with selection off, the footer shows only as a strip of totals
        // beneath the detail table.
        tabFooter.setTableHeader(null);
        tabFooter.setRowSelectionAllowed(false);
        tabFooter.setColumnSelectionAllowed(false);

        // One etched-border renderer serves both the Double total cell and the String cells (""
        // and "TOTAL") of the footer.
        FormatCellRenderer render = new FormatCellRenderer(BorderFactory.createEtchedBorder());
        tabFooter.setDefaultRenderer(Double.class, render);
        tabFooter.setDefaultRenderer(String.class, render);

        // Replaces the text area's document with a TextFieldLimit built with 99; guardar later
        // trims whatever text it holds.
        txaObservaciones.setDocument(new TextFieldLimit(99));

        // Stored before listeners are attached, because listener callbacks reach agregarDetalle,
        // which reads tipo.
        this.tipo = tipo;
        dClass = operacionclass;

        // Creates the empty footer row and links the detail model to the header's fresh operation;
        // it needs both final models assigned above.
        inicializarDatos();

        // Attached after the first inicializarDatos, so the clear events of that first reset reach
        // no listener; the footer starts at the 0.0 written by inicializarDatos.
        initListeners();

        saveConfig = false;

        TabSettings.setPath(Sesion.TEMPLATES_PATH);
        // The saved detail layout is applied before ColumnListener is attached in the loop below,
        // so restored widths do not set saveConfig.
        TabSettings.loadColsSet(tabDetOperacion, "DetOperacion");

        // Attaches one ColumnListener per detail column present now; a later user resize of any of
        // them marks the layout for saving on close.
        for (int i = 0; i < tabDetOperacion.getColumnCount(); i++) {
            TableColumn col = tabDetOperacion.getColumnModel().getColumn(i);
            col.addPropertyChangeListener(new ColumnListener());
        }

        TabSettings.loadColsSet(tabOperacion, modeloOperacion.getModelName());

        // The Cantidad position is taken as a view index after loadColsSet, so a saved column
        // order is taken into account when centering that column.
        int colc = tabDetOperacion.convertColumnIndexToView(modeloDetalle.findColumn("Cantidad"));
        render = new FormatCellRenderer();
        FormatCellEditor editor = new FormatCellEditor();

        render.setColAlignment(colc, SwingConstants.CENTER);
        editor.setColAlignment(colc, SwingConstants.CENTER);

        // A single editor and a single renderer instance serve String, Double and Integer cells
        // alike, so the centered Cantidad alignment applies whatever the cell class.
        tabDetOperacion.setDefaultEditor(String.class, editor);
        tabDetOperacion.setDefaultEditor(Double.class, editor);
        tabDetOperacion.setDefaultEditor(Integer.class, editor);
        tabDetOperacion.setDefaultRenderer(String.class, render);
        tabDetOperacion.setDefaultRenderer(Double.class, render);
        tabDetOperacion.setDefaultRenderer(Integer.class, render);

        // Only with the ROWSORTER ordering does the table sort rows in the view; the key handler
        // converts view rows to model rows for this reason.
        if (Sistema.getInstance().getOrdenDetalle() == TipoOrdenDet.ROWSORTER) {
            tabDetOperacion.setAutoCreateRowSorter(true);
        }

        // A negative index means the detail model has no FechaVen column, and the date editor is
        // skipped.
        int index = modeloDetalle.findColumn("FechaVen");

        if (index >= 0) {
            TableColumn column = tabDetOperacion.getColumnModel().getColumn(tabDetOperacion.convertColumnIndexToView(index));
            // Gives that one column a date-chooser cell editor instead of the shared
            // FormatCellEditor.
            column.setCellEditor(new JDateChooserCellEditor());
        }

        // When the stock-check setting is off, actualizarExistencias is also called with true
        // here; inicializarDatos has already called its no-argument form.
        if (!Sistema.getInstance().isExistencia()) {
            modeloOperacion.actualizarExistencias(true);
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

        jScrollPane3 = new JScrollPane();
        tabFooter = new JTable();
        jScrollPane1 = new JScrollPane();
        txaObservaciones = new JTextArea();
        jLabel5 = new JLabel();
        jspDatosOperacion = new JScrollPane();
        jScrollPane2 = new JScrollPane();
        tabDetOperacion = new JTable();
        lblMensaje = new JLabel();

        setClosable(true);
        setIconifiable(true);
        setMaximizable(true);
        setResizable(true);
        // Of the frame events only internalFrameClosed does anything; it saves column layout and
        // the header setting.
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

        // The footer pane is fixed at 30 pixels high with no vertical scrollbar, enough for its
        // single 27-pixel row.
        jScrollPane3.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);
        jScrollPane3.setAutoscrolls(true);
        jScrollPane3.setMaximumSize(new Dimension(32767, 30));
        jScrollPane3.setMinimumSize(new Dimension(23, 30));
        jScrollPane3.setPreferredSize(new Dimension(452, 30));

        tabFooter.setModel(new DefaultTableModel(
            new Object [][] {

            },
            new String [] {
                "Total"
            }
        ));
        tabFooter.setAutoscrolls(false);
        tabFooter.setMaximumSize(new Dimension(2147483647, 30));
        tabFooter.setMinimumSize(new Dimension(15, 30));
        tabFooter.setPreferredSize(new Dimension(75, 30));
        tabFooter.setRowHeight(27);
        jScrollPane3.setViewportView(tabFooter);

        // Grid rows: 0 header table, 1 message label, 2 detail table, 3 footer, 4 observations
        // label and text.
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(5, 30, 0, 30);
        getContentPane().add(jScrollPane3, gridBagConstraints);

        jScrollPane1.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        jScrollPane1.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);
        jScrollPane1.setMaximumSize(new Dimension(32767, 30));
        jScrollPane1.setMinimumSize(new Dimension(6, 30));
        jScrollPane1.setPreferredSize(new Dimension(206, 30));

        txaObservaciones.setColumns(20);
        txaObservaciones.setFont(new Font("Tahoma", 0, 14));
        txaObservaciones.setRows(5);
        txaObservaciones.setMaximumSize(new Dimension(2147483647, 30));
        txaObservaciones.setMinimumSize(new Dimension(4, 30));
        jScrollPane1.setViewportView(txaObservaciones);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        // The large ipadx widens the observations pane's minimum width; weightx 1.0 lets it take
        // extra horizontal space.
        gridBagConstraints.ipadx = 1139;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(5, 10, 13, 30);
        getContentPane().add(jScrollPane1, gridBagConstraints);

        jLabel5.setFont(new Font("Tahoma", 1, 12));
        jLabel5.setText("Observaciones");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(5, 30, 0, 0);
        getContentPane().add(jLabel5, gridBagConstraints);

        jspDatosOperacion.setMaximumSize(new Dimension(32767, 100));
        jspDatosOperacion.setMinimumSize(new Dimension(23, 100));
        jspDatosOperacion.setPreferredSize(new Dimension(2, 100));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.ipadx = 1112;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(20, 30, 5, 30);
        getContentPane().add(jspDatosOperacion, gridBagConstraints);

        tabDetOperacion.setModel(new DefaultTableModel(
            new Object [][] {

            },
            new String [] {
                "Detalle"
            }
        ));
        tabDetOperacion.setRowHeight(27);
        tabDetOperacion.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                tabDetOperacionKeyPressed(evt);
            }
        });
        jScrollPane2.setViewportView(tabDetOperacion);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.ipadx = 1112;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        // Only the detail table has weighty 1.0, so all extra vertical space goes to it while
        // header, footer and observations keep their fixed heights.
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new Insets(5, 30, 0, 30);
        getContentPane().add(jScrollPane2, gridBagConstraints);

        // Opaque with a red background, so any text set in the label, such as OPERACION ANULADA,
        // stands out; inicializarDatos blanks it.
        lblMensaje.setBackground(Color.red);
        lblMensaje.setFont(new Font("Tahoma", 1, 14));
        lblMensaje.setHorizontalAlignment(SwingConstants.CENTER);
        lblMensaje.setText("Mensaje");
        lblMensaje.setToolTipText("");
        lblMensaje.setOpaque(true);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(0, 30, 0, 30);
        getContentPane().add(lblMensaje, gridBagConstraints);

        pack();
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Runs once the frame has closed: the detail column layout is written only if a user changed a
     * width, while the header setting is always stored and persisted.
     */
    private void formInternalFrameClosed(InternalFrameEvent evt) {//GEN-FIRST:event_formInternalFrameClosed
        if (saveConfig) {
            TabSettings.saveColsSet(tabDetOperacion, "DetOperacion");
        }

        // Stores the string getIdDato returns for header row 2, column 1 as the operaciones
        // setting, then saves the session's form settings.
        Sesion.getInstance().getFormSettings().setOperacionesProd(modeloOperacion.getIdDato(2, 1));
        Sesion.getInstance().saveFormSettings();
    }//GEN-LAST:event_formInternalFrameClosed

    /**
     * getSelectedRow and getSelectedColumn return -1 when nothing is selected, so keys are ignored
     * until a cell is selected.
     */
    private void tabDetOperacionKeyPressed(KeyEvent evt) {//GEN-FIRST:event_tabDetOperacionKeyPressed
        int row = tabDetOperacion.getSelectedRow();
        int col = tabDetOperacion.getSelectedColumn();

        if (col != -1 && row != -1) {
            // Converts to model indices because rows may be sorted and columns moved; removeRow
            // and getColumnName take model positions.
            row = tabDetOperacion.convertRowIndexToModel(row);
            col = tabDetOperacion.convertColumnIndexToModel(col);

            String colname = modeloDetalle.getColumnName(col);

            // Delete removes the line only when the focused column is Descripción, so Delete in
            // other columns keeps its normal editing meaning.
            if (colname.equals("Descripción") && evt.getKeyCode() == KeyEvent.VK_DELETE) {
                modeloDetalle.removeRow(row);
            } else if (evt.getKeyCode() == KeyEvent.VK_UP && tabDetOperacion.getSelectedRow() == 0) {
                tabOperacion.changeSelection(2, 1, false, false);
                tabOperacion.requestFocusInWindow();
            }
        }
    }//GEN-LAST:event_tabDetOperacionKeyPressed

    /**
     * Appends one line for producto with the given quantity; a null product is ignored. The stock
     * check applies only to an unsaved SALIDA whose document is not a COTIZACION while the stock
     * setting is on. For example, adding 3 units requires Tools.verificarExistencia(almacen,
     * producto, 3.0) to return true, or nothing is added.
     */
    private void agregarDetalle(Productos producto, double cantidad) {
        if (producto != null) {
            boolean flag = true;

            if (tipo == TipoOperacion.SALIDA && Sistema.getInstance().isExistencia() && modeloOperacion.getOperacion().getIdoperacion() == null && modeloOperacion.getDocumento().getTipo() != TipoDocumento.COTIZACION) {
                flag = Tools.verificarExistencia(modeloOperacion.getOperacion().getAlmacen(), producto, cantidad);
            }

            if (flag) {
                DetalleOperacion detalle;

                // The detail model's class decides the line type: reconciliation lines store the
                // quantity in their own cantidad, while operation lines split it into entrada or
                // salida by tipo.
                if (modeloDetalle.getModelClass().equals(DetalleConciliacion.class)) {
                    detalle = new DetalleConciliacion();
                    detalle.setProducto(producto);
                    ((DetalleConciliacion)detalle).setCantidad(cantidad);
                } else {
                    detalle = new DetalleOperacion();

                    // A Derivados is stored as its base article plus a derivado reference, so the
                    // line's product is always the article.
                    if (producto instanceof Derivados) {
                        Derivados derivado = (Derivados) producto;
                        
                        detalle.setProducto(derivado.getArticulo());
                        detalle.setDerivado(derivado);
                    } else {
                        detalle.setProducto(producto);
                    }
                    
                    if (tipo == TipoOperacion.ENTRADA) {
                        detalle.setEntrada(cantidad);
                    } else {
                        detalle.setSalida(cantidad);               
                    }
                }

                // Cost comes from the object passed in, so for a Derivados it is the derived
                // item's own cost, not its article's.
                detalle.setCosto(producto.getCosto());

                // Price is filled only when the system shows prices in entries/exits; otherwise
                // the line has no price and the footer totals cost.
                if (Sistema.getInstance().isPrecioInEg()) {
                    double precio = Tools.getPrecio(producto);
                    detalle.setPrecio(precio);
                }

                modeloDetalle.addRow(detalle);

                // Scrolls so the last view row is visible after the append.
                int row = tabDetOperacion.getRowCount() - 1;

                Rectangle rect = tabDetOperacion.getCellRect(row, 0, true);
                tabDetOperacion.scrollRectToVisible(rect);
            }
        }
    }

    /**
     * Without an argument the operation is chosen through the search dialog.
     */
    private void cargarOperacion() {
        cargarOperacion(null);
    }

    /**
     * Loads a saved operation and its lines into the form, read-only. With a null argument, a
     * search window over operations of the same entity class is shown; the selection is read right
     * after setVisible returns, which relies on the window blocking until closed. A null selection
     * leaves the form untouched.
     */
    private void cargarOperacion(OperacionesAlmacen operacion) {
        EntityManager em = null;

        try {
            if (operacion == null) {
                SearchOperacionesTableModel modelo = new SearchOperacionesTableModel(modeloOperacion.getOperacion().getClass());
                SearchForm busquedaOperacion = new SearchForm(modelo, 3, false, true);

                // Transfers are searched without the type filter; every other class is filtered by
                // this form's tipo.
                if (!modeloOperacion.getOperacion().getClass().equals(Traspasos.class)) {
                    modelo.setTipo(tipo);
                }
                
                modelo.cargarDatos();
                
                busquedaOperacion.setLocationRelativeTo(this);
                busquedaOperacion.setSize(500, 200);
                busquedaOperacion.setVisible(true);

                operacion = (OperacionesAlmacen) busquedaOperacion.getSelectObject();
                
                busquedaOperacion.dispose();
            }

            if (operacion != null) {
                // Clears everything first so lines from the previous operation do not mix with the
                // loaded ones, then points both models at the loaded entity.
                inicializarDatos();
                modeloOperacion.setOperacion(operacion);
                modeloDetalle.setOperacion(operacion);

                txaObservaciones.setText(operacion.getObservaciones());

                // The EntityManager is opened only once an operation is chosen; the finally block
                // closes it only if it was opened.
                em = DBM.getEntityManagerFactory().createEntityManager();

                Query qr;

                // CODIGO and DESCRIPCION sort lines by product fields; any other setting,
                // ROWSORTER included, keeps the stored orden sequence.
                switch (Sistema.getInstance().getOrdenDetalle()) {
                    case CODIGO:
                        qr = em.createQuery("SELECT d FROM DetalleOperacion d WHERE d.idoperacion = :operacion ORDER BY d.idproducto.codigo", DetalleOperacion.class);
                        break;
                    case DESCRIPCION:
                        qr = em.createQuery("SELECT d FROM DetalleOperacion d WHERE d.idoperacion = :operacion ORDER BY d.idproducto.descripcion", DetalleOperacion.class);
                        break;
                    default:
                        qr = em.createQuery("SELECT d FROM DetalleOperacion d WHERE d.idoperacion = :operacion ORDER BY d.iddetallepk.orden", DetalleOperacion.class);
                        break;
                }

                qr.setParameter("operacion", operacion);

                List<DetalleOperacion> detallelist = qr.getResultList();

                for (DetalleOperacion detalle : detallelist) {
                    if (detalle.getOrden() > modeloDetalle.getMaxOrden()) {
                        modeloDetalle.setMaxOrden(detalle.getOrden());
                    }

                    modeloDetalle.addRow(detalle);
                }

                // A loaded operation cannot be changed here; guardar also refuses anything that
                // already has an id.
                modeloOperacion.setReadOnly(true);
                modeloDetalle.setReadOnly(true);

                if (operacion.getEstado() == TipoEstadoOpe.ANULADO) {
                    lblMensaje.setText("OPERACION ANULADA");
                }
            }
        } catch (Exception ex) {
            Logger.getLogger(OperacionesForm.class.getName()).log(Level.SEVERE, null, ex);
        } finally {
            if (em != null) {
                em.close();
            }
        }
    }

    private void cargarPedido() {
        cargarPedido(null);
    }

    /**
     * Builds an unsaved operation from one or more quotation orders. The EntityManager is created
     * up front and closed in finally, which also runs when the user declines consolidation and the
     * method returns early. Each order's lines become DetalleOperacion rows; a single order is
     * shown read-only, while a consolidation stays editable with today's date.
     */
    private void cargarPedido(Cotizaciones cotizacion) {
        EntityManager em = DBM.getEntityManagerFactory().createEntityManager();

        try {
            boolean agrupar = false;
            List<Cotizaciones> pedidoslist = null;

            if (cotizacion == null) {
                SearchCotizacionesTableModel modelo = null;

                // Under PEDIDOS dispatch the user may consolidate every order in EN_SOLICITUD; the
                // first one, by client order, supplies the header fields. If there are none,
                // agrupar is still true but cotizacion stays null and nothing is loaded.
                if (Sistema.getInstance().getDespacho() == TipoDespacho.PEDIDOS) {
                    if (JOptionPane.showConfirmDialog(this, "Desea consolidar todos los Pedidos?", "Consolidar Pedidos", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) == JOptionPane.YES_OPTION) {
                        Query qr = em.createQuery("SELECT c From Cotizaciones c WHERE c.estado = :estado ORDER BY c.idcliente", Cotizaciones.class);

                        // The state is bound through getValue(), the enum's stored value, rather
                        // than the enum itself.
                        qr.setParameter("estado", TipoEstadoOpe.EN_SOLICITUD.getValue());
                        pedidoslist = qr.getResultList();

                        if (!pedidoslist.isEmpty()) {
                            cotizacion = pedidoslist.get(0);
                        }

                        agrupar = true;
                    } else {
                        modelo = new SearchCotizacionesTableModel(TipoEstadoOpe.EN_SOLICITUD);
                    }
                } else {
                    modelo = new SearchCotizacionesTableModel();
                }

                // A search dialog runs only when no automatic consolidation happened; it is given
                // the current document before its data are loaded.
                if (modelo != null) {
                    //1.-Muestra pantalla de busqueda de pedidos
                    SearchForm busquedaForm = new SearchForm(modelo, 3, Sistema.getInstance().isAsterisco(), true);

                    modelo.setDocumento(modeloOperacion.getDocumento());
                    modelo.cargarDatos();

                    busquedaForm.setLocationRelativeTo(this);
                    busquedaForm.setSize(650, 200);
                    busquedaForm.setVisible(true);

                    cotizacion = (Cotizaciones) busquedaForm.getSelectObject();
                    pedidoslist = busquedaForm.getListObjects();

                    busquedaForm.dispose();

                    // Several orders chosen for a SALIDA must be confirmed as a consolidation;
                    // declining returns with the form unchanged. For other types several
                    // selections load without agrupar being set.
                    if (pedidoslist != null && pedidoslist.size() > 1 && tipo == TipoOperacion.SALIDA) {
                        if (JOptionPane.showConfirmDialog(this, "Se consolidaran las Operaciones seleccionadas, desea continuar?", "Consolidar", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) == JOptionPane.YES_OPTION) {
                            agrupar = true;
                        } else {
                            return;
                        }
                    }
                }
            }

            // Header fields come from the chosen or first order, and the state is set to OPERADO.
            if (cotizacion != null) {
                inicializarDatos();

                OperacionesAlmacen operacion = modeloOperacion.getOperacion();

                operacion.setAlmacen(cotizacion.getAlmacen());
                operacion.setNumero(cotizacion.getNumero());
                operacion.setDocumento(cotizacion.getDocumento());
                operacion.setEstado(TipoEstadoOpe.OPERADO);
                operacion.setFecha(cotizacion.getFecha());
                operacion.setTipo(tipo);

                // A single order is wrapped in a list so the loop below handles one or many orders
                // alike; this list is what guardar later passes to OperacionesJPA to set those
                // orders to PENDIENTE.
                if (pedidoslist == null) {
                    pedidoslist = new ArrayList<>();
                    pedidoslist.add(cotizacion);
                }

                modeloOperacion.setPedidosList(pedidoslist); //Lista de pedidos afectadas por la operacion
                modeloDetalle.setOperacion(operacion);

                for (Cotizaciones pedido : modeloOperacion.getPedidosList()) {
                    Query qr;

                    // Line order follows the same three-way ordering setting as cargarOperacion.
                    switch (Sistema.getInstance().getOrdenDetalle()) {
                        case CODIGO:
                            qr = em.createQuery("SELECT d From DetalleCotizacion d WHERE d.idcotizacion = :cotizacion ORDER BY d.idproducto.codigo", DetalleCotizacion.class);
                            break;
                        case DESCRIPCION:
                            qr = em.createQuery("SELECT d From DetalleCotizacion d WHERE d.idcotizacion = :cotizacion ORDER BY d.idproducto.descripcion", DetalleCotizacion.class);
                            break;
                        default:
                            qr = em.createQuery("SELECT d From DetalleCotizacion d WHERE d.idcotizacion = :cotizacion ORDER BY d.iddetallepk.orden", DetalleCotizacion.class);
                            break;
                    }

                    qr.setParameter("cotizacion", pedido);

                    List<DetalleCotizacion> detallelist = qr.getResultList();

                    //2.-Carga los detalles de los pedidos
                    for (DetalleCotizacion detalle : detallelist) {
                        // Tracks the highest orden across every order's lines, since consolidated
                        // lines keep their original orden values.
                        if (detalle.getOrden() > modeloDetalle.getMaxOrden()) {
                            modeloDetalle.setMaxOrden(detalle.getOrden()); //Actualizo el Orden Maximo
                        }

                        DetalleOperacion newdetalle = new DetalleOperacion();

                        newdetalle.setProducto(detalle.getProducto());
                        newdetalle.setDerivado(detalle.getDerivado());

                        if (tipo == TipoOperacion.ENTRADA) {
                            newdetalle.setEntrada(detalle.getCantidad());
                        } else {
                            newdetalle.setSalida(detalle.getCantidad());
                        }

                        newdetalle.setPrecio(detalle.getPrecio());
                        newdetalle.setOrden(detalle.getOrden());
                        newdetalle.setDescuento(detalle.getDescuento());
                        newdetalle.setObservaciones(detalle.getObservaciones());
                        newdetalle.setOperacion(operacion);
                        // Cost is taken from the base product even when the line has a derivado,
                        // unlike agregarDetalle.
                        newdetalle.setCosto(detalle.getProducto().getCosto());

                        // With prices shown, the first price assignment returned for the derived
                        // item (or the product) at that quantity is attached; an empty result
                        // leaves the line without one.
                        if (Sistema.getInstance().isPrecioInEg()) {
                            Productos producto;

                            if (detalle.getDerivado() != null) {
                                producto = detalle.getDerivado();
                            } else {
                                producto = detalle.getProducto();
                            }

                            List<AsignacionPrecios> asignacionlist = Tools.getAsignacionPrecios(producto, detalle.getCantidad(), null);
                            
                            if (!asignacionlist.isEmpty()) {
                                newdetalle.setAsgPrecio(asignacionlist.get(0));
                            }
                        }

                        // The agrupar flag is handed to the detail model with each row, so
                        // consolidated lines are added differently from single-order lines.
                        modeloDetalle.addRow(newdetalle, agrupar);
                    }
                }

                // A single order is displayed read-only; a consolidation stays editable and its
                // date is replaced by the system date, overriding the first order's date set
                // above.
                if (!agrupar) {
                    modeloOperacion.setReadOnly(true);
                    modeloDetalle.setReadOnly(true);
                } else {
                    operacion.setFecha(Sistema.getInstance().getDate());
                }
            }
        } catch (Exception ex) {
            Logger.getLogger(OperacionesForm.class.getName()).log(Level.SEVERE, null, ex);
        } finally {
            em.close();
        }
    }

    /**
     * Builds an unsaved operation from an order returned by the web service. Each line's product
     * is looked up by id, its quantity goes to entrada or salida by tipo, and cost comes from the
     * service line, not from the product. Both models end read-only; a null order does nothing.
     */
    private void cargarEnvio(PedidosWS pedido) {
        if (pedido != null) {
            inicializarDatos();
            
            OperacionesAlmacen operacion = modeloOperacion.getOperacion();
            
            operacion.setNumero(pedido.getNumero());
            operacion.setEstado(TipoEstadoOpe.OPERADO);
            operacion.setFecha(pedido.getFecha());
            operacion.setTipo(tipo);
            operacion.setObservaciones(pedido.getObservaciones());

            modeloDetalle.setOperacion(operacion);
            
            txaObservaciones.setText(operacion.getObservaciones());
            
            ProductosJpaController productosjpa = new ProductosJpaController(DBM.getEntityManagerFactory());

            for (DetallePedido detalle : pedido.getDetalleList()) {
                DetalleOperacion newdetalle = new DetalleOperacion();

                Productos producto = productosjpa.findProductos(detalle.getIdproducto());
                
                newdetalle.setProducto(producto);
                
                if (tipo == TipoOperacion.ENTRADA) {
                    newdetalle.setEntrada(detalle.getCantidad());
                } else {
                    newdetalle.setSalida(detalle.getCantidad());
                }

                newdetalle.setPrecio(detalle.getPrecio());
                newdetalle.setOrden(detalle.getOrden());
                newdetalle.setDescuento(detalle.getDescuento());
                newdetalle.setObservaciones(detalle.getObservaciones());
                newdetalle.setOperacion(operacion);
                newdetalle.setCosto(detalle.getCosto());
                
                modeloDetalle.addRow(newdetalle);
            }

            modeloOperacion.setReadOnly(true);
            modeloDetalle.setReadOnly(true);
        }
    }

    /**
     * Resets the form to a new, editable operation. Clearing the header model gives it a fresh
     * operation, which the detail model is then linked to. For a detail model of N columns, the
     * footer row holds "" in cells 0 to N-3, "TOTAL" in N-2 and 0.0 in N-1; for example, with 6
     * columns cells 0 to 3 are blank, 4 reads TOTAL and 5 holds 0.0. This needs at least two
     * columns.
     */
    private void inicializarDatos() {
        modeloDetalle.clearData();
        modeloOperacion.clearData();
        modeloFooter.clearData();

        Object[] objectFooter = new Object[modeloDetalle.getColumnCount()];
        int index;

        for (index = 0; index < modeloDetalle.getColumnCount() - 2; index++) {
            objectFooter[index] = "";
        }

        objectFooter[index] = "TOTAL";
        objectFooter[index + 1] = 0D;

        modeloFooter.addRow(objectFooter);
        txaObservaciones.setText("");
        modeloOperacion.setReadOnly(false);
        modeloOperacion.actualizarExistencias();

        modeloDetalle.setOperacion(modeloOperacion.getOperacion()); //Nueva operacion

        seriesList = null;
        lblMensaje.setText("");
    }

    /**
     * Three cases. With a quotation loaded, dropping the pedido reference means the next guardar
     * creates a new Cotizaciones from the same lines with today's date. With a saved operation on
     * screen, its header and lines are copied into a new one. Otherwise the form is cleared.
     * Reconciliations then always show the fill menu.
     */
    @Override
    public void nuevo() {
        if (modeloOperacion.getPedido() != null) {
            modeloOperacion.setPedido(null);
            modeloOperacion.setReadOnly(false);
            modeloDetalle.setReadOnly(false);
            modeloOperacion.setDocumento(modeloOperacion.getDocumento());
            modeloOperacion.setFecha(Sistema.getInstance().getDate());
        } else if (modeloOperacion.getOperacion().getIdoperacion() != null) {
            nuevaOperacion(modeloOperacion.getOperacion());
        } else {
            inicializarDatos();
        }
        
        if (tipo == TipoOperacion.CONCILIACION) {
            opcionesConciliacion();
        }
    }

    @Override
    public void cancelar() {
        // Discards header, lines and observations without saving.
        inicializarDatos();
    }

    /**
     * Saves only an operation without an id; anything loaded from the database just gets an
     * information message. Observations are trimmed and stored as null when blank. A COTIZACION
     * document saves a quotation; any other document saves a warehouse operation after serial
     * numbers are collected. On success the action is logged, and when the document has a doco the
     * print/new menu decides whether the form is cleared.
     */
    @Override
    public void guardar() {
        if (modeloOperacion.getOperacion().getIdoperacion() == null) {
            modeloOperacion.getOperacion().setObservaciones(null);
            if (!txaObservaciones.getText().trim().isEmpty()) {
                modeloOperacion.getOperacion().setObservaciones(txaObservaciones.getText().trim());
            }

            //Guardando pedidos
            if (modeloOperacion.getDocumento().getTipo() == TipoDocumento.COTIZACION) {
                Cotizaciones pedido = modeloOperacion.getPedido();

                // Reuses the quotation kept on the header (for example one opened through EDITAR)
                // or starts a new one.
                if (pedido == null) {
                    pedido = new Cotizaciones();
                }

                pedido.setAlmacen(modeloOperacion.getOperacion().getAlmacen());
                pedido.setFecha(modeloOperacion.getOperacion().getFecha());
                // The amount is the lines' total price; the discount is always saved as 0.
                pedido.setMonto(modeloDetalle.getTotalPrecio());
                pedido.setDescuento(0D);
                pedido.setObservaciones(modeloOperacion.getOperacion().getObservaciones());
                pedido.setDocumento(modeloOperacion.getOperacion().getDocumento());
                pedido.setNumero(modeloOperacion.getOperacion().getNumero());
                pedido.setEstado(TipoEstadoOpe.PENDIENTE);

                // Under PEDIDOS dispatch a new quotation starts in EN_SOLICITUD, the state
                // cargarPedido searches for, instead of PENDIENTE.
                if (Sistema.getInstance().getDespacho() == TipoDespacho.PEDIDOS) {
                    pedido.setEstado(TipoEstadoOpe.EN_SOLICITUD);
                }

                //1-Preparo Lista de Detalles
                List<DetalleOperacion> resultlist = modeloDetalle.getDetalleList();
                List<DetalleCotizacion> detallelist = new ArrayList<>();

                for (DetalleOperacion detalle : resultlist) {
                    // Only lines without an idRaiz become quotation lines, so lines hanging from
                    // another line are not stored.
                    if (detalle.getIdRaiz() == null) {
                        DetalleCotizacion detallec = new DetalleCotizacion();

                        detallec.setCotizacion(pedido);
                        detallec.setProducto(detalle.getProducto());
                        detallec.setDerivado(detalle.getDerivado());
                        detallec.setCantidad(detalle.getCantidad().doubleValue());
                        detallec.setObservaciones(detalle.getObservaciones());
                        detallec.setPrecio(detalle.getPrecio());
                        detallec.setVendedor(detalle.getVendedor());

                        detallelist.add(detallec);
                    }
                }

                // Set before saving so imprimirPedido, which opcionesOperacion may call, finds the
                // quotation.
                modeloOperacion.setPedido(pedido);

                //2-guardo datos en cotizaciones y detalle
                CotizacionesJPA cotizacionjpa = new CotizacionesJPA(DBM.getEntityManagerFactory());
                
                // Passes the highest orden seen so the controller can continue numbering above it.
                cotizacionjpa.setMaxOrden(modeloDetalle.getMaxOrden());

                if (cotizacionjpa.saveData(pedido, detallelist)) {
                    Tools.guardarBitacora(pedido.getIdcotizacion(), Cotizaciones.class, pedido.toString());
                    
                    boolean limpiar = true;
                    
                    if (modeloOperacion.getDocumento().getDoco() != null) {
                        limpiar = opcionesOperacion();
                    }
                    
                    // When the menu is dismissed (opcion 0) the saved data stay on screen;
                    // otherwise, or when the document has no doco, the form is reset.
                    if (limpiar) {
                        inicializarDatos();
                    }
                }
            } else {
                // numerosSerie returns false when a serial-number window is left unfinished, and
                // then nothing is saved.
                if (numerosSerie()) {
                    OperacionesJPA operacionjpa = new OperacionesJPA(DBM.getEntityManagerFactory());
                    operacionjpa.setSaveData(modeloOperacion.getOperacion(), modeloDetalle.getDetalleList());
                    operacionjpa.setSeriesList(seriesList);
                    // Every order linked through cargarPedido is handed over to be set to
                    // PENDIENTE along with the operation.
                    operacionjpa.setPedidosList(modeloOperacion.getPedidosList(), TipoEstadoOpe.PENDIENTE);

                    if (operacionjpa.saveData()) {
                        Tools.guardarBitacora(modeloOperacion.getOperacion().getIdoperacion(), OperacionesAlmacen.class, tipo.toString() + ", " + modeloOperacion.getOperacion().toString());
                        
                        boolean limpiar = true;

                        if (modeloOperacion.getDocumento() != null && modeloOperacion.getDocumento().getDoco() != null) {
                            limpiar = opcionesOperacion();
                        }

                        if (limpiar) {
                            inicializarDatos();
                        }
                    }
                }
            }
        } else {
            JOptionPane.showMessageDialog(this, "La operación en pantalla es solo de lectura", "Edición de Operación", JOptionPane.INFORMATION_MESSAGE);
        }
    }

    @Override
    public void eliminar() {
        // Voids only a saved operation that is not already ANULADO, and only after user validation
        // and a Si/No dialog whose default is No.
        if (modeloOperacion.getOperacion().getIdoperacion() != null && modeloOperacion.getOperacion().getEstado() != TipoEstadoOpe.ANULADO) {
            if (Tools.validarUsuario("Usuario sin privilegio para anular operaciones.")) {
                // The id and the description are captured before annulData and inicializarDatos,
                // so the log entry describes the operation as it was.
                Integer identidad = modeloOperacion.getOperacion().getIdoperacion();
                String[] selections = {"Si", "No"};
                String opcion = (String) NsrTools.optionDialog(this, "Confirma que desea anular la operacion en pantalla?", "Anulación de Operación", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, selections, selections[1]);

                if (opcion.equalsIgnoreCase("si")) {
                    String descripcion = modeloOperacion.getOperacion().getTipo().toString() + " " + modeloOperacion.getOperacion().toString();
                    OperacionesJPA anularjpa = new OperacionesJPA(DBM.getEntityManagerFactory());

                    anularjpa.setDeleteData(modeloOperacion.getOperacion(), modeloOperacion.getOperacion().getFecha());

                    if (anularjpa.annulData()) {
                        Tools.guardarBitacora(identidad, OperacionesAlmacen.class, "Anulación, " + descripcion);
                        inicializarDatos();
                    }
                }
            }
        }
    }

    @Override
    public void evento(String key) {
        // Keys are uppercased first, so "cargar" and "CARGAR" act the same; unknown keys do
        // nothing.
        switch (key.toUpperCase()) {
            case "CARGAR":
                // Quotation documents load orders; any other document, or none, loads saved
                // operations.
                if (modeloOperacion.getDocumento() != null && modeloOperacion.getDocumento().getTipo() == TipoDocumento.COTIZACION) {
                    cargarPedido();
                } else {
                    cargarOperacion();
                }
                break;
            case "EDITAR":
                // Only a saved quotation that is not ANULADO can be unlocked; saved warehouse
                // operations always stay read-only.
                if (modeloOperacion.getOperacion().getEstado() == TipoEstadoOpe.ANULADO) {
                    JOptionPane.showMessageDialog(this, "Operación Anulada, no se puede editar.", "Aviso", JOptionPane.INFORMATION_MESSAGE);
                } else if (modeloOperacion.getPedido() == null || modeloOperacion.getPedido().getIdcotizacion() == null) {
                    JOptionPane.showMessageDialog(this, "No se puede editar la Operación en Pantalla.", "Edición de Operación", JOptionPane.INFORMATION_MESSAGE);
                } else {
                    modeloOperacion.setReadOnly(false);
                    modeloDetalle.setReadOnly(false);
                }
                break;
            case "IMPRIMIR":
                //1.-Imprimir documento
                if (modeloOperacion.getDocumento().getTipo() == TipoDocumento.COTIZACION) {
                    imprimirPedido();
                } else {
                    imprimirOperacion();
                }
                break;
            case "BUSQUEDA":
                // Reconciliations have no article search. Each article chosen is added with the
                // quantity kept in its valorTemp, which is then reset to 0 so a later search
                // starts from zero.
                if (tipo != TipoOperacion.CONCILIACION) {
                    BusquedaForm busqueda = new BusquedaForm(null, tipo, null);

                    busqueda.setLocationRelativeTo(null);
                    busqueda.setVisible(true);

                    if (busqueda.isDone()) {
                        List<Articulos> articuloslist = busqueda.getArticulosList();

                        for (Articulos articulo : articuloslist) {
                            agregarDetalle(articulo, articulo.getValorTemp());
                            articulo.setValorTemp(0D);
                        }
                    }

                    busqueda.dispose();
                }
                break;
            case "IMPORTAR":
                // Import works only for ENTRADA with a web service configured, an editable header,
                // and an almacen, document and number filled in; the service is queried by
                // document description and number.
                if (Sistema.getInstance().getWebService() != null && tipo == TipoOperacion.ENTRADA) {
                    if (!modeloOperacion.isReadOnly()) {
                        WebServiceData webservice = new WebServiceData();
                        Long numero = modeloOperacion.getOperacion().getNumero();
                        
                        if (modeloOperacion.getOperacion().getAlmacen() != null 
                                && modeloOperacion.getDocumento() != null && numero != null) {
                            PedidosWS pedido = webservice.getEgreso(modeloOperacion.getDocumento().getDescripcion(), numero);
                            
                            if (pedido != null) {
                                cargarEnvio(pedido);                                
                            } else {
                                JOptionPane.showMessageDialog(this, "No se encontró " + modeloOperacion.getDocumento().getDescripcion() +" No. " + numero, "Importar Datos", JOptionPane.WARNING_MESSAGE);
                            }
                        }
                    } else {
                        JOptionPane.showMessageDialog(this, "La Operación ya se cargó.", "Importar Datos", JOptionPane.INFORMATION_MESSAGE);
                    }
                }
                break;
            case "ELIMINAR":
                // Same checks and dialog as eliminar, but the operation is removed through
                // deleteData and logged as Eliminación instead of being voided.
                if (modeloOperacion.getOperacion().getIdoperacion() != null && modeloOperacion.getOperacion().getEstado() != TipoEstadoOpe.ANULADO) {
                    if (Tools.validarUsuario("Usuario sin privilegio para eliminar operaciones.")) {
                        Integer identidad = modeloOperacion.getOperacion().getIdoperacion();
                        String[] selections = {"Si", "No"};
                        String opcion = (String) NsrTools.optionDialog(this, "Confirma que desea eliminar la operacion en pantalla?", "Eliminar Operación", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, selections, selections[1]);

                        if (opcion.equalsIgnoreCase("si")) {
                            String descripcion = modeloOperacion.getOperacion().getTipo().toString() + " " + modeloOperacion.getOperacion().toString();
                            OperacionesJPA anularjpa = new OperacionesJPA(DBM.getEntityManagerFactory());

                            anularjpa.setDeleteData(modeloOperacion.getOperacion(), modeloOperacion.getOperacion().getFecha());

                            if (anularjpa.deleteData()) {
                                Tools.guardarBitacora(identidad, OperacionesAlmacen.class, "Eliminación, " + descripcion);
                                inicializarDatos();
                            }
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Returns null; the form has no DynamicTableModel of its own.
     */
    public DynamicTableModel getModel() {
        return null;
    }

    /**
     * Offers ways to pre-fill a reconciliation. Choice 2 picks a family and adds its products;
     * choice 3 adds every product. Services, combos and derived items are excluded in both, and
     * each product is added with quantity 0. Choice 1 has no case and, like a dismissed menu,
     * reaches default, adding nothing and returning false.
     */
    private boolean opcionesConciliacion() {
        boolean result = true;
        EntityManager em = DBM.getEntityManagerFactory().createEntityManager();
        
        try {            
            MenuForm menuform = new MenuForm(null, true);

            menuform.setLocationRelativeTo(null);

            // LinkedHashMap keeps the three options in insertion order.
            LinkedHashMap opcionesMap = new LinkedHashMap();

            opcionesMap.put("Por Producto", 1);
            opcionesMap.put("Por Familia", 2);
            opcionesMap.put("Todos", 3);

            menuform.setOpciones(opcionesMap, 300);
            menuform.setVisible(true);

            int opcion = menuform.getOpcion();

            switch (opcion) {
                case 2: {
                    ListTableModel modelo = new ListTableModel(Familias.class, DBM.getDataBaseManager());
                    modelo.cargarDatos();

                    SearchForm form = new SearchForm(modelo);

                    form.setLocationRelativeTo(null);
                    form.setSize(300, 300);
                    form.setVisible(true);

                    if (form.getSelectObject() != null) {
                        Familias familia = (Familias) form.getSelectObject();
                        Query qr;

                        // Sorted by code only under CODIGO ordering; every other setting sorts by
                        // description.
                        if (Sistema.getInstance().getOrdenDetalle() == TipoOrdenDet.CODIGO) {
                            qr = em.createQuery("SELECT p FROM Productos p WHERE p.idfamilia = :familia AND TYPE(p) != :type1 AND TYPE(p) != :type2 AND TYPE(p) != :type3 ORDER BY p.codigo", Productos.class);
                        } else {
                            qr = em.createQuery("SELECT p FROM Productos p WHERE p.idfamilia = :familia AND TYPE(p) != :type1 AND TYPE(p) != :type2 AND TYPE(p) != :type3 ORDER BY p.descripcion", Productos.class);
                        }

                        qr.setParameter("familia", familia);
                        qr.setParameter("type1", Servicios.class);
                        qr.setParameter("type2", Combos.class);
                        qr.setParameter("type3", Derivados.class);

                        List<Productos> productoslist = qr.getResultList();

                        // Each product goes through agregarDetalle, where the reconciliation model
                        // makes a DetalleConciliacion whose cantidad is 0.
                        for (Productos producto : productoslist) {
                            agregarDetalle(producto, 0);
                        }
                    }
                    break;
                }
                case 3: {
                    Query qr;

                    if (Sistema.getInstance().getOrdenDetalle() == TipoOrdenDet.CODIGO) {
                        qr = em.createQuery("SELECT p FROM Productos p WHERE TYPE(p) != :type1 AND TYPE(p) != :type2 AND TYPE(p) != :type3 ORDER BY p.codigo", Productos.class);
                    } else {
                        qr = em.createQuery("SELECT p FROM Productos p WHERE TYPE(p) != :type1 AND TYPE(p) != :type2 AND TYPE(p) != :type3 ORDER BY p.descripcion", Productos.class);
                    }

                    qr.setParameter("type1", Servicios.class);
                    qr.setParameter("type2", Combos.class);
                    qr.setParameter("type3", Derivados.class);

                    List<Productos> productoslist = qr.getResultList();

                    for (Productos producto : productoslist) {
                        agregarDetalle(producto, 0);
                    }
                    break;
                }
                default:
                    result = false;
                    break;
            }
        } catch (Exception ex) {
            Logger.getLogger(OperacionesForm.class.getName()).log(Level.SEVERE, null, ex);
        } finally {
            em.close();
        }
        
        return result;
    }
    
    /**
     * Shows the after-save menu. Returns false only when no option was picked (0), so the caller
     * keeps the saved data on screen. Option 1 prints the quotation or the operation; option 1,
     * option 2 and any other value return true so the form is cleared.
     */
    private boolean opcionesOperacion() {
        MenuForm menuform = new MenuForm(null, true);

        menuform.setLocationRelativeTo(null);

        LinkedHashMap opcionesMap = new LinkedHashMap();

        opcionesMap.put("Imprimir", 1);
        opcionesMap.put("Nueva operación", 2);

        menuform.setOpciones(opcionesMap, 300);
        menuform.setVisible(true);

        int opcion = menuform.getOpcion();

        //Manejo de Opciones
        if (opcion == 0) {
            return false;
        }

        if (opcion == 1) {
            if (modeloOperacion.getDocumento().getTipo() == TipoDocumento.COTIZACION) {
                imprimirPedido();
            } else {
                imprimirOperacion();
            }
        }

        return true;
    }

    /**
     * Prints only a saved operation. The total matches the footer rule, price total when prices
     * are shown and cost total otherwise, and is also spelled out in words with "quetzales" as the
     * currency word. ALMACEN_DESTINO is added only for transfers; USUARIO is null when no user is
     * in session.
     */
    private void imprimirOperacion() {
        if (modeloOperacion.getOperacion().getIdoperacion() != null) {
            Documentos documento = modeloOperacion.getOperacion().getDocumento();
            OperacionesDS operacionds = new OperacionesDS(modeloOperacion.getOperacion());
            DocoPrint docoprint = new DocoPrint();
            Double total;

            if (Sistema.getInstance().isPrecioInEg()) {
                total = modeloDetalle.getTotalPrecio();
            } else {
                total = modeloDetalle.getTotalCosto();
            }

            String enletras = NsrTools.getLetterOfNumber(total, "quetzales");
            Usuarios usuario = Sesion.getInstance().getUsuario();
            Map<String, Object> parametros = new HashMap<>();

            parametros.put("ALMACEN", modeloOperacion.getOperacion().getAlmacen().getDescripcion());

            if (modeloOperacion.getOperacion() instanceof Traspasos) {
                parametros.put("ALMACEN_DESTINO", ((Traspasos)modeloOperacion.getOperacion()).getAlmacenDestino().getDescripcion());
            }
            
            parametros.put("TIPO", modeloOperacion.getOperacion().getTipo().toString());
            parametros.put("FECHA", modeloOperacion.getOperacion().getFecha());
            parametros.put("DOCUMENTO", documento.toString());
            parametros.put("NUMERO", modeloOperacion.getOperacion().getNumero());
            parametros.put("TOTAL", total);
            parametros.put("TOTAL_EN_LETRAS", enletras);
            parametros.put("USUARIO_OPERACION", modeloOperacion.getUsuarioOperacion());
            parametros.put("HORA_OPERACION", modeloOperacion.getHoraOperacion());

            if (usuario != null) {
                parametros.put("USUARIO", usuario.getNombre());
            } else {
                parametros.put("USUARIO", null);
            }

            parametros.put("OBSERVACIONES", modeloOperacion.getOperacion().getObservaciones());
            docoprint.printDoco(documento, operacionds, parametros);
        } else {
            JOptionPane.showMessageDialog(this, "Debe guardar para poder imprimir.", "Imprimir Operación", JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Prints the quotation kept on the header, using its stored amount and discount. The
     * spelled-out amount uses "quetzales", replaced by the operation currency's description when
     * one is set. VENDEDOR and USUARIO are null when absent.
     */
    private void imprimirPedido() {
        if (modeloOperacion.getPedido() != null) {
            CotizacionDS pedidods = new CotizacionDS(modeloOperacion.getPedido());
            DocoPrint docoprint = new DocoPrint();
            String enletras = NsrTools.getLetterOfNumber(modeloOperacion.getPedido().getMonto(), "quetzales");

            if (modeloOperacion.getOperacion().getMoneda() != null) {
                enletras = enletras.replace("quetzales", modeloOperacion.getOperacion().getMoneda().getDescripcion());
            }

            Usuarios usuario = Sesion.getInstance().getUsuario();
            Map<String, Object> parametros = new HashMap<>();

            parametros.put("FECHA", modeloOperacion.getPedido().getFecha());
            parametros.put("DOCUMENTO", modeloOperacion.getDocumento().toString());
            parametros.put("NUMERO", modeloOperacion.getPedido().getNumero());
            parametros.put("TOTAL", modeloOperacion.getPedido().getMonto());
            parametros.put("DESCUENTO", modeloOperacion.getPedido().getDescuento());
            parametros.put("TOTAL_EN_LETRAS", enletras);
            parametros.put("USUARIO_OPERACION", modeloOperacion.getUsuarioOperacion());
            parametros.put("HORA_OPERACION", modeloOperacion.getHoraOperacion());

            if (usuario != null) {
                parametros.put("USUARIO", usuario.getNombre());
            } else {
                parametros.put("USUARIO", null);
            }

            if (modeloOperacion.getPedido().getVendedor() != null) {
                parametros.put("VENDEDOR", modeloOperacion.getPedido().getVendedor().getNombre());
            } else {
                parametros.put("VENDEDOR", null);
            }

            parametros.put("OBSERVACIONES", modeloOperacion.getPedido().getObservaciones());
            docoprint.printDoco(modeloOperacion.getDocumento(), pedidods, parametros);
        } else {
            JOptionPane.showMessageDialog(this, "Debe guardar para poder imprimir.", "Imprimir Cotizacion", JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Starts a new unsaved operation as a copy of the one on screen. The lines are read before
     * inicializarDatos clears the detail model; then header fields are copied and today's date is
     * set. Each line is rebuilt without orden or operation link, and its quantity goes through
     * setEntradaT or setSalidaT according to the source operation's type.
     */
    private void nuevaOperacion(OperacionesAlmacen operacion) {
        List<DetalleOperacion> detallelist = modeloDetalle.getDetalleList();

        //1.-Copia datos de la operacion actual en opearcion nueva
        inicializarDatos();

        modeloOperacion.getOperacion().setAlmacen(operacion.getAlmacen());
        modeloOperacion.getOperacion().setObservaciones(operacion.getObservaciones());
        modeloOperacion.getOperacion().setTipo(operacion.getTipo());
        modeloOperacion.setDocumento(operacion.getDocumento());
        modeloOperacion.setFecha(Sistema.getInstance().getDate());        

        //2.- copia los detalles
        for (DetalleOperacion detalle : detallelist) {
            DetalleOperacion newdetalle = new DetalleOperacion();

            newdetalle.setCosto(detalle.getCosto());
            newdetalle.setDerivado(detalle.getDerivado());
            newdetalle.setDescuento(detalle.getDescuento());
            newdetalle.setIdRaiz(detalle.getIdRaiz());
            newdetalle.setObservaciones(detalle.getObservaciones());
            newdetalle.setPrecio(detalle.getPrecio());
            newdetalle.setProducto(detalle.getProducto());

            if (operacion.getTipo() == TipoOperacion.ENTRADA) {
                newdetalle.setEntradaT(detalle.getEntrada());
            } else {
                newdetalle.setSalidaT(detalle.getSalida());
            }

            newdetalle.setVendedor(detalle.getVendedor());

            modeloDetalle.addRow(newdetalle);
        }

        modeloOperacion.setReadOnly(false);
        modeloDetalle.setReadOnly(false);
    }

    private void initListeners() {
        tabOperacion.getModel().addTableModelListener(new TableModelListener() {
            @Override
            public void tableChanged(TableModelEvent e) {
                // Only cell updates matter; getIdDato turns the changed cell's row and column into
                // the field key compared below.
                if (e.getType() == TableModelEvent.UPDATE) {
                    String dato = modeloOperacion.getIdDato(e.getFirstRow(), e.getColumn());

                    // Changing the document caps the number of detail lines at that document's
                    // maximum.
                    if (dato.equalsIgnoreCase("documento")) {
                        if (modeloOperacion.getDocumento() != null) {
                            modeloDetalle.setMaxRows(modeloOperacion.getDocumento().getMaxLines());
                        }
                    } else if (dato.equalsIgnoreCase("producto") || dato.equalsIgnoreCase("codigo")) {
                        // Free text in the product cell opens the quick search with that text,
                        // adds each product chosen with its valorTemp quantity, resets valorTemp
                        // to 0, and clears the header product.
                        if (modeloOperacion.getProductoDescrip() != null) {
                            //1.-Muestro pantalla de Busqueda Rapida
                            BusquedaRapidaForm busqueda = new BusquedaRapidaForm(null, OperacionesAlmacen.class, null);

                            busqueda.setLocationRelativeTo(null);
                            busqueda.cargarDatos(modeloOperacion.getProductoDescrip());
                            busqueda.setVisible(true);

                            if (busqueda.isDone()) {
                                List<Productos> productoslist = busqueda.getProductosList();

                                for (Productos producto : productoslist) {
                                    agregarDetalle(producto, producto.getValorTemp());
                                    producto.setValorTemp(0D);
                                }
                            }

                            busqueda.dispose();
                            modeloOperacion.clearProducto();
                            tabOperacion.requestFocus();
                        } else if (modeloOperacion.getProducto() != null) {                            
                            modeloOperacion.setCantidad(1D);
                            tabOperacion.changeSelection(2, 4, false, false);
                        } else {
                            tabOperacion.requestFocus();
                        }
                    } else if (dato.equalsIgnoreCase("cantidad")) {
                        // Entering a quantity adds the pending product with it, returns selection
                        // to row 2, column 1, and clears the product for the next entry.
                        if (modeloOperacion.getProducto() != null) {                            
                            agregarDetalle(modeloOperacion.getProducto(), modeloOperacion.getCantidad());

                            tabOperacion.changeSelection(2, 1, false, false);
                            modeloOperacion.clearProducto();
                        } else {
                            tabOperacion.changeSelection(2, 1, false, false);
                        }
                    } else if (dato.equalsIgnoreCase("numerodoc") && modeloOperacion.isNumDoc()) {
                        buscarOperacion();
                    }
                }
            }
        });

        tabOperacion.addKeyListener(new KeyListener() {
            @Override
            public void keyTyped(KeyEvent e) {
            }

            @Override
            public void keyPressed(KeyEvent e) {
                // F2 on header row 2 switches the product search mode.
                if (tabOperacion.getSelectedRow() == 2 && e.getKeyCode() == KeyEvent.VK_F2) {
                    modeloOperacion.cambiarTipoBusqueda();
                }
            }

            @Override
            public void keyReleased(KeyEvent e) {
                // Releasing Down on header row 2 moves to the first detail cell when lines exist;
                // the detail key handler's Up on the top row returns here.
                if (tabOperacion.getSelectedRow() == 2 && tabDetOperacion.getRowCount() > 0) {
                    if (e.getKeyCode() == KeyEvent.VK_DOWN) {
                        tabDetOperacion.changeSelection(0, 0, false, false);
                        tabDetOperacion.requestFocusInWindow();
                    }
                }
            }
        });

        tabDetOperacion.getModel().addTableModelListener(new TableModelListener() {
            @Override
            public void tableChanged(TableModelEvent e) {
                // Recomputed on every detail model change, including adds, removes, edits and
                // clears, and written to the footer's last column, the cell where inicializarDatos
                // puts 0.0.
                double total;

                if (Sistema.getInstance().isPrecioInEg()) {
                    total = modeloDetalle.getTotalPrecio();
                } else {
                    total = modeloDetalle.getTotalCosto();
                }

                modeloFooter.setValueAt(total, 0, modeloFooter.getColumnCount() - 1);
            }
        });

        tabDetOperacion.getColumnModel().addColumnModelListener(new TableColumnModelListener() {
            @Override
            public void columnAdded(TableColumnModelEvent e) {
            }

            @Override
            public void columnRemoved(TableColumnModelEvent e) {
            }

            @Override
            public void columnMoved(TableColumnModelEvent e) {
            }

            @Override
            public void columnMarginChanged(ChangeEvent e) {
                TableColumnModel tableColumnModel = tabDetOperacion.getColumnModel();
                TableColumnModel footerColumnModel = tabFooter.getColumnModel();

                for (int i = 0; i < tableColumnModel.getColumnCount(); i++) {
                    int w = tableColumnModel.getColumn(i).getWidth();

                    footerColumnModel.getColumn(i).setMinWidth(w);
                    footerColumnModel.getColumn(i).setMaxWidth(w);
                }

                tabFooter.doLayout();
                tabFooter.repaint();
                OperacionesForm.this.repaint();
            }

            @Override
            public void columnSelectionChanged(ListSelectionEvent e) {
            }
        });

        // A click on the frame gives focus to the component that received the click.
        addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                Component component = e.getComponent();
                
                component.requestFocus();
            }
        });
    }

    /**
     * Marks the detail layout dirty on any preferredWidth change of a column it is attached to;
     * other property changes are ignored.
     */
    class ColumnListener implements PropertyChangeListener {

        @Override
        public void propertyChange(PropertyChangeEvent e) {
            if (e.getPropertyName().equals("preferredWidth")) {
                saveConfig = true;
            }
        }
    }
    
    /**
     * Looks up a saved record by the header's number and document and loads the first match; with
     * no match the form is left as it is. Quotation documents search orders and load through
     * cargarPedido, which with a non-null order skips every dialog. Transfers match only their
     * SALIDA row.
     */
    private void buscarOperacion() {
        EntityManager em = DBM.getEntityManagerFactory().createEntityManager();
        
        try {
            if (modeloOperacion.getDocumento() != null && modeloOperacion.getDocumento().getTipo() == TipoDocumento.COTIZACION) {
                Query qr = em.createQuery("SELECT c FROM Cotizaciones c WHERE c.numero = :numero AND c.iddocumento = :documento", Cotizaciones.class);
                
                qr.setParameter("numero", modeloOperacion.getOperacion().getNumero());
                qr.setParameter("documento", modeloOperacion.getDocumento());
                qr.setMaxResults(1);
                
                List<Cotizaciones> resultlist = qr.getResultList();
                
                if (!resultlist.isEmpty()) {
                    cargarPedido(resultlist.get(0));                    
                }
            } else {
                Query qr;
                
                if (dClass.equals(Traspasos.class)) {
                    qr = em.createQuery("SELECT o FROM OperacionesAlmacen o WHERE o.tipo = :tipo AND o.numero = :numero AND o.iddocumento = :documento", OperacionesAlmacen.class);
                    qr.setParameter("tipo", TipoOperacion.SALIDA.getValue());
                } else {
                    qr = em.createQuery("SELECT o FROM OperacionesAlmacen o WHERE o.numero = :numero AND o.iddocumento = :documento", OperacionesAlmacen.class);
                }
                
                qr.setParameter("numero", modeloOperacion.getOperacion().getNumero());
                qr.setParameter("documento", modeloOperacion.getDocumento());
                qr.setMaxResults(1);
                
                List<OperacionesAlmacen> resultlist = qr.getResultList();
                
                if (!resultlist.isEmpty()) {
                    cargarOperacion(resultlist.get(0));
                }
            }     
        } catch (Exception ex) {
            Logger.getLogger(OperacionesForm.class.getName()).log(Level.SEVERE, null, ex);
        } finally {
            em.close();
        }
    }

    /**
     * Collects serial numbers before an operation is saved, only under POR_LISTADO series, outside
     * reconciliations, and only for a new operation. One empty Series is created per whole unit of
     * each serialized article line, since intValue drops fractions: a 3-unit serialized line and a
     * non-serialized line give 3 entries, and 2.7 units gives 2. Without serialized lines it
     * returns true with an empty list; otherwise it returns true only if SeriesForm finishes.
     */
    private boolean numerosSerie() {
        boolean result = true;
        
        if (Sistema.getInstance().getSeries() == TipoSerie.POR_LISTADO && tipo != TipoOperacion.CONCILIACION) { //Si maneja series y asignacion via listado
            if (modeloOperacion.getOperacion().getIdoperacion() == null) { //1.-Solo si son nuevas
                seriesList = new ArrayList<>();
                
                List<DetalleOperacion> detallelist = modeloDetalle.getDetalleList();
                
                for (DetalleOperacion detalle : detallelist) {
                    if (detalle.getProducto() instanceof Articulos && ((Articulos)detalle.getProducto()).isSerie()) { //2.-devuelvo solo lo que maneja serie
                        for (int cont = 0; cont < detalle.getCantidad().intValue(); cont++) { //3.-Por cantidad
                            Series serie = new Series();

                            serie.setProducto(detalle.getProducto());
                            seriesList.add(serie);
                        }
                    }
                }
                
                if (!seriesList.isEmpty()) {
                    result = false;
                    SeriesForm seriesform = new SeriesForm(null, dClass, tipo);
                    
                    seriesform.cargarDatos(seriesList);
                    seriesform.setLocationRelativeTo(null);
                    seriesform.setVisible(true);

                    if (seriesform.isDone()) {
                        result = true;
                    }
                    
                    seriesform.dispose();
                }
            }
        }
        
        return result;
    }    
    
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JLabel jLabel5;
    private JScrollPane jScrollPane1;
    private JScrollPane jScrollPane2;
    private JScrollPane jScrollPane3;
    private JScrollPane jspDatosOperacion;
    private JLabel lblMensaje;
    /**
     * Detail table whose column widths the footer copies and whose layout is saved under
     * DetOperacion.
     */
    private JTable tabDetOperacion;
    /**
     * Footer table kept in step with the detail table's columns by the column-margin listener.
     */
    private JTable tabFooter;
    private JTextArea txaObservaciones;
    // End of variables declaration//GEN-END:variables
}
