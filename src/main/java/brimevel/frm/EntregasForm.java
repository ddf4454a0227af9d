/*
 * An internal form for recording deliveries of orders, of type DESPACHO or LIQUIDACION. It shows
 * four linked tables: a header span table bound to EntregasSpanModel, a filterable list of waiting
 * orders, the detail lines of the selected order, and a footer that shows the price total.
 * Selecting a waiting order loads its detail lines. Any change to the detail model recomputes the
 * footer total. The overridden hooks nuevo, guardar, eliminar, cancelar and evento drive the work,
 * and each one branches on the header's TipoEntrega. Column layouts are loaded from templates at
 * start, and detail and waiting-order widths are saved on close only if the user resized a column.
 */
package brimevel.frm;

import java.awt.Component;
import java.awt.HeadlessException;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.sql.Connection;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.persistence.EntityManager;
import javax.persistence.Query;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.event.InternalFrameEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableColumn;

import nescer.table.frm.DialogSpanForm;
import nescer.table.frm.InternalForm;
import nescer.table.frm.SearchForm;
import nescer.table.mod.DynamicTableModel;
import nescer.table.spn.SpanTable;
import nescer.table.utl.FormatCellEditor;
import nescer.table.utl.FormatCellRenderer;
import nescer.table.utl.SpanCellRenderer;
import nescer.table.utl.TabSettings;
import nescer.tools.frm.DialogDataForm;
import nescer.tools.frm.MenuForm;
import nescer.tools.utl.NsrTools;

import net.coderazzi.filters.gui.*;

import brimevel.Sesion;
import brimevel.Sistema;
import brimevel.bns.DocoPrint;
import brimevel.com.DBM;
import brimevel.ctr.EntregasJPA;
import brimevel.ctr.VentasJpaController;
import brimevel.ent.DetalleOperacion;
import brimevel.ent.Entregas;
import brimevel.ent.OperacionesCaja;
import brimevel.ent.Usuarios;
import brimevel.ent.Ventas;
import brimevel.enu.TipoEntrega;
import brimevel.enu.TipoEstadoOpe;
import brimevel.spm.EntregasSpanModel;
import brimevel.spm.FooterPedidosSpanModel;
import brimevel.spm.PagoSpanModel;
import brimevel.tbm.DetalleVentaTableModel;
import brimevel.tbm.PedidosEsperaTableModel;
import brimevel.tbm.SearchEntregasTableModel;
import brimevel.tbm.SearchOpeCajaTableModel;
import brimevel.utl.Tools;

/**
 * Every data action reads its type, document, warehouse and date from modeloEntrega, so the header
 * model is the shared state that decides each branch.
 */
public class EntregasForm extends InternalForm {
    
