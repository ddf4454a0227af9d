/*
 * Runs a dispatch screen inside an internal frame: a span-model header table for the dispatch
 * data, a list of waiting dispatches, an editable detail table and a one-row footer that shows the
 * detail total. Choosing a waiting dispatch reloads the detail with each product's outstanding
 * balance. Saving goes through DespachosJPA, with an optional credit note for returned amounts,
 * and is followed by printing or a print-or-continue menu. A saved dispatch found through the
 * search dialog is shown read-only and can be printed or deleted. Every load and every reset first
 * calls inicializarDatos, which clears the three models and rebuilds the footer row that the total
 * listener writes into.
 */
package brimevel.frm;

import java.awt.Component;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.beans.PropertyChangeEvent;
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
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableColumnModelListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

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

import net.coderazzi.filters.gui.*;

import brimevel.Sesion;
import brimevel.Sistema;
import brimevel.bns.DocoPrint;
import brimevel.bns.PrinterDoco;
import brimevel.com.DBM;
import brimevel.ctr.DespachosJPA;
import brimevel.dsm.DespachoDS;
import brimevel.ent.Clientes;
import brimevel.ent.DatosClientes;
import brimevel.ent.Despachos;
import brimevel.ent.DetalleDespacho;
import brimevel.ent.NotasCreditoC;
import brimevel.ent.Productos;
import brimevel.ent.Usuarios;
import brimevel.enu.TipoDespacho;
import brimevel.spm.DespachoSpanModel;
import brimevel.tbm.DespachosEsperaTableModel;
import brimevel.tbm.DetalleDespachoTableModel;
import brimevel.tbm.FooterTableModel;
import brimevel.tbm.SearchDespachosTableModel;
import brimevel.utl.Tools;

/**
 * Internal form whose toolbar actions arrive through nuevo, cancelar, guardar, eliminar and
 * evento; the models below are shared by all of those paths.
 */
public class DespachoForm extends InternalForm {

    /**
     * Holds the detail rows; its getDetalleList is what gets saved and printed, and its
     * getTotalMonto feeds the footer and the TOTAL print parameter.
     */
    private final DetalleDespachoTableModel modeloDetalle;
    /**
     * Header table built in the constructor rather than in the generated layout, and placed into
     * jspDatosDespacho there.
     */
    private final SpanTable tabDespacho;
    private final DespachoSpanModel modeloDespacho;
    /**
     * Waiting dispatches; loaded for the header's almacen when the system runs POR_ALMACEN,
     * otherwise loaded whole.
     */
    private final DespachosEsperaTableModel modeloEspera;
    /**
     * Single-row footer with the same column count as the detail model, so footer column i sits
     * under detail column i.
     */
    private final FooterTableModel modeloFooter;
    /**
     * Becomes true once any detail column's preferred width changes; on close it decides whether
     * the detail column layout is written back.
     */
    private boolean saveConfig;

