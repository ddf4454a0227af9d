/*
 * Swing internal frame for entering, viewing and annulling production operations. The user fills a
 * span table (tabOperacion over ProduccionSpanModel) with a base product, a product and a
 * quantity. Each quantity entry appends a line to the detail table, and changes to the detail feed
 * a total back into the header. Unless the system is configured Por Cantidad, a price table is
 * built whose rows are filtered to the product of the selected detail line. guardar validates and
 * persists new operations, cargarOperacion shows a stored one read-only, and eliminar annuls it.
 * Column-width changes mark the layout to be saved when the frame closes.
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
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.persistence.EntityManager;
import javax.persistence.Query;
import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.RowFilter;
import javax.swing.event.InternalFrameEvent;
import javax.swing.event.InternalFrameListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableRowSorter;

import nescer.table.frm.InternalForm;
import nescer.table.frm.SearchForm;
import nescer.table.mod.DynamicTableModel;
import nescer.table.spn.SpanTable;
import nescer.table.utl.FormatCellEditor;
import nescer.table.utl.FormatCellRenderer;
import nescer.table.utl.SpanCellRenderer;
import nescer.table.utl.TabSettings;
import nescer.tools.utl.NsrTools;

import brimevel.Sesion;
import brimevel.Sistema;
import brimevel.com.DBM;
import brimevel.ctr.OperacionesJPA;
import brimevel.ent.Combos;
import brimevel.ent.Derivados;
import brimevel.ent.DetalleOperacion;
import brimevel.ent.OperacionesAlmacen;
import brimevel.ent.Precios;
import brimevel.ent.Produccion;
import brimevel.ent.Productos;
import brimevel.enu.TipoAlmacen;
import brimevel.enu.TipoMovProduccion;
import brimevel.enu.TipoProduccion;
import brimevel.spm.ProduccionSpanModel;
import brimevel.tbm.AsignacionPreciosTableModel;
import brimevel.tbm.DetalleProduccionTableModel;
import brimevel.tbm.SearchOperacionesTableModel;
import brimevel.utl.Tools;

public class ProduccionForm extends InternalForm {

    /* Modelos */
    private final DetalleProduccionTableModel modeloDetalle;
    /**
     * Span table over modeloOperacion, built in the constructor after initComponents because it is
     * not part of the generated layout.
     */
    private final SpanTable tabOperacion;
    /**
     * Stays null in the Por Cantidad configuration, and every price step checks for null first, so
     * a null value silently turns price handling off.
     */
    private AsignacionPreciosTableModel modeloPrecios;
    private final ProduccionSpanModel modeloOperacion;
    /**
     * Set to true by ColumnListener when a watched column's preferredWidth changes, and read when
     * the frame closes; only the tabDetalle layout is saved then.
     */
    private boolean saveConfig;
    /**
     * Row sorter of tabPrecios, created in setPrecios; changeRow swaps its filter to show one
     * product's prices.
     */
    private TableRowSorter sorter;
    /**
     * True when the system production type is POR_CANTIDAD, read once at construction; it decides
     * which quantity column a new line uses and which side of a stored pair is loaded.
     */
    private boolean flags;

    /**
     * The order matters: components must exist before models are attached, and listeners are added
     * only after the models and price table are ready.
     */
    public ProduccionForm() {
        initComponents();
        /* Datos de la Operacion */
        modeloOperacion = new ProduccionSpanModel();
        tabOperacion = new SpanTable(modeloOperacion);

        // Binds Enter, while focus is in the table or one of its children such as an active
        // editor, to the action key selectColumnCell.
        tabOperacion
            .getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT)
            .put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0, false),
            "selectColumnCell");
        jspDatosOperacion.setViewportView(tabOperacion);
        tabOperacion.setDefaultRenderer(Object.class, new SpanCellRenderer());
        // Cell editors come from the span model, so each header cell is edited as that model
        // defines.
        tabOperacion.setDefaultEditor(Object.class,
            modeloOperacion.getCellEditor());

        /* Detalle */
        FormatCellRenderer render = new FormatCellRenderer();
        FormatCellEditor editor = new FormatCellEditor();
        render.setColAlignment(0, 0);
        editor.setColAlignment(0, 0);

        // The detail model replaces the placeholder model created in initComponents; one renderer
        // and one editor instance are shared by the String, Double and Integer columns.
        modeloDetalle = new DetalleProduccionTableModel();
        tabDetalle.setModel(modeloDetalle);
        tabDetalle.setDefaultEditor(String.class, editor);
        tabDetalle.setDefaultEditor(Double.class, editor);
        tabDetalle.setDefaultEditor(Integer.class, editor);
        tabDetalle.setDefaultRenderer(String.class, render);
        tabDetalle.setDefaultRenderer(Double.class, render);
        tabDetalle.setDefaultRenderer(Integer.class, render);

        /* Precios */
        modeloPrecios = null;

        /* Ocultar la Tabla de Precios si en la configuracion es Por Cantidades */
        flags = (Sistema.getInstance().getProduccion()
            == TipoProduccion.POR_CANTIDAD);
        if (flags) {
            // Takes the price label, price table and product pane out of the content pane; with
            // modeloPrecios still null, no price code runs later.
            remove(panelPrecios);
            remove(jspDatosProducto);
            remove(lblPrecios);
        } else
            setPrecios();

        // Runs after setPrecios so the price model, if it exists, is cleared along with the
        // others, and so the detail model points at the operation held by the span model.
        inicializarDatos();
        initListeners();
        // Cleared before the saved column layout is loaded and before width listeners are
        // attached, so loading a layout never counts as a user change.
        saveConfig = false;

        // The templates path must be set before loadColsSet reads the DetProduccion layout.
        TabSettings.setPath(Sesion.TEMPLATES_PATH);
        TabSettings.loadColsSet(tabDetalle, "DetProduccion");
        // Width listeners go on only after loading, so the restored widths do not set saveConfig.
        for (int i = 0; i < tabDetalle.getColumnCount(); i++) {
            TableColumn col = tabDetalle.getColumnModel().getColumn(i);
            col.addPropertyChangeListener(new ProduccionForm.ColumnListener());
        }

        /* Columnas de la Operacion */
        TabSettings.loadColsSet(tabOperacion, modeloOperacion.getModelName());
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {
        jspDatosOperacion = new JScrollPane();
        panelDetalle = new JScrollPane();
        tabDetalle = new JTable();
        lblPrecios = new JLabel();
        panelPrecios = new JScrollPane();
        tabPrecios = new JTable();
        jspDatosProducto = new JScrollPane();

        // Lets the frame be closed, iconified, maximized and resized; only the closed event does
        // any work.
        setClosable(true);
        setIconifiable(true);
        setMaximizable(true);
        setResizable(true);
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
        // Grid layout: row 0 holds the operation header across two columns, row 2 the detail, row
        // 3 the Precios label, and row 4 the price table in column 0 beside the product pane in
        // column 1.
        getContentPane().setLayout(new GridBagLayout());

        jspDatosOperacion.setMaximumSize(new Dimension(32767, 150));
        jspDatosOperacion.setMinimumSize(new Dimension(23, 150));
        jspDatosOperacion.setPreferredSize(new Dimension(2, 150));
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        // ipadx adds 1112 pixels to the pane's minimum width, and weightx 1.0 lets it take spare
        // horizontal space.
        gridBagConstraints.ipadx = 1112;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(20, 30, 10, 30);
        getContentPane().add(jspDatosOperacion, gridBagConstraints);

        // Placeholder model; the constructor replaces it with modeloDetalle.
        tabDetalle.setModel(new DefaultTableModel(
            new Object [][] {

            },
            new String [] {
                "Detalle"
            }
        ));
        tabDetalle.setRowHeight(27);
        // Key presses go to tabDetalleKeyPressed for row deletion and moving back up into the
        // header.
        tabDetalle.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                tabDetalleKeyPressed(evt);
            }
        });
        panelDetalle.setViewportView(tabDetalle);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.ipadx = 1112;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        // Only the detail pane has weighty, so extra vertical space always goes to it.
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new Insets(0, 30, 20, 30);
        getContentPane().add(panelDetalle, gridBagConstraints);

        lblPrecios.setFont(new Font("Tahoma", 1, 12));
        lblPrecios.setText("Precios");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(5, 30, 0, 0);
        getContentPane().add(lblPrecios, gridBagConstraints);

        panelPrecios.setMinimumSize(new Dimension(23, 125));

        // Placeholder model; setPrecios replaces it, or the table is removed in the Por Cantidad
        // configuration.
        tabPrecios.setModel(new DefaultTableModel(
            new Object [][] {

            },
            new String [] {
                "Precios"
            }
        ));
        tabPrecios.setRowHeight(25);
        panelPrecios.setViewportView(tabPrecios);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.ipadx = 800;
        gridBagConstraints.ipady = 50;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(5, 30, 20, 10);
        getContentPane().add(panelPrecios, gridBagConstraints);

        // No border and a fixed 130-pixel height limit, so its row-4 cell lines up with the price
        // table.
        jspDatosProducto.setBorder(null);
        jspDatosProducto.setMaximumSize(new Dimension(32767, 130));
        jspDatosProducto.setMinimumSize(new Dimension(23, 130));
        jspDatosProducto.setPreferredSize(new Dimension(2, 130));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.ipadx = 800;
        gridBagConstraints.ipady = 50;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(5, 10, 20, 30);
        getContentPane().add(jspDatosProducto, gridBagConstraints);

        pack();
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Saves the detail column layout only when a column width was changed during this session.
     */
    private void formInternalFrameClosed(InternalFrameEvent evt) {//GEN-FIRST:event_formInternalFrameClosed

        if (saveConfig) {
            TabSettings.saveColsSet(tabDetalle, "DetProduccion");
        }

    }//GEN-LAST:event_formInternalFrameClosed

    /**
     * The selected view row is mapped to a model row before removal, while the column check uses
     * the view index.
     */
    private void tabDetalleKeyPressed(KeyEvent evt) {//GEN-FIRST:event_tabDetalleKeyPressed
        int row = tabDetalle.convertRowIndexToModel(tabDetalle.getSelectedRow());
        int col = tabDetalle.getSelectedColumn();
        // Delete removes the line only when the focused view column is 2; Up on the first detail
        // row moves focus to column 1 of the header's last row, the opposite of the Down handling
        // in initListeners.
        if (col == 2 && evt.getKeyCode() == KeyEvent.VK_DELETE) {
            modeloDetalle.removeRow(row);
        } else if ((evt.getKeyCode() == KeyEvent.VK_UP)
            && tabDetalle.getSelectedRow() == 0) {
            tabOperacion.changeSelection(
                modeloOperacion.getRowCount() - 1, 1, false, false);
            tabOperacion.requestFocusInWindow();
        }
    }//GEN-LAST:event_tabDetalleKeyPressed

    /* Manejo de los Datos */
    /**
     * Agrega un producto al detalle de la operacion
     *
     * @param producto El producto a Agregar
     * @param cantidad La cantidad a agregar
     */
    private void agregarDetalle(Productos producto, double cantidad) {
        // A null product is ignored; the detail model takes the header's movement type so new
        // lines are handled as that type.
        if (producto != null) {
            modeloOperacion.setFlagTipo(true);
            modeloDetalle.setTipo(modeloOperacion.getTipo());
            // Agregar la linea
            DetalleOperacion detalle = new DetalleOperacion();
            // Asignar el Producto
            if (producto instanceof Derivados) {
                Derivados derivado = (Derivados) producto;
                detalle.setProducto(derivado.getArticulo());
                detalle.setDerivado(derivado);
                detalle.setCosto(derivado.getCosto());
            } else {
                detalle.setProducto(producto);
                detalle.setCosto(producto.getCosto());
            }
            // Asignar las cantidades
            if ((flags && modeloOperacion.getTipo()
                == TipoMovProduccion.PRODUCTO_PROCESO)
                || (!flags && modeloOperacion.getTipo()
                == TipoMovProduccion.PRODUCTO_TERMINADO)) {
                detalle.setSalida(cantidad);
            } else {
                detalle.setEntrada(cantidad);
            }
            // Agregar el Detalle
            modeloDetalle.addRow(detalle);
            // addRow appends, so the new line is the last view row, which is then scrolled into
            // view.
            int row = tabDetalle.getRowCount() - 1;
            Rectangle rect = tabDetalle.getCellRect(row, 0, true);
            tabDetalle.scrollRectToVisible(rect);

            // For a process movement under price mode, the product's prices are added and the
            // price table is filtered to that product right away.
            if (modeloPrecios != null
                && modeloOperacion.getTipo()
                == TipoMovProduccion.PRODUCTO_PROCESO) {
                modeloPrecios.addPrecio(producto);
                changeRow(row);
            }
        }
    }

    /**
     * Carga una operacion realizada
     *
     */
    public void cargarOperacion() {
        EntityManager em = null;
        try {
            // The search lists operations of the same class as the header's current operation.
            SearchOperacionesTableModel modelo
                = new SearchOperacionesTableModel(
                    modeloOperacion.getOperacion().getClass());
            SearchForm busquedaOperacion
                = new SearchForm(modelo, 3,
                    Sistema.getInstance().isAsterisco(), true);
            modelo.cargarDatos();
            busquedaOperacion.setLocationRelativeTo(this);
            busquedaOperacion.setSize(500, 200);
            busquedaOperacion.setVisible(true);

            // A null selection means nothing was chosen, and the form is then left untouched.
            Produccion produccion = (Produccion) busquedaOperacion.getSelectObject();

            if (produccion != null) {
                // Clears the form before loading so no lines from a previous entry mix with the
                // stored ones.
                this.inicializarDatos();

                // The entity manager is opened only when something is loaded and is closed in the
                // finally block on every path.
                em = DBM.getEntityManagerFactory().createEntityManager();

                // Cargar los detalles dependiendo del tipo de la operacion
                Query qr
                    = em.createQuery("SELECT d FROM DetalleOperacion d "
                        + "WHERE d.idoperacion = :operacion ORDER BY d.iddetallepk.orden",
                        DetalleOperacion.class);

                // A production is stored as a pair with its traslado, and only one side of the
                // pair is shown. In the Por Cantidad configuration the side not in a PRODUCCION
                // almacen is chosen. Otherwise the side with the higher idproduccion is chosen, so
                // ids 10 and 11 show 11. The same operation goes to the query and to both models
                // so that the header and the lines match.
                if (flags) {
                    // Configurado como Por Cantidades
                    if (produccion.getAlmacen().getTipo()
                        != TipoAlmacen.PRODUCCION) {
                        qr.setParameter("operacion", produccion);
                        modeloOperacion.setOperacion(produccion);
                        modeloDetalle.setOperacion(produccion);
                    } else {
                        qr.setParameter("operacion", produccion.getTraslado());
                        modeloOperacion.setOperacion(produccion.getTraslado());
                        modeloDetalle.setOperacion(produccion.getTraslado());
                    }
                } else {
                    if (produccion.getIdproduccion().compareTo(
                        produccion.getTraslado().getIdproduccion()) < 0) {
                        qr.setParameter("operacion", produccion.getTraslado());
                        modeloOperacion.setOperacion(produccion.getTraslado());
                        modeloDetalle.setOperacion(produccion.getTraslado());
                    } else {
                        qr.setParameter("operacion", produccion);
                        modeloOperacion.setOperacion(produccion);
                        modeloDetalle.setOperacion(produccion);
                    }
                }

                // Lines arrive sorted by their orden key, so they show in their original entry
                // order.
                List<DetalleOperacion> detallelist = qr.getResultList();
                for (DetalleOperacion detalle : detallelist) {
                    modeloDetalle.addRow(detalle);
                }
                // Both models become read-only; guardar then refuses to save because the operation
                // already has an id.
                modeloOperacion.setReadOnly(true);
                modeloDetalle.setReadOnly(true);
            }
            busquedaOperacion.dispose();
        } catch (Exception ex) {
            // Any failure, including the query or a missing paired operation, is logged and
            // reported in one generic dialog.
            Logger.getLogger(ProduccionForm.class.getName()).log(Level.SEVERE,
                null, ex);
            JOptionPane.showMessageDialog(this,
                "No se pudo cargar la operación.",
                "Carga de Operación",
                JOptionPane.ERROR_MESSAGE);
        } finally {
            if (em != null) {
                em.close();
            }
        }
    }

    /**
     * Resets the form for a new entry; the header becomes editable again, and the detail model is
     * relinked to whatever operation the span model holds after clearing.
     */
    private void inicializarDatos() {
        modeloDetalle.clearData();
        modeloOperacion.clearData();
        modeloOperacion.setReadOnly(false);
        modeloDetalle.setOperacion(modeloOperacion.getOperacion());
        if (modeloPrecios != null) {
            modeloPrecios.clearData();
        }
    }

    public void setPrecios() {
        // The entity manager is created before the try block, so the finally block can always
        // close it.
        EntityManager em = DBM.getEntityManagerFactory().createEntityManager();
        try {
            // The price model is built over Combos, with both its root id and filter id set to
            // idproducto.
            modeloPrecios = new AsignacionPreciosTableModel(Combos.class);
            modeloPrecios.setIdRoot("idproducto");
            modeloPrecios.setIdFilter("idproducto");
            tabPrecios.setModel(modeloPrecios);
            tabPrecios.setDefaultEditor(String.class, new FormatCellEditor());
            tabPrecios.setDefaultEditor(Double.class, new FormatCellEditor());
            tabPrecios.setDefaultEditor(Integer.class, new FormatCellEditor());

            // Enter moves to the next column cell, so prices can be typed across a row.
            tabPrecios
                .getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT)
                .put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0),
                "selectNextColumnCell");
            tabPrecios.setCellSelectionEnabled(true);

            // The sorter exists only to carry the product filter that changeRow sets.
            sorter = new TableRowSorter<>(modeloPrecios);
            tabPrecios.setRowSorter(sorter);

            // Column 0 is hidden by setting zero width rather than being removed, so it stays in
            // the model for changeRow's filter on index 0.
            tabPrecios.getColumnModel().getColumn(0).setMaxWidth(0);
            tabPrecios.getColumnModel().getColumn(0).setMinWidth(0);
            tabPrecios.getTableHeader().getColumnModel().getColumn(
                0).setMaxWidth(0);
            tabPrecios.getTableHeader().getColumnModel().getColumn(
                0).setMinWidth(0);

            // The Descripción column is found by name in the model and converted to its view
            // index, so its editor is set even if columns were reordered.
            TableColumn column = tabPrecios.getColumnModel().getColumn(
                tabPrecios.convertColumnIndexToView(modeloPrecios.findColumn(
                    "Descripción")));
            // Editor de la descripcion con la lista de precios
            Query qr = em.createQuery(
                "SELECT p FROM Precios p ORDER BY p.descripcion",
                Precios.class);
            List<Precios> precioslist = qr.getResultList();
            JComboBox combo = new JComboBox<>();
            for (Precios precio : precioslist) {
                combo.addItem(precio);
            }
            column.setCellEditor(new DefaultCellEditor(combo));

            // The saved layout key is Pre plus the model name; width listeners are added after
            // loading for the same reason as in the constructor.
            TabSettings.setPath(Sesion.TEMPLATES_PATH);
            TabSettings.loadColsSet(tabPrecios,
                "Pre" + modeloPrecios.getModelName());
            for (int i = 0; i < tabPrecios.getColumnCount(); i++) {
                TableColumn col = tabPrecios.getColumnModel().getColumn(i);
                col.addPropertyChangeListener(
                    new ProduccionForm.ColumnListener());
            }

        } catch (Exception ex) {
            // Errors are only logged, so the form still opens with whatever part of the price
            // table was set up.
            Logger.getLogger(ProduccionForm.class.getName()).log(Level.SEVERE,
                null, ex);
        } finally {
            em.close();
        }
    }

    /* Interfaz */
    /**
     * Inicializa y evacua todos los valores
     */
    @Override
    public void nuevo() {
        // A new entry and a cancel both just reset the form; nothing stored is changed.
        inicializarDatos();
    }

    /**
     * Limpia la operacion actual sin necesidad de anular el documento
     */
    @Override
    public void cancelar() {
        inicializarDatos();
    }

    /*
     * Guardar la operacion
     */
    @Override
    public void guardar() {
        // Only an operation without an id is saved; a loaded one has an id and only gets the
        // read-only message.
        if (modeloOperacion.getOperacion().getIdoperacion() == null) {

            // Asignar de los almacenes para la operacion
            modeloOperacion.asignarAlmacenes();

            // The save stops only when both the source and the destination almacen are missing;
            // one of them is enough to continue.
            if (modeloOperacion.getOperacion().getAlmacen() == null
                && modeloOperacion.getOperacion().getAlmacenDestino()
                == null) {
                JOptionPane.showMessageDialog(this,
                    "Debe asignar los Almacenes para la Operación.",
                    "Aviso", JOptionPane.WARNING_MESSAGE);
                return;
            }
            if (modeloOperacion.getProductoP() == null) {
                JOptionPane.showMessageDialog(this,
                    "Debe asignar un Producto Base.",
                    "Aviso", JOptionPane.WARNING_MESSAGE);
                return;
            }
            if (!modeloDetalle.verificarCantidad()) {
                JOptionPane.showMessageDialog(this,
                    "Debe asignar una Cantidad para la Operación.",
                    "Aviso", JOptionPane.WARNING_MESSAGE);
                return;
            }

            // The base product is copied into the detail model before its sublist is taken for
            // saving.
            modeloDetalle.setProductoP(modeloOperacion.getProductoP());
            OperacionesJPA operacionjpa = new OperacionesJPA(DBM.getEntityManagerFactory());
            operacionjpa.setSaveData(modeloOperacion.getOperacion(),
                modeloDetalle.getSubList());
            // Costs are updated only for finished-product movements outside the Por Cantidad
            // configuration.
            if (!flags && modeloOperacion.getTipo()
                == TipoMovProduccion.PRODUCTO_TERMINADO) {
                operacionjpa.setUpdateCostos(true);
            }
            
            // If saving fails, nothing is logged and the form keeps its data, so the user can
            // retry.
            if(operacionjpa.saveData()) {
            
                Tools.guardarBitacora(modeloOperacion.getOperacion().getIdoperacion(),
                    OperacionesAlmacen.class, "Producción, "
                    + modeloOperacion.getOperacion().toString());

                // Asigno los precios de esta operacion
                if (modeloPrecios != null) {
                    // Prices are saved only after the operation itself was stored.
                    modeloPrecios.Save();
                }
                // Inicializar
                inicializarDatos();
            }
            
        } else {
            JOptionPane.showMessageDialog(this,
                "La operación en pantalla es solo de lectura",
                "Edición de Operación",
                JOptionPane.INFORMATION_MESSAGE);
        }
    }

    /**
     * Elimina una operacion anterior
     */
    @Override
    public void eliminar() {
        // Only a loaded operation, one with an id, can be annulled; for a new entry this does
        // nothing.
        if (modeloOperacion.getOperacion().getIdoperacion() != null) {
            // The id and description are taken before annulling, because inicializarDatos replaces
            // the header's operation afterwards.
            Integer identidad = modeloOperacion.getOperacion().getIdoperacion();
            String[] selections = {"Si", "No"};
            // The dialog offers Si and No with No preselected, and only Si, in any letter case,
            // goes on.
            String opcion = (String) NsrTools.optionDialog(this,
                "Confirma que desea anular la operacion en pantalla?",
                "Anulación de Operación",
                JOptionPane.YES_NO_OPTION,
                JOptionPane.QUESTION_MESSAGE,
                selections,
                selections[1]);

            if (opcion.equalsIgnoreCase("si")) {
                String descripcion = modeloOperacion.getOperacion().getTipo().toString()
                    + " " + modeloOperacion.getOperacion().toString();
                OperacionesJPA anularjpa = new OperacionesJPA(DBM.getEntityManagerFactory());
                // The annulment uses the operation's own date.
                anularjpa.setDeleteData(modeloOperacion.getOperacion(), modeloOperacion.getOperacion().getFecha());
                if (anularjpa.deleteData()){
                    Tools.guardarBitacora(identidad, OperacionesAlmacen.class,
                        "Anulación, " + descripcion);
                    inicializarDatos();
                }
                else{
                    JOptionPane.showMessageDialog(this,
                    "No se pudo anular la operación.",
                    "Anulación de Operación",
                    JOptionPane.ERROR_MESSAGE);
                }
            }
        }
    }

    /**
     * Eventos que seran ejecutados segun el parametro enviado
     *
     * @param key La clave del evento a ejecutar
     */
    @Override
    public void evento(String key) {
        // Keys are matched without regard to case; any other key is ignored.
        switch (key.toUpperCase()) {
            case "CARGAR":
                cargarOperacion();
                break;
            case "EDITAR":
                // Edit is not offered for production operations and only shows a notice.
                JOptionPane.showMessageDialog(this, "Opción no disponible",
                    "Edición de Operación", JOptionPane.INFORMATION_MESSAGE);
                break;
        }
    }

    public DynamicTableModel getModel() {
        // This form exposes no dynamic model and always returns null.
        return null;
    }

    /**
     * Only preferredWidth changes mark the layout for saving; other column property changes are
     * ignored.
     */
    class ColumnListener implements PropertyChangeListener {

        @Override
        public void propertyChange(PropertyChangeEvent e) {
            if (e.getPropertyName().equals("preferredWidth")) {
                saveConfig = true;
            }
        }
    }

    private void initListeners() {
        // Handles only cell updates in the header and moves the selection from base product to
        // product to quantity. A valid quantity then adds a detail line and returns to the product
        // cell.
        tabOperacion.getModel().addTableModelListener(new TableModelListener() {
            @Override
            public void tableChanged(TableModelEvent e) {
                if (e.getType() == TableModelEvent.UPDATE) {
                    String dato = modeloOperacion.getIdDato(e.getFirstRow(),
                        e.getColumn());
                    if (dato.equalsIgnoreCase("productop")) {
                        // Agregar el producto P a la caja de precios
                        if (modeloPrecios != null
                            && modeloOperacion.getTipo()
                            == TipoMovProduccion.PRODUCTO_TERMINADO) {
                            // For finished-product movements, the base product's prices are added
                            // as soon as it is chosen.
                            modeloPrecios.addPrecios(modeloOperacion.getProductoP());
                        }
                        // Ir al campo del Producto
                        tabOperacion.changeSelection(
                            modeloOperacion.getRowCount() - 1, 1, false, false);
                    } else if (dato.equalsIgnoreCase("producto")
                        && (modeloOperacion.getProducto() != null)) {
                        // Ir a la Cantidad
                        tabOperacion.changeSelection(
                            modeloOperacion.getRowCount() - 1, 4, false, false);
                    } else if (dato.equalsIgnoreCase("cantidad")) {
                        // Agregar el Objeto al Detalle
                        if (modeloOperacion.getProducto() != null) {
                            agregarDetalle(modeloOperacion.getProducto(),
                                modeloOperacion.getCantidad());
                            // Ir al producto
                            tabOperacion.changeSelection(
                                modeloOperacion.getRowCount() - 1, 1, false, false);
                            // The product is cleared after the line is added; because the producto
                            // branch needs a non-null product, a cleared product never moves the
                            // selection to quantity.
                            modeloOperacion.clearProducto();
                        } else // Ir al Producto
                        {
                            tabOperacion.changeSelection(
                                modeloOperacion.getRowCount() - 1, 1, false, false);
                        }
                    }
                }
            }
        });
        // Down released on the header's last row moves focus to the first detail cell, but only
        // when the detail has lines.
        tabOperacion.addKeyListener(new KeyListener() {
            @Override
            public void keyTyped(KeyEvent e) {
            }

            @Override
            public void keyPressed(KeyEvent e) {
            }

            @Override
            public void keyReleased(KeyEvent e) {
                if ((tabOperacion.getSelectedRow()
                    == modeloOperacion.getRowCount() - 1)
                    && (tabDetalle.getRowCount() > 0)
                    && (e.getKeyCode() == KeyEvent.VK_DOWN)) {
                    tabDetalle.changeSelection(0, 0, false, false);
                    tabDetalle.requestFocusInWindow();
                }
            }
        });
        // While the operation is unsaved, every detail change recomputes the header value: total
        // units under Por Cantidad, total cost for finished products otherwise, and no change for
        // process movements in price mode.
        tabDetalle.getModel().addTableModelListener(
            new TableModelListener() {
                @Override
                public void tableChanged(TableModelEvent e) {
                    if (modeloOperacion.getOperacion().getIdoperacion()
                        == null) {
                        // Ajustar el tipo y valor
                        if (Sistema.getInstance().getProduccion()
                            == TipoProduccion.POR_CANTIDAD) {
                            modeloOperacion.setValorP(
                                modeloDetalle.getTotalUnidades());
                        } else if (modeloOperacion.getTipo()
                            == TipoMovProduccion.PRODUCTO_TERMINADO) {
                            modeloOperacion.setValorP(
                                modeloDetalle.getTotalCosto());
                        }
                    }
                }
            });
        // Skips intermediate selection events and filters prices to the selected line's product
        // only for process movements in price mode.
        tabDetalle.getSelectionModel().addListSelectionListener(
            new ListSelectionListener() {
                @Override
                public void valueChanged(ListSelectionEvent e) {
                    if (!e.getValueIsAdjusting()
                        && modeloPrecios != null
                        && modeloOperacion.getTipo()
                        == TipoMovProduccion.PRODUCTO_PROCESO) {
                        int row = tabDetalle.getSelectedRow();
                        if (row >= 0) {
                            changeRow(tabDetalle.convertRowIndexToModel(row));
                        }
                    }
                }
            });

        // A click anywhere on the frame gives the frame keyboard focus.
        addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                Component component = e.getComponent();
                component.requestFocus();
            }
        });
    }

    /**
     * row is a model index into modeloDetalle, and negative values are ignored; sorter exists only
     * when setPrecios ran, which every caller ensures by checking modeloPrecios.
     */
    private void changeRow(int row) {
        if (row >= 0) {
            String filtro
                = modeloDetalle.getRow(row).getProducto().getIdproducto().toString();
            // The pattern is anchored at both ends, so product id 42 gives ^42$ and matches 42 but
            // not 142 in hidden column 0.
            sorter.setRowFilter(RowFilter.regexFilter("^" + filtro + "$", 0));
        }
    }

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JScrollPane jspDatosOperacion;
    private JScrollPane jspDatosProducto;
    private JLabel lblPrecios;
    private JScrollPane panelDetalle;
    private JScrollPane panelPrecios;
    /**
     * Its model is replaced by modeloDetalle in the constructor.
     */
    private JTable tabDetalle;
    /**
     * Its model is replaced by modeloPrecios in setPrecios, or the table is removed under Por
     * Cantidad.
     */
    private JTable tabPrecios;
    // End of variables declaration//GEN-END:variables
}
