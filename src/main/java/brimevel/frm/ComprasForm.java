/*
 * Implements a Swing internal frame for entering, loading, editing, deleting and printing
 * purchases (Compras) and purchase orders (OrdenesCompra); the header's document type chooses
 * which of the two is handled. The header span table modeloCompra drives entry. Its update events
 * add DetalleOperacion lines to modeloDetalle, and every change to that model recomputes the
 * footer totals. Selecting a detail line filters the price-assignment table and reloads the
 * purchase history for that product, while aplicarCostos spreads the rows of modeloCostos over the
 * matching lines. guardar validates, shows a payment dialog and passes every model's data to
 * OperacionesJPA, or builds an order for OrdenesCompraJPA. inicializarDatos returns all models to
 * an empty, editable state, and the flagEvent field blocks the public actions while a save is
 * waiting on its dialogs.
 */
package brimevel.frm;

import com.toedter.calendar.JDateChooserCellEditor;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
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
import javax.swing.DefaultCellEditor;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.RowFilter;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.InternalFrameEvent;
import javax.swing.event.InternalFrameListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableColumnModelListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableRowSorter;

import nescer.table.enu.DataState;
import nescer.table.frm.InternalForm;
import nescer.table.frm.SearchForm;
import nescer.table.mod.DynamicTableModel;
import nescer.table.spn.SpanTable;
import nescer.table.utl.FormatCellEditor;
import nescer.table.utl.FormatCellRenderer;
import nescer.table.utl.SpanCellEditor;
import nescer.table.utl.SpanCellRenderer;
import nescer.table.utl.TabSettings;
import nescer.tools.frm.DialogDataForm;
import nescer.tools.frm.MenuForm;
import nescer.tools.utl.NsrTools;

import brimevel.Sesion;
import brimevel.Sistema;
import brimevel.bns.DocoPrint;
import brimevel.com.DBM;
import brimevel.ctr.OperacionesJPA;
import brimevel.ctr.OrdenesCompraJPA;
import brimevel.dsm.OperacionesDS;
import brimevel.dsm.OrdenCompraDS;
import brimevel.ent.Articulos;
import brimevel.ent.AsignacionCostos;
import brimevel.ent.AsignacionPrecios;
import brimevel.ent.Compras;
import brimevel.ent.Costos;
import brimevel.ent.CostosCompra;
import brimevel.ent.Derivados;
import brimevel.ent.DetalleOperacion;
import brimevel.ent.DetalleOrdenCompra;
import brimevel.ent.Documentos;
import brimevel.ent.OrdenesCompra;
import brimevel.ent.Precios;
import brimevel.ent.Productos;
import brimevel.ent.Series;
import brimevel.ent.Usuarios;
import brimevel.enu.TipoDocumento;
import brimevel.enu.TipoEstadoOpe;
import brimevel.enu.TipoOperacion;
import brimevel.enu.TipoOrdenDet;
import brimevel.enu.TipoSerie;
import brimevel.spm.CompraSpanModel;
import brimevel.spm.DatosCompraSpanModel;
import brimevel.tbm.AsignacionPreciosTableModel;
import brimevel.tbm.ComprasTableModel;
import brimevel.tbm.CostosCompraTableModel;
import brimevel.tbm.DetalleCompraTableModel;
import brimevel.tbm.FooterTableModel;
import brimevel.tbm.SearchOperacionesTableModel;
import brimevel.tbm.SearchOrdenesCompraTableModel;
import brimevel.utl.Tools;

/**
 * Entity state lives in the table models; the form wires their events together and decides, from
 * the header's document type and read-only flags, which load, save, delete and print path to run.
 */
public class ComprasForm extends InternalForm {

    /**
     * Detail lines of the operation on screen; each of its model events triggers calcularTotal,
     * and selection in tabDetCompra triggers changeRow.
     */
    private final DetalleCompraTableModel modeloDetalle;
    private final CostosCompraTableModel modeloCostos;
    /**
     * One-row footer built with the same column count as modeloDetalle, so footer column i can
     * copy the width of detail column i; its last two columns hold the totals.
     */
    private final FooterTableModel modeloFooter;
    /**
     * Header span table whose update events (see initListeners) turn provider, product and
     * quantity entry into detail lines.
     */
    private final SpanTable tabCompra;
    private final SpanTable tabDatosVarios;
    private final CompraSpanModel modeloCompra;
    private final DatosCompraSpanModel modeloDatosVarios;

    /**
     * Price assignments for the products on screen; the table shows only the selected product's
     * rows through the sorter filter on column 0.
     */
    private AsignacionPreciosTableModel modeloPrecios;
    /**
     * Purchase history shown in the Historial tab, reloaded for the product of the selected detail
     * line.
     */
    private ComprasTableModel modeloCompras;
    /**
     * Built by numerosSerie in POR_LISTADO mode and passed to OperacionesJPA on save;
     * inicializarDatos sets it back to null.
     */
    private List<Series> seriesList;
    /**
     * Row sorter for tabPrecios; changeRow replaces its filter on each detail selection.
     */
    private TableRowSorter sorter;
    /**
     * Set by ColumnListener when a column's preferred width changes; column layouts are only
     * written back on close when this is true.
     */
    private boolean saveConfig;
    /**
     * True while guardar is waiting on its dialogs; nuevo, cancelar, guardar, eliminar and evento
     * all do nothing while it is set.
     */
    private boolean flagEvent;
    