    /**
     * Creates new form DespachoForm
     */
    public DespachoForm() {
        // Must run first: it creates the scroll panes and tables that the rest of the constructor
        // configures.
        initComponents();

        modeloDespacho = new DespachoSpanModel();
        tabDespacho = new SpanTable(modeloDespacho);

        // Enter, while focus is anywhere inside the header table, is bound to the action
        // registered under this name instead of the table's default Enter binding.
        tabDespacho.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0, false), "selectColumnCell");

        jspDatosDespacho.setViewportView(tabDespacho);

        tabDespacho.setDefaultRenderer(Object.class, new SpanCellRenderer());

        // The span model supplies one editor that serves every Object-typed header cell.
        tabDespacho.setDefaultEditor(Object.class, modeloDespacho.getCellEditor());

        modeloDetalle = new DetalleDespachoTableModel();
        // Replaces the placeholder one-column DefaultTableModel set in initComponents.
        tabDetDespacho.setModel(modeloDetalle);

        modeloEspera = new DespachosEsperaTableModel();
        tabDespachosEspera.setModel(modeloEspera);

        // Single selection lets the selection listener map each change to exactly one waiting
        // dispatch; Enter moves to the next row, which fires that listener and loads the next
        // dispatch.
        tabDespachosEspera.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        tabDespachosEspera.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0, false), "selectNextRowCell");

        // Adds a filter row to the waiting list; the parser depends on the system's isAsterisco
        // setting and automatic choice lists are turned off. The header attaches itself to the
        // table, so no reference is kept.
        new TableFilterHeader(tabDespachosEspera, Sistema.getInstance().isAsterisco() ? new ParserModel() : new LooseParserModel(), AutoChoices.DISABLED);

        FormatCellEditor editor = new FormatCellEditor();
        FormatCellRenderer render = new FormatCellRenderer();

        // One FormatCellRenderer instance renders both String and Double cells of the detail
        // table.
        editor.setColAlignment(0, 0);
        render.setColAlignment(0, 0);
        render.setColAlignment(1, 0);

        tabDetDespacho.setDefaultEditor(Double.class, editor);
        tabDetDespacho.setDefaultRenderer(String.class, render);
        tabDetDespacho.setDefaultRenderer(Double.class, render);

        // Sized from the detail model so the column-width listener can pair footer and detail
        // columns by index.
        modeloFooter = new FooterTableModel(modeloDetalle.getColumnCount());
        tabFooter.setModel(modeloFooter);
        // Without a header the footer reads as a totals line directly under the detail table.
        tabFooter.setTableHeader(null);
        tabFooter.setRowSelectionAllowed(false);
        tabFooter.setColumnSelectionAllowed(false);

        // A separate bordered renderer for the footer; the detail table keeps the renderer it was
        // given above.
        render = new FormatCellRenderer(BorderFactory.createEtchedBorder());
        tabFooter.setDefaultRenderer(Double.class, render);
        tabFooter.setDefaultRenderer(String.class, render);

        // Builds footer row 0 before initListeners registers the total listener, which always
        // writes to that row.
        inicializarDatos();
        initListeners();

        // The same almacen-or-all choice is repeated in nuevo, guardar and eliminar after each
        // reset.
        if (Sistema.getInstance().getDespacho() == TipoDespacho.POR_ALMACEN) {
            modeloEspera.cargarDatos(modeloDespacho.getAlmacen());
        } else {
            modeloEspera.cargarDatos();
        }

        saveConfig = false;

        // The templates path is set before any column set is loaded here or saved on close.
        TabSettings.setPath(Sesion.TEMPLATES_PATH);
        TabSettings.loadColsSet(tabDetDespacho, "DetDespacho");

        // Width listeners are attached only after the saved layout is loaded, so restoring stored
        // widths does not mark the layout as changed.
        for (int i = 0; i < tabDetDespacho.getColumnCount(); i++) {
            TableColumn col = tabDetDespacho.getColumnModel().getColumn(i);
            col.addPropertyChangeListener(new ColumnListener());
        }

        // The header layout is loaded under the span model's name but is never saved from this
        // form; only the detail layout is written on close.
        TabSettings.loadColsSet(tabDespacho, modeloDespacho.getModelName());
    }

    /**
     * This method is called from within the constructor to initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is always
     * regenerated by the Form Editor.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        jspDatosDespacho = new javax.swing.JScrollPane();
        jScrollPane2 = new javax.swing.JScrollPane();
        tabDetDespacho = new javax.swing.JTable();
        jScrollPane4 = new javax.swing.JScrollPane();
        tabDespachosEspera = new javax.swing.JTable();
        jScrollPane3 = new javax.swing.JScrollPane();
        tabFooter = new javax.swing.JTable();
        jLabel5 = new javax.swing.JLabel();
        jScrollPane1 = new javax.swing.JScrollPane();
        txaObservaciones = new javax.swing.JTextArea();

        setClosable(true);
        setIconifiable(true);
        setMaximizable(true);
        setResizable(true);
        // Only the closed event does any work; it may persist the detail column layout.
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
        getContentPane().setLayout(new java.awt.GridBagLayout());

        // Fixes the header pane at 75 pixels high while letting it stretch horizontally.
        jspDatosDespacho.setMaximumSize(new java.awt.Dimension(32767, 75));
        jspDatosDespacho.setMinimumSize(new java.awt.Dimension(23, 75));
        jspDatosDespacho.setPreferredSize(new java.awt.Dimension(2, 75));
        java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.ipadx = 1112;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(20, 30, 5, 30);
        getContentPane().add(jspDatosDespacho, gridBagConstraints);

        tabDetDespacho.setModel(new javax.swing.table.DefaultTableModel(
            new Object [][] {

            },
            new String [] {
                "Detalle"
            }
        ));
        tabDetDespacho.setRowHeight(27);
        tabDetDespacho.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyPressed(java.awt.event.KeyEvent evt) {
                tabDetDespachoKeyPressed(evt);
            }
        });
        jScrollPane2.setViewportView(tabDetDespacho);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.ipadx = 1112;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(5, 30, 0, 30);
        getContentPane().add(jScrollPane2, gridBagConstraints);

        // The waiting list keeps a fixed 500 by 150 size.
        jScrollPane4.setMaximumSize(new java.awt.Dimension(500, 150));
        jScrollPane4.setMinimumSize(new java.awt.Dimension(500, 150));
        jScrollPane4.setPreferredSize(new java.awt.Dimension(500, 150));

        tabDespachosEspera.setModel(new javax.swing.table.DefaultTableModel(
            new Object [][] {

            },
            new String [] {
                "Detalle"
            }
        ));
        tabDespachosEspera.setRowHeight(27);
        tabDespachosEspera.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyPressed(java.awt.event.KeyEvent evt) {
                tabDespachosEsperaKeyPressed(evt);
            }
        });
        jScrollPane4.setViewportView(tabDespachosEspera);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.VERTICAL;
        gridBagConstraints.ipadx = 200;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 30, 5, 30);
        getContentPane().add(jScrollPane4, gridBagConstraints);

        // The footer pane shows no vertical scrollbar; 30 pixels is enough for its single 27-pixel
        // row.
        jScrollPane3.setVerticalScrollBarPolicy(javax.swing.ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);
        jScrollPane3.setAutoscrolls(true);
        jScrollPane3.setMaximumSize(new java.awt.Dimension(32767, 30));
        jScrollPane3.setMinimumSize(new java.awt.Dimension(23, 30));
        jScrollPane3.setPreferredSize(new java.awt.Dimension(452, 30));

        tabFooter.setModel(new javax.swing.table.DefaultTableModel(
            new Object [][] {

            },
            new String [] {
                "Total"
            }
        ));
        tabFooter.setAutoscrolls(false);
        tabFooter.setMaximumSize(new java.awt.Dimension(2147483647, 30));
        tabFooter.setMinimumSize(new java.awt.Dimension(15, 30));
        tabFooter.setPreferredSize(new java.awt.Dimension(75, 30));
        tabFooter.setRowHeight(27);
        jScrollPane3.setViewportView(tabFooter);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(5, 30, 0, 30);
        getContentPane().add(jScrollPane3, gridBagConstraints);

        jLabel5.setFont(new java.awt.Font("Tahoma", 1, 12)); // NOI18N
        jLabel5.setText("Observaciones");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 30, 0, 0);
        getContentPane().add(jLabel5, gridBagConstraints);

        // The observations area is held to one visible line with both scrollbars off.
        jScrollPane1.setHorizontalScrollBarPolicy(javax.swing.ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        jScrollPane1.setVerticalScrollBarPolicy(javax.swing.ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);
        jScrollPane1.setMaximumSize(new java.awt.Dimension(32767, 30));
        jScrollPane1.setMinimumSize(new java.awt.Dimension(6, 30));
        jScrollPane1.setPreferredSize(new java.awt.Dimension(206, 30));

        txaObservaciones.setColumns(20);
        txaObservaciones.setFont(new java.awt.Font("Tahoma", 0, 14)); // NOI18N
        txaObservaciones.setRows(5);
        txaObservaciones.setMaximumSize(new java.awt.Dimension(2147483647, 30));
        txaObservaciones.setMinimumSize(new java.awt.Dimension(4, 30));
        jScrollPane1.setViewportView(txaObservaciones);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.ipadx = 1139;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(5, 10, 20, 30);
        getContentPane().add(jScrollPane1, gridBagConstraints);

        pack();
    }// </editor-fold>//GEN-END:initComponents

    private void formInternalFrameClosed(javax.swing.event.InternalFrameEvent evt) {//GEN-FIRST:event_formInternalFrameClosed
        // Writes the detail column set only when a user width change set the flag; otherwise the
        // stored layout stays as it was.
        if (this.saveConfig) {
            TabSettings.saveColsSet(tabDetDespacho, "DetDespacho");
        }
    }//GEN-LAST:event_formInternalFrameClosed

    private void tabDetDespachoKeyPressed(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_tabDetDespachoKeyPressed
        // The detail list is indexed in model order, so the view row is converted before it is
        // used as a list index.
        int row = tabDetDespacho.convertRowIndexToModel(tabDetDespacho.getSelectedRow());
        int col = tabDetDespacho.getSelectedColumn();

        // Up on the first detail row hands focus back to header cell (2, 1), the counterpart of
        // the Down handler in initListeners that goes from header row 2 to detail row 0.
        if (evt.getKeyCode() == KeyEvent.VK_UP
                && tabDetDespacho.getSelectedRow() == 0) {

            tabDespacho.changeSelection(2, 1, false, false);
            tabDespacho.requestFocusInWindow();
        } else if (evt.getKeyCode() == KeyEvent.VK_F2
                && col == 3) {

            DetalleDespacho detalle = modeloDetalle.getDetalleList().get(row);

            String mensaje = detalle.getProducto().getDetalle();

            JOptionPane.showMessageDialog(this,
                    "Detalle: " + mensaje,
                    "Detalle",
                    JOptionPane.INFORMATION_MESSAGE,
                    null);
        }
    }//GEN-LAST:event_tabDetDespachoKeyPressed

    private void tabDespachosEsperaKeyPressed(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_tabDespachosEsperaKeyPressed
    }//GEN-LAST:event_tabDespachosEsperaKeyPressed

    /**
     * Overload for the by-operation path; the customer argument is null.
     */
    private void cargarDetalleDespacho(Despachos despacho) {
        cargarDetalleDespacho(despacho, null);
    }

    /**
     * Overload for the by-customer path; the dispatch argument is null.
     */
    private void cargarDetalleDespacho(Clientes cliente) {
        cargarDetalleDespacho(null, cliente);
    }

    /**
     * Rebuilds the detail from history: lines are grouped by product and price, debe and haber are
     * summed, and a row is added only when something remains outstanding. When both arguments are
     * given, the dispatch branch wins.
     */
    private void cargarDetalleDespacho(Despachos despacho, Clientes cliente) {
        EntityManager em = null;

        try {
            // With both arguments null nothing is reset and nothing is loaded.
            if (despacho != null || cliente != null) {
                // The reset also clears read-only mode, so a saved dispatch previously on screen
                // becomes an editable new one.
                inicializarDatos();
                em = DBM.getEntityManagerFactory().createEntityManager();
                Query qr;

                if (despacho != null) {
                    // Sums over every dispatch line that shares the selected dispatch's operation,
                    // not just that dispatch's own lines.
                    qr = em.createQuery("SELECT d.idproducto, SUM(d.debe), SUM(d.haber), d.precio FROM DetalleDespacho d "
                            + "WHERE d.iddespacho.idoperacion = :operacion "
                            + "GROUP BY d.idproducto, d.precio");

                    qr.setParameter("operacion", despacho.getOperacion());

                    // The header gets the customer and operation of the selected dispatch; the
                    // customer branch sets only the customer.
                    modeloDespacho.setCliente(despacho.getCliente());
                    modeloDespacho.getDespacho().setOperacion(despacho.getOperacion());
                } else {
                    // Sums over all of the customer's dispatch lines, whatever their operation.
                    qr = em.createQuery("SELECT d.idproducto, SUM(d.debe), SUM(d.haber), d.precio FROM DetalleDespacho d "
                            + "WHERE d.iddespacho.idcliente = :cliente "
                            + "GROUP BY d.idproducto, d.precio");

                    qr.setParameter("cliente", cliente);

                    modeloDespacho.setCliente(cliente);
                }

                List<Object[]> objectlist = qr.getResultList();

                for (Object[] object : objectlist) {
                    // Each result row is product, summed debe, summed haber and price, in the
                    // order of the SELECT list.
                    Double totald = (Double) object[1];
                    Double totalh = (Double) object[2];
                    Double precio = (Double) object[3];

                    // Only positive balances produce rows: debe 10 and haber 4 gives a row, while
                    // debe 10 and haber 10 is skipped. The row's haber is pre-filled from its own
                    // getSaldo.
                    if (totald - totalh > 0) {
                        DetalleDespacho detalle = new DetalleDespacho();
                        detalle.setProducto((Productos) object[0]);
                        detalle.setTotalDebe(totald);
                        detalle.setTotalHaber(totalh);
                        detalle.setHaber(detalle.getSaldo());
                        detalle.setPrecio(precio);

                        modeloDetalle.addRow(detalle);
                    }
                }
            }
        } catch (Exception ex) {
            // Failures are only logged, so any rows added before the error stay in the detail.
            Logger.getLogger(DespachoForm.class.getName()).log(Level.SEVERE, null, ex);
        } finally {
            if (em != null) {
                // The entity manager is closed on success and on failure alike.
                em.close();
            }
        }
    }

    /**
     * Shows a saved dispatch: header and observations, its lines in orden sequence, and cumulative
     * totals for each line, then locks the form.
     */
    private void cargarDespacho(Despachos despacho) {
        EntityManager em = null;

        try {
            if (despacho != null) {
                // The reset runs before setDespacho so the loaded header is not wiped afterwards.
                inicializarDatos();
                modeloDespacho.setDespacho(despacho);
                txaObservaciones.setText(despacho.getObservaciones());

                em = DBM.getEntityManagerFactory().createEntityManager();

                Query qr = em.createQuery("SELECT d From DetalleDespacho d "
                        + "WHERE d.iddespacho = :despacho "
                        + "ORDER BY d.iddetallepk.orden", DetalleDespacho.class);

                qr.setParameter("despacho", despacho);

                List<DetalleDespacho> detallelist = qr.getResultList();

                for (DetalleDespacho detalle : detallelist) {
                    // Running totals for this customer and product cover dispatches dated on or
                    // before this one and created strictly before it. Dispatches A (created t1)
                    // and B (created t2, later) give, when viewing B, only A's sums, because the
                    // strict fechacr comparison leaves B out.
                    qr = em.createQuery("SELECT SUM(d.debe), SUM(d.haber) From DetalleDespacho d "
                            + "WHERE d.iddespacho.idcliente = :cliente AND d.idproducto = :producto "
                            + "AND d.iddespacho.fecha <= :fecha AND d.iddespacho.fechacr < :fechacr");

                    qr.setParameter("cliente", despacho.getCliente());
                    qr.setParameter("producto", detalle.getProducto());
                    qr.setParameter("fecha", despacho.getFecha());
                    qr.setParameter("fechacr", despacho.getFechaCr());

                    List<Object[]> objectlist = qr.getResultList();

                    // The aggregate query yields a single row, so the loop sets the totals once.
                    for (Object[] object : objectlist) {
                        detalle.setTotalDebe((Double) object[0]);
                        detalle.setTotalHaber((Double) object[1]);
                    }

                    // The queried entity instances themselves become the rows of the detail model.
                    modeloDetalle.addRow(detalle);
                }

                // Locking happens after the rows are added; guardar then refuses to save, and only
                // inicializarDatos unlocks the form.
                modeloDetalle.setReadOnly(true);
                modeloDespacho.setReadOnly(true);
                txaObservaciones.setEditable(false);
            }
        } catch (Exception ex) {
            Logger.getLogger(DespachoForm.class.getName()).log(Level.SEVERE, null, ex);
            // On failure the partly loaded data is wiped before the error message is shown.
            inicializarDatos();
            JOptionPane.showMessageDialog(this,
                    "No se pudo cargar el despacho.",
                    "Despacho",
                    JOptionPane.ERROR_MESSAGE);
        } finally {
            if (em != null) {
                em.close();
            }
        }
    }

    private void buscarDespacho() {
        SearchDespachosTableModel modelo = new SearchDespachosTableModel();
        // Search dialog over dispatches of the header's current document; the selection is read
        // after setVisible returns.
        SearchForm busqueda = new SearchForm(modelo, 3, false, true);

        modelo.setDocumento(modeloDespacho.getDocumento());
        modelo.cargarDatos();

        busqueda.setLocationRelativeTo(this);
        busqueda.setSize(500, 200);
        busqueda.setVisible(true);

        Despachos despachotmp = (Despachos) busqueda.getSelectObject();

        // A null selection leaves the screen untouched.
        if (despachotmp != null) {
            // The waiting list is emptied while a saved dispatch is shown; nuevo, guardar and
            // eliminar reload it.
            modeloEspera.clearData();
            cargarDespacho(despachotmp);
        }

        busqueda.dispose();
    }

    /**
     * Returns the form to an empty, editable state and rebuilds footer row 0. For 6 detail
     * columns, indices 0 to 3 hold "", index 4 holds "TOTAL" and index 5 holds 0.0, so the model
     * needs at least two columns.
     */
    private void inicializarDatos() {
        // Detail rows are cleared while the footer still has its row 0, so a change event from
        // this step still finds a cell for the total listener to write.
        modeloDetalle.clearData();

        modeloDespacho.clearData();
        modeloDespacho.setReadOnly(false);

        modeloFooter.clearData();

        txaObservaciones.setText(null);
        txaObservaciones.setEditable(true);

        Object[] objectFooter = new Object[modeloDetalle.getColumnCount()];

        int index;

        // The loop stops two short of the end, leaving index pointing at the column that gets the
        // TOTAL label.
        for (index = 0; index < modeloDetalle.getColumnCount() - 2; index++) {
            objectFooter[index] = "";
        }

        objectFooter[index] = "TOTAL";
        objectFooter[index + 1] = 0d;

        modeloFooter.addRow(objectFooter);
    }

    @Override
    public void nuevo() {
        // Clears everything and reloads the waiting list with the same almacen-or-all rule used in
        // the constructor.
        inicializarDatos();

        if (Sistema.getInstance().getDespacho() == TipoDespacho.POR_ALMACEN) {
            modeloEspera.cargarDatos(modeloDespacho.getAlmacen());
        } else {
            modeloEspera.cargarDatos();
        }
    }

    @Override
    public void cancelar() {
        // Cancelling is the same as starting a new dispatch.
        nuevo();
    }

    @Override
    public void guardar() {
        // Saving runs only for dispatches built on screen; a loaded, read-only dispatch gets the
        // error message instead.
        if (!modeloDespacho.isReadOnly()) {
            // Copies the header's date into the entity before validation and before the credit
            // note is dated.
            modeloDespacho.getDespacho().setFecha(modeloDespacho.getFecha());

            DespachosJPA despachojpa = new DespachosJPA(DBM.getEntityManagerFactory());

            // A positive returned amount marks this save as a return, which makes validarDatos
            // also require an almacen.
            double montodev = modeloDetalle.getTotalMontoDev();

            if (!validarDatos(montodev > 0)) {
                return;
            }

            // The credit note dialog is pre-filled with the customer, date, returned amount and
            // description; if isDone is false after it closes, nothing is saved.
            if (montodev > 0) {
                DocPagoForm notaform = new DocPagoForm(null, true);
                NotasCreditoC nota = new NotasCreditoC();

                nota.setCliente(modeloDespacho.getDespacho().getCliente());
                nota.setFecha(modeloDespacho.getFecha());
                nota.setMonto(montodev);
                nota.setDescripcion("Devolución de Producto");

                notaform.setNotaCredito(nota);
                notaform.setLocationRelativeTo(null);
                notaform.setVisible(true);

                boolean flag = notaform.isDone();

                notaform.dispose();

                if (!flag) {
                    return;
                }

                // The JPA controller is told it is saving a return and is handed the confirmed
                // note.
                despachojpa.setDevolucion(true);
                despachojpa.setNota(nota);
            }

            modeloDespacho.getDespacho().setDocumento(modeloDespacho.getDocumento());
            modeloDespacho.getDespacho().setNumero(modeloDespacho.getNumero());

            // Observations are stored trimmed and only when non-blank; blank text leaves the
            // entity's existing value unchanged.
            if (txaObservaciones.getText() != null
                    && !txaObservaciones.getText().trim().isEmpty()) {

                modeloDespacho.getDespacho().setObservaciones(txaObservaciones.getText().trim());
            }

            // A false result skips logging, printing and the reset, so the user's data stays on
            // screen.
            if (despachojpa.saveData(modeloDespacho.getDespacho(),
                    modeloDetalle.getDetalleList(),
                    modeloDespacho.getAlmacen())) {

                // Logs with the id assigned during saveData.
                Tools.guardarBitacora(modeloDespacho.getDespacho().getIddespacho(), Despachos.class, modeloDespacho.getDespacho().toString());

                boolean limpiar = true;
                PrinterDoco printerdoco = null;

                // The printer configuration is found by the document's file name; when it has no
                // template, the document's own template is filled in.
                if (modeloDespacho.getDespacho().getDocumento() != null) {
                    printerdoco = Tools.getPrinterDoco(modeloDespacho.getDespacho().getDocumento().getFileName());

                    if (printerdoco != null
                            && printerdoco.getDoco() == null) {

                        printerdoco.setDoco(modeloDespacho.getDespacho().getDocumento().getDoco());
                    }
                }
                // Printers flagged inmediato print straight away. Otherwise, if the document has a
                // template, the menu is offered, and a false answer keeps the saved dispatch on
                // screen.
                if (printerdoco != null && printerdoco.isInmediato()) {
                    imprimirDespacho(printerdoco);
                } else if (modeloDespacho.getDespacho().getDocumento().getDoco() != null) {
                    limpiar = opcionesDespacho();
                }

                // After a successful save the form resets and the waiting list reloads.
                if (limpiar) {
                    inicializarDatos();

                    if (Sistema.getInstance().getDespacho() == TipoDespacho.POR_ALMACEN) {
                        modeloEspera.cargarDatos(modeloDespacho.getAlmacen());
                    } else {
                        modeloEspera.cargarDatos();
                    }
                }
            }
        } else {
            JOptionPane.showMessageDialog(this,
                    "El despacho en pantalla es solo de lectura.",
                    "Despacho",
                    JOptionPane.ERROR_MESSAGE);
        }
    }

    @Override
    public void eliminar() {
        // Only a dispatch with an id, meaning saved or loaded, can be deleted; otherwise nothing
        // happens.
        if (modeloDespacho.getDespacho().getIddespacho() != null) {
            // The id is captured before deletion so the log entry can still refer to it.
            Integer identidad = modeloDespacho.getDespacho().getIddespacho();
            String[] selections = {"Si", "No"};

            // The dialog defaults to "No", so deletion needs an explicit "Si".
            String opcion = (String) NsrTools.optionDialog(this,
                    "Confirma que desea eliminar el despacho en pantalla?",
                    "Eliminar Despacho",
                    JOptionPane.YES_NO_OPTION,
                    JOptionPane.QUESTION_MESSAGE,
                    selections,
                    selections[1]);

            if (opcion.equalsIgnoreCase(selections[0])) {
                DespachosJPA deldespacho = new DespachosJPA(DBM.getEntityManagerFactory());

                // On success the deletion is logged and the form resets; on failure the dispatch
                // stays on screen with an error message.
                if (deldespacho.deleteData(modeloDespacho.getDespacho())) {
                    Tools.guardarBitacora(identidad, Despachos.class,
                            "Eliminación Despacho, " + modeloDespacho.getDespacho());

                    inicializarDatos();

                    if (Sistema.getInstance().getDespacho() == TipoDespacho.POR_ALMACEN) {
                        modeloEspera.cargarDatos(modeloDespacho.getAlmacen());
                    } else {
                        modeloEspera.cargarDatos();
                    }
                } else {
                    JOptionPane.showMessageDialog(this,
                            "No se pudo eliminar el despacho.",
                            "Eliminar Despacho",
                            JOptionPane.ERROR_MESSAGE);
                }
            }
        }
    }

    @Override
    public void evento(String key) {
        // Keys are upper-cased, so matching ignores case; keys not listed are ignored.
        switch (key.toUpperCase()) {
            case "CARGAR":
                buscarDespacho();
                break;

            case "EDITAR":
                // Saved dispatches are never edited from this form; this branch only informs the
                // user.
                JOptionPane.showMessageDialog(this,
                        "El despacho en pantalla no se puede editar.",
                        "Despacho",
                        JOptionPane.ERROR_MESSAGE);
                break;

            case "IMPRIMIR":
                imprimirDespacho();
                break;

            case "F5":
                nuevo();
                break;
        }
    }

    public DynamicTableModel getModel() {
        return null;
    }

    /**
     * Offers Imprimir (1) or Continuar (2). An opcion of 0, which matches neither entry, returns
     * false so guardar keeps the dispatch on screen; 1 prints first; both 1 and 2 return true.
     */
    private boolean opcionesDespacho() {
        MenuForm menuform = new MenuForm(null, true);
        menuform.setLocationRelativeTo(null);

        LinkedHashMap opcionesMap = new LinkedHashMap();

        opcionesMap.put("Imprimir", 1);
        opcionesMap.put("Continuar", 2);

        menuform.setOpciones(opcionesMap, 300);

        menuform.setVisible(true);

        int opcion = menuform.getOpcion();

        if (opcion == 0) {
            return false;
        } else if (opcion == 1) {
            imprimirDespacho();
        }

        return true;
    }

    private void imprimirDespacho() {
        // Without a document nothing is printed; the printer configuration found by file name is
        // passed on as is.
        if (modeloDespacho.getDespacho().getDocumento() != null) {
            PrinterDoco printerdoco = Tools.getPrinterDoco(modeloDespacho.getDespacho().getDocumento().getFileName());

            imprimirDespacho(printerdoco);
        }
    }

    private void imprimirDespacho(PrinterDoco printerdoco) {
        // Printing needs a saved dispatch with an id, because the data comes from what is on
        // screen after saving or loading.
        if (modeloDespacho.getDespacho().getIddespacho() != null) {
            // The report rows come from the detail list as it is currently on screen.
            DespachoDS despachods = new DespachoDS(modeloDetalle.getDetalleList());
            DocoPrint docoprint = new DocoPrint();
            Usuarios usuario = Sesion.getInstance().getUsuario();

            Map<String, Object> parametros = new HashMap<>();

            parametros.put("CLIENTE", modeloDespacho.getDespacho().getCliente().getNombre());
            parametros.put("CODIGO", modeloDespacho.getDespacho().getCliente().getCodigo());
            parametros.put("NIT", modeloDespacho.getDespacho().getCliente().getNit());
            parametros.put("DIRECCION", modeloDespacho.getDespacho().getCliente().getDireccion());
            parametros.put("TELEFONO", modeloDespacho.getDespacho().getCliente().getTelefono());
            parametros.put("FECHA", modeloDespacho.getDespacho().getFecha());
            parametros.put("DOCUMENTO", modeloDespacho.getDespacho().getDocumento().toString());
            parametros.put("NUMERO", modeloDespacho.getDespacho().getNumero());
            parametros.put("TOTAL", modeloDetalle.getTotalMonto());

            // USUARIO is always present among the parameters, holding null when no session user is
            // set.
            if (usuario != null) {
                parametros.put("USUARIO", usuario.getNombre());
            } else {
                parametros.put("USUARIO", null);
            }

            // Each customer data entry adds its key and value; a key equal to one of the fixed
            // names above replaces that value in the map.
            for (DatosClientes dato : modeloDespacho.getDatosList()) {
                parametros.put(dato.getDato().getKey(), dato.getValor());
            }

            docoprint.printDoco(printerdoco, despachods, parametros);
        } else {
            JOptionPane.showMessageDialog(this,
                    "Debe guardar para poder imprimir.",
                    "Imprimir Despacho",
                    JOptionPane.ERROR_MESSAGE);
        }
    }

    private void initListeners() {
        tabDespacho.addKeyListener(new KeyListener() {
            @Override
            public void keyTyped(KeyEvent e) {
            }

            @Override
            public void keyPressed(KeyEvent e) {
            }

            @Override
            public void keyReleased(KeyEvent e) {
                // Down released on header row 2 moves focus to the first detail cell, but only
                // when the detail has rows.
                if (tabDespacho.getSelectedRow() == 2
                        && tabDetDespacho.getRowCount() > 0
                        && e.getKeyCode() == KeyEvent.VK_DOWN) {

                    tabDetDespacho.changeSelection(0, 0, false, false);
                    tabDetDespacho.requestFocusInWindow();
                }
            }
        });

        tabDespachosEspera.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            @Override
            public void valueChanged(ListSelectionEvent e) {
                // Intermediate adjusting events are ignored, and so is a cleared selection (-1).
                if (!e.getValueIsAdjusting()) {
                    if (tabDespachosEspera.getSelectedRow() >= 0) {
                        int row = tabDespachosEspera.convertRowIndexToModel(tabDespachosEspera.getSelectedRow());

                        Despachos despacho = modeloEspera.getDespacho(row);

                        // POR_CLIENTE loads balances across the whole customer; any other mode
                        // loads by the selected dispatch's operation.
                        if (Sistema.getInstance().getDespacho() == TipoDespacho.POR_CLIENTE) {
                            cargarDetalleDespacho(despacho.getCliente());
                        } else {
                            cargarDetalleDespacho(despacho);
                        }
                    }
                }
            }
        });

        // Listens to the model object the detail table holds at this moment, modeloDetalle; every
        // change rewrites the footer's last cell with the current total.
        tabDetDespacho.getModel().addTableModelListener(new TableModelListener() {
            @Override
            public void tableChanged(TableModelEvent e) {
                modeloFooter.setValueAt(modeloDetalle.getTotalMonto(),
                        0, modeloFooter.getColumnCount() - 1);
            }
        });

        tabDetDespacho.getColumnModel().addColumnModelListener(new TableColumnModelListener() {
            @Override
            public void columnAdded(TableColumnModelEvent e) {
            }

            @Override
            public void columnRemoved(TableColumnModelEvent e) {
            }

            @Override
            public void columnMoved(TableColumnModelEvent e) {
            }

            // Pins each footer column's minimum and maximum to the width of the matching detail
            // column, so the footer follows resizing. Detail column 2 at 120 pixels sets footer
            // column 2 to exactly 120.
            @Override
            public void columnMarginChanged(ChangeEvent e) {
                TableColumnModel tableColumnModel = tabDetDespacho.getColumnModel();
                TableColumnModel footerColumnModel = tabFooter.getColumnModel();

                int w;

                for (int i = 0; i < tableColumnModel.getColumnCount(); i++) {
                    w = tableColumnModel.getColumn(i).getWidth();
                    footerColumnModel.getColumn(i).setMinWidth(w);
                    footerColumnModel.getColumn(i).setMaxWidth(w);
                }

                // The layout and repaints make the new footer widths show at once.
                tabFooter.doLayout();
                tabFooter.repaint();
                DespachoForm.this.repaint();
            }

            @Override
            public void columnSelectionChanged(ListSelectionEvent e) {
            }
        });

        // A click on the form asks focus for the component that received the click.
        this.addMouseListener(new java.awt.event.MouseAdapter() {
            @Override
            public void mouseClicked(java.awt.event.MouseEvent e) {
                Component component = e.getComponent();
                component.requestFocus();
            }
        });
    }

    /**
     * The document is always required; an almacen is required only for returns. The first missing
     * item is reported, and true is returned only when nothing is missing.
     */
    private boolean validarDatos(boolean isdev) {
        boolean result = false;
        String mensaje = "";

        if (modeloDespacho.getDocumento() == null) {
            mensaje = "Debe seleccionar un Documento";
        } else if (isdev && modeloDespacho.getAlmacen() == null) {
            mensaje = "Debe seleccionar un Almacen";
        }

        if (mensaje.isEmpty()) {
            result = true;
        } else {
            JOptionPane.showMessageDialog(this, mensaje, "Aviso", JOptionPane.INFORMATION_MESSAGE);
        }

        return result;
    }

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JLabel jLabel5;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JScrollPane jScrollPane2;
    private javax.swing.JScrollPane jScrollPane3;
    private javax.swing.JScrollPane jScrollPane4;
    private javax.swing.JScrollPane jspDatosDespacho;
    private javax.swing.JTable tabDespachosEspera;
    private javax.swing.JTable tabDetDespacho;
    private javax.swing.JTable tabFooter;
    private javax.swing.JTextArea txaObservaciones;
    // End of variables declaration//GEN-END:variables

    class ColumnListener implements java.beans.PropertyChangeListener {

        @Override
        public void propertyChange(PropertyChangeEvent e) {
            if (e.getPropertyName().equals("preferredWidth")) {
                DespachoForm.this.saveConfig = true;
            }
        }
    }
}
