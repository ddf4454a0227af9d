/*
 * Runs the sale entry screen. A span table holds the header and the product entry row, a detail
 * table holds the sale lines, a footer table shows the totals, and two side tables show the
 * pending quotations and the lines of the selected one. Edits to header cells go through the
 * listener in initListeners to agregarDetalle, which prices each line and adds it, and every
 * change to the detail model writes its price total into the footer. guardar copies the header,
 * lines and footer into the Ventas entity and then saves it as a quotation, as a pending sale, or
 * through PagoForm and OperacionesJPA. inicializarDatos resets every model; it runs before a
 * quotation or a saved sale is loaded, and after successful saves and annulments.
 */
package brimevel.frm;

import java.awt.Component;
import java.awt.Dimension;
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
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.persistence.EntityManager;
import javax.persistence.Query;
import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;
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
import nescer.table.mod.DynamicComboModel;
import nescer.table.mod.DynamicTableModel;
import nescer.table.spn.SpanTable;
import nescer.table.utl.FormatCellEditor;
import nescer.table.utl.FormatCellRenderer;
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
import brimevel.ctr.CotizacionesJPA;
import brimevel.ctr.OperacionesJPA;
import brimevel.dsm.VentaDS;
import brimevel.ent.AsignacionPrecios;
import brimevel.ent.Combos;
import brimevel.ent.Cotizaciones;
import brimevel.ent.DatosClientes;
import brimevel.ent.Derivados;
import brimevel.ent.DetalleCombo;
import brimevel.ent.DetalleCotizacion;
import brimevel.ent.DetalleOperacion;
import brimevel.ent.Documentos;
import brimevel.ent.OperacionesCaja;
import brimevel.ent.Productos;
import brimevel.ent.Series;
import brimevel.ent.TiposClientes;
import brimevel.ent.Vendedores;
import brimevel.ent.Ventas;
import brimevel.ent.VentasCredito;
import brimevel.enu.TipoDocumento;
import brimevel.enu.TipoEstadoOpe;
import brimevel.enu.TipoImpresion;
import brimevel.enu.TipoOperacion;
import brimevel.enu.TipoSerie;
import brimevel.spm.FooterVentasSpanModel;
import brimevel.spm.VentaSpanModel;
import brimevel.tbm.DetallePedidoTableModel;
import brimevel.tbm.DetalleVentaBonoTableModel;
import brimevel.tbm.DetalleVentaTableModel;
import brimevel.tbm.PedidosTableModel;
import brimevel.tbm.SearchOperacionesTableModel;
import brimevel.utl.Tools;

/**
 * Sale entry (menu Clientes > Ventas). The header takes document, client, warehouse, seller and
 * the product entry row; the side tables list the pending quotations, one of which can be loaded
 * into the sale. A central caja leaves the sale PENDIENTE for CajaVentaForm, any other caja takes
 * the payment at once through PagoForm.
 */
public class VentasForm extends InternalForm {

    /**
     * Header model that owns the current Ventas entity, document, caja and seller. Row 2 is the
     * product entry row: column 1 takes the product and column 4 the quantity, and row 1 column 3
     * takes the client. The changeSelection and setValueAt calls in this class depend on those
     * cells.
     */
    private final VentaSpanModel modeloVenta;
    /**
     * Holds either the bonus variant or the plain detail model, chosen once in the constructor.
     * agregarDetalle checks which one it is to decide how the quantity is assigned.
     */
    private final DetalleVentaTableModel modeloDetalle;
    /**
     * Its subtotal comes from the detail listener. guardar reads its total and discount, and it
     * also reports whether the user typed a different total.
     */
    private final FooterVentasSpanModel modeloFooter;
    /**
     * Pending quotations, reloaded on every inicializarDatos so that a quotation saved or turned
     * into a sale shows its new state.
     */
    private final PedidosTableModel modeloPedidos;
    /**
     * Read-only view of the lines of the quotation selected in tabPedidos, filled by the selection
     * listener.
     */
    private final DetallePedidoTableModel modeloDetPedido;
    private final SpanTable tabVenta;
    private final SpanTable tabFooter;
    /**
     * Serial records collected by numerosSerie in POR_LISTADO mode and null in the other modes.
     * Both save paths pass it to OperacionesJPA, and inicializarDatos clears it.
     */
    private List<Series> seriesList;
    /**
     * Set by ColumnListener when a user resizes a tracked column. It decides whether the column
     * layout is written when the frame closes.
     */
    private boolean saveConfig;
    /**
     * Used only by the ticket branch of imprimirVenta, where it replaces the FECHA date object
     * with text such as 05-03-2024.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");
    /**
     * "hh" together with "a" gives a 12-hour clock, for example 03:05 PM, and it fills the HORA
     * parameter of the ticket.
     */
    private final SimpleDateFormat timeFormat = new SimpleDateFormat("hh:mm a");

    /**
     * Order matters here. The header model is built before the detail model because its
     * isVendedorDetalle value goes into the detail model's constructor, and setVendedoresEditor
     * runs after setModel so that the column it looks up exists. The listeners are attached after
     * inicializarDatos, so the first clearing of the models reaches none of them.
     */
    public VentasForm() {
        initComponents();
        Sistema.getInstance().setDate();

        modeloVenta = new VentaSpanModel();
        tabVenta = new SpanTable(modeloVenta);
        // Enter in the header triggers the action named selectColumnCell instead of JTable's usual
        // move to the next row. The binding is made with WHEN_ANCESTOR_OF_FOCUSED_COMPONENT, so it
        // also applies while a cell editor holds the focus.
        tabVenta.getInputMap(WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0, false), "selectColumnCell");
        jspDatosVenta.setViewportView(tabVenta);
        tabVenta.setDefaultRenderer(Object.class, new SpanCellRenderer());
        tabVenta.setDefaultEditor(Object.class, modeloVenta.getCellEditor());

        // The Sistema bonus flag picks the detail model once; it cannot change while the frame is
        // open.
        if (Sistema.getInstance().isBonificacion()) {
            modeloDetalle = new DetalleVentaBonoTableModel(modeloVenta.isVendedorDetalle());
        } else {
            modeloDetalle = new DetalleVentaTableModel(modeloVenta.isVendedorDetalle());
        }
        FormatCellRenderer render = new FormatCellRenderer();
        FormatCellEditor editor = new FormatCellEditor();
        tabDetVenta.setModel(modeloDetalle);
        tabDetVenta.setDefaultEditor(String.class, editor);
        tabDetVenta.setDefaultEditor(Double.class, editor);
        tabDetVenta.setDefaultRenderer(String.class, render);
        tabDetVenta.setDefaultRenderer(Double.class, render);
        // In the detail table, Enter keeps JTable's move to the next row, even while an edit is in
        // progress.
        tabDetVenta.getInputMap(WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "selectNextRowCell");
        // Replaces the editor of the "Servicio" column with a combo of sellers when the chosen
        // model has that column.
        setVendedoresEditor();