    /**
     * Setup order matters: initComponents creates the widgets before any model is attached,
     * setEditors looks up columns by name and so needs modeloPrecios and modeloCostos installed,
     * and inicializarDatos runs before initListeners, so its clearing fires none of this form's
     * listeners.
     */
    public ComprasForm() {
        initComponents();
        Sistema.getInstance().setDate();
        modeloCompra = new CompraSpanModel();
        tabCompra = new SpanTable(modeloCompra);
        // Maps key code 10 (KeyEvent.VK_ENTER) to the table action named selectColumnCell for the
        // header; tabDatosVarios and tabCompras map the same key to selectNextColumnCell instead.
        tabCompra.getInputMap(WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(10, 0, false), "selectColumnCell");
        jspDatosCompra.setViewportView(tabCompra);
        tabCompra.setDefaultRenderer(Object.class, new SpanCellRenderer());
        // The header uses the editor supplied by its own span model, while tabDatosVarios uses a
        // plain SpanCellEditor.
        tabCompra.setDefaultEditor(Object.class,modeloCompra.getCellEditor());
        modeloDatosVarios = new DatosCompraSpanModel();
        tabDatosVarios = new SpanTable(modeloDatosVarios);
        tabDatosVarios.getInputMap(WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(10, 0), "selectNextColumnCell");
        jspDatosVarios.setViewportView(tabDatosVarios);
        tabDatosVarios.setDefaultRenderer(Object.class, new SpanCellRenderer());
        tabDatosVarios.setDefaultEditor(Object.class, new SpanCellEditor());
        modeloDetalle = new DetalleCompraTableModel();
        // Sized from the detail model so the width listener in initListeners can address footer
        // columns by the same index as detail columns.
        modeloFooter = new FooterTableModel(modeloDetalle.getColumnCount());
        tabFooter.setModel(modeloFooter);
        // The footer shows only its totals row: it has no header and takes no selection.
        tabFooter.setTableHeader(null);
        tabFooter.setRowSelectionAllowed(false); 
        tabFooter.setColumnSelectionAllowed(false);
        
        // This etched-border renderer stays on the footer; the variable is then reassigned, and
        // the second renderer is shared by the detail, cost and price tables.
        FormatCellRenderer render = new FormatCellRenderer(BorderFactory.createEtchedBorder());
        tabFooter.setDefaultRenderer(Double.class, render);
        tabFooter.setDefaultRenderer(String.class, render);      
        render = new nescer.table.utl.FormatCellRenderer(null, null, 14);
        FormatCellEditor editor = new FormatCellEditor();
        // Column 0 is centered both when shown and when edited, so the text does not jump when a
        // cell enters edit mode.
        render.setColAlignment(0, SwingConstants.CENTER);
        editor.setColAlignment(0, SwingConstants.CENTER);
        tabDetCompra.setModel(modeloDetalle);
        tabDetCompra.setDefaultEditor(String.class,editor);
        tabDetCompra.setDefaultEditor(Double.class,editor);
        tabDetCompra.setDefaultEditor(Integer.class,editor);
        tabDetCompra.setDefaultRenderer(String.class, render);
        tabDetCompra.setDefaultRenderer(Double.class, render);
        tabDetCompra.setDefaultRenderer(Integer.class, render);
        // findColumn gives -1 when the model has no FechaVen column, and then no date editor is
        // installed; otherwise the model index is converted to its view position before the column
        // is fetched.
        int index = modeloDetalle.findColumn("FechaVen");
        if (index >= 0) {
            TableColumn column = tabDetCompra.getColumnModel().getColumn(tabDetCompra.convertColumnIndexToView(index));            
            column.setCellEditor(new JDateChooserCellEditor());
        }
        modeloCostos = new CostosCompraTableModel();
        tabCostos.setModel(modeloCostos);
        tabCostos.setDefaultEditor(String.class,new FormatCellEditor());
        tabCostos.setDefaultEditor(Double.class, new FormatCellEditor());
        tabCostos.setDefaultRenderer(String.class, render);
        tabCostos.setDefaultRenderer(Double.class, render);
        modeloPrecios = new AsignacionPreciosTableModel();
        tabPrecios.setModel(modeloPrecios);
        // The price model is given the key name idproducto, and the id of the selected product is
        // what changeRow filters column 0 by.
        modeloPrecios.setIdRoot("idproducto");
        tabPrecios.setDefaultEditor(String.class,new FormatCellEditor());
        tabPrecios.setDefaultEditor(Double.class,new FormatCellEditor());
        tabPrecios.setDefaultEditor(Integer.class, new FormatCellEditor());
        tabPrecios.setDefaultRenderer(String.class, render);
        tabPrecios.setDefaultRenderer(Double.class, render);
        tabPrecios.setDefaultRenderer(Integer.class, render);
        // The row filter set later by changeRow works on column 0, so that column stays in the
        // model even though it is shrunk to zero width below.
        sorter = new TableRowSorter(modeloPrecios);
        tabPrecios.setRowSorter(sorter);
        // Pinning both the minimum and maximum width of column 0 to 0 hides the filter key from
        // view without removing it from the model.
        tabPrecios.getColumnModel().getColumn(0).setMaxWidth(0); 
        tabPrecios.getColumnModel().getColumn(0).setMinWidth(0);
        tabPrecios.getTableHeader().getColumnModel().getColumn(0).setMaxWidth(0); 
        tabPrecios.getTableHeader().getColumnModel().getColumn(0).setMinWidth(0);
        modeloCompras = new ComprasTableModel();
        tabCompras.setModel(modeloCompras);
        // Cell selection lets single history cells be picked rather than whole rows.
        tabCompras.setCellSelectionEnabled(true);
        tabCompras.getInputMap(WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(10, 0), "selectNextColumnCell");
        // Runs after every table has its final model, because it looks columns up by header name
        // in those models.
        setEditors();
        // Sorting of detail rows is switched on only by this setting; the code converts view rows
        // to model rows everywhere, so it works whether or not a sorter is present.
        if (Sistema.getInstance().getOrdenDetalle()==TipoOrdenDet.ROWSORTER)
            tabDetCompra.setAutoCreateRowSorter(true);
        inicializarDatos();
        initListeners();
        // Cleared before the saved layouts are loaded; the width listeners are attached only after
        // loadColsSet, so restoring saved widths does not mark the layout as changed.
        saveConfig = false;
        TabSettings.loadColsSet(tabDetCompra, "DetCompra");
        TabSettings.loadColsSet(tabCostos, "CostosCompra");
        // Each existing column gets its own ColumnListener; a column added later would not report
        // width changes.
        for (int i = 0; i < tabDetCompra.getColumnCount(); i++) {
            TableColumn col = tabDetCompra.getColumnModel().getColumn(i);
            col.addPropertyChangeListener(new ColumnListener());
        }
        for (int i = 0; i < tabCostos.getColumnCount(); i++) {
            TableColumn col = tabCostos.getColumnModel().getColumn(i);
            col.addPropertyChangeListener(new ColumnListener());
        }
        // The header layout is loaded under the model's own name and has no width listener, so
        // changes to it are never saved by formInternalFrameClosed.
        TabSettings.loadColsSet(tabCompra, modeloCompra.getModelName());
        // The argument form of actualizarExistencias is called only when the system's isExistencia
        // flag is false; inicializarDatos also calls the no-argument form on every reset.
        if (!Sistema.getInstance().isExistencia()) {
            modeloCompra.actualizarExistencias(true);
        }
    }

    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">                          
    private void initComponents() {

        jScrollPane3 = new JScrollPane();
        tabFooter = new JTable();
        jTabbedPane1 = new JTabbedPane();
        jScrollPane2 = new JScrollPane();
        tabDetCompra = new JTable();
        jPanel2 = new JPanel();
        jScrollPane6 = new JScrollPane();
        tabPrecios = new JTable();
        lblProducto = new JLabel();
        jPanel1 = new JPanel();
        jScrollPane4 = new JScrollPane();
        tabCostos = new JTable();
        btnAplicarCostos = new JButton();
        jPanel3 = new JPanel();
        jScrollPane5 = new JScrollPane();
        tabCompras = new JTable();
        jspDatosCompra = new JScrollPane();
        jspDatosVarios = new JScrollPane();

        setClosable(true);
        setIconifiable(true);
        setMaximizable(true);
        setResizable(true);
        // Of all the frame events, only closing is handled, so column widths and form settings are
        // stored when the frame closes.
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

        // The footer's scroll pane has no vertical bar and a fixed 30-pixel height, enough for its
        // single totals row at a row height of 27.
        jScrollPane3.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);
        jScrollPane3.setAutoscrolls(true);
        jScrollPane3.setMaximumSize(new Dimension(32767, 30));
        jScrollPane3.setMinimumSize(new Dimension(23, 30));
        jScrollPane3.setPreferredSize(new Dimension(452, 30));

        // The one-column placeholder models set here are replaced by the real models in the
        // constructor.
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

        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(5, 30, 0, 30);
        getContentPane().add(jScrollPane3, gridBagConstraints);

        jTabbedPane1.setFont(new Font("Tahoma", Font.BOLD, 14));