    /**
     * Holds the detail lines of the waiting order currently selected; cargarDetalle refills it and
     * the footer total is computed from it.
     */
    private DetalleVentaTableModel modeloDetalle;
    private FooterPedidosSpanModel modeloFooter;
    private SpanTable tabVenta;
    private SpanTable tabFooter;
    /**
     * Header model. Its tipo chooses between despatch and settlement, its read-only flag blocks
     * validarDatos, and it holds either a loaded Entregas or an OperacionesCaja.
     */
    private EntregasSpanModel modeloEntrega;
    /**
     * Waiting orders. Its selection list is what guardar saves, what settlement pays for, and what
     * despatch deletion removes.
     */
    private PedidosEsperaTableModel modeloPedidosEsp;
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");
    private final SimpleDateFormat timeFormat = new SimpleDateFormat("hh:mm a");
    /**
     * Set to true by ColumnListener when a column width changes, and checked on close to decide
     * whether column settings are written.
     */
    private boolean saveConfig;
    /**
     * Filter row over the waiting-orders table; it is kept only as a field and is not read again
     * in this form.
     */
    private final TableFilterHeader filter;
    private JCheckBox chkSelect;
    private JScrollPane jScrollPane2;
    private JScrollPane jScrollPane4;
    private JScrollPane jspDatosVenta;
    private JScrollPane jspFooter;
    private JTable tabDetVenta;
    private JTable tabPedidosEspera;
    
    
    public EntregasForm() {
        // Must run first because every table and scroll pane used below is created there.
        initComponents();
        Sistema.getInstance().setDate();
        // The global asterisk flag picks the strict ParserModel or the LooseParserModel for the
        // filter text, and AutoChoices.DISABLED turns off the filter's automatic value lists.
        filter = new TableFilterHeader(tabPedidosEspera, Sistema.getInstance().isAsterisco() ? new ParserModel() : new LooseParserModel(), AutoChoices.DISABLED);
        modeloEntrega = new EntregasSpanModel();
        tabVenta = new SpanTable(modeloEntrega);
        // Binds Enter, while focus is inside the header table, to the action named
        // "selectColumnCell" in place of the table's default Enter action.
        tabVenta.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0, false), "selectColumnCell");
        jspDatosVenta.setViewportView(tabVenta);        
        tabVenta.setDefaultRenderer(Object.class, new SpanCellRenderer());
        // The header model supplies its own cell editor, so edits follow the span model's per-cell
        // rules rather than a shared editor.
        tabVenta.setDefaultEditor(Object.class, modeloEntrega.getCellEditor());
        
        modeloDetalle = new DetalleVentaTableModel();
        modeloFooter = new FooterPedidosSpanModel();
        // The second argument is passed to SpanTable unexplained; the footer is display-only, so
        // both row and column selection are switched off.
        tabFooter = new SpanTable(modeloFooter, 25);
        tabFooter.setRowSelectionAllowed(false);
        tabFooter.setColumnSelectionAllowed(false);
        jspFooter.setViewportView(tabFooter);
        tabFooter.setDefaultRenderer(Object.class, new SpanCellRenderer(18));
        FormatCellRenderer render = new FormatCellRenderer(null, null, 14);
        FormatCellEditor editor = new FormatCellEditor();
        // The index of the "Cantidad" column is looked up so the shared renderer and editor can
        // center just that column.
        int colc = tabDetVenta.convertColumnIndexToView(modeloDetalle.findColumn("Cantidad"));
        render.setColAlignment(colc, SwingConstants.CENTER);
        editor.setColAlignment(colc, SwingConstants.CENTER);
        // Installing modeloDetalle here replaces the placeholder model from initComponents;
        // initListeners relies on this order because it attaches its listener to whatever model
        // tabDetVenta holds at that moment.
        tabDetVenta.setModel(modeloDetalle);
        // String, Double and Integer columns share one editor and one renderer, so the centering
        // set above applies whatever the column's type.
        tabDetVenta.setDefaultEditor(String.class, editor);
        tabDetVenta.setDefaultEditor(Double.class, editor);
        tabDetVenta.setDefaultEditor(Integer.class, editor);
        tabDetVenta.setDefaultRenderer(String.class, render);
        tabDetVenta.setDefaultRenderer(Double.class, render);
        tabDetVenta.setDefaultRenderer(Integer.class, render);
        
        modeloPedidosEsp = new PedidosEsperaTableModel();
        tabPedidosEspera.setModel(modeloPedidosEsp);
        // Single selection is required because the selection listener loads the detail of exactly
        // one order.
        tabPedidosEspera.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // Enter in the waiting list moves to the next row, which triggers the listener that loads
        // that order's detail.
        tabPedidosEspera.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0, false), "selectNextRowCell");
        
        // Clears all models and leaves them editable before any listener exists, so this reset
        // fires no listener.
        inicializarDatos();
        initListeners();
        
        // Cargar la configuracion de las Columnas
        saveConfig = false;
        TabSettings.setPath(Sesion.TEMPLATES_PATH);
        TabSettings.loadColsSet(tabDetVenta, "DetVentas");
        TabSettings.loadColsSet(tabPedidosEspera, "DetPedidosEsp");
        TabSettings.loadColsSet(tabFooter, modeloFooter.getModelName());
        // Only the detail and waiting-order columns get width listeners; these are the two tables
        // that formInternalFrameClosed saves.
        for (int i = 0; i<tabDetVenta.getColumnCount(); i++) {
            TableColumn col = tabDetVenta.getColumnModel().getColumn(i);
            col.addPropertyChangeListener(new ColumnListener());
        }
        for (int i = 0; i<tabPedidosEspera.getColumnCount(); i++) {
            TableColumn col = tabPedidosEspera.getColumnModel().getColumn(i);
            col.addPropertyChangeListener(new ColumnListener());
        }
        // The header layout is loaded last and never saved by this form, so it always comes from
        // the template.
        TabSettings.loadColsSet(tabVenta, modeloEntrega.getModelName());
    }

    /*
   Metodo autogenerado por NetBeans
     */
    @SuppressWarnings("unchecked")
  // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
  private void initComponents() {

    jspDatosVenta = new javax.swing.JScrollPane();
    jScrollPane2 = new javax.swing.JScrollPane();
    tabDetVenta = new javax.swing.JTable();
    jScrollPane4 = new javax.swing.JScrollPane();
    tabPedidosEspera = new javax.swing.JTable();
    jspFooter = new javax.swing.JScrollPane();
    chkSelect = new javax.swing.JCheckBox();

    setClosable(true);
    setIconifiable(true);
    setMaximizable(true);
    setResizable(true);
    // Of all the frame events, only the closed event is handled; it is used to persist column
    // settings.
    addInternalFrameListener(new javax.swing.event.InternalFrameListener() {
      public void internalFrameActivated(javax.swing.event.InternalFrameEvent evt) {
      }
      public void internalFrameClosed(javax.swing.event.InternalFrameEvent evt) {
        formInternalFrameClosed(evt);
      }
      public void internalFrameClosing(javax.swing.event.InternalFrameEvent evt) {
      }
      public void internalFrameDeactivated(javax.swing.event.InternalFrameEvent evt) {
      }
      public void internalFrameDeiconified(javax.swing.event.InternalFrameEvent evt) {
      }
      public void internalFrameIconified(javax.swing.event.InternalFrameEvent evt) {
      }
      public void internalFrameOpened(javax.swing.event.InternalFrameEvent evt) {
      }
    });
    // Grid layout: row 0 is the header, row 1 holds the waiting orders (columns 0-1) and the
    // select-all checkbox (column 2), row 2 is the detail, and row 3 is the footer.
    getContentPane().setLayout(new java.awt.GridBagLayout());

    jspDatosVenta.setMaximumSize(new java.awt.Dimension(32767, 70));
    jspDatosVenta.setMinimumSize(new java.awt.Dimension(23, 70));
    jspDatosVenta.setPreferredSize(new java.awt.Dimension(2, 70));
    java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.gridwidth = 3;
    gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
    gridBagConstraints.ipadx = 1112;
    gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
    gridBagConstraints.weightx = 1.0;
    gridBagConstraints.insets = new java.awt.Insets(20, 30, 5, 30);
    getContentPane().add(jspDatosVenta, gridBagConstraints);

    jScrollPane2.setMaximumSize(new java.awt.Dimension(32767, 200));
    jScrollPane2.setMinimumSize(new java.awt.Dimension(23, 200));
    jScrollPane2.setPreferredSize(new java.awt.Dimension(452, 200));

    // A placeholder model with a single "Detalle" column; the constructor replaces it with
    // modeloDetalle.
    tabDetVenta.setModel(new javax.swing.table.DefaultTableModel(
      new Object [][] {

      },
      new String [] {
        "Detalle"
      }
    ));
    tabDetVenta.setRowHeight(27);
    tabDetVenta.addKeyListener(new java.awt.event.KeyAdapter() {
      public void keyPressed(java.awt.event.KeyEvent evt) {
        tabDetVentaKeyPressed(evt);
      }
    });
    jScrollPane2.setViewportView(tabDetVenta);

    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 2;
    gridBagConstraints.gridwidth = 3;
    gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
    gridBagConstraints.ipadx = 1112;
    gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
    gridBagConstraints.weightx = 1.0;
    gridBagConstraints.insets = new java.awt.Insets(5, 30, 0, 30);
    getContentPane().add(jScrollPane2, gridBagConstraints);

    // A fixed width of 550 keeps the waiting-order list narrow while weighty lets it take the
    // spare vertical space.
    jScrollPane4.setMaximumSize(new java.awt.Dimension(550, 32767));
    jScrollPane4.setMinimumSize(new java.awt.Dimension(550, 23));
    jScrollPane4.setPreferredSize(new java.awt.Dimension(550, 402));

    tabPedidosEspera.setModel(new javax.swing.table.DefaultTableModel(
      new Object [][] {

      },
      new String [] {
        "Detalle"
      }
    ));
    tabPedidosEspera.setRowHeight(27);
    tabPedidosEspera.addKeyListener(new java.awt.event.KeyAdapter() {
      public void keyPressed(java.awt.event.KeyEvent evt) {
        tabPedidosEsperaKeyPressed(evt);
      }
    });
    jScrollPane4.setViewportView(tabPedidosEspera);

    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 1;
    gridBagConstraints.gridwidth = 2;
    gridBagConstraints.fill = java.awt.GridBagConstraints.VERTICAL;
    gridBagConstraints.ipadx = 500;
    gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
    gridBagConstraints.weighty = 1.0;
    gridBagConstraints.insets = new java.awt.Insets(5, 30, 5, 5);
    getContentPane().add(jScrollPane4, gridBagConstraints);

    jspFooter.setMaximumSize(new java.awt.Dimension(32767, 40));
    jspFooter.setMinimumSize(new java.awt.Dimension(23, 40));
    jspFooter.setPreferredSize(new java.awt.Dimension(2, 40));
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 3;
    gridBagConstraints.gridwidth = 3;
    gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
    gridBagConstraints.ipadx = 1112;
    gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
    gridBagConstraints.weightx = 1.0;
    gridBagConstraints.insets = new java.awt.Insets(5, 30, 30, 30);
    getContentPane().add(jspFooter, gridBagConstraints);

    chkSelect.setFont(new java.awt.Font("Tahoma", 0, 14)); // NOI18N
    chkSelect.setText("Seleccionar Todo");
    chkSelect.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        chkSelectActionPerformed(evt);
      }
    });
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 2;
    gridBagConstraints.gridy = 1;
    gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
    gridBagConstraints.insets = new java.awt.Insets(5, 0, 0, 0);
    getContentPane().add(chkSelect, gridBagConstraints);

    pack();
  }// </editor-fold>//GEN-END:initComponents

  // Metodo ejecutado al cerrar el formulario
    private void formInternalFrameClosed(InternalFrameEvent evt) {//GEN-FIRST:event_formInternalFrameClosed
        // Writes the detail and waiting-order column sets only when a width changed; the header
        // and footer sets are never saved here.
        if (saveConfig) {
            TabSettings.saveColsSet(tabDetVenta, "DetVentas");
            TabSettings.saveColsSet(tabPedidosEspera, "DetPedidosEsp");
        }
    }//GEN-LAST:event_formInternalFrameClosed

    // Evento al presionar una tecla en el detalle
    private void tabDetVentaKeyPressed(KeyEvent evt) {//GEN-FIRST:event_tabDetVentaKeyPressed
        // The model row is used to fetch data because sorting or filtering can make view and model
        // order differ; with no selection the view row is -1.
        int row = tabDetVenta.convertRowIndexToModel(tabDetVenta.getSelectedRow());
        int col = tabDetVenta.getSelectedColumn();
        // Up on the first detail row returns focus to header row 2, column 1; this mirrors the
        // Down handler in initListeners that jumps from header row 2 into the detail.
        if (evt.getKeyCode() == KeyEvent.VK_UP && tabDetVenta.getSelectedRow() == 0) {
            tabVenta.changeSelection(2, 1, false, false);
            tabVenta.requestFocusInWindow();
        } else if (evt.getKeyCode() == KeyEvent.VK_F7 && row >= 0) {
            // Asignar una observacion a la operacion
            String observaciones = this.modeloDetalle.getRow(row).getObservaciones();
            // F7 opens an editor seeded with the line's current observation text.
            DialogDataForm obform = new DialogDataForm("Observaciones", observaciones);
            obform.setLocationRelativeTo(null);
            obform.setSize(500, 200);
            obform.setVisible(true);
            if (obform.isDone()) {
                observaciones = obform.getData();
                // The new text is stored only if the dialog was confirmed, the detail is editable
                // and the result is not null; otherwise the edit is dropped.
                if (!modeloDetalle.isReadOnly() && observaciones != null) {
                    this.modeloDetalle.getRow(row).setObservaciones(observaciones);
                }
            }
            obform.dispose();
        } else if (evt.getKeyCode() == KeyEvent.VK_F2 && col == 3) {
            // Muestra el Detalle de la operacion en una descripcion aparte
            DetalleOperacion detalle = this.modeloDetalle.getDetalleList().get(row);
            String mensaje = "";
            // A line with a derived item shows the derived item's detail; otherwise it shows the
            // product's detail. A null detail leaves the message empty, so the dialog shows just
            // "Detalle: ".
            if (detalle.getDerivado() == null) {
                if (detalle.getProducto().getDetalle() != null) {
                    mensaje = detalle.getProducto().getDetalle();
                }
            } else if (detalle.getDerivado().getDetalle()!= null) {
                mensaje = detalle.getDerivado().getDetalle();
            }
            JOptionPane.showMessageDialog(this, "Detalle: "+mensaje, "Detalle", JOptionPane.INFORMATION_MESSAGE, null);
        }
    }//GEN-LAST:event_tabDetVentaKeyPressed

    /**
     * Empty handler: the waiting-orders table takes no extra key action beyond the Enter binding
     * set in the constructor.
     */
    private void tabPedidosEsperaKeyPressed(KeyEvent evt) {//GEN-FIRST:event_tabPedidosEsperaKeyPressed
    }//GEN-LAST:event_tabPedidosEsperaKeyPressed

    private void chkSelectActionPerformed(ActionEvent evt) {//GEN-FIRST:event_chkSelectActionPerformed
        // Applies the checkbox state to every waiting order through the model, which changes the
        // list that guardar and eliminar use.
        modeloPedidosEsp.setSelect(chkSelect.isSelected());
    }//GEN-LAST:event_chkSelectActionPerformed

    /**
     * Fills the detail table for one sale. It fetches the lines only if the sale has none cached,
     * so selecting the same order again reuses the earlier query result.
     */
    private void cargarDetalle(Ventas venta) {
        EntityManager em = null;
        try {
            if (venta != null) {
                // Clearing before setting the operation keeps lines from an earlier order out of
                // the table; a null sale leaves the current detail untouched.
                modeloDetalle.clearData();
                modeloDetalle.setOperacion(venta);
                if (venta.getDetalleList() == null) {
                    em = DBM.getEntityManagerFactory().createEntityManager();
                    // Obtener el detalle de la venta
                    Query qr = em.createQuery("SELECT d From DetalleOperacion d "
                            + "WHERE d.idoperacion = :operacion "
                            + "ORDER BY d.iddetallepk.orden", DetalleOperacion.class);
                    // Lines are fetched for this sale, ordered by the line order inside the
                    // composite key, and then cached on the sale object.
                    qr.setParameter("operacion", venta);
                    List<DetalleOperacion> detalleventa = qr.getResultList();
                    venta.setDetalleList(detalleventa);
                }
                for (DetalleOperacion detalle : venta.getDetalleList()) {
                    this.modeloDetalle.addRow(detalle);
                }
                // The detail is locked when the header is locked or the type is DESPACHO; for
                // example, an editable LIQUIDACION gives read-only false and zero true, while any
                // DESPACHO gives read-only true and zero false.
                modeloDetalle.setReadOnly(modeloEntrega.isReadOnly() || modeloEntrega.getTipo() == TipoEntrega.DESPACHO);
                modeloDetalle.setZero(!modeloDetalle.isReadOnly());
            }
        } catch (Exception ex) {
            // Any failure is logged only; the table may hold whatever lines were added before the
            // error.
            Logger.getLogger(EntregasForm.class.getName()).log(Level.SEVERE, null, ex);
        } finally {
            // The entity manager is created only when the lines had to be fetched, so it is closed
            // only in that case.
            if (em != null) {
                em.close();
            }
        }
    }
    /*
     * Cargar el Encabezado y Detalle de la Entrega, campos como solo lectura
     */
    private void cargarEntrega(Entregas entrega) {
        // A null delivery is ignored. Otherwise inicializarDatos clears everything first, the
        // delivery and its orders are loaded, and the header is then locked.
        if (entrega != null) {
            inicializarDatos();
            modeloEntrega.setEntrega(entrega);
            modeloPedidosEsp.cargarDatos(entrega);
            if (this.modeloPedidosEsp.getRowCount() > 0) {
                // The header warehouse is taken from the first loaded order; if no orders load,
                // the warehouse stays as the reset left it.
                modeloEntrega.setAlmacen(this.modeloPedidosEsp.getObject(0).getAlmacen());
            }
            // The lock is set after loading because inicializarDatos makes the header editable
            // again.
            modeloEntrega.setReadOnly(true);
        }
    }
    /*
     * cargar los datos de la Operacion de Caja, campos de solo lectura
     */
    private void cargarOpeCaja(OperacionesCaja operacion) {
        // Same sequence as cargarEntrega, but for a cash operation: reset, load the operation and
        // its orders, take the warehouse from the first order, then lock the header.
        if (operacion != null) {
            inicializarDatos();
            modeloEntrega.setOperacion(operacion);
            modeloPedidosEsp.cargarDatos(operacion);
            if (this.modeloPedidosEsp.getRowCount() > 0) {
                modeloEntrega.setAlmacen(this.modeloPedidosEsp.getObject(0).getAlmacen());
            }
            modeloEntrega.setReadOnly(true);
        }
    }
    /*
    * Buscar y cargar la operacion de caja seleccionada por el usuario,
    * para liquidar o eliminar la misma
    */
    private void buscarOpeCaja() {
        // Cargar la ventana de busqueda de Operacion de Caja
        SearchOpeCajaTableModel modelo = new SearchOpeCajaTableModel();
        // Opens the search dialog over cash operations, limited to the header's current document;
        // the selection is read after setVisible returns.
        SearchForm busqueda = new SearchForm(modelo, 2, false, true);
        modelo.setDocumento(modeloEntrega.getDocumento());
        modelo.cargarDatos();
        busqueda.setLocationRelativeTo(this);
        busqueda.setSize(500, 200);
        busqueda.setVisible(true);
        OperacionesCaja opetmp = (OperacionesCaja)busqueda.getSelectObject();
        busqueda.dispose();
        // A cancelled search returns null and leaves the form as it was.
        if (opetmp != null) {
            modeloPedidosEsp.clearData();
            cargarOpeCaja(opetmp);
        }
    }
    /*
    * Buscar y cargar la entrega seleccionada por el usuario,
    * para editar o eliminar la misma
    */
    private void buscarEntregas() {
        // Cargar la ventana de busqueda de Entregas
        SearchEntregasTableModel modelo = new SearchEntregasTableModel();
        // Same search flow as buscarOpeCaja, but over saved deliveries for the current document.
        SearchForm busqueda = new SearchForm(modelo, 2, false, true);
        modelo.setDocumento(modeloEntrega.getDocumento());
        modelo.cargarDatos();
        busqueda.setLocationRelativeTo(this);
        busqueda.setSize(500, 200);
        busqueda.setVisible(true);
        Entregas entregatmp = (Entregas)busqueda.getSelectObject();
        busqueda.dispose();
        if (entregatmp != null) {
            modeloPedidosEsp.clearData();
            cargarEntrega(entregatmp);
        }
    }

    // Inicializar Datos
    private void inicializarDatos() {
        // Empties the four models and makes the header and detail editable; the tipo is not
        // touched by this form, so the despatch and settlement branches still follow the header's
        // current type after a reset.
        modeloDetalle.clearData();
        modeloEntrega.clearData();
        modeloFooter.clearData();
        modeloPedidosEsp.clearData();
        modeloEntrega.setReadOnly(false);
        modeloDetalle.setReadOnly(false);
    }

    @Override
    public void nuevo() {
        // Only DESPACHO loads work. It lists the pending orders for the header's warehouse and
        // date and warns when none are found; other types do nothing here.
        if (modeloEntrega.getTipo() == TipoEntrega.DESPACHO) {
            modeloPedidosEsp.cargarDatos(modeloEntrega.getAlmacen(), modeloEntrega.getFecha());
            if (modeloPedidosEsp.getRowCount() == 0) {
                JOptionPane.showMessageDialog(this, "No hay Pedidos pendientes para Despacho.", "Aviso", JOptionPane.INFORMATION_MESSAGE);
            }
        }
    }
    @Override
    public void cancelar() {
        // Cancel is just a full reset of every model.
        inicializarDatos();
    }
    @Override
    public void guardar() {
        // Validar los datos antes de guardar
        if (!validarDatos()) {return;}
        try {
            OperacionesCaja operacioncaja = null;
            // The selected orders are captured before any dialog, so both the payment total and
            // the save use this same list.
            final List<Ventas> ventaslist = modeloPedidosEsp.getSelectList();
            // Mostrar el dialogo de Salida de Efectivo de Caja
            if (modeloEntrega.getTipo() == TipoEntrega.LIQUIDACION) {
                PagoSpanModel modelo = new PagoSpanModel(modeloEntrega.getAlmacen());
                modelo.getOperacion().setFecha(modeloEntrega.getFecha());
                modelo.getOperacion().setDescripcion("Pago Varias Ventas");
                modelo.getOperacion().setEstado(TipoEstadoOpe.OPERADO);
                DialogSpanForm pagoform = new DialogSpanForm("Pago Efectivo", modelo);
                pagoform.setName("Pago");
                pagoform.setSize(500, 225);
                modelo.setTotal(modeloPedidosEsp.getMonto());
                modelo.setEfectivo(modeloPedidosEsp.getMonto());
                pagoform.setLocationRelativeTo(null);
                pagoform.setVisible(true);
                if (pagoform.isDone()) {
                    operacioncaja = (OperacionesCaja)pagoform.getObject();
                }
                pagoform.dispose();
                // Closing or cancelling the payment dialog leaves operacioncaja null, and guardar
                // stops before writing anything.
                if (operacioncaja == null) {
                    return;
                }
            }
            // Guardar los registros
            EntregasJPA entregasjpa = new EntregasJPA(DBM.getEntityManagerFactory());
            boolean flag = false;
            // DESPACHO saves the header's Entregas with the orders; any other type saves the cash
            // operation under the header's document.
            if (modeloEntrega.getTipo() == TipoEntrega.DESPACHO) {
                flag = entregasjpa.saveData(modeloEntrega.getEntrega(), ventaslist);
            } else {
                flag = entregasjpa.saveData(operacioncaja, modeloEntrega.getDocumento(), ventaslist);
            }
            // After a successful save the post-save menu runs; the form is cleared only when that
            // menu returns true, otherwise the saved data stays on screen for printing. A failed
            // save leaves the form unchanged.
            if (flag) {
                // Opciones luego de operacion
                if (this.opcionesOperacion()) {
                    inicializarDatos();
                }
            }
        } catch (HeadlessException ex) {
            Logger.getLogger(EntregasForm.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
    @Override
    public void eliminar() {
        // Branches are tried in order: a saved delivery, then a loaded cash operation, then the
        // selected despatch orders. Each needs validarUsuario to pass and a Si/No confirmation
        // that defaults to No.
        if (modeloEntrega.getEntrega().getIdentrega() != null) {
            // Eliminar una entrega existente
            if(Tools.validarUsuario("Usuario sin privilegio para eliminar entregas.")) {
                // The id is captured before deletion so the log entry can still refer to the
                // removed record.
                Integer identidad = modeloEntrega.getEntrega().getIdentrega();
                String[] selections = {"Si", "No"};
                String opcion;
                opcion = (String) NsrTools.optionDialog(this, "Confirma que desea eliminar la operacion en pantalla?", "Aviso", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, selections, selections[1]);
                if (opcion.equalsIgnoreCase("si")) {
                    // Anular una operacion aprobada
                    EntregasJPA anularjpa = new EntregasJPA(DBM.getEntityManagerFactory());
                    // Proceder a eliminar los registros
                    if (anularjpa.deleteData(modeloEntrega.getEntrega())) {
                        // Guardar los cambios en la bitacora
                        Tools.guardarBitacora(identidad, Entregas.class, "Anulación de Entrega, "+modeloEntrega.getEntrega());
                        inicializarDatos();
                    } else {
                        JOptionPane.showMessageDialog(this, "No se pudo eliminar la Operación.","Aviso",JOptionPane.ERROR_MESSAGE);
                    }
                }
            }
        } else if (modeloEntrega.getOperacion() != null) {
            // Eliminar un Pago o Cobro existente
            if(Tools.validarUsuario("Usuario sin privilegio para eliminar operaciones.")) {
                // Same pattern for a cash operation: capture the id, confirm, delete, log the
                // description, then reset.
                Integer identidad = modeloEntrega.getOperacion().getIdoperacion();
                String[] selections = {"Si", "No"};
                String opcion;
                opcion = (String) NsrTools.optionDialog(this, "Confirma que desea eliminar la operacion en pantalla?", "Aviso", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, selections, selections[1]);
                if (opcion.equalsIgnoreCase("si")) {
                    // Anular una operacion aprobada
                    EntregasJPA anularjpa = new EntregasJPA(DBM.getEntityManagerFactory());
                    // Proceder a eliminar los registros
                    if (anularjpa.deleteData(modeloEntrega.getOperacion())) {
                        // Guardar los cambios en la bitacora
                        Tools.guardarBitacora(identidad, OperacionesCaja.class, "Anulación de Operación, "+modeloEntrega.getOperacion().getDescripcion());
                        inicializarDatos();
                    } else {
                        JOptionPane.showMessageDialog(this, "No se pudo eliminar la Operación.","Aviso",JOptionPane.ERROR_MESSAGE);
                    }
                }
            }
        } else if (modeloEntrega.getTipo() == TipoEntrega.DESPACHO) {
            // Eliminar los pedidos seleccionados en despacho
            if(Tools.validarUsuario("Usuario sin privilegio para eliminar operaciones.")) {
                String[] selections = {"Si", "No"};
                String opcion;
                opcion = (String) NsrTools.optionDialog(this, "Confirma que desea eliminar los Pedidos seleccionados?", "Aviso", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, selections, selections[1]);
                if (opcion.equalsIgnoreCase("si")) {
                    // Each selected order is destroyed by id, one call per order, with no check of
                    // individual results.
                    VentasJpaController ventasjpa = new VentasJpaController(DBM.getEntityManagerFactory());
                    List<Ventas> ventaslist = modeloPedidosEsp.getSelectList();
                    for (Ventas venta : ventaslist) {
                        ventasjpa.destroy(venta.getIdventa());
                    }
                    // Guardar los cambios en la bitacora
                    Tools.guardarBitacora(0, Ventas.class, "Eliminación de Pedidos ");
                    inicializarDatos();
                }
            }
        }
    }

    @Override
    public void evento(String key) {
        // Keys are matched case-insensitively; unknown keys are ignored.
        switch (key.toUpperCase()) {
            case "CARGAR":
                if (modeloEntrega.getTipo() == TipoEntrega.DESPACHO) {
                    // CARGAR opens the delivery search for DESPACHO and the cash-operation search
                    // for any other type.
                    buscarEntregas();
                } else {
                    buscarOpeCaja();
                }
                break;
            case "EDITAR":
                // Habilitar la Edicion de una entrega
                if (modeloEntrega.getEntrega().getIdentrega() != null) {
                    modeloEntrega.setEdicion(true);
                    modeloEntrega.setReadOnly(false);
                    modeloDetalle.setReadOnly(false);
                    modeloDetalle.setZero(true);
                }
                break;
            case "IMPRIMIR":
                // Imprimir el documento
                if (modeloEntrega.getTipo() == TipoEntrega.DESPACHO) {
                    opcionesImprimir();
                }
                break;
            case "F5":
                nuevo();
                break;
        }
    }

    public DynamicTableModel getModel() {
        // Returns null, so this form exposes no table model through this accessor.
        return null;
    }
    
    /*
     * Operaciones luego de guardar un pedido o entrega
     * devuelve TRUE si puede continuar, FALSE si cancela la operacion
     */
    private boolean opcionesOperacion() {
        // Liquidacion no tiene opciones post-guardado
        if (modeloEntrega.getTipo() == TipoEntrega.LIQUIDACION) { return true; }
        // Cargar el menu con las opciones
        MenuForm menuform = new MenuForm(null, true);
        menuform.setLocationRelativeTo(null);
        LinkedHashMap opcionesMap = new LinkedHashMap();
        // Opciones luego de guardar un documento
        opcionesMap.put("Imprimir", 1);
        opcionesMap.put("Continuar", 2);
        menuform.setOpciones(opcionesMap, 300);
        menuform.setVisible(true);
        int opcion = menuform.getOpcion();
        // An option of 0 returns false, so guardar keeps the form filled; Continuar (2) and any
        // other value return true.
        if (opcion == 0) {return false;} 
        else if (opcion == 1) { return opcionesImprimir(); } 
        else { return true; }
    }
    /*
     * Obtener las opciones de impresion del menu con las posibles opciones
     */
    private boolean opcionesImprimir() {
        // Cargar el menu con las opciones de impresion
        MenuForm menuform = new MenuForm(null, true);
        menuform.setLocationRelativeTo(null);
        LinkedHashMap opcionesMap = new LinkedHashMap();
        opcionesMap.put("Imprimir Consolidado", 1);
        opcionesMap.put("Imprimir Detalle", 2);
        menuform.setOpciones(opcionesMap, 300);
        menuform.setVisible(true);
        int opcion = menuform.getOpcion();
        menuform.dispose();
        // Option 1 prints the consolidated document and option 2 the detailed one; any other value
        // prints nothing and returns false.
        switch(opcion) {
            case 1: imprimirOperacion(true); break;
            case 2: imprimirOperacion(false); break;
            default: 
                return false;
        }
        return true;
    }
    /*
     * Imprimir el documento de la entrega, consolidado o con detalle
     */
    private void imprimirOperacion(boolean consolidar) {
        // Verificar que la operacion tenga un ID
        if (modeloEntrega.getEntrega().getIdentrega() !=  null) {
            EntityManager em = null;
            try {
                Usuarios usuario = Sesion.getInstance().getUsuario();

                // crear el mapa de parametros
                Map<String, Object> parametros = new HashMap<>();
                parametros.put("IDENTREGA", modeloEntrega.getEntrega().getIdentrega());
                parametros.put("ALMACEN", modeloEntrega.getAlmacen().getDescripcion());
                parametros.put("UENTREGA", modeloEntrega.getUnidadEntrega().getDescripcion());
                parametros.put("FECHA", modeloEntrega.getFecha());
                parametros.put("DOCUMENTO", modeloEntrega.getDocumento().toString());
                parametros.put("NUMERO", modeloEntrega.getNumero());
                // With no session user the USUARIO parameter is still present but null.
                if (usuario != null) {
                    parametros.put("USUARIO", usuario.getNombre());
                } else {
                    parametros.put("USUARIO", null);
                }
                parametros.put("OBSERVACIONES", modeloEntrega.getEntrega().getObservaciones());
                // Obtener datos para el reporte desde la BD
                em = DBM.getEntityManagerFactory().createEntityManager();
                // Verificar si existe una transaccion pendiente
                if (!em.getTransaction().isActive()) { em.getTransaction().begin(); }
                // Obtener el Connection desde el EntityManager
                Connection con = em.unwrap(Connection.class);
                // The report file name comes from the document; the detailed version adds the
                // suffix "_Detalle Entrega", so a file name X becomes "X_Detalle Entrega".
                String documento = modeloEntrega.getDocumento().getFileName();
                if (!consolidar) { documento = documento + "_Detalle Entrega"; }
                DocoPrint docoprint = new DocoPrint();
                docoprint.printDoco(documento, con, parametros);
                em.getTransaction().commit();
            } catch (Exception ex) {
                Logger.getLogger(EntregasForm.class.getName()).log(Level.SEVERE, null, ex);
            } finally {
                // A transaction still active here means printing failed before commit, so it is
                // rolled back before the entity manager is closed.
                if (em != null && em.getTransaction().isActive()) { em.getTransaction().rollback(); }
                if (em != null) { em.close(); }
            }
        } else {
            JOptionPane.showMessageDialog(this, "Debe guardar para poder imprimir.","Aviso",JOptionPane.INFORMATION_MESSAGE);
        }
    }
    /*
     * Validar los datos del Pedido o Entrega
     * @return: TRUE si los datos son correctos, FALSE si hay algun error
     */
    private boolean validarDatos() {
        // Checks are tried in order and only the first failure is shown; the result is true only
        // for an editable header that has a document and is not an already saved DESPACHO.
        boolean result = false;
        // Verificar estado de la operacion
        if (modeloEntrega.isReadOnly()) {
            JOptionPane.showMessageDialog(this, "La Operación en Pantalla es solo de lectura.", "Aviso", JOptionPane.INFORMATION_MESSAGE);
        } else if (modeloEntrega.getDocumento() == null) {
            JOptionPane.showMessageDialog(this, "Debe asignar un documento.", "Aviso", JOptionPane.ERROR_MESSAGE);
        } else if (modeloEntrega.getEntrega().getIdentrega() != null && modeloEntrega.getTipo() == TipoEntrega.DESPACHO) {
            JOptionPane.showMessageDialog(this, "La Operación en pantalla ya fue guardada.", "Aviso", JOptionPane.ERROR_MESSAGE);
        } else {
            result = true;
        }
        return result;
    }

    private void initListeners() {
        // Listener para el Teclado
        tabVenta.addKeyListener(new java.awt.event.KeyListener() {
            @Override
            public void keyTyped(java.awt.event.KeyEvent evt) { }
            @Override
            public void keyPressed(java.awt.event.KeyEvent evt) { }
            @Override
            public void keyReleased(java.awt.event.KeyEvent evt) {
                // Down pressed on header row 2 moves into the first detail row only when the
                // detail has rows. It uses keyReleased, which pairs with the Up handler in
                // tabDetVentaKeyPressed.
                if (tabVenta.getSelectedRow() == 2 && tabDetVenta.getRowCount() > 0 && evt.getKeyCode() == KeyEvent.VK_DOWN) {
                    tabDetVenta.changeSelection(0 , 0, false, false);
                    tabDetVenta.requestFocusInWindow();
                }
            }
        });
        // Listener para Seleccion de Fila en Pedidos en Espera
        tabPedidosEspera.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            @Override
            public void valueChanged(ListSelectionEvent e) {
                // Intermediate selection events are skipped, so the detail is loaded once per
                // finished selection; a cleared selection (-1) loads nothing.
                if (!e.getValueIsAdjusting()) {
                    if (tabPedidosEspera.getSelectedRow() > -1) {
                        // The view row is converted because the filter header can reorder or hide
                        // rows, making view and model indices differ.
                        int row = tabPedidosEspera.convertRowIndexToModel(tabPedidosEspera.getSelectedRow());
                        if (row >= 0) {
                            // Obtener la venta y cargar el detalle de la misma
                            Ventas venta = modeloPedidosEsp.getObject(row);
                            cargarDetalle(venta);
                        }
                    }
                }
            }
        });
        // Listener para el Cambio en Modelo de Detalle
        this.tabDetVenta.getModel().addTableModelListener(new TableModelListener() {
            @Override
            public void tableChanged(TableModelEvent e) {
                double total = 0;
                total = modeloDetalle.getTotalPrecio();
                modeloFooter.setTotal(total);
            }
        });
        // Dar el foco al componente al hacer clic
        this.addMouseListener(new java.awt.event.MouseAdapter() {
            @Override
            public void mouseClicked(java.awt.event.MouseEvent e) {
                // The listener is on the form, so a click gives focus to the form itself.
                Component comp = e.getComponent();
                comp.requestFocus();
            }
        });
    }

    // Marca la configuracion de columnas para guardar al cambiar su ancho
    class ColumnListener implements PropertyChangeListener {

        @Override
        public void propertyChange(PropertyChangeEvent e) {
            // Only width changes mark the configuration for saving; other column property changes
            // are ignored.
            if (e.getPropertyName().equals("preferredWidth")) {
                saveConfig = true;
            }
        }
    }
}