        modeloFooter = new FooterVentasSpanModel();
        tabFooter = new SpanTable(modeloFooter, 25);
        tabFooter.setRowSelectionAllowed(false);
        tabFooter.setColumnSelectionAllowed(false);
        jspFooter.setViewportView(tabFooter);
        tabFooter.setDefaultRenderer(Object.class, new SpanCellRenderer(18));

        modeloPedidos = new PedidosTableModel();
        tabPedidos.setModel(modeloPedidos);
        tabPedidos.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        modeloDetPedido = new DetallePedidoTableModel();
        tabDetPedido.setModel(modeloDetPedido);

        // Resets every model and loads the pending quotations before any listener can react to the
        // changes.
        inicializarDatos();
        initListeners();

        // Widths restored from the templates must not count as user changes.
        saveConfig = false;
        // The path has to be set before any loadColsSet call, because every template is read from
        // it.
        TabSettings.setPath(Sesion.TEMPLATES_PATH);
        TabSettings.loadColsSet(tabDetVenta, "DetVenta");
        TabSettings.loadColsSet(tabPedidos, "DetPedidosEsp");
        TabSettings.loadColsSet(tabFooter, modeloFooter.getModelName());
        // Only the detail and quotation tables get width listeners, and only after their templates
        // are loaded. The footer and header widths are restored here but never set saveConfig, and
        // formInternalFrameClosed does not save them.
        for (JTable tabla : new JTable[]{tabDetVenta, tabPedidos}) {
            for (int i = 0; i < tabla.getColumnCount(); i++) {
                tabla.getColumnModel().getColumn(i).addPropertyChangeListener(new ColumnListener());
            }
        }
        TabSettings.loadColsSet(tabVenta, modeloVenta.getModelName());
        // The flagged form of actualizarExistencias runs only when stock checking is off.
        // inicializarDatos calls the form without arguments on every reset.
        if (!Sistema.getInstance().isExistencia()) {
            modeloVenta.actualizarExistencias(true);
        }
    }

    /**
     * Lays out a grid. Row 0 holds the header across both columns. Rows 1 and 2 hold the detail
     * table on the left, with the quotation table and its line table on the right sharing the
     * height equally through weighty 0.5. Row 3 holds the footer, which stretches only
     * horizontally.
     */
    private void initComponents() {
        jspDatosVenta = new JScrollPane();
        jScrollPane2 = new JScrollPane();
        tabDetVenta = new JTable();
        jScrollPane3 = new JScrollPane();
        tabPedidos = new JTable();
        jScrollPane4 = new JScrollPane();
        tabDetPedido = new JTable();
        jspFooter = new JScrollPane();

        setClosable(true);
        setIconifiable(true);
        setMaximizable(true);
        setResizable(true);
        // Closing the frame is the only point where column widths and the entry mode are saved.
        addInternalFrameListener(new InternalFrameAdapter() {
            @Override
            public void internalFrameClosed(InternalFrameEvent evt) {
                formInternalFrameClosed(evt);
            }
        });
        getContentPane().setLayout(new GridBagLayout());

        jspDatosVenta.setMinimumSize(new Dimension(23, 100));
        jspDatosVenta.setPreferredSize(new Dimension(2, 100));
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        // Adds 1112 pixels of internal width to the header pane, which sets the minimum width of
        // the whole layout.
        gridBagConstraints.ipadx = 1112;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(20, 30, 5, 30);
        getContentPane().add(jspDatosVenta, gridBagConstraints);

        // Placeholder model, replaced in the constructor by modeloDetalle.
        tabDetVenta.setModel(new DefaultTableModel(new Object[][] {}, new String [] {"Detalle"}));
        tabDetVenta.setRowHeight(27);
        tabDetVenta.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent evt) {
                tabDetVentaKeyPressed(evt);
            }
        });
        jScrollPane2.setViewportView(tabDetVenta);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridheight = 2;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new Insets(5, 30, 0, 5);
        getContentPane().add(jScrollPane2, gridBagConstraints);

        jScrollPane3.setMinimumSize(new Dimension(350, 100));
        jScrollPane3.setPreferredSize(new Dimension(350, 200));
        tabPedidos.setModel(new DefaultTableModel(new Object[][] {}, new String [] {"Pedidos"}));
        tabPedidos.setRowHeight(27);
        tabPedidos.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent evt) {
                // The event is consumed so that JTable's own Enter handling does not move the
                // selection to the next quotation before the current one is loaded.
                if (evt.getKeyCode() == KeyEvent.VK_ENTER) {
                    evt.consume();
                    cargarCotizacion();
                }
            }
        });
        tabPedidos.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent evt) {
                if (evt.getClickCount() == 2) {
                    cargarCotizacion();
                }
            }
        });
        jScrollPane3.setViewportView(tabPedidos);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weighty = 0.5;
        gridBagConstraints.insets = new Insets(5, 5, 5, 30);
        getContentPane().add(jScrollPane3, gridBagConstraints);

        jScrollPane4.setMinimumSize(new Dimension(350, 100));
        jScrollPane4.setPreferredSize(new Dimension(350, 200));
        tabDetPedido.setModel(new DefaultTableModel(new Object[][] {}, new String [] {"Detalle"}));
        jScrollPane4.setViewportView(tabDetPedido);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weighty = 0.5;
        gridBagConstraints.insets = new Insets(0, 5, 0, 30);
        getContentPane().add(jScrollPane4, gridBagConstraints);

        jspFooter.setMinimumSize(new Dimension(23, 80));
        jspFooter.setPreferredSize(new Dimension(2, 80));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(5, 30, 20, 5);
        getContentPane().add(jspFooter, gridBagConstraints);

        pack();
    }

    /**
     * Column widths are written only when a tracked width changed. The form settings, including
     * the entry mode, are written on every close.
     */
    private void formInternalFrameClosed(InternalFrameEvent evt) {
        if (saveConfig) {
            TabSettings.saveColsSet(tabDetVenta, "DetVenta");
            TabSettings.saveColsSet(tabPedidos, "DetPedidosEsp");
        }
        // The product entry mode of cell (2,1) is what VentaSpanModel restores next time.
        Sesion.getInstance().getFormSettings().setVentasProd(modeloVenta.getIdDato(2, 1));
        Sesion.getInstance().saveFormSettings();
    }

    /**
     * Delete on the code column removes the line, Up on the first line returns to the entry row,
     * F7 edits the line's observations and F2 shows the product detail.
     */
    private void tabDetVentaKeyPressed(KeyEvent evt) {
        // Nothing happens without a selected row. The view row is converted so that sorting cannot
        // point at the wrong line.
        int row = tabDetVenta.getSelectedRow();
        if (row < 0) {
            return;
        }
        row = tabDetVenta.convertRowIndexToModel(row);
        String colname = tabDetVenta.getColumnName(tabDetVenta.getSelectedColumn());
        DetalleOperacion detalle = modeloDetalle.getRow(row);
        // Delete works only on the code column and only while the sale is editable, so a saved
        // sale loaded read-only keeps its lines.
        if (evt.getKeyCode() == KeyEvent.VK_DELETE && colname.equals("Código") && !modeloDetalle.isReadOnly()) {
            modeloDetalle.removeRow(row);
        } else if (evt.getKeyCode() == KeyEvent.VK_UP && tabDetVenta.getSelectedRow() == 0) {
            tabVenta.changeSelection(2, 1, false, false);
            tabVenta.requestFocusInWindow();
        } else if (evt.getKeyCode() == KeyEvent.VK_F7) {
            // The observations dialog also opens on a read-only sale, but its result is stored
            // only when the user accepts, the detail is editable and the text is not null.
            DialogDataForm obform = new DialogDataForm("Observaciones", detalle.getObservaciones());
            obform.setLocationRelativeTo(null);
            obform.setSize(500, 200);
            obform.setVisible(true);
            if (obform.isDone() && !modeloDetalle.isReadOnly() && obform.getData() != null) {
                detalle.setObservaciones(obform.getData());
            }
            obform.dispose();
        } else if (evt.getKeyCode() == KeyEvent.VK_F2 && colname.equals("Descripción")) {
            // A line with a derivative shows the derivative's detail, otherwise the product's; a
            // missing detail prints as empty text.
            Productos producto = detalle.getDerivado() != null ? detalle.getDerivado() : detalle.getProducto();
            String mensaje = producto.getDetalle() != null ? producto.getDetalle() : "";
            JOptionPane.showMessageDialog(this, "Detalle: " + mensaje, "Detalle", JOptionPane.INFORMATION_MESSAGE, null);
        }
    }

    /**
     * Builds a line for the product, priced with the assignment for the client's type, and adds
     * it unless the stock check refuses the quantity. A combo brings its components as hidden
     * lines.
     */
    private void agregarDetalle(Productos producto, double cantidad) {
        // A null product, for example from an empty search result, is ignored without a message.
        if (producto == null) {
            return;
        }
        Ventas venta = modeloVenta.getVenta();
        TipoDocumento tipodoc = modeloVenta.getDocumento() != null ? modeloVenta.getDocumento().getTipo() : null;
        // The stock check is skipped for combos, when Sistema stock checking is off, and for
        // COTIZACION and VENTA_CUENTA documents. With no document chosen tipodoc is null, so the
        // check still applies. If verificarExistencia returns false the line is not added.
        if (!(producto instanceof Combos) && Sistema.getInstance().isExistencia()
                && tipodoc != TipoDocumento.COTIZACION && tipodoc != TipoDocumento.VENTA_CUENTA
                && !Tools.verificarExistencia(venta.getAlmacen(), producto, cantidad)) {
            return;
        }
        DetalleOperacion detalle = new DetalleOperacion();
        // A derivative is stored as its base article plus the derivative, so that both are saved
        // on the line.
        if (producto instanceof Derivados) {
            detalle.setProducto(((Derivados) producto).getArticulo());
            detalle.setDerivado((Derivados) producto);
        } else {
            detalle.setProducto(producto);
        }
        detalle.setCosto(producto.getCosto());
        TiposClientes tipoc = venta.getCliente() != null ? venta.getCliente().getTipo() : null;
        // Only the first price assignment returned for this quantity and client type is applied.
        // With none, calcularPrecio is not called here.
        List<AsignacionPrecios> asignacionlist = Tools.getAsignacionPrecios(producto, cantidad, tipoc);
        if (asignacionlist != null && !asignacionlist.isEmpty()) {
            Tools.calcularPrecio(detalle, asignacionlist.get(0));
        }
        // The bonus model assigns the quantity without the client type; the plain model passes it
        // in.
        if (modeloDetalle instanceof DetalleVentaBonoTableModel) {
            Tools.asignarCantidadBono(detalle, cantidad);
        } else {
            Tools.asignarCantidad(detalle, cantidad, tipoc);
        }
        // Each combo component becomes its own line. idRaiz points to the combo, valorTemp holds
        // the units per combo, and salida is the total units. For example, 3 combos with 2 units
        // of a part give a salida of 6. The components are added before the combo line itself.
        if (producto instanceof Combos) {
            for (DetalleCombo dcombo : ((Combos) producto).getDetalleComboList()) {
                DetalleOperacion componente = new DetalleOperacion();
                componente.setProducto(dcombo.getProducto());
                componente.setCosto(dcombo.getProducto().getCosto());
                componente.setIdRaiz(producto.getIdproducto());
                componente.setValorTemp(dcombo.getCantidad());
                componente.setSalida(cantidad * dcombo.getCantidad());
                modeloDetalle.addDetalleCombo(componente);
            }
        }
        modeloDetalle.addRow(detalle);
        // Scrolls to the last view row so that the new line is visible.
        Rectangle rect = tabDetVenta.getCellRect(tabDetVenta.getRowCount() - 1, 0, true);
        tabDetVenta.scrollRectToVisible(rect);
    }

    /**
     * Turns the selected pending quotation into the sale on screen: its client, seller and lines
     * at the quoted prices. Saving the sale marks the quotation OPERADO.
     */
    private void cargarCotizacion() {
        int row = tabPedidos.getSelectedRow();
        // Nothing loads while a saved sale is on screen read-only.
        if (row < 0 || modeloVenta.isReadOnly()) {
            return;
        }
        Cotizaciones pedido = modeloPedidos.getPedido(tabPedidos.convertRowIndexToModel(row));
        // The lines are read before the screen is cleared, so a failed query leaves the current
        // sale untouched.
        List<DetalleCotizacion> lineas = getDetalleCotizacion(pedido);
        if (lineas == null) {
            return;
        }
        inicializarDatos();
        // The quotation is kept on the sale so that saving it either updates that quotation or
        // replaces it as a quotation (see guardarCotizacion).
        modeloVenta.setCotizacion(pedido);
        if (pedido.getCliente() != null) {
            // The client goes through the same header cell a user types into.
            modeloVenta.setValueAt(pedido.getCliente(), 1, 3);
        }
        for (DetalleCotizacion detallec : lineas) {
            // The row count is taken before each add. If the stock check refuses a line the count
            // stays the same and the line is skipped without a message; otherwise the row at the
            // old count gets the quoted price, discount, observations and seller instead of the
            // list price.
            int rows = modeloDetalle.getRowCount();
            agregarDetalle(detallec.getDerivado() != null ? detallec.getDerivado() : detallec.getProducto(), detallec.getCantidad());
            if (modeloDetalle.getRowCount() > rows) {
                DetalleOperacion detalle = modeloDetalle.getRow(rows);
                detalle.setPrecio(detallec.getPrecio());
                detalle.setDescuento(detallec.getDescuento());
                detalle.setObservaciones(detallec.getObservaciones());
                detalle.setVendedor(detallec.getVendedor());
            }
        }
        // The setters above change the entities directly, so the table is told to repaint and the
        // footer subtotal is recalculated here.
        modeloDetalle.fireTableDataChanged();
        // Returns the cursor to the product cell so that more lines can be added.
        tabVenta.changeSelection(2, 1, false, false);
    }

    /**
     * Opens a new EntityManager for each call and closes it in finally. It returns the lines in
     * their stored order, or null after logging and showing an error. Both the loader and the
     * selection listener use it, so clicking a quotation can also show this error.
     */
    private List<DetalleCotizacion> getDetalleCotizacion(Cotizaciones pedido) {
        EntityManager em = DBM.getEntityManagerFactory().createEntityManager();
        try {
            Query qr = em.createQuery("SELECT d FROM DetalleCotizacion d WHERE d.idcotizacion = :pedido ORDER BY d.iddetallepk.orden", DetalleCotizacion.class);
            qr.setParameter("pedido", pedido);
            return qr.getResultList();
        } catch (Exception ex) {
            Logger.getLogger(VentasForm.class.getName()).log(Level.SEVERE, null, ex);
            JOptionPane.showMessageDialog(this, "No se pudo cargar el detalle de la cotización.", "Cotización", JOptionPane.ERROR_MESSAGE);
            return null;
        } finally {
            em.close();
        }
    }

    /**
     * A saved sale chosen in the search replaces the screen read-only. With the central caja's
     * placeholder document the search lists that caja's pending sales.
     */
    private void buscarVenta() {
        SearchOperacionesTableModel modelo = new SearchOperacionesTableModel(Ventas.class);
        SearchForm busquedaVenta = new SearchForm(modelo, 3, false, true);
        // A real document, one with an id, filters the search by document. The placeholder
        // document of the central caja has no id, so the search is filtered by the caja instead,
        // which lists its pending sales.
        if (modeloVenta.getDocumento() != null && modeloVenta.getDocumento().getIddocumento() != null) {
            modelo.setDocumento(modeloVenta.getDocumento());
        } else {
            modelo.setCaja(modeloVenta.getCaja());
        }
        modelo.cargarDatos();
        busquedaVenta.setLocationRelativeTo(this);
        busquedaVenta.setSize(500, 200);
        busquedaVenta.setVisible(true);
        // Null when the user closes the search without choosing, and then the screen stays as it
        // was.
        Ventas venta = (Ventas) busquedaVenta.getSelectObject();
        busquedaVenta.dispose();
        if (venta == null) {
            return;
        }
        EntityManager em = DBM.getEntityManagerFactory().createEntityManager();
        try {
            // The reset runs inside the try block, and the catch block resets again so that a
            // half-loaded sale is never left on screen.
            inicializarDatos();
            modeloVenta.setOperacion(venta);
            modeloVenta.setDatosVarios(venta.getCliente());
            // The detail model is tied to the loaded sale before its lines are added.
            modeloDetalle.setOperacion(venta);
            Query qr = em.createQuery("SELECT d From DetalleOperacion d WHERE d.idoperacion = :operacion ORDER BY d.iddetallepk.orden", DetalleOperacion.class);
            qr.setParameter("operacion", venta);
            List<DetalleOperacion> detalleventa = qr.getResultList();
            for (DetalleOperacion detalle : detalleventa) {
                modeloDetalle.addRow(detalle);
            }
            modeloFooter.setDescuento(venta.getDescuento());
            // The first credit record of the sale, or null. imprimirVenta reads it for the due
            // date and the credit days.
            List<VentasCredito> creditos = em.createNamedQuery("VentasCredito.findByIdventa", VentasCredito.class).setParameter("idventa", venta).getResultList();
            modeloVenta.setCuentaC(creditos.isEmpty() ? null : creditos.get(0));
            // Read-only mode is set last because inicializarDatos above cleared it.
            setReadOnly(true);
        } catch (Exception ex) {
            Logger.getLogger(VentasForm.class.getName()).log(Level.SEVERE, null, ex);
            inicializarDatos();
            JOptionPane.showMessageDialog(this, "No se pudo cargar la venta.", "Venta", JOptionPane.ERROR_MESSAGE);
        } finally {
            em.close();
        }
    }

    /**
     * The detail model is cleared before the header. After the header is cleared, the detail model
     * is tied to whatever sale the header then holds.
     */
    private void inicializarDatos() {
        modeloDetalle.clearData();
        modeloVenta.clearData();
        modeloFooter.clearData();
        modeloDetPedido.clearData();
        // Every reset makes the screen editable again; only buscarVenta switches it back to
        // read-only.
        setReadOnly(false);
        modeloDetalle.setOperacion(modeloVenta.getVenta());
        modeloPedidos.cargarDatos();
        modeloVenta.actualizarExistencias();
        seriesList = null;
    }

    /**
     * The three models always share one read-only state; guardar and cargarCotizacion check it on
     * modeloVenta.
     */
    private void setReadOnly(boolean value) {
        modeloVenta.setReadOnly(value);
        modeloDetalle.setReadOnly(value);
        modeloFooter.setReadOnly(value);
    }

    @Override
    public void nuevo() {
        inicializarDatos();
    }

    @Override
    public void cancelar() {
        nuevo();
    }

    /**
     * A COTIZACION document saves a quotation. The central caja's placeholder document, or more
     * lines than the document allows, leave the sale PENDIENTE for the cash desk, which splits
     * it by Documentos.maxLines. Any other sale is paid at once through PagoForm.
     */
    @Override
    public void guardar() {
        // The checks run in order: read-only state, then document and client, then seller. Each
        // one stops the save before anything is written.
        Ventas venta = modeloVenta.getVenta();
        if (modeloVenta.isReadOnly()) {
            JOptionPane.showMessageDialog(this, "La venta en pantalla no se puede editar.", "Venta", JOptionPane.ERROR_MESSAGE);
            return;
        }
        if (modeloVenta.getDocumento() == null || venta.getCliente() == null) {
            JOptionPane.showMessageDialog(this, modeloVenta.getDocumento() == null ? "Debe asignar un documento." : "Debe asignar un cliente.",
                    "Venta", JOptionPane.ERROR_MESSAGE);
            return;
        }
        // When the header requires a seller and none is set, a modal dialog asks for one. Closing
        // it without confirming cancels the save.
        if (modeloVenta.isPedirVendedor() && modeloVenta.getVendedor() == null) {
            VendedorForm vform = new VendedorForm(null, true, modeloVenta.isVerVendedores());
            vform.setLocationRelativeTo(null);
            vform.setVisible(true);
            boolean ok = vform.isOK();
            if (ok) {
                modeloVenta.setVendedor(vform.getVendedor());
            }
            vform.dispose();
            if (!ok) {
                return;
            }
        }
        // A total typed in the footer is spread over the line prices. For example, a subtotal of
        // 200, a typed total of 170 and a discount of 10 give distribuirPrecios(200, 180).
        if (modeloFooter.isCambioTotal() && modeloFooter.getSubTotal() > 0) {
            modeloDetalle.distribuirPrecios(modeloFooter.getSubTotal(), modeloFooter.getTotal() + modeloFooter.getDescuento());
        }
        venta.setVendedor(modeloVenta.getVendedor());
        venta.setMonto(modeloFooter.getTotal());
        venta.setDescuento(modeloFooter.getDescuento());
        venta.setMontoSer(modeloDetalle.getTotalSer());
        List<DetalleOperacion> detallelist = modeloDetalle.getDetalleList();
        // A value of 0 or less means the document has no line limit.
        int maxlines = modeloVenta.getDocumento().getMaxLines();
        boolean result;
        // Quotations skip the serial check and the save result below; guardarCotizacion clears the
        // screen itself when it succeeds.
        if (modeloVenta.getDocumento().getTipo() == TipoDocumento.COTIZACION) {
            guardarCotizacion(detallelist);
            return;
        }
        // Serials are settled before any save path runs; a false result ends the save with nothing
        // written.
        if (!numerosSerie()) {
            return;
        }
        if (modeloVenta.getDocumento().getIddocumento() == null) {
            result = guardarPendiente(detallelist);
        } else if (maxlines > 0 && detallelist.size() > maxlines) {
            // The number of documents the cash desk will create. For example, 25 lines with a
            // limit of 10 give ceil(2.5) = 3.
            int docs = (int) Math.ceil((double) detallelist.size() / maxlines);
            if (JOptionPane.showConfirmDialog(this, modeloVenta.getDocumento().getDescripcion() + ": El número de filas excede al máximo establecido"
                    + "\nSe generarán " + docs + " documentos en caja ¿Desea Continuar?", "Venta", JOptionPane.YES_NO_OPTION,
                    JOptionPane.QUESTION_MESSAGE) != JOptionPane.YES_OPTION) {
                return;
            }
            result = guardarPendiente(detallelist);
        } else {
            // Starts as false, so a payment the user cancels leaves the sale on screen without a
            // log entry.
            result = false;
            PagoForm pago = new PagoForm(null, true, modeloVenta.getCaja());
            pago.setPago(venta);
            pago.setLocationRelativeTo(null);
            pago.setVisible(true);
            if (pago.isOK()) {
                // The sale is marked OPERADO because PagoForm already took the payment, and the
                // payment's cash, bank, credit and account movements are saved with it.
                venta.setEstado(TipoEstadoOpe.OPERADO);
                OperacionesJPA ventajpa = new OperacionesJPA(DBM.getEntityManagerFactory());
                ventajpa.setSaveData(venta, detallelist, pago.getOperacion(), pago.getMovCajaList(),
                        pago.getMovBancoList(), pago.getVentaCredito(), pago.getMovCuentaCList());
                ventajpa.setSeriesList(seriesList);
                result = ventajpa.saveData();
                // The credit created by the payment is kept for the print parameters.
                modeloVenta.setCuentaC(pago.getVentaCredito());
            }
            pago.dispose();
        }
        if (result) {
            Tools.guardarBitacora(venta.getIdventa(), Ventas.class, venta.toString());
            boolean limpiar = true;
            // Only a saved sale whose document has a print layout shows the print menu. A pending
            // sale has its document removed by guardarPendiente, so it is cleared at once.
            if (venta.getDocumento() != null && venta.getDocumento().getDoco() != null) {
                limpiar = opcionesVenta();
            }
            if (limpiar) {
                inicializarDatos();
            }
        }
    }

    /**
     * The sale goes without document and number, tied to a PENDIENTE cash operation of its caja so
     * that the cash desk of that caja lists it. A failed save puts the document back.
     */
    private boolean guardarPendiente(List<DetalleOperacion> detallelist) {
        Ventas venta = modeloVenta.getVenta();
        OperacionesCaja operacion = null;
        // Without a caja no cash operation is created, and the sale is saved pending on its own.
        if (modeloVenta.getCaja() != null) {
            operacion = new OperacionesCaja();
            operacion.setCaja(modeloVenta.getCaja());
            operacion.setFecha(venta.getFecha());
            operacion.setEstado(TipoEstadoOpe.PENDIENTE);
        }
        // The document and number are kept in locals so that a failed save can restore them and
        // the user can try again.
        Documentos documento = venta.getDocumento();
        Long numero = venta.getNumero();
        venta.setDocumento(null);
        venta.setNumero(null);
        venta.setEstado(TipoEstadoOpe.PENDIENTE);
        OperacionesJPA ventajpa = new OperacionesJPA(DBM.getEntityManagerFactory());
        ventajpa.setSaveData(venta, detallelist, operacion);
        ventajpa.setSeriesList(seriesList);
        if (ventajpa.saveData()) {
            return true;
        }
        // On failure the status goes back to null, the state the sale had before this method ran.
        venta.setEstado(null);
        venta.setDocumento(documento);
        venta.setNumero(numero);
        return false;
    }

    private void guardarCotizacion(List<DetalleOperacion> lineas) {
        Ventas venta = modeloVenta.getVenta();
        Cotizaciones pedido = new Cotizaciones();
        pedido.setAlmacen(venta.getAlmacen());
        pedido.setCliente(venta.getCliente());
        pedido.setVendedor(venta.getVendedor());
        pedido.setFecha(venta.getFecha());
        // The amount and discount come from the sale, which guardar filled before calling this
        // method.
        pedido.setMonto(venta.getMonto());
        pedido.setDescuento(venta.getDescuento());
        pedido.setDocumento(venta.getDocumento());
        pedido.setNumero(venta.getNumero());
        pedido.setEstado(TipoEstadoOpe.PENDIENTE);
        List<DetalleCotizacion> detallelist = new ArrayList<>();
        for (DetalleOperacion detalle : lineas) {
            // Combo components are rebuilt from the combo when the quotation is sold.
            if (detalle.getIdRaiz() == null) {
                DetalleCotizacion detallec = new DetalleCotizacion();
                detallec.setCotizacion(pedido);
                detallec.setProducto(detalle.getProducto());
                detallec.setDerivado(detalle.getDerivado());
                // The line quantity is a Number and is stored in the quotation as a double.
                detallec.setCantidad(detalle.getCantidad().doubleValue());
                detallec.setPrecio(detalle.getPrecio());
                detallec.setDescuento(detalle.getDescuento());
                detallec.setObservaciones(detalle.getObservaciones());
                detallec.setVendedor(detalle.getVendedor());
                detallelist.add(detallec);
            }
        }
        CotizacionesJPA cotizacionjpa = new CotizacionesJPA(DBM.getEntityManagerFactory());
        // A quotation loaded from the pending list is replaced by the new one under its number.
        if (venta.getCotizacion() != null) {
            pedido.setNumero(venta.getCotizacion().getNumero());
            // The quotation loaded from the pending list is handed to CotizacionesJPA along with
            // the new one.
            cotizacionjpa.setPedidosList(Collections.singletonList(venta.getCotizacion()));
        }
        // When the save fails the screen is kept, so the user can retry.
        if (cotizacionjpa.saveData(pedido, detallelist)) {
            Tools.guardarBitacora(pedido.getIdcotizacion(), Cotizaciones.class, pedido.toString());
            inicializarDatos();
        }
    }

    /**
     * In POR_LISTADO mode the serials of every serialized unit are picked in SeriesForm; in
     * POR_DETALLE mode every serialized line must carry its serial. Returns false to stop the
     * save.
     */
    private boolean numerosSerie() {
        // Cleared first so that the serials of an earlier attempt are never sent with this save.
        seriesList = null;
        if (Sistema.getInstance().getSeries() == TipoSerie.POR_LISTADO) {
            seriesList = new ArrayList<>();
            for (DetalleOperacion detalle : modeloDetalle.getDetalleList()) {
                if (detalle.getProducto().isSerie()) {
                    // Creates one empty serial per unit. The quantity is truncated, so 2.5 units
                    // create 2 serials.
                    for (int cont = 0; cont < detalle.getCantidad().intValue(); cont++) {
                        Series serie = new Series();
                        serie.setProducto(detalle.getProducto());
                        seriesList.add(serie);
                    }
                }
            }
            // With no serialized units the method returns true without opening the dialog, and
            // seriesList stays as an empty list rather than null.
            if (!seriesList.isEmpty()) {
                SeriesForm seriesform = new SeriesForm(null, Ventas.class, TipoOperacion.SALIDA);
                seriesform.cargarDatos(seriesList);
                seriesform.setLocationRelativeTo(null);
                seriesform.setVisible(true);
                boolean done = seriesform.isDone();
                seriesform.dispose();
                // The save goes on only if the user completed the serial dialog.
                return done;
            }
        } else if (Sistema.getInstance().getSeries() == TipoSerie.POR_DETALLE) {
            for (DetalleOperacion detalle : modeloDetalle.getDetalleList()) {
                // The first serialized line with no serial, or an empty one, stops the save with
                // its description.
                if (detalle.getProducto().isSerie() && (detalle.getSerie() == null || detalle.getSerie().isEmpty())) {
                    JOptionPane.showMessageDialog(this, detalle.getProducto().getDescripcion() + " sin numero de serie.", "Aviso", JOptionPane.ERROR_MESSAGE);
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public void eliminar() {
        anularVenta(false);
    }

    /**
     * Annuls (eliminar) or deletes (ELIMINAR) the saved sale on screen, after the privilege check
     * and a confirmation.
     */
    private void anularVenta(boolean borrar) {
        Ventas venta = modeloVenta.getVenta();
        String accion = borrar ? "eliminar" : "anular";
        // Only a saved sale that is not yet annulled is considered. validarUsuario shows the given
        // message when the privilege check fails.
        if (venta.getIdventa() != null && venta.getEstado() != TipoEstadoOpe.ANULADO
                && Tools.validarUsuario("Usuario sin privilegio para " + accion + " ventas.")) {
            Integer identidad = venta.getIdventa();
            String[] selections = {"Si", "No"};
            // "No" is the default choice, so Enter alone does not annul or delete.
            String opcion = (String) NsrTools.optionDialog(this, "Confirma que desea " + accion + " la venta en pantalla?",
                    borrar ? "Eliminar Venta" : "Anulación de Venta", JOptionPane.DEFAULT_OPTION,
                    JOptionPane.QUESTION_MESSAGE, selections, selections[1]);
            if (opcion != null && opcion.equalsIgnoreCase("si")) {
                OperacionesJPA ventajpa = new OperacionesJPA(DBM.getEntityManagerFactory());
                ventajpa.setDeleteData(venta, venta.getFecha());
                // The same confirmed deletion data goes either to a physical delete or to an
                // annulment, and the screen is reset only on success.
                if (borrar ? ventajpa.deleteData() : ventajpa.annulData()) {
                    Tools.guardarBitacora(identidad, Ventas.class, (borrar ? "Eliminación Venta, " : "Anulación Venta, ") + venta);
                    inicializarDatos();
                }
            }
        }
    }

    @Override
    public void evento(String key) {
        // Keys are upper-cased before matching. EDITAR always refuses, because a saved sale cannot
        // be edited here, and unknown keys are ignored.
        switch (key.toUpperCase()) {
            case "CARGAR" -> buscarVenta();
            case "EDITAR" -> JOptionPane.showMessageDialog(this, "La venta en pantalla no se puede editar.", "Venta", JOptionPane.ERROR_MESSAGE);
            case "IMPRIMIR" -> imprimirVenta();
            case "F5" -> nuevo();
            case "ELIMINAR" -> anularVenta(true);
            default -> {
            }
        }
    }

    public DynamicTableModel getModel() {
        return null;
    }

    /**
     * Post-save menu: false keeps the sale on screen, true lets the caller clear it.
     */
    private boolean opcionesVenta() {
        // The values 1 and 2 are the mapped options. A result of 0 matches neither, and the sale
        // stays on screen.
        MenuForm menuform = new MenuForm(null, true);
        menuform.setLocationRelativeTo(null);
        LinkedHashMap<String, Integer> opcionesMap = new LinkedHashMap<>();
        opcionesMap.put("Imprimir", 1);
        opcionesMap.put("Continuar", 2);
        menuform.setOpciones(opcionesMap, 300);
        menuform.setVisible(true);
        int opcion = menuform.getOpcion();
        menuform.dispose();
        if (opcion == 0) {
            return false;
        } else if (opcion == 1) {
            // Printing runs while the sale is still loaded; afterwards the caller clears the
            // screen.
            imprimirVenta();
        }
        return true;
    }

    /**
     * Prints a saved sale with a document, on the system printer or as a ticket, as CajaVentaForm
     * does.
     */
    private void imprimirVenta() {
        Ventas venta = modeloVenta.getVenta();
        // A pending sale has no document, so it cannot be printed from here.
        if (venta.getIdventa() == null || venta.getDocumento() == null) {
            JOptionPane.showMessageDialog(this, "Debe guardar para poder imprimir.", "Imprimir Venta", JOptionPane.ERROR_MESSAGE);
            return;
        }
        // The printer setting is looked up by the document's file name; without one nothing is
        // printed.
        PrinterDoco printerdoco = Tools.getPrinterDoco(venta.getDocumento().getFileName());
        if (printerdoco == null) {
            JOptionPane.showMessageDialog(this, "No se ha definido una impresora.", "Impresión", JOptionPane.WARNING_MESSAGE);
            return;
        }
        // The amount is written out in words with "quetzales", which is then replaced by the
        // sale's currency description when there is one.
        String enletras = NsrTools.getLetterOfNumber(venta.getMonto().doubleValue(), "quetzales");
        if (venta.getMoneda() != null) {
            enletras = enletras.replace("quetzales", venta.getMoneda().getDescripcion());
        }
        Map<String, Object> parametros = new HashMap<>();
        parametros.put("CLIENTE", venta.getCliente().getNombre());
        parametros.put("EMPRESA", venta.getCliente().getEmpresa());
        parametros.put("NIT", venta.getCliente().getNit());
        parametros.put("DIRECCION", venta.getCliente().getDireccion());
        parametros.put("TELEFONO", venta.getCliente().getTelefono());
        parametros.put("FECHA", venta.getFecha());
        parametros.put("DOCUMENTO", venta.getDocumento().toString());
        parametros.put("NUMERO", venta.getNumero());
        parametros.put("TOTAL", venta.getMonto());
        parametros.put("SUBTOTAL", modeloFooter.getSubTotal());
        parametros.put("DESCUENTO", venta.getDescuento());
        parametros.put("TOTAL_EN_LETRAS", enletras);
        parametros.put("USUARIO", Sesion.getInstance().getUsuario() != null ? Sesion.getInstance().getUsuario().getNombre() : null);
        parametros.put("VENDEDOR", venta.getVendedor() != null ? venta.getVendedor().getNombre() : null);
        parametros.put("OBSERVACIONES", venta.getObservaciones());
        parametros.put("FORMAPAGO", Tools.isVentaCredito(venta) ? "CREDITO" : "CONTADO");
        // The due date and the credit days are sent only when the sale has a credit record.
        if (modeloVenta.getCuentaC() != null) {
            parametros.put("FECHAVEN", modeloVenta.getCuentaC().getFechaven());
            parametros.put("DIASCREDITO", NsrTools.getDaysDiff(venta.getFecha(), modeloVenta.getCuentaC().getFechaven()));
        }
        // Extra client data goes in after the fixed keys, so a data key with the same name as a
        // fixed key replaces its value.
        for (DatosClientes dato : modeloVenta.getDatosList()) {
            parametros.put(dato.getDato().getKey(), dato.getValor());
        }
        try {
            // SISTEMA printing sends the document and a VentaDS data source to DocoPrint. Any
            // other type prints a ticket line by line on the configured printer.
            if (printerdoco.getTipo() == TipoImpresion.SISTEMA) {
                new DocoPrint().printDoco(venta.getDocumento(), new VentaDS(venta), parametros);
            } else {
                // The ticket gets the date as formatted text instead of the date object used by
                // the system print.
                parametros.put("FECHA", dateFormat.format(venta.getFecha()));
                parametros.put("HORA", timeFormat.format(Calendar.getInstance().getTime()));
                Ticket ticket = new Ticket(printerdoco.getDoco(), printerdoco.getImpresora());
                ticket.printHeader(parametros);
                // One map is reused for every line, and each line overwrites all six keys before
                // printDetail runs.
                Map<String, Object> fields = new HashMap<>();
                for (DetalleOperacion detalle : modeloDetalle.getDetalleList()) {
                    // Combo components are left off the ticket; only the combo line itself prints.
                    if (detalle.getIdRaiz() == null) {
                        Productos producto = detalle.getDerivado() != null ? detalle.getDerivado() : detalle.getProducto();
                        fields.put("cantidad", detalle.getCantidad());
                        fields.put("codigo", producto.getCodigo());
                        fields.put("umedida", producto.getUnidad().getDescripcion());
                        fields.put("descripcion", producto.getDescripcion());
                        fields.put("precio", detalle.getPrecio());
                        fields.put("monto", detalle.getMontoPrecio());
                        ticket.printDetail(fields);
                    }
                }
                ticket.printFooter(parametros);
            }
        } catch (Exception ex) {
            Logger.getLogger(VentasForm.class.getName()).log(Level.SEVERE, null, ex);
            JOptionPane.showMessageDialog(this, "No se pudo imprimir la venta.", "Impresión", JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * The "Servicio" column, present when sellers are assigned per line, picks from the enabled
     * sellers.
     */
    private void setVendedoresEditor() {
        // findColumn returns -1 when the model has no "Servicio" column, and then the default
        // editor stays.
        int index = modeloDetalle.findColumn("Servicio");
        if (index < 0) {
            return;
        }
        EntityManager em = DBM.getEntityManagerFactory().createEntityManager();
        try {
            Query qr = em.createQuery("SELECT v FROM Vendedores v WHERE v.estado = :estado ORDER BY v.nombre", Vendedores.class);
            // Only sellers whose status equals the HABILITADO value are listed, ordered by name.
            qr.setParameter("estado", TipoEstado.HABILITADO.getValue());
            TableColumn column = tabDetVenta.getColumnModel().getColumn(tabDetVenta.convertColumnIndexToView(index));
            // The model column index is converted to the view index, because the column model is
            // in view order.
            column.setCellEditor(new DefaultCellEditor(new JComboBox(new DynamicComboModel(qr))));
        } catch (Exception ex) {
            Logger.getLogger(VentasForm.class.getName()).log(Level.SEVERE, null, ex);
        } finally {
            em.close();
        }
    }

    private void initListeners() {
        tabVenta.getModel().addTableModelListener(new TableModelListener() {
            @Override
            public void tableChanged(TableModelEvent e) {
                // Only single-cell updates are handled; inserts, deletes and whole-table changes
                // are ignored.
                if (e.getType() != TableModelEvent.UPDATE || e.getFirstRow() < 0 || e.getColumn() < 0) {
                    return;
                }
                // getIdDato maps the changed cell to a field name, and cells without a name are
                // ignored.
                String dato = modeloVenta.getIdDato(e.getFirstRow(), e.getColumn());
                if (dato == null) {
                    return;
                }
                switch (dato) {
                    // Once a client is set, the cursor jumps to the product cell; otherwise the
                    // focus stays on the header so the user can retry.
                    case "cliente", "nit" -> {
                        if (modeloVenta.getVenta().getCliente() != null) {
                            tabVenta.changeSelection(2, 1, false, false);
                        } else {
                            tabVenta.requestFocusInWindow();
                        }
                    }
                    case "documento" -> {
                        if (modeloVenta.getDocumento() != null) {
                            // The detail model's row limit follows the document's maximum lines.
                            modeloDetalle.setMaxRows(modeloVenta.getDocumento().getMaxLines());
                        }
                    }
                    case "producto", "codigo", "codbar" -> {
                        // Descriptive text opens the quick search. Each chosen product is added
                        // with the quantity held in valorTemp, which is then reset to 0 so the
                        // same object cannot carry the quantity into a later search.
                        if (modeloVenta.getProductoDescrip() != null) {
                            TiposClientes tipoc = modeloVenta.getVenta().getCliente() != null ? modeloVenta.getVenta().getCliente().getTipo() : null;
                            BusquedaRapidaForm busqueda = new BusquedaRapidaForm(null, Ventas.class, tipoc);
                            busqueda.setLocationRelativeTo(null);
                            busqueda.cargarDatos(modeloVenta.getProductoDescrip());
                            busqueda.setVisible(true);
                            if (busqueda.isDone()) {
                                for (Productos producto : busqueda.getProductosList()) {
                                    agregarDetalle(producto, producto.getValorTemp());
                                    producto.setValorTemp(0D);
                                }
                            }
                            busqueda.dispose();
                            modeloVenta.clearProducto();
                            tabVenta.requestFocus();
                        } else if (modeloVenta.getProducto() != null) {
                            modeloVenta.setCantidad(1D);
                            tabVenta.changeSelection(2, 4, false, false);
                        }
                    }
                    case "cantidad" -> {
                        // A quantity adds the line and clears the entry row; in every case the
                        // cursor returns to the product cell.
                        if (modeloVenta.getProducto() != null && modeloVenta.getCantidad() != null) {
                            agregarDetalle(modeloVenta.getProducto(), modeloVenta.getCantidad());
                            modeloVenta.clearProducto();
                        }
                        tabVenta.changeSelection(2, 1, false, false);
                    }
                    default -> {
                    }
                }
            }
        });
        tabVenta.addKeyListener(new KeyListener() {
            @Override
            public void keyTyped(KeyEvent e) {
            }

            @Override
            public void keyPressed(KeyEvent e) {
                // F2 on the entry row switches the product search mode; formInternalFrameClosed
                // saves the current mode.
                if (tabVenta.getSelectedRow() == 2 && e.getKeyCode() == KeyEvent.VK_F2) {
                    modeloVenta.cambiarTipoBusqueda();
                }
            }

            @Override
            public void keyReleased(KeyEvent e) {
                // Runs on key release, after the table has handled Down, and moves into the first
                // detail line only when lines exist.
                if (tabVenta.getSelectedRow() == 2 && tabDetVenta.getRowCount() > 0 && e.getKeyCode() == KeyEvent.VK_DOWN) {
                    tabDetVenta.changeSelection(0, 0, false, false);
                    tabDetVenta.requestFocusInWindow();
                }
            }
        });
        tabDetVenta.getModel().addTableModelListener(new TableModelListener() {
            @Override
            public void tableChanged(TableModelEvent e) {
                // Every detail change, including clearData, recalculates the footer subtotal from
                // the line prices.
                modeloFooter.setSubTotal(modeloDetalle.getTotalPrecio());
            }
        });
        tabPedidos.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            @Override
            public void valueChanged(ListSelectionEvent e) {
                int row = tabPedidos.getSelectedRow();
                // Skips the intermediate events of a drag, so each final selection runs the query
                // only once.
                if (!e.getValueIsAdjusting() && row >= 0) {
                    modeloDetPedido.clearData();
                    List<DetalleCotizacion> lineas = getDetalleCotizacion(modeloPedidos.getPedido(tabPedidos.convertRowIndexToModel(row)));
                    if (lineas != null) {
                        for (DetalleCotizacion detalle : lineas) {
                            modeloDetPedido.addRow(detalle);
                        }
                    }
                }
            }
        });
        // A click anywhere on the frame gives the focus to the clicked component.
        addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                Component component = e.getComponent();
                component.requestFocus();
            }
        });
    }

    /**
     * Created in initComponents; the constructor replaces the placeholder models of the three
     * tables.
     */
    private JScrollPane jScrollPane2;
    private JScrollPane jScrollPane3;
    private JScrollPane jScrollPane4;
    private JScrollPane jspDatosVenta;
    private JScrollPane jspFooter;
    private JTable tabDetPedido;
    private JTable tabDetVenta;
    private JTable tabPedidos;

    /**
     * Any preferredWidth change sets the flag. Nothing resets it after the constructor, so one
     * resize saves both tracked layouts when the frame closes.
     */
    class ColumnListener implements PropertyChangeListener {
        @Override
        public void propertyChange(PropertyChangeEvent e) {
            if (e.getPropertyName().equals("preferredWidth")) {
                saveConfig = true;
            }
        }
    }
}