        tabDetCompra.setModel(new DefaultTableModel(
            new Object [][] {
            },
            new String [] {
                "Detalle"
            }
        ));
        tabDetCompra.setRowHeight(27);
        // Key handling for the detail table is delegated to tabDetCompraKeyPressed, which works on
        // model row indexes.
        tabDetCompra.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent evt) {
                tabDetCompraKeyPressed(evt);
            }
        });
        jScrollPane2.setViewportView(tabDetCompra);

        // Tabs are added in the order Detalle Compra, Precios, Costos, Historial.
        jTabbedPane1.addTab("Detalle Compra", jScrollPane2);

        jPanel2.setLayout(new GridBagLayout());

        jScrollPane6.setMaximumSize(new Dimension(32767, 300));
        jScrollPane6.setMinimumSize(new Dimension(23, 300));
        jScrollPane6.setPreferredSize(new Dimension(452, 300));

        tabPrecios.setModel(new DefaultTableModel(
            new Object [][] {
            },
            new String [] {
                "Precios"
            }
        ));
        tabPrecios.setRowHeight(27);
        tabPrecios.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent evt) {
                tabPreciosKeyPressed(evt);
            }
        });
        jScrollPane6.setViewportView(tabPrecios);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new Insets(15, 60, 50, 60);
        jPanel2.add(jScrollPane6, gridBagConstraints);

        lblProducto.setFont(new Font("Tahoma", Font.BOLD, 12)); // NOI18N
        // The placeholder text is cleared by inicializarDatos and then set by changeRow to the
        // selected product's code and description.
        lblProducto.setText("Producto");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(25, 60, 0, 0);
        jPanel2.add(lblProducto, gridBagConstraints);

        jTabbedPane1.addTab("Precios", jPanel2);

        jPanel1.setLayout(new GridBagLayout());

        jScrollPane4.setMaximumSize(new Dimension(32767, 300));
        jScrollPane4.setMinimumSize(new Dimension(23, 300));
        jScrollPane4.setPreferredSize(new Dimension(452, 300));

        tabCostos.setModel(new DefaultTableModel(
            new Object [][] {
            },
            new String [] {
                "Costos"
            }
        ));
        tabCostos.setRowHeight(27);
        tabCostos.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent evt) {
                tabCostosKeyPressed(evt);
            }
        });
        jScrollPane4.setViewportView(tabCostos);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new Insets(20, 40, 30, 40);
        jPanel1.add(jScrollPane4, gridBagConstraints);

        btnAplicarCostos.setFont(new Font("Tahoma", Font.PLAIN, 12));
        btnAplicarCostos.setIcon(new ImageIcon(getClass().getResource("/img/OK.png"))); // NOI18N
        btnAplicarCostos.setText("Aplicar Costos");
        // The button is disabled after cargarCompra loads a saved purchase and enabled again by
        // inicializarDatos.
        btnAplicarCostos.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btnAplicarCostosActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.NORTHEAST;
        gridBagConstraints.insets = new Insets(0, 40, 50, 40);
        jPanel1.add(btnAplicarCostos, gridBagConstraints);

        jTabbedPane1.addTab("Costos", jPanel1);

        jPanel3.setLayout(new BorderLayout());

        jScrollPane5.setMinimumSize(new Dimension(23, 125));

        tabCompras.setModel(new DefaultTableModel(
            new Object [][] {
            },
            new String [] {
                "Compras"
            }
        ));
        tabCompras.setRowHeight(25);
        jScrollPane5.setViewportView(tabCompras);

        jPanel3.add(jScrollPane5, BorderLayout.CENTER);

        jTabbedPane1.addTab("Historial", jPanel3);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new Insets(5, 30, 0, 30);
        getContentPane().add(jTabbedPane1, gridBagConstraints);

        jspDatosCompra.setMaximumSize(new Dimension(32767, 100));
        jspDatosCompra.setMinimumSize(new Dimension(23, 100));
        jspDatosCompra.setPreferredSize(new Dimension(2, 100));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        // The large horizontal internal padding gives the header table a wide minimum width under
        // the grid layout.
        gridBagConstraints.ipadx = 1112;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(20, 30, 5, 30);
        getContentPane().add(jspDatosCompra, gridBagConstraints);

        jspDatosVarios.setMaximumSize(new Dimension(32767, 70));
        jspDatosVarios.setMinimumSize(new Dimension(23, 70));
        jspDatosVarios.setPreferredSize(new Dimension(2, 70));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.ipadx = 1112;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(10, 30, 20, 30);
        getContentPane().add(jspDatosVarios, gridBagConstraints);

        pack();
    }// </editor-fold>                        

    /**
     * Column widths are saved only when a width actually changed; the header cell (2,1) field
     * identifier is always stored in the form settings and persisted, whatever is on screen.
     */
    private void formInternalFrameClosed(InternalFrameEvent evt) {                                         
        if (saveConfig) {
            TabSettings.saveColsSet(tabDetCompra, "DetCompra");
            TabSettings.saveColsSet(tabCostos,"CostosCompra");
        }
        Sesion.getInstance().getFormSettings().setComparasProd(modeloCompra.getIdDato(2, 1));
        Sesion.getInstance().saveFormSettings();
    }                                        

    /**
     * The selected view row is converted to a model row first, so the delete and F7 actions reach
     * the right line when the table is sorted.
     */
    private void tabDetCompraKeyPressed(KeyEvent evt) {                                        
        int row = tabDetCompra.convertRowIndexToModel(tabDetCompra.getSelectedRow());
        int col = tabDetCompra.getSelectedColumn();
        // Delete removes a line only while column 2 is selected, so a Delete press in another
        // column does not remove the line.
        if (col == 2 && evt.getKeyCode()==KeyEvent.VK_DELETE) {//delete
            modeloDetalle.removeRow(row);
        }else if(evt.getKeyCode()==KeyEvent.VK_UP && tabDetCompra.getSelectedRow()==0){
            tabCompra.changeSelection(2, 1, false, false);
            tabCompra.requestFocusInWindow();
        }else if(evt.getKeyCode()==KeyEvent.VK_F7 && row>=0){
            String observaciones = modeloDetalle.getRow(row).getObservaciones();
            DialogDataForm obform = new DialogDataForm("Observaciones", observaciones);
            obform.setLocationRelativeTo(null);
            obform.setSize(500,200);
            obform.setVisible(true);
            if (obform.isDone()) {
                observaciones = obform.getData();
                if (!modeloDetalle.isReadOnly() && observaciones!=null)
                    modeloDetalle.getRow(row).setObservaciones(observaciones);
            }
            obform.dispose();
        }
    }                                       

    private void tabCostosKeyPressed(KeyEvent evt) {                                     
        
    }                                    

    /**
     * Costs are redistributed first, so the footer recomputed by calcularTotal reflects the new
     * line costs.
     */
    private void btnAplicarCostosActionPerformed(ActionEvent evt) {                                                 
        aplicarCostos();
        calcularTotal();
    }                                                

    private void tabPreciosKeyPressed(KeyEvent evt) {                                     
        
    }                                    

    /**
     * A null product is ignored. A Derivados is stored with its base article as producto and
     * itself as derivado, and both the purchase cost and the working cost start at the given
     * product's getCosto.
     */
    private void agregarDetalle(Productos producto, double cantidad) {
        if (producto != null) {
            DetalleOperacion detalle = new DetalleOperacion();
            if (producto instanceof Derivados) {
                Derivados derivado = (Derivados) producto;
                detalle.setProducto(derivado.getArticulo());
                detalle.setDerivado(derivado);
            } else {
                detalle.setProducto(producto);
            }
            detalle.setEntrada(cantidad);
            detalle.setPrecioCosto(producto.getCosto());
            detalle.setCosto(producto.getCosto());
            // The price row is added only the first time a product appears, and the check runs
            // before addRow so it still sees the model without the new line; repeating a product
            // adds another detail line but no second price row.
            if (modeloDetalle.getDetalleRow(producto) == -1) {
                if (detalle.getDerivado() != null) {
                    modeloPrecios.addPrecio(detalle.getDerivado());
                } else {
                    modeloPrecios.addPrecio(detalle.getProducto());
                }
            }
            modeloDetalle.addRow(detalle);
            // Scrolls to the last view row, where a new line shows when no sorter reorders the
            // rows.
            int row = tabDetCompra.getRowCount() -1;
            Rectangle rect = tabDetCompra.getCellRect(row, 0, true);
            tabDetCompra.scrollRectToVisible(rect);
        }
    }
    
    /**
     * Lets the user pick a saved purchase, reloads every model from it and locks the form
     * read-only, so a loaded purchase can only be edited through EDITAR or deleted. Exceptions are
     * logged, and the entity manager is closed in every case.
     */
    public void cargarCompra(){
        EntityManager em = null;
        try {
            SearchOperacionesTableModel modelo = new SearchOperacionesTableModel(Compras.class);            
            SearchForm busquedaCompra = new SearchForm(modelo, 3, false, true);
            modelo.cargarDatos();
            busquedaCompra.setLocationRelativeTo(this);
            busquedaCompra.setSize(500,200);
            busquedaCompra.setVisible(true);
            // The selection is read once setVisible returns; a null selection leaves the form
            // untouched apart from disposing the dialog.
            Compras compratemp = (Compras) busquedaCompra.getSelectObject();
            if (compratemp != null) {
                // Everything is cleared first so that lines from the purchase on screen are not
                // mixed with the loaded ones.
                inicializarDatos();
                modeloCostos.cargarDatos(compratemp);
                modeloCompra.setOperacion(compratemp);
                modeloDatosVarios.cargarDatos(compratemp);
                em = DBM.getEntityManagerFactory().createEntityManager();
                em.clear();
                // Lines are fetched in their stored order (iddetallepk.orden), so the detail table
                // shows them in the sequence they were saved.
                Query qr = em.createQuery("SELECT d From DetalleOperacion d WHERE d.idoperacion = :operacion ORDER BY d.iddetallepk.orden", DetalleOperacion.class);
                qr.setParameter("operacion", compratemp);
                List<DetalleOperacion> detallecompra = qr.getResultList();
                for (DetalleOperacion detalle : detallecompra) {
                    // Loaded lines get a saldo equal to the negated quantity received; for
                    // example, an entrada of 5 gives a saldo of -5.
                    detalle.setSaldo(detalle.getEntrada()*-1);
                    modeloDetalle.addRow(detalle);
                }
                // Runs after all lines are added so the loaded cost rows are spread over the whole
                // purchase.
                aplicarCostos();
                modeloCompra.setReadOnly(true);
                modeloCostos.setReadOnly(true);
                modeloDetalle.setReadOnly(true);
                modeloDatosVarios.setReadOnly(true);
                btnAplicarCostos.setEnabled(false);
            }
            busquedaCompra.dispose();
        } catch (Exception ex) {
            Logger.getLogger(ComprasForm.class.getName()).log(Level.SEVERE, null, ex);
        }finally{
            if (em != null) {
                em.close();
            }
        }
    }
    
    /**
     * Lets the user pick a purchase order of the header's document, then starts an unsaved Compras
     * from its header (state OPERADO, type ENTRADA) and turns each order line into a detail line.
     * The header, detail and extra-data models are locked, while the cost model and its button
     * remain as inicializarDatos left them.
     */
    private void cargarOrdenCompra(){
        EntityManager em = null;
        try {
            SearchOrdenesCompraTableModel modelo = new SearchOrdenesCompraTableModel();            
            SearchForm busquedaForm = new SearchForm(modelo, 3, false, true);
            // Limits the search to orders of the document currently chosen in the header.
            modelo.setDocumento(modeloCompra.getDocumento());
            modelo.cargarDatos();
            busquedaForm.setLocationRelativeTo(this);
            busquedaForm.setSize(500,200);
            busquedaForm.setVisible(true);
            OrdenesCompra ordentmp = (OrdenesCompra) busquedaForm.getSelectObject();
            if (ordentmp != null) {
                inicializarDatos();
                modeloCompra.setOrdenCompra(ordentmp);
                modeloDatosVarios.setObservaciones(ordentmp.getObservaciones());
                Compras newcompra = new Compras();
                newcompra.setAlmacen(ordentmp.getAlmacen());
                newcompra.setProveedor(ordentmp.getProveedor());
                newcompra.setNumero(ordentmp.getNumero());
                newcompra.setDocumento(ordentmp.getDocumento());
                newcompra.setEstado(TipoEstadoOpe.OPERADO);
                newcompra.setFecha(ordentmp.getFecha());
                newcompra.setTipo(TipoOperacion.ENTRADA);
                modeloCompra.setOperacion(newcompra);
                em = DBM.getEntityManagerFactory().createEntityManager();
                Query qr = em.createQuery("SELECT d From DetalleOrdenCompra d WHERE d.idorden = :orden ORDER BY d.iddetallepk.orden", DetalleOrdenCompra.class);
                qr.setParameter("orden", ordentmp);
                List<DetalleOrdenCompra> detallelist = qr.getResultList();
                for (DetalleOrdenCompra detalle : detallelist) {
                    DetalleOperacion newdetalle = new DetalleOperacion();
                    newdetalle.setProducto(detalle.getProducto());
                    newdetalle.setEntrada(detalle.getCantidad());
                    // Cost and price both start at the order's unit price; aplicarCostos later
                    // resets costo to precio before adding any cost shares.
                    newdetalle.setCosto(detalle.getPrecio());
                    newdetalle.setPrecio(detalle.getPrecio());
                    newdetalle.setOrden(detalle.getOrden());
                    newdetalle.setDescuento(detalle.getDescuento());
                    newdetalle.setOperacion(newcompra);
                    modeloDetalle.addRow(newdetalle);
                }
                modeloCompra.setReadOnly(true);
                modeloDetalle.setReadOnly(true);
                modeloDatosVarios.setReadOnly(true);
            }
            busquedaForm.dispose();
        } catch (Exception ex) {
            Logger.getLogger(ComprasForm.class.getName()).log(Level.SEVERE, null, ex);
        }finally{
            if (em != null) {
                em.close();
            }
        }
    }
    
    /**
     * Returns every model to an empty, editable state and rebuilds the footer row. The operation
     * created by modeloCompra.clearData is handed to the detail model, and flagEvent and
     * seriesList are reset.
     */
    private void inicializarDatos(){
        modeloPrecios.clearData();
        modeloDetalle.clearData();
        modeloCostos.clearData();
        modeloCompra.clearData();
        modeloFooter.clearData();
        Object[] objectFooter = new Object[modeloDetalle.getColumnCount()];
        int index;
        // All columns but the last three are blank, the third from last holds the TOTAL label and
        // the last two hold 0.0; with 8 columns, indexes 0 to 4 are blank, 5 is TOTAL and 6 and 7
        // are 0.0. The model needs at least three columns.
        for (index = 0; index < modeloDetalle.getColumnCount()-3; index++) {
            objectFooter[index] = "";
        }
        objectFooter[index] = "TOTAL";
        objectFooter[index+1] = 0.0;
        objectFooter[index+2] = 0.0;
        modeloFooter.addRow(objectFooter);
        modeloDatosVarios.clearData();
        // The no-argument cargarDatos fills the cost table for a new operation, unlike the
        // overload cargarCompra passes a saved purchase to.
        modeloCostos.cargarDatos(); 
        modeloCostos.setReadOnly(false);
        modeloCompra.setReadOnly(false);
        modeloDetalle.setReadOnly(false);
        modeloPrecios.setReadOnly(false);
        modeloDatosVarios.setReadOnly(false);
        btnAplicarCostos.setEnabled(true);
        lblProducto.setText("");
        modeloCompra.actualizarExistencias();
        // Must follow modeloCompra.clearData so the detail model is bound to the fresh operation
        // rather than the previous one.
        modeloDetalle.setOperacion(modeloCompra.getOperacion());
        flagEvent = false;
        seriesList = null;
    }
    
    @Override
    public void nuevo() {
        if (!flagEvent) {
            inicializarDatos();
        }
    }

    @Override
    public void cancelar() {
        if (!flagEvent) {
          inicializarDatos();
        }
    }
    
    @Override
    public void guardar() {
        if (!flagEvent) {
            // Header-only edit: the purchase entity is merged through the JPA controller and
            // logged, with no payment, detail or cost processing, and the form is then cleared.
            if (modeloCompra.isEditable()) {
                DBM.getJpaController(Compras.class).edit(modeloCompra.getCompra());
                Tools.guardarBitacora(modeloCompra.getCompra().getIdcompra(), Compras.class, "Modificación, " + modeloCompra.getCompra());
                inicializarDatos();
                return;
            }
            if (!modeloCompra.isReadOnly()) {
                if (modeloCompra.getDocumento().getTipo()==TipoDocumento.COMPRA) {
                    if (modeloCompra.getCompra().getIdcompra() != null) {
                        // Only an explicit No stops here; closing the dialog returns
                        // CLOSED_OPTION, and the save goes on.
                        int result = JOptionPane.showConfirmDialog(this, "Desea aplicar los cambios a la compra en pantalla.", "Edición de Compra", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
                        if (result == JOptionPane.NO_OPTION) {
                            return;
                        }
                    }
                    boolean flagcostos = false;
                    // Cancel aborts and Yes turns on cost updating; No, or closing the dialog
                    // (CLOSED_OPTION), saves without updating costs.
                    int result = JOptionPane.showConfirmDialog(this, "¿Desea actualizar los costos?", "Actualizar Costos", JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
                    if (result == JOptionPane.CANCEL_OPTION) {
                        return;
                    }
                    if (result == JOptionPane.YES_OPTION) {
                        flagcostos = true;
                    }
                    // Set before the payment dialog so re-entrant actions are ignored, and cleared
                    // once the dialog closes; the early returns above all happen before it is set.
                    flagEvent = true;
                    modeloCompra.getCompra().setObservaciones(modeloDatosVarios.getObservaciones());
                    // The stored amount is the detail price total only; the extra costs shown in
                    // the last footer column are not included.
                    modeloCompra.getCompra().setMonto(modeloDetalle.getTotalPrecio());
                    if (validarDatos()) { 
                        PagoForm pago = new PagoForm(null, true, null);
                        pago.setPago(modeloCompra.getCompra());
                        pago.setLocationRelativeTo(null);
                        pago.setVisible(true);
                        flagEvent = false;
                        // Nothing is saved unless the payment dialog confirms; its cash, bank,
                        // credit and payable movements are passed along with the header, lines,
                        // costs, extra data and serials.
                        if (pago.isOK()) {
                            OperacionesJPA comprajpa = new OperacionesJPA(DBM.getEntityManagerFactory());
                            comprajpa.setSaveData(modeloCompra.getCompra(), modeloDetalle.getDetalleList(), pago.getOperacion(),
                                    modeloCostos.getDataList(), pago.getMovCajaList(), pago.getMovBancoList(),
                                    pago.getCompraCredito(),pago.getMovCuentaPList());
                            comprajpa.setDatosVarios(modeloDatosVarios.getDatosList());
                            comprajpa.setSeriesList(seriesList);
                            comprajpa.setUpdateCostos(flagcostos);
                            // Prices are saved only after the purchase itself was stored
                            // successfully.
                            if (comprajpa.saveData()) {
                                modeloPrecios.Save();
                                Tools.guardarBitacora(modeloCompra.getCompra().getIdcompra(), Compras.class, "Compra, " + modeloCompra.getCompra());
                                boolean limpiar = true;
                                // The print and new-operation menu appears only when the document
                                // has a print layout; choosing neither option keeps the data on
                                // screen.
                                if (modeloCompra.getDocumento().getDoco()!=null) {                                
                                    limpiar = opcionesCompra();
                                }
                                if (limpiar) {
                                    inicializarDatos();
                                }
                            }
                        }
                        pago.dispose();
                    }
                } else if(modeloCompra.getDocumento().getTipo()==TipoDocumento.ORDEN_COMPRA){
                    // Reuses the order loaded earlier, so saving updates it; otherwise a new order
                    // is built from the header.
                    OrdenesCompra ordencompra = modeloCompra.getOrdenCompra();
                    if (ordencompra==null) {
                        ordencompra  = new OrdenesCompra();
                    }                   
                    ordencompra.setAlmacen(modeloCompra.getCompra().getAlmacen());
                    ordencompra.setProveedor(modeloCompra.getCompra().getProveedor());
                    ordencompra.setDescuento(modeloCompra.getCompra().getDescuento());
                    ordencompra.setFecha(modeloCompra.getCompra().getFecha());
                    ordencompra.setMonto(modeloDetalle.getTotalPrecio());
                    ordencompra.setObservaciones(modeloDatosVarios.getObservaciones());
                    ordencompra.setDocumento(modeloCompra.getCompra().getDocumento());
                    ordencompra.setNumero(modeloCompra.getCompra().getNumero());
                    // Order lines are rebuilt from the detail lines (entrada becomes cantidad,
                    // with observations and price copied) and replace the order's whole line list.
                    List<DetalleOperacion> resultlist = modeloDetalle.getDetalleList();
                    List<DetalleOrdenCompra> detallelist = new ArrayList<>();
                    for (DetalleOperacion detalle : resultlist) {
                        DetalleOrdenCompra detalleo = new DetalleOrdenCompra();
                        detalleo.setOrdenCompra(ordencompra);
                        detalleo.setProducto(detalle.getProducto());
                        detalleo.setCantidad(detalle.getEntrada());
                        detalleo.setObservaciones(detalle.getObservaciones());
                        detalleo.setPrecio(detalle.getPrecio());
                        detallelist.add(detalleo);
                    }
                    ordencompra.setDetalleOrdenList(detallelist);
                    // Stored back in the header model so imprimirOrden and eliminar can reach the
                    // saved order.
                    modeloCompra.setOrdenCompra(ordencompra);
                    OrdenesCompraJPA ordencomprajpa = new OrdenesCompraJPA(DBM.getEntityManagerFactory());
                    if (ordencomprajpa.saveData(ordencompra)) {
                        Tools.guardarBitacora(ordencompra.getIdorden(), OrdenesCompra.class, "Orden de Compra, " + modeloCompra.getOrdenCompra());
                        boolean limpiar = true;
                        if (modeloCompra.getDocumento().getDoco()!=null) {
                            limpiar = opcionesCompra();
                        }
                        if (limpiar) {
                            inicializarDatos();
                        }
                    }
                }
            }
            // Reached on every path that did not return early, including a failed validation, so
            // the form is never left blocked.
            flagEvent = false;
        }
    }

    @Override
    public void eliminar() {
        if (!flagEvent) {
            if (modeloCompra.getOrdenCompra()!= null && modeloCompra.getOrdenCompra().getIdorden()!=null) {
                Integer identidad = modeloCompra.getOrdenCompra().getIdorden();
                String descripcion = "Eliminación, " + modeloCompra.getOrdenCompra();
                String[] selections = {"Si", "No"};
                String opcion = (String) NsrTools.optionDialog(this, "Confirma que desea eliminar la Orden en pantalla?", "Eliminar Orden de Compra",
                        JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, selections, selections[1]);
                // The chosen label is compared ignoring case with si, so only the first of the two
                // labels confirms.
                if (opcion.equalsIgnoreCase("si")) {
                    OrdenesCompraJPA eliminaro = new OrdenesCompraJPA(DBM.getEntityManagerFactory());
                    if (eliminaro.deleteData(modeloCompra.getOrdenCompra())) {
                        Tools.guardarBitacora(identidad, OrdenesCompra.class, descripcion);
                        inicializarDatos();
                    } else {
                        JOptionPane.showMessageDialog(this, "No se pudo eliminar la Orden.", "Eliminar Orden de Compra", JOptionPane.ERROR_MESSAGE);
                    }
                }                
            }else if(modeloCompra.getCompra().getIdcompra()!=null){                
                Integer identidad = modeloCompra.getCompra().getIdcompra();
                String descripcion = "Eliminación Compra, " + modeloCompra.getCompra();
                String[] selections = {"Si", "No"};
                String opcion = (String) NsrTools.optionDialog(this, "Confirma que desea eliminar la compra en pantalla?", "Anulación de Compra",
                        JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, selections, selections[1]);
                if (opcion.equalsIgnoreCase("si")) {
                    OperacionesJPA compradel = new OperacionesJPA(DBM.getEntityManagerFactory());
                    compradel.setDeleteData(modeloCompra.getCompra());
                    // Unlike the order path, a failed purchase deletion shows no message and
                    // leaves the form as it is.
                    if (compradel.deleteData()) {
                        Tools.guardarBitacora(identidad, Compras.class, descripcion);
                        inicializarDatos();
                    }
                }
            }            
        }
    }

    @Override
    public void evento(String key) {
        if (!flagEvent) {
            switch(key.toUpperCase()){
                case "CARGAR":
                    if(modeloCompra.getDocumento().getTipo()==TipoDocumento.ORDEN_COMPRA)
                        cargarOrdenCompra();
                    else
                        cargarCompra();
                    break;
                case "EDITAR":
                    // For an order the detail and header become editable again, so guardar takes
                    // the order path. For a purchase only the editable flag is set, so guardar
                    // takes the header-only path.
                    if(modeloCompra.getDocumento().getTipo()==TipoDocumento.ORDEN_COMPRA){
                        modeloDetalle.setReadOnly(false);
                        modeloCompra.setReadOnly(false);
                    } else{
                        modeloCompra.setEditable(true);
                    }
                    modeloDatosVarios.setReadOnly(false);
                    break;
                case "IMPRIMIR":
                    // Any document type other than COMPRA prints as an order.
                    if(modeloCompra.getDocumento().getTipo()==TipoDocumento.COMPRA)
                        imprimirCompra();
                    else
                        imprimirOrden();
                    break;
                case "BUSQUEDA":{
                    // Each article picked in the general search is added with its temporary value
                    // as the quantity.
                    BusquedaForm busqueda = new BusquedaForm(null, TipoOperacion.ENTRADA, null);
                    busqueda.setLocationRelativeTo(null);
                    busqueda.setVisible(true);
                    if (busqueda.isDone()) {
                        List<Articulos> articuloslist = busqueda.getArticulosList();
                        for (Articulos articulo : articuloslist) {
                            agregarDetalle(articulo, articulo.getValorTemp());
                        }
                    }
                    busqueda.dispose();  
                }break; 
            }            
        }
    }

    public DynamicTableModel getModel() {
        return null;
    }
    
    /**
     * Wires header entry to detail creation, keeps the footer totals and widths in sync with the
     * detail table, links new price rows to the selected line and makes frame clicks request
     * focus.
     */
    private void initListeners() {
        tabCompra.getModel().addTableModelListener(new TableModelListener() {
            public void tableChanged(TableModelEvent e) {
                if (e.getType() == TableModelEvent.UPDATE) {
                    // The changed cell is identified by the field identifier the span model gives
                    // for its row and column, not by a fixed index.
                    String dato = modeloCompra.getIdDato(e.getFirstRow(), e.getColumn());
                    // After a provider or NIT edit, focus moves to cell (2,1) only when a provider
                    // was resolved; otherwise it stays on the header for another try.
                    if (dato.equalsIgnoreCase("proveedor") || dato.equalsIgnoreCase("nit")) {
                        if (modeloCompra.getCompra().getProveedor() != null) {
                            tabCompra.changeSelection(2, 1, false, false);
                        } else {
                            tabCompra.requestFocusInWindow();
                        }
                    } else if (dato.equalsIgnoreCase("producto") || dato.equalsIgnoreCase("codigo")) {
                        // When the product cell holds a description, a quick search is opened with
                        // that text; each chosen product is added with its temporary value as
                        // quantity, and that value is reset to 0.0.
                        if (modeloCompra.getProductoDescrip() != null) {
                            BusquedaRapidaForm busqueda = new BusquedaRapidaForm(null, Compras.class, null);
                            busqueda.setLocationRelativeTo(null);
                            busqueda.cargarDatos(modeloCompra.getProductoDescrip());
                            busqueda.setVisible(true);
                            if (busqueda.isDone()) {
                                List<Productos> productoslist = busqueda.getProductosList();
                                for (Productos producto : productoslist) {
                                    agregarDetalle(producto, producto.getValorTemp());
                                    producto.setValorTemp(0.0);
                                }
                            }
                            busqueda.dispose();
                            modeloCompra.clearProducto();
                            tabCompra.requestFocus();
                        } else if (modeloCompra.getProducto() != null) {
                            modeloCompra.setCantidad(1.0);
                            tabCompra.changeSelection(2, 4, false, false);
                        } else {
                            tabCompra.requestFocus();
                        }
                    } else if (dato.equalsIgnoreCase("cantidad")) {
                        if (modeloCompra.getProducto() != null) {
                            // Product and quantity are read before clearProducto is called, and
                            // selection returns to (2,1) for the next product.
                            agregarDetalle(modeloCompra.getProducto(), modeloCompra.getCantidad());
                            tabCompra.changeSelection(2, 1, false, false);
                            modeloCompra.clearProducto();
                        } else {
                            tabCompra.changeSelection(2, 1, false, false);
                        }
                    }
                }
            }
        });
        tabCompra.addKeyListener(new KeyListener() {
            public void keyTyped(KeyEvent e) {
                
            }
            public void keyPressed(KeyEvent e) {
                // F2 on the entry row switches the header's product search type.
                if (tabCompra.getSelectedRow()==2 && e.getKeyCode() == KeyEvent.VK_F2) {
                    modeloCompra.cambiarTipoBusqueda();
                }
            }
            public void keyReleased(KeyEvent e) {
                // Acts on key release so the header has finished its own arrow-down handling;
                // focus moves to the first detail row only when the detail table has rows.
                if (tabCompra.getSelectedRow()==2 && tabDetCompra.getRowCount()>0 && e.getKeyCode() == KeyEvent.VK_DOWN) {
                    tabDetCompra.changeSelection(0, 0, false, false);
                    tabDetCompra.requestFocusInWindow();
                }
            }
        });
        tabDetCompra.getModel().addTableModelListener(new TableModelListener() {
            public void tableChanged(TableModelEvent e) {
                // Any detail change, including the rows removed by clearData, recomputes the
                // footer.
                calcularTotal();
            }
        });
        tabDetCompra.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                // Only the final selection event is handled, and the view row is converted to a
                // model row before changeRow.
                if (!e.getValueIsAdjusting()) {
                    int row = tabDetCompra.getSelectedRow();
                    if (row >=0) {
                        changeRow(tabDetCompra.convertRowIndexToModel(row));
                    }
                }
            }
        });
        tabDetCompra.getColumnModel().addColumnModelListener(new TableColumnModelListener() {
             public void columnAdded(TableColumnModelEvent e) {
             }
             public void columnRemoved(TableColumnModelEvent e) {
             }
             public void columnMoved(TableColumnModelEvent e) {
             }
             // Each footer column is pinned to the width of the detail column with the same index,
             // by setting its minimum and maximum to that width, so totals stay under their
             // columns.
             public void columnMarginChanged(ChangeEvent e) {
                 TableColumnModel tableColumnModel = tabDetCompra.getColumnModel();
                 TableColumnModel footerColumnModel = tabFooter.getColumnModel();
                 for (int i = 0; i < tableColumnModel.getColumnCount(); i++) {
                     int w = tableColumnModel.getColumn(i).getWidth();
                     footerColumnModel.getColumn(i).setMinWidth(w);
                     footerColumnModel.getColumn(i).setMaxWidth(w);
                 }
                 tabFooter.doLayout();
                 tabFooter.repaint();
                 ComprasForm.this.repaint();
             }
             public void columnSelectionChanged(ListSelectionEvent e) {
             }
         });
        tabPrecios.getModel().addTableModelListener(new TableModelListener() {
            public void tableChanged(TableModelEvent e) {
                // On an insert, when a detail line is selected and the new price row is in the
                // EMPTY state, that row is linked to the line's derivado if it has one, otherwise
                // to its product.
                if (e.getType()==TableModelEvent.INSERT) {
                    int row1 = tabDetCompra.getSelectedRow();
                    int row2 = e.getFirstRow();
                    if (row1>-1 && modeloPrecios.getState(row2)==DataState.EMPTY) {
                        row1 = tabDetCompra.convertRowIndexToModel(row1);
                        DetalleOperacion detalle = modeloDetalle.getRow(row1);
                        AsignacionPrecios asignacion = (AsignacionPrecios) modeloPrecios.getRow(row2);
                        asignacion.setProducto(detalle.getDerivado() != null ? detalle.getDerivado() : detalle.getProducto());
                    }
                }
            }
        });
        // A click on the frame makes the clicked component request focus.
        addMouseListener(new MouseAdapter() {
        	public void mouseClicked(MouseEvent e) {
        		Component comp = e.getComponent();
        		comp.requestFocus();
        	}
        });
    }
    
    /**
     * Collects every header problem into one message before showing it; for example, a purchase
     * with no provider and number 0 shows two lines. Serial checks run only when the header
     * passes.
     */
    private boolean validarDatos() {
        String mensaje="";
        if (modeloDetalle.getTotalPrecio()==0) {
            mensaje = "No hay un monto a pagar\r\n";
        }
        if (modeloCompra.getCompra().getProveedor() == null) {
            mensaje = mensaje +  "Debe asignar un Proveedor\r\n";
        }
        if(modeloCompra.getCompra().getNumero()==0){
            mensaje = mensaje + "Verifique numero de Documento\r\n";
        }
        if (!mensaje.isEmpty()) {
            JOptionPane.showMessageDialog(this, mensaje, "Validación", JOptionPane.ERROR_MESSAGE);
            return false;
        }
        return numerosSerie();        
    }
    
    /**
     * Watches one column and marks the layout for saving when its preferredWidth changes; other
     * property changes are ignored.
     */
    class ColumnListener implements PropertyChangeListener {
        public void propertyChange(PropertyChangeEvent e) {
            if (e.getPropertyName().equals("preferredWidth")) {
                saveConfig = true;
            }
        }
    }
    
    /**
     * For each cost row, picks the eligible lines and spreads the cost's amount evenly over their
     * total units. Cost rows marked aplicar apply to every line, the others only to lines whose
     * product has an AsignacionCostos record for that cost. Errors are logged, and the entity
     * manager is always closed.
     */
    private void aplicarCostos(){
        List<CostosCompra> costosList = modeloCostos.getDataList();
        EntityManager em = DBM.getEntityManagerFactory().createEntityManager();
        try {
            boolean reset = true;
            int decimales = Sistema.getInstance().getDecimalesPre();
            for (CostosCompra costos : costosList) {
                double cantidad = 0;
                for (DetalleOperacion detalle : modeloDetalle.getDetalleList()) {
                    // Line costs are reset to the unit price only during the first cost row, so
                    // later rows add onto the earlier shares; with no cost rows the lines keep
                    // their current cost.
                    if (reset) {
                        detalle.setCosto(detalle.getPrecio());
                    }
                    // The flag is rewritten for each cost row, so the second loop adds shares only
                    // to the lines matched by the current row.
                    detalle.setAplicarCosto(false);
                    boolean flag = true;
                    if (!costos.isAplicar()) {
                        Query qr = em.createQuery("SELECT a FROM AsignacionCostos a WHERE a.idcosto = :costo AND a.idproducto = :producto", AsignacionCostos.class);
                        qr.setParameter("costo", costos.getCosto());
                        // The match uses the line's base product, so a derivado line is matched
                        // through its article.
                        qr.setParameter("producto", detalle.getProducto());
                        List<AsignacionCostos> resultList = qr.getResultList();
                        if (resultList.isEmpty()) {
                            flag = false;
                        }
                    }
                    if (flag) {
                        cantidad += detalle.getEntrada();
                        detalle.setAplicarCosto(true);
                    }
                }
                // Costs with no matching units are skipped, which also avoids dividing by zero.
                // Worked example: a monto of 100 over matching lines of 10 and 15 units gives 25
                // units and a share of 4.00 per unit, rounded to the configured price decimals.
                // Each matching line's cost then rises by 4.00.
                if (cantidad > 0) {
                    // The share is rounded through its string form to the number of price decimals
                    // set in the system.
                    double costo = NsrTools.getDoubleValue(String.valueOf(costos.getMonto()/cantidad), decimales);
                    for (DetalleOperacion detalle : modeloDetalle.getDetalleList()) {
                        if (detalle.isAplicarCosto()) {
                            detalle.setCosto(detalle.getCosto()+costo);
                        }
                    }
                }
                reset = false;
            }
        } catch (Exception ex) {
            Logger.getLogger(ComprasForm.class.getName()).log(Level.SEVERE, null, ex);
        }finally{
            em.close();
        }
    }
    
    /**
     * The second-to-last footer column gets the detail price total and the last gets that plus the
     * cost total; for example, 250.00 of goods and 30.00 of costs show 250.00 and 280.00.
     */
    private void calcularTotal(){
        double total = modeloDetalle.getTotalPrecio();
        double totalcostos = total + modeloCostos.getTotal();
        modeloFooter.setValueAt(total, 0, modeloFooter.getColumnCount() - 2);
        modeloFooter.setValueAt(totalcostos, 0, modeloFooter.getColumnCount() - 1);
    }
    
    /**
     * Maps Contado to 1, Crédito to 2 and Cancelar to 3; a Cancelar choice is returned as 0, and
     * any other value from the menu is returned unchanged.
     */
    private int opcionesPago() {
        MenuForm menuform = new MenuForm(null, true);
        menuform.setLocationRelativeTo(null);
        LinkedHashMap opcionesMap = new LinkedHashMap();
        opcionesMap.put("Contado", 1);
        opcionesMap.put("Crédito", 2);
        opcionesMap.put("Cancelar", 3);
        menuform.setOpciones(opcionesMap,300);
        menuform.setVisible(true);
        int opcion = menuform.getOpcion();
        if (opcion!=3) {
            return opcion;
        }
        return 0;
    }
    
    /**
     * Returns false only when the menu yields 0, which neither entry uses, and the data then stays
     * on screen. Choosing Imprimir prints by document type before returning true, and any other
     * choice also returns true.
     */
    private boolean opcionesCompra(){
        MenuForm menuform = new MenuForm(null, true);
        menuform.setLocationRelativeTo(null);
        LinkedHashMap opcionesMap = new LinkedHashMap();
        opcionesMap.put("Imprimir", 1);
        opcionesMap.put("Nueva operación", 2);
        menuform.setOpciones(opcionesMap,300);
        menuform.setVisible(true);
        int opcion = menuform.getOpcion();
        if (opcion==0) {
            return false;
        }else if(opcion==1){
            if(modeloCompra.getDocumento().getTipo()==TipoDocumento.ORDEN_COMPRA)
                imprimirOrden();
            else
                imprimirCompra();
        }
        return true;
    }

    /**
     * Printing requires a saved purchase (non-null id). The report gets provider, document,
     * totals, the amount written out in words, the session user (or null) and CREDITO or CONTADO
     * from Tools.isCompraCredito.
     */
    private void imprimirCompra() {
        if(modeloCompra.getCompra().getIdcompra()!=null){
            Documentos documento = modeloCompra.getCompra().getDocumento();
            OperacionesDS comprads = new OperacionesDS(modeloCompra.getCompra());
            DocoPrint docoprint = new DocoPrint();
            // The amount is written out in words with quetzales as the currency word.
            String enletras = NsrTools.getLetterOfNumber(modeloCompra.getCompra().getMonto(), "quetzales");
            Usuarios usuario = Sesion.getInstance().getUsuario();
            Map<String,Object> parametros = new HashMap<>();
            parametros.put("PROVEEDOR", modeloCompra.getCompra().getProveedor().getNombre());
            parametros.put("NIT", modeloCompra.getCompra().getProveedor().getNit());
            parametros.put("CODIGO", modeloCompra.getCompra().getProveedor().getCodigo());
            parametros.put("DIRECCION", modeloCompra.getCompra().getProveedor().getDireccion());
            parametros.put("TELEFONO", modeloCompra.getCompra().getProveedor().getTelefono());
            parametros.put("FECHA",modeloCompra.getCompra().getFecha());
            parametros.put("DOCUMENTO", documento.toString());
            parametros.put("NUMERO", modeloCompra.getCompra().getNumero());    
            parametros.put("TOTAL", modeloCompra.getCompra().getMonto());
            parametros.put("TOTAL_EN_LETRAS", enletras);
            parametros.put("USUARIO_OPERACION", modeloCompra.getUsuarioOperacion());
            if (usuario !=null) {
                parametros.put("USUARIO", usuario.getNombre());
            }else{
                parametros.put("USUARIO", null);
            }
            parametros.put("OBSERVACIONES",modeloCompra.getCompra().getObservaciones());
            if (Tools.isCompraCredito(modeloCompra.getCompra())) {
                parametros.put("FORMAPAGO", "CREDITO");
            }else{
                parametros.put("FORMAPAGO", "CONTADO");
            }
            docoprint.printDoco(documento, comprads, parametros);
        } else{
            JOptionPane.showMessageDialog(this, "Debe guardar para poder imprimir.", "Imprimir Compra", JOptionPane.ERROR_MESSAGE);
        }
    }
    
    /**
     * Requires an order in the header model, either loaded or set by the order save path. It
     * prints with the header's current document and omits the code, operation user and
     * payment-form values that imprimirCompra sends.
     */
    private void imprimirOrden() {
        if(modeloCompra.getOrdenCompra()!=null){
            OrdenCompraDS ordends = new OrdenCompraDS(modeloCompra.getOrdenCompra());
            DocoPrint docoprint = new DocoPrint();
            String enletras = NsrTools.getLetterOfNumber(modeloCompra.getOrdenCompra().getMonto(), "quetzales");
            Usuarios usuario = Sesion.getInstance().getUsuario();
            Map<String,Object> parametros = new HashMap<>();
            parametros.put("PROVEEDOR", modeloCompra.getOrdenCompra().getProveedor().getNombre());
            parametros.put("NIT", modeloCompra.getOrdenCompra().getProveedor().getNit());
            parametros.put("DIRECCION", modeloCompra.getOrdenCompra().getProveedor().getDireccion());
            parametros.put("TELEFONO", modeloCompra.getOrdenCompra().getProveedor().getTelefono());
            parametros.put("FECHA",modeloCompra.getOrdenCompra().getFecha());
            parametros.put("DOCUMENTO", modeloCompra.getDocumento().toString());
            parametros.put("NUMERO", modeloCompra.getOrdenCompra().getNumero());    
            parametros.put("TOTAL", modeloCompra.getOrdenCompra().getMonto());
            parametros.put("TOTAL_EN_LETRAS", enletras);
            if (usuario !=null) {
                parametros.put("USUARIO", usuario.getNombre());
            }else{
                parametros.put("USUARIO", null);
            }
            parametros.put("NOTASCOMPRA", modeloCompra.getOrdenCompra().getObservaciones());
            docoprint.printDoco(modeloCompra.getDocumento(), ordends, parametros);
        } else{
            JOptionPane.showMessageDialog(this, "Debe guardar para poder imprimir.", "Imprimir Orden de Compra", JOptionPane.ERROR_MESSAGE);
        }
    }
    
    /**
     * Keeps one EMPTY placeholder price row for the selected line, filters the price table to that
     * product and reloads its history. The id and label come from the derivado when the line has
     * one, while the history always uses the base product.
     */
    private void changeRow(int row){
        if(row>=0){
            // The trailing placeholder from the previous selection is unlinked and removed, so
            // only one EMPTY row exists at a time.
            if(modeloPrecios.getRowCount()>0 && modeloPrecios.getState(modeloPrecios.getRowCount()-1)==DataState.EMPTY){
                ((AsignacionPrecios)modeloPrecios.getRow(modeloPrecios.getRowCount()-1)).setProducto(null);
                modeloPrecios.removeRow(modeloPrecios.getRowCount()-1,null);
            }
            AsignacionPrecios newasignacion = new AsignacionPrecios();
            DetalleOperacion detalle = modeloDetalle.getRow(row);
            String filtro = detalle.getProducto().getIdproducto().toString();
            lblProducto.setText(detalle.getProducto().getCodigo()+", "+detalle.getProducto().getDescripcion());
            newasignacion.setProducto(detalle.getProducto());
            if (detalle.getDerivado() != null) {
                filtro = detalle.getDerivado().getIdproducto().toString();
                lblProducto.setText(detalle.getDerivado().getCodigo()+", "+detalle.getDerivado().getDescripcion());
                newasignacion.setProducto(detalle.getDerivado());
            }
            // The pattern is anchored, so id 12 gives ^12$ and does not match rows for 123 or 112.
            sorter.setRowFilter(RowFilter.regexFilter("^" +filtro+"$", 0));
            // The new row is tagged with the same id so it passes the filter just installed.
            modeloPrecios.addRow(newasignacion,DataState.EMPTY,filtro);
            if (modeloCompras!=null) {
                modeloCompras.cargarDatos(detalle.getProducto());
            }
        }
    }
    
    /**
     * POR_LISTADO applies only to unsaved purchases and needs the serial dialog to be completed
     * whenever serial products exist. POR_DETALLE needs a non-empty serial on every serial-product
     * line. Any other mode passes.
     */
    private boolean numerosSerie(){
        boolean result = true;
        if(Sistema.getInstance().getSeries()==TipoSerie.POR_LISTADO){
            if(modeloCompra.getCompra().getIdcompra() == null){
                seriesList = new ArrayList<>();
                List<DetalleOperacion> detallelist = modeloDetalle.getDetalleList();
                for (DetalleOperacion detalle : detallelist) {
                    if (detalle.getProducto().isSerie()) {
                        // One empty Series is created per whole unit, because the quantity is
                        // truncated by intValue; 2.7 units give 2 entries.
                        for (int cont = 0; cont < detalle.getCantidad().intValue(); cont++) {
                            Series serie = new Series();
                            serie.setProducto(detalle.getProducto());
                            seriesList.add(serie);
                        }
                    }
                }
                // Fails unless the dialog reports done; with no serial products, the empty list is
                // kept and the check passes.
                if(!seriesList.isEmpty()){
                    result = false;
                    SeriesForm seriesform = new SeriesForm(null, TipoOperacion.ENTRADA);
                    seriesform.cargarDatos(seriesList);
                    seriesform.setLocationRelativeTo(null);
                    seriesform.setVisible(true);
                    if(seriesform.isDone())
                        result = true;
                    seriesform.dispose();
                }
            }            
        } else if(Sistema.getInstance().getSeries()==TipoSerie.POR_DETALLE){
            List<DetalleOperacion> detallelist = modeloDetalle.getDetalleList();
            for (DetalleOperacion detalle : detallelist) {
                if (detalle.getProducto().isSerie()) {
                    // Stops at the first serial product without a serial and names it in the
                    // message.
                    if (detalle.getSerie()==null || detalle.getSerie().isEmpty()) {
                        JOptionPane.showMessageDialog(this, detalle.getProducto().getDescripcion()+" sin numero de serie.", "Aviso", JOptionPane.ERROR_MESSAGE);
                        result = false;
                        break;
                    }
                }
            }
        }
        return result;
    }
    
    /**
     * Loads the price and cost catalogs once, sorted by description, into combo boxes used as
     * editors for the description columns, which are looked up by the exact header names each
     * model uses. Any exception is logged, and the editors not yet installed stay at their
     * defaults.
     */
    private void setEditors(){
        EntityManager em = DBM.getEntityManagerFactory().createEntityManager();
        try {
            Query qr = em.createQuery("SELECT p FROM Precios p ORDER BY p.descripcion", Precios.class);
            List<Precios> precioslist = qr.getResultList();
            JComboBox combop = new JComboBox();
            for (Precios precio : precioslist) {
                combop.addItem(precio);
            }
            TableColumn column1 = tabPrecios.getColumnModel().getColumn(tabPrecios.convertColumnIndexToView(modeloPrecios.findColumn("Descripción")));
            column1.setCellEditor(new DefaultCellEditor(combop));
            JComboBox comboc = new JComboBox();
            qr = em.createQuery("SELECT c FROM Costos c ORDER BY c.descripcion", Costos.class);
            List<Costos> costoslist = qr.getResultList();
            for (Costos costo : costoslist) {
                comboc.addItem(costo);
            }
            TableColumn column2 = tabCostos.getColumnModel().getColumn(tabCostos.convertColumnIndexToView(modeloCostos.findColumn("Descripcion")));
            column2.setCellEditor(new DefaultCellEditor(comboc));
        } catch (Exception ex) {
            Logger.getLogger(ComprasForm.class.getName()).log(Level.SEVERE, null, ex);
        }finally{
            em.close();
        }
    }

    // Variables declaration - do not modify                     
    private JButton btnAplicarCostos;
    private JPanel jPanel1;
    private JPanel jPanel2;
    private JPanel jPanel3;
    private JScrollPane jScrollPane2;
    private JScrollPane jScrollPane3;
    private JScrollPane jScrollPane4;
    private JScrollPane jScrollPane5;
    private JScrollPane jScrollPane6;
    private JTabbedPane jTabbedPane1;
    /**
     * Holds the header span table, while jspDatosVarios holds the extra-data table; both are
     * filled in the constructor.
     */
    private JScrollPane jspDatosCompra;
    private JScrollPane jspDatosVarios;
    private JLabel lblProducto;
    /**
     * Shows the purchase history of the product on the selected detail line.
     */
    private JTable tabCompras;
    private JTable tabCostos;
    private JTable tabDetCompra;
    private JTable tabFooter;
    private JTable tabPrecios;
    // End of variables declaration                   
}
