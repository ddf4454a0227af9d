/*
 * Builds a report window in which the user picks a category and a report, sets a date range and,
 * for some reports, a warehouse, then loads and prints the result. Choosing a category fills the
 * report combo with that category's report descriptions. The "CARGAR" event runs generarReporte,
 * which switches on the chosen description to build a table model, install it in the main table,
 * fill the totals strip below it and pick a key for saved column layouts. The "IMPRIMIR" event
 * turns whatever the main table shows into a DynamicJasper report and opens it in a viewer, using
 * the column list chosen by the last load. Column widths are saved under the current key whenever
 * a column's preferred width changes.
 */
package brimevel.frm;

import ar.com.fdvs.dj.core.DynamicJasperHelper;
import ar.com.fdvs.dj.core.layout.ClassicLayoutManager;
import ar.com.fdvs.dj.domain.DynamicReport;

import java.awt.event.KeyEvent;
import java.awt.print.PrinterException;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import javax.persistence.EntityManager;
import javax.persistence.Query;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;
import javax.swing.table.TableColumn;

import nescer.table.enu.TipoEstado;
import nescer.table.frm.InternalForm;
import nescer.table.mod.DynamicComboModel;
import nescer.table.spn.SpanTable;
import nescer.table.utl.TabSettings;

import net.coderazzi.filters.gui.*;
import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.data.JRTableModelDataSource;
import net.sf.jasperreports.view.JasperViewer;

import brimevel.Sesion;
import brimevel.Sistema;
import brimevel.bns.CategoriaReporte;
import brimevel.bns.ReportesList;
import brimevel.com.DBM;
import brimevel.ent.Almacenes;
import brimevel.ent.CuentaClientes;
import brimevel.ent.CuentaProveedores;
import brimevel.ent.GrupoUsuarios;
import brimevel.ent.MovCuentaC;
import brimevel.ent.MovCuentaP;
import brimevel.enu.TipoDocumento;
import brimevel.enu.TipoEstadoDoc;
import brimevel.enu.TipoEstadoOpe;
import brimevel.enu.TipoOperacion;
import brimevel.rpt.AjustesTM;
import brimevel.rpt.BitacoraTM;
import brimevel.rpt.ClientesTM;
import brimevel.rpt.ComprasTM;
import brimevel.rpt.ConsolidadoProductosTM;
import brimevel.rpt.CotizacionesTM;
import brimevel.rpt.CuentasCreditoTM;
import brimevel.rpt.CuentasVendedorTM;
import brimevel.rpt.DetalleComprasTM;
import brimevel.rpt.DetalleCotizacionTM;
import brimevel.rpt.DetalleCuentasCreditoTM;
import brimevel.rpt.DetalleOrdenCompraTM;
import brimevel.rpt.DetallePagosCuentaTM;
import brimevel.rpt.DetalleVentasAnuladasTM;
import brimevel.rpt.DetalleVentasTM;
import brimevel.rpt.DynamicTableReport;
import brimevel.rpt.ExistenciasTM;
import brimevel.rpt.FechasVencimientoTM;
import brimevel.rpt.InventarioTM;
import brimevel.rpt.KardexAlmacenTM;
import brimevel.rpt.KardexArticulosTM;
import brimevel.rpt.KardexSubProductosTM;
import brimevel.rpt.MovBancoTM;
import brimevel.rpt.MovCajaTM;
import brimevel.rpt.MovGastoTM;
import brimevel.rpt.NotasCreditoCTM;
import brimevel.rpt.NotasCreditoPTM;
import brimevel.rpt.NotasDebitoCTM;
import brimevel.rpt.NotasDebitoPTM;
import brimevel.rpt.OperacionesTM;
import brimevel.rpt.OrdenesServicioTM;
import brimevel.rpt.PreciosDescripcionTM;
import brimevel.rpt.PreciosTM;
import brimevel.rpt.ResumenVentasTM;
import brimevel.rpt.SatBitacoraTM;
import brimevel.rpt.SatResumenVentasTM;
import brimevel.rpt.SatVentasTM;
import brimevel.rpt.SeriesTM;
import brimevel.rpt.UtilidadVentasTM;
import brimevel.rpt.VentasTM;
import brimevel.rpt.VentasVendedorTM;
import brimevel.spm.TotalesSpanModel;

/**
 * Internal form whose actions arrive as string keys through evento and as nuevo and cancelar calls
 * declared by InternalForm.
 */
public class ReportesForm extends InternalForm {

    /**
     * Filter header built over tabLista once, in the constructor; its parser model depends on a
     * system setting read at that moment.
     */
    private final TableFilterHeader filter;
    /**
     * Column names handed to DynamicTableReport.buildReport when printing; the branch that last
     * loaded a report sets them, branches that list none leave them null, and printing before any
     * load passes null.
     */
    private String[] nosumcol;
    /**
     * Source of the categories shown in cmbCategoria; it is given the session user's group, or
     * null when there is no user, before the categories are read.
     */
    private ReportesList reportesList;
    /**
     * Key under which TabSettings loads and saves the current report's column layout; while it is
     * null no layout is loaded and ColumnListener saves nothing. Two reports can share a key, as
     * the customer and supplier credit-note reports do with "NotasC".
     */
    private String nomTab;
    /**
     * Totals model built once from the JTable itself rather than from a table model, so it is not
     * rebuilt when a report installs a new model in tabLista.
     */
    private final TotalesSpanModel modeloTotales;
    /**
     * Span table displayed in jspTotales below the main table and backed by modeloTotales.
     */
    private SpanTable tabTotales;

    /**
     * Creates new form ReportesForm
     */
    public ReportesForm() {
        // Components must exist before any of the setup below touches them, so the layout code
        // runs first.
        initComponents();
        // Input map 1 is WHEN_ANCESTOR_OF_FOCUSED_COMPONENT, so Enter pressed while the table or
        // one of its editors has focus moves to the next cell in the row instead of JTable's
        // default move to the next row.
        tabLista.getInputMap(1).put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "selectNextColumnCell");
        // The Sistema asterisk flag chooses between the strict ParserModel and LooseParserModel
        // for typed filter expressions; automatic choice lists are turned off.
        filter = new TableFilterHeader(tabLista, brimevel.Sistema.getInstance().isAsterisco() ? new ParserModel() : new LooseParserModel(), AutoChoices.DISABLED);
        // With both row and column selection on, the table selects single cells, which fits the
        // cell-to-cell Enter mapping above.
        tabLista.setRowSelectionAllowed(true);
        tabLista.setColumnSelectionAllowed(true);
        // One shared renderer serves floats, doubles, dates, strings and the integral types;
        // BigDecimal columns get a second instance built with an empty-string argument.
        nescer.table.utl.FormatCellRenderer formatCell = new nescer.table.utl.FormatCellRenderer();
        nescer.table.utl.FormatCellRenderer formatBigDec = new nescer.table.utl.FormatCellRenderer("");
        tabLista.setDefaultRenderer(Float.class, formatCell);
        tabLista.setDefaultRenderer(Double.class, formatCell);
        tabLista.setDefaultRenderer(Date.class, formatCell);
        tabLista.setDefaultRenderer(String.class, formatCell);
        tabLista.setDefaultRenderer(BigDecimal.class, formatBigDec);
        tabLista.setDefaultRenderer(Integer.class, formatCell);
        tabLista.setDefaultRenderer(Long.class, formatCell);
        tabLista.setDefaultRenderer(Short.class, formatCell);
        // Sets both date choosers to the current time, clears the title and loads the enabled
        // warehouses before any category is added.
        inicializarDatos();
        // Starting from an empty combo matters: adding the first category selects it and fires
        // cmbCategoriaActionPerformed, which fills cmbReporte while this loop is still running.
        cmbCategoria.removeAllItems();
        // With no logged-in user the group stays null and is passed to ReportesList as is.
        GrupoUsuarios grupo = null;
        if (Sesion.getInstance().getUsuario() != null) {
            grupo = Sesion.getInstance().getUsuario().getGrupo();
        }
        reportesList = new ReportesList();
        reportesList.setReportesGrupo(grupo);
        List<CategoriaReporte> resultlist = reportesList.getCategoriasList();
        for (CategoriaReporte categoria : resultlist) {
            cmbCategoria.addItem(categoria);
        }
        // Selecting index 0 fires the action listener again, so cmbReporte is refilled for the
        // first category; with no categories both combos stay empty.
        if (cmbCategoria.getItemCount() > 0) {
            cmbCategoria.setSelectedIndex(0);
        }
        // Nothing has been loaded yet, so no layout key applies and width changes are not saved.
        nomTab = null;
        // The final field is assigned here, after initComponents, because tabLista only exists
        // from that point.
        modeloTotales = new TotalesSpanModel(tabLista);
        tabTotales = new SpanTable(modeloTotales, 30);
        // Selection is off in both directions, so clicks on the totals strip select nothing.
        tabTotales.setRowSelectionAllowed(false);
        tabTotales.setColumnSelectionAllowed(false);
        jspTotales.setViewportView(tabTotales);
        // Every cell goes through the span renderer and editor, since both are registered for
        // Object and so cover any column class.
        tabTotales.setDefaultRenderer(Object.class, new nescer.table.utl.SpanCellRenderer(18));
        tabTotales.setDefaultEditor(Object.class, new nescer.table.utl.SpanCellEditor());
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        // Creates every component first, then configures each one and places it in a
        // GridBagLayout: row 0 holds the category and report combos and the two date choosers, row
        // 1 the warehouse combo, title and pagination box, row 2 the main table and row 3 the
        // totals strip with its button.
        jScrollPane2 = new javax.swing.JScrollPane();
        tabLista = new javax.swing.JTable();
        lblCategoria = new javax.swing.JLabel();
        jdcFecha2 = new com.toedter.calendar.JDateChooser();
        jdcFecha1 = new com.toedter.calendar.JDateChooser();
        lblFecha1 = new javax.swing.JLabel();
        jLabel2 = new javax.swing.JLabel();
        cmbAlmacen = new javax.swing.JComboBox<>();
        lblTitulo = new javax.swing.JLabel();
        cmbReporte = new javax.swing.JComboBox<>();
        cmbCategoria = new javax.swing.JComboBox<>();
        lblAlmacen = new javax.swing.JLabel();
        chkPag = new javax.swing.JCheckBox();
        jspTotales = new javax.swing.JScrollPane();
        btnTotales = new javax.swing.JButton();

        setClosable(true);
        setIconifiable(true);
        setMaximizable(true);
        setResizable(true);
        // Only the closed event is forwarded, to formInternalFrameClosed; the other frame events
        // are ignored.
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

        jScrollPane2.setPreferredSize(new java.awt.Dimension(452, 350));

        // The placeholder model has a single empty "Lista" column and no rows; generarReporte
        // replaces it with each report's own model.
        tabLista.setModel(new javax.swing.table.DefaultTableModel(
            new Object [][] {

            },
            new String [] {
                "Lista"
            }
        ));
        tabLista.setRowHeight(27);
        // Key presses on the table are forwarded to tabListaKeyPressed.
        tabLista.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyPressed(java.awt.event.KeyEvent evt) {
                tabListaKeyPressed(evt);
            }
        });
        jScrollPane2.setViewportView(tabLista);

        // The table spans all eight grid columns of row 2 and carries the only vertical weight, so
        // it absorbs any extra height when the frame grows; the large ipadx and ipady raise its
        // minimum size.
        java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.gridwidth = 8;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.ipadx = 500;
        gridBagConstraints.ipady = 538;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(10, 30, 5, 30);
        getContentPane().add(jScrollPane2, gridBagConstraints);

        lblCategoria.setFont(new java.awt.Font("Tahoma", 1, 12)); // NOI18N
        lblCategoria.setText("Reporte");
        lblCategoria.setMaximumSize(new java.awt.Dimension(70, 15));
        lblCategoria.setMinimumSize(new java.awt.Dimension(70, 15));
        lblCategoria.setPreferredSize(new java.awt.Dimension(70, 15));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(23, 30, 0, 0);
        getContentPane().add(lblCategoria, gridBagConstraints);

        // Both choosers show day, short month name and four-digit year, and are not focusable, so
        // keyboard focus traversal skips them.
        jdcFecha2.setDateFormatString("dd/MMM/yyyy");
        jdcFecha2.setFocusable(false);
        jdcFecha2.setFont(new java.awt.Font("Tahoma", 0, 14)); // NOI18N
        jdcFecha2.setMaximumSize(new java.awt.Dimension(30, 23));
        jdcFecha2.setMinimumSize(new java.awt.Dimension(30, 23));
        jdcFecha2.setPreferredSize(new java.awt.Dimension(30, 23));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 6;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.ipadx = 140;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(20, 10, 0, 0);
        getContentPane().add(jdcFecha2, gridBagConstraints);

        jdcFecha1.setDateFormatString("dd/MMM/yyyy");
        jdcFecha1.setFocusable(false);
        jdcFecha1.setFont(new java.awt.Font("Tahoma", 0, 14)); // NOI18N
        jdcFecha1.setMaximumSize(new java.awt.Dimension(30, 23));
        jdcFecha1.setMinimumSize(new java.awt.Dimension(30, 23));
        jdcFecha1.setPreferredSize(new java.awt.Dimension(30, 23));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 4;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.ipadx = 140;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(20, 10, 0, 0);
        getContentPane().add(jdcFecha1, gridBagConstraints);

        // Grid columns 3 to 6 of row 0 alternate label and chooser: start label, start date, end
        // label, end date.
        lblFecha1.setFont(new java.awt.Font("Tahoma", 1, 12)); // NOI18N
        lblFecha1.setText("Fecha inical");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(21, 100, 0, 0);
        getContentPane().add(lblFecha1, gridBagConstraints);

        jLabel2.setFont(new java.awt.Font("Tahoma", 1, 12)); // NOI18N
        jLabel2.setText("Fecha final");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 5;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(21, 40, 0, 0);
        getContentPane().add(jLabel2, gridBagConstraints);

        // The warehouse combo sits under the category combo in grid column 1 of row 1;
        // cmbCategoriaActionPerformed shows it only for the category whose text is "Almacenes".
        cmbAlmacen.setMaximumSize(new java.awt.Dimension(200, 32767));
        cmbAlmacen.setMinimumSize(new java.awt.Dimension(200, 20));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(15, 4, 0, 0);
        getContentPane().add(cmbAlmacen, gridBagConstraints);

        // Title label spanning four grid columns of row 1; it starts as "Titulo" and is set to
        // empty text whenever the data or the category is reset.
        lblTitulo.setFont(new java.awt.Font("Tahoma", 1, 12)); // NOI18N
        lblTitulo.setText("Titulo");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 4;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(15, 50, 0, 0);
        getContentPane().add(lblTitulo, gridBagConstraints);

        cmbReporte.setMinimumSize(new java.awt.Dimension(200, 20));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(21, 10, 0, 0);
        getContentPane().add(cmbReporte, gridBagConstraints);

        // Up to twelve categories show in the drop-down before it scrolls; every selection change
        // runs cmbCategoriaActionPerformed.
        cmbCategoria.setMaximumRowCount(12);
        cmbCategoria.setMinimumSize(new java.awt.Dimension(200, 20));
        cmbCategoria.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                cmbCategoriaActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(21, 4, 0, 0);
        getContentPane().add(cmbCategoria, gridBagConstraints);

        lblAlmacen.setFont(new java.awt.Font("Tahoma", 1, 12)); // NOI18N
        lblAlmacen.setText("Almacen");
        lblAlmacen.setMaximumSize(new java.awt.Dimension(70, 15));
        lblAlmacen.setMinimumSize(new java.awt.Dimension(70, 15));
        lblAlmacen.setPreferredSize(new java.awt.Dimension(70, 15));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(15, 30, 0, 0);
        getContentPane().add(lblAlmacen, gridBagConstraints);

        // Pagination starts on; evento reads this box at print time and, when it is off, asks
        // JasperReports to ignore pagination.
        chkPag.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
        chkPag.setSelected(true);
        chkPag.setText("Paginación");
        chkPag.setHorizontalTextPosition(javax.swing.SwingConstants.LEFT);
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 6;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 0, 0, 0);
        getContentPane().add(chkPag, gridBagConstraints);

        // The totals pane is held at 40 pixels high and fills row 3 horizontally across seven grid
        // columns, leaving column 7 for the totals button.
        jspTotales.setMaximumSize(new java.awt.Dimension(32767, 40));
        jspTotales.setMinimumSize(new java.awt.Dimension(23, 40));
        jspTotales.setPreferredSize(new java.awt.Dimension(2, 40));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.gridwidth = 7;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.ipadx = 1112;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(5, 30, 20, 5);
        getContentPane().add(jspTotales, gridBagConstraints);

        btnTotales.setIcon(new javax.swing.ImageIcon(getClass().getResource("/img/Add.png"))); // NOI18N
        btnTotales.setToolTipText("Suma los Totales...");
        btnTotales.setMaximumSize(new java.awt.Dimension(75, 40));
        btnTotales.setMinimumSize(new java.awt.Dimension(75, 40));
        btnTotales.setPreferredSize(new java.awt.Dimension(75, 40));
        // The button reruns the totals on demand, beside the automatic run that some report
        // branches do right after loading.
        btnTotales.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnTotalesActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 7;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 20, 30);
        getContentPane().add(btnTotales, gridBagConstraints);

        // pack sizes the frame from the preferred and minimum sizes set above, including the
        // padded table.
        pack();
    }// </editor-fold>//GEN-END:initComponents

    private void tabListaKeyPressed(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_tabListaKeyPressed
    }//GEN-LAST:event_tabListaKeyPressed

    private void formInternalFrameClosed(javax.swing.event.InternalFrameEvent evt) {//GEN-FIRST:event_formInternalFrameClosed
    }//GEN-LAST:event_formInternalFrameClosed

    /**
     * Resets the report choices whenever the category changes: the warehouse controls are hidden
     * and the start date is shown by default, then the category text decides exceptions, and
     * finally the report combo is refilled with that category's report descriptions.
     */
    private void cmbCategoriaActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_cmbCategoriaActionPerformed
        cmbReporte.removeAllItems();
        lblTitulo.setText("");
        lblAlmacen.setVisible(false);
        cmbAlmacen.setVisible(false);
        jdcFecha1.setVisible(true);
        lblFecha1.setVisible(true);
        // The switch compares the category's toString text, so a category shown as "Productos"
        // hides the start date, one shown as "Almacenes" shows the warehouse combo, and any other
        // keeps the defaults set just above.
        switch (cmbCategoria.getSelectedItem().toString()) {
            case "Productos":
                lblFecha1.setVisible(false);
                jdcFecha1.setVisible(false);
                break;
            case "Almacenes":
                lblAlmacen.setVisible(true);
                cmbAlmacen.setVisible(true);
                break;
        }
        // The same selection is then used as a CategoriaReporte; only the descriptions of its
        // child entries go into cmbReporte, and generarReporte matches on these exact strings, so
        // a description must equal one of its case labels to load anything.
        CategoriaReporte categoria = (CategoriaReporte) cmbCategoria.getSelectedItem();
        for (CategoriaReporte reporte : categoria.getReportesList()) {
            cmbReporte.addItem(reporte.getDescripcion());
        }
    }//GEN-LAST:event_cmbCategoriaActionPerformed

    /**
     * Calls calcularTotales on the shared totals model, which still holds the labels and column
     * names set by the last report loaded.
     */
    private void btnTotalesActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnTotalesActionPerformed
        modeloTotales.calcularTotales();
    }//GEN-LAST:event_btnTotalesActionPerformed

    /**
     * Reset path used by nuevo and cancelar: dates back to now, title cleared and warehouse list
     * reloaded, then focus moves to the warehouse combo. The report already in tabLista is left as
     * it is.
     */
    private void cargarDatos() {
        inicializarDatos();
        cmbAlmacen.requestFocus();
    }

    /**
     * Resets the date filters and reloads the enabled warehouses, using a fresh EntityManager that
     * the finally block closes whether or not the query setup fails.
     */
    private void inicializarDatos() {
        EntityManager em = DBM.getEntityManagerFactory().createEntityManager();
        try {
            // One Date instance feeds both choosers, so right after a reset the two dates are
            // equal and printing shows the single-date subtitle.
            Date fecha = new Date();
            jdcFecha1.setDate(fecha);
            jdcFecha2.setDate(fecha);
            lblTitulo.setText("");
            // Only warehouses whose estado equals the HABILITADO value are listed, ordered by
            // description; the typed query itself, not a result list, is handed to
            // DynamicComboModel.
            Query qr = em.createQuery("SELECT a FROM Almacenes a WHERE a.estado = :estado ORDER BY a.descripcion", Almacenes.class);
            qr.setParameter("estado", TipoEstado.HABILITADO.getValue());
            DynamicComboModel modelocombo = new DynamicComboModel(qr);
            cmbAlmacen.setModel(modelocombo);
        } catch (Exception ex) {
            java.util.logging.Logger.getLogger(ReportesForm.class.getName()).log(Level.SEVERE, null, ex);
        } finally {
            em.close();
        }
    }

    /**
     * Loads the report named by cmbReporte into tabLista. Each branch builds that report's table
     * model, fills it through cargarDatos with the filters it needs, installs it with setModel and
     * sets nosumcol, nomTab and, for some reports, the totals labels and columns before calling
     * calcularTotales. The shared tail then applies the saved column layout for nomTab.
     */
    private void generarReporte() {
        // Resetting both fields first means a report that sets neither prints with no column list
        // and loads no saved layout, instead of inheriting the previous report's values.
        nosumcol = null;
        nomTab = null;
        // Totals from the previous report are cleared before the branch decides whether to set new
        // ones.
        modeloTotales.clearData();
        // A null selection, as when the category has no reports, throws here; evento catches it
        // under CARGAR and shows an error dialog.
        switch (cmbReporte.getSelectedItem().toString()) {
            case "Ajuste de Inventario":
                AjustesTM modeloa = new AjustesTM();
                // Warehouse-filtered reports cast the combo selection to Almacenes; date-ranged
                // reports pass the start and end choosers in that order.
                modeloa.cargarDatos((Almacenes) cmbAlmacen.getSelectedItem(), jdcFecha1.getDate(), jdcFecha2.getDate());
                tabLista.setModel(modeloa);
                nomTab = "Ajuste";
                break;
            case "Bitacora":
                BitacoraTM modelobit = new BitacoraTM();
                modelobit.cargarDatos(jdcFecha1.getDate(), jdcFecha2.getDate());
                tabLista.setModel(modelobit);
                nomTab = "Bitacora";
                break;
            case "Bitacora de Resoluciones":
                SatBitacoraTM modelores = new SatBitacoraTM();
                modelores.cargarDatos(jdcFecha1.getDate(), jdcFecha2.getDate());
                tabLista.setModel(modelores);
                nomTab = "BitacoraRes";
                break;
            case "Compras":
                ComprasTM modeloc = new ComprasTM();
                modeloc.cargarDatos(jdcFecha1.getDate(), jdcFecha2.getDate());
                tabLista.setModel(modeloc);
                // Totals pattern shared by several branches: set the label slots, pass three
                // column names to setData in the same slot order with empty strings for unused
                // slots, then call calcularTotales. Here only slot three is used, labelled for
                // purchases and tied to the Monto column.
                modeloTotales.setLabel3(">TOTAL COMPRAS: >");
                modeloTotales.setData("", "", "Monto");
                modeloTotales.calcularTotales();
                nomTab = "Compras";
                break;
            case "Detalle de Compras":
                DetalleComprasTM modelodc = new DetalleComprasTM();
                modelodc.cargarDatos(TipoDocumento.COMPRA, jdcFecha1.getDate(), jdcFecha2.getDate());
                tabLista.setModel(modelodc);
                // Precio is the only column name this report hands to the printer through
                // nosumcol.
                nosumcol = new String[]{"Precio"};
                modeloTotales.setLabel3(">TOTAL COMPRAS: >");
                modeloTotales.setData("", "", "Monto");
                modeloTotales.calcularTotales();
                nomTab = "DetCompras";
                break;
            case "Ordenes de Compra":
                DetalleOrdenCompraTM modelodo = new DetalleOrdenCompraTM();
                modelodo.cargarDatos(jdcFecha1.getDate(), jdcFecha2.getDate());
                tabLista.setModel(modelodo);
                nosumcol = new String[]{"Numero", "Cantidad", "Precio"};
                nomTab = "DetOCompra";
                break;
            case "Cuentas por Pagar":
                // The entity class given to the constructor selects supplier accounts here and
                // customer accounts in the Cuentas por Cobrar branch; both use the same model
                // class.
                CuentasCreditoTM modelocp = new CuentasCreditoTM(CuentaProveedores.class);
                modelocp.cargarDatos();
                tabLista.setModel(modelocp);
                // Credit-account reports use all three slots, with Monto, Pagos and Saldo matching
                // the three labels in order; the customer branch below repeats this.
                nosumcol = new String[]{"Dias restantes"};
                nomTab = "CuentasP";
                modeloTotales.setLabel1(">MONTO TOTAL: >");
                modeloTotales.setLabel2(">PAGOS TOTALES: >");
                modeloTotales.setLabel3(">SALDO TOTAL: >");
                modeloTotales.setData("Monto", "Pagos", "Saldo");
                modeloTotales.calcularTotales();
                break;
            case "Detalle Cuentas por Pagar":
                DetalleCuentasCreditoTM modelodccp = new DetalleCuentasCreditoTM(CuentaProveedores.class);
                modelodccp.cargarDatos();
                tabLista.setModel(modelodccp);
                nomTab = "DetCuentasP";
                break;
            case "Listado de Precios":
                PreciosTM modelopr = new PreciosTM();
                modelopr.cargarDatos();
                tabLista.setModel(modelopr);
                nomTab = "Precios";
                break;
            case "Listado de Precios por Descripcion":
                PreciosDescripcionTM modeloprd = new PreciosDescripcionTM();
                modeloprd.cargarDatos();
                tabLista.setModel(modeloprd);
                nomTab = "PreciosDes";
                break;
            case "Listado de Clientes":
                ClientesTM modelocli = new ClientesTM();
                modelocli.cargarDatos();
                tabLista.setModel(modelocli);
                nomTab = "Clientes";
                break;
            case "Gastos":
                MovGastoTM modelMovGasto = new MovGastoTM();
                modelMovGasto.cargarDatos(jdcFecha1.getDate(), jdcFecha2.getDate());
                tabLista.setModel(modelMovGasto);
                nomTab = "Gastos";
                modeloTotales.setLabel3(">GASTOS TOTALES: >");
                modeloTotales.setData("", "", "Monto");
                modeloTotales.calcularTotales();
                break;                
            case "Operaciones de Cajas":
                MovCajaTM modelMovCaja = new MovCajaTM();
                modelMovCaja.cargarDatos(jdcFecha1.getDate(), jdcFecha2.getDate());
                tabLista.setModel(modelMovCaja);
                // Cash and bank operations both list Saldo in nosumcol and filter by the date
                // range only.
                nosumcol = new String[]{"Saldo"};
                nomTab = "OpeCaja";
                break;
            case "Operaciones de Cuentas":
                MovBancoTM modelMovBanco = new MovBancoTM();
                modelMovBanco.cargarDatos(jdcFecha1.getDate(), jdcFecha2.getDate());
                tabLista.setModel(modelMovBanco);
                nosumcol = new String[]{"Saldo"};
                nomTab = "OpeCuentas";
                break;
            case "Notas de Credito":
                // The same report description appears under more than one category, so the
                // selected category's text decides between the customer model ("Clientes") and the
                // supplier model (any other category); both load under the key NotasC and so share
                // one saved layout.
                if (cmbCategoria.getSelectedItem().toString().equals("Clientes")) {
                    NotasCreditoCTM modelnotasc = new NotasCreditoCTM();
                    modelnotasc.cargarDatos(jdcFecha1.getDate(), jdcFecha2.getDate());
                    tabLista.setModel(modelnotasc);
                } else {
                    NotasCreditoPTM modelnotasp = new NotasCreditoPTM();
                    modelnotasp.cargarDatos(jdcFecha1.getDate(), jdcFecha2.getDate());
                    tabLista.setModel(modelnotasp);
                }
                nomTab = "NotasC";
                break;
            case "Notas de Debito":
                // Same split as Notas de Credito, with both variants sharing the key NotasD.
                if (cmbCategoria.getSelectedItem().toString().equals("Clientes")) {
                    NotasDebitoCTM modelnotasdc = new NotasDebitoCTM();
                    modelnotasdc.cargarDatos(jdcFecha1.getDate(), jdcFecha2.getDate());
                    tabLista.setModel(modelnotasdc);
                } else {
                    NotasDebitoPTM modelnotasdp = new NotasDebitoPTM();
                    modelnotasdp.cargarDatos(jdcFecha1.getDate(), jdcFecha2.getDate());
                    tabLista.setModel(modelnotasdp);
                }
                nomTab = "NotasD";
                break;
            case "Numeros de Serie":
                SeriesTM modelseries = new SeriesTM();
                modelseries.cargarDatos();
                tabLista.setModel(modelseries);
                nomTab = "Series";
                break;
            case "Estados de Cuenta":
                // Estados de Cuenta reuses the bank-operations model, built with the COBRADO
                // document state, and keeps a layout key of its own.
                MovBancoTM modelEstadoC = new MovBancoTM(TipoEstadoDoc.COBRADO);
                modelEstadoC.cargarDatos(jdcFecha1.getDate(), jdcFecha2.getDate());
                tabLista.setModel(modelEstadoC);
                nomTab = "EstCuenta";
                break;
            case "Consignaciones":
                VentasTM modelocg = new VentasTM();
                // Consignments and sales share VentasTM and DetalleVentasTM, told apart only by
                // the TipoDocumento passed to cargarDatos.
                modelocg.cargarDatos(TipoDocumento.CONSIGNACION, jdcFecha1.getDate(), jdcFecha2.getDate());
                tabLista.setModel(modelocg);
                nomTab = "Consignaciones";
                modeloTotales.setLabel3(">TOTAL CONSIGNACIONES: >");
                modeloTotales.setData("", "", "Monto");
                modeloTotales.calcularTotales();
                break;
            case "Detalle de Consignaciones":
                DetalleVentasTM modelodcg = new DetalleVentasTM();
                modelodcg.cargarDatos(TipoDocumento.CONSIGNACION, jdcFecha1.getDate(), jdcFecha2.getDate());
                tabLista.setModel(modelodcg);
                nomTab = "DetConsignaciones";
                break;
            case "Ventas":
                VentasTM modelov = new VentasTM();
                modelov.cargarDatos(TipoDocumento.VENTA, jdcFecha1.getDate(), jdcFecha2.getDate());
                tabLista.setModel(modelov);
                nomTab = "Ventas";
                modeloTotales.setLabel3(">TOTAL VENTAS: >");
                modeloTotales.setData("", "", "Monto");
                modeloTotales.calcularTotales();
                break;
            case "Detalle de Ventas":
                DetalleVentasTM modelodv = new DetalleVentasTM();
                modelodv.cargarDatos(TipoDocumento.VENTA, jdcFecha1.getDate(), jdcFecha2.getDate());
                tabLista.setModel(modelodv);
                nosumcol = new String[]{"Precio"};
                nomTab = "DetVentas";
                modeloTotales.setLabel3(">TOTAL VENTAS: >");
                modeloTotales.setData("", "", "Monto");
                modeloTotales.calcularTotales();
                break;
            case "Detalle de Ventas Anuladas":
                DetalleVentasAnuladasTM modelodva = new DetalleVentasAnuladasTM();
                modelodva.cargarDatos(jdcFecha1.getDate(), jdcFecha2.getDate());
                tabLista.setModel(modelodva);
                nosumcol = new String[]{"Precio"};
                nomTab = "DetVentasA";
                break;
            case "Resumen de Ventas":
                // Built with the OPERADO state; the resolution-based sales and summary reports
                // further down take the state in their constructors the same way, with ANULADO for
                // their voided variants.
                ResumenVentasTM modelorv = new ResumenVentasTM(TipoEstadoOpe.OPERADO);
                modelorv.cargarDatos(jdcFecha1.getDate(), jdcFecha2.getDate());
                tabLista.setModel(modelorv);
                nomTab = "ResVentas";
                break;
            case "Cuentas por Cobrar":
                CuentasCreditoTM modelocc = new CuentasCreditoTM(CuentaClientes.class);
                modelocc.cargarDatos();
                tabLista.setModel(modelocc);
                nosumcol = new String[]{"Dias restantes"};
                nomTab = "CuentasC";
                modeloTotales.setLabel1(">MONTO TOTAL: >");
                modeloTotales.setLabel2(">PAGOS TOTALES: >");
                modeloTotales.setLabel3(">SALDO TOTAL: >");
                modeloTotales.setData("Monto", "Pagos", "Saldo");
                modeloTotales.calcularTotales();
                break;
            case "Detalle Cuentas por Cobrar":
                DetalleCuentasCreditoTM modelodcc = new DetalleCuentasCreditoTM(CuentaClientes.class);
                modelodcc.cargarDatos();
                tabLista.setModel(modelodcc);
                nomTab = "DetCuentasC";
                break;
            case "Detalle Cobros":
                // Collections and payments share DetallePagosCuentaTM; the movement class,
                // MovCuentaC or MovCuentaP, decides which side is read.
                DetallePagosCuentaTM modelodpc = new DetallePagosCuentaTM(MovCuentaC.class);
                modelodpc.cargarDatos(jdcFecha1.getDate(), jdcFecha2.getDate());
                tabLista.setModel(modelodpc);
                nomTab = "DetCobros";
                modeloTotales.setLabel3(">TOTAL: >");
                modeloTotales.setData("", "", "Monto");
                modeloTotales.calcularTotales();
                break;
            case "Detalle Pagos":
                DetallePagosCuentaTM modelodpp = new DetallePagosCuentaTM(MovCuentaP.class);
                modelodpp.cargarDatos(jdcFecha1.getDate(), jdcFecha2.getDate());
                tabLista.setModel(modelodpp);
                nomTab = "DetPagos";
                modeloTotales.setLabel3(">TOTAL: >");
                modeloTotales.setData("", "", "Monto");
                modeloTotales.calcularTotales();
                break;
            case "Kardex Almacen":
                KardexAlmacenTM modeloka = new KardexAlmacenTM();
                modeloka.cargarDatos((Almacenes) cmbAlmacen.getSelectedItem(), jdcFecha1.getDate(), jdcFecha2.getDate());
                tabLista.setModel(modeloka);
                // Kardex Almacen lists four names in nosumcol, more than any other branch.
                nosumcol = new String[]{"Saldo", "Costo", "Costo Entrada", "Costo Salida"};
                // This report keeps its own layout key, separate from the Inventario report.
                nomTab = "KardexAlm";
                break;                
            case "Inventario":
                InventarioTM modeloiv = new InventarioTM();
                // Inventory filters by warehouse only, with no dates, and totals the Inversion
                // column in slot three.
                modeloiv.cargarDatos((Almacenes) cmbAlmacen.getSelectedItem());
                tabLista.setModel(modeloiv);
                nosumcol = new String[]{"Existencia", "Costo"};
                nomTab = "Inventario";
                modeloTotales.setLabel3(">INVERSION TOTAL: >");
                modeloTotales.setData("", "", "Inversion");
                modeloTotales.calcularTotales();
                break;
            case "Existencias, Costo y Precio":
                ExistenciasTM modeloec = new ExistenciasTM();
                // These two reports read only the end date and share the ExistenciasP layout key;
                // the constructor flag true selects the net variant, whose nosumcol names differ.
                modeloec.cargarDatos(jdcFecha2.getDate());
                tabLista.setModel(modeloec);
                nosumcol = new String[]{"Costo U.", "Precio U."};
                nomTab = "ExistenciasP";
                break;
            case "Existencias, Costos y Precios Netos":
                ExistenciasTM modeloecn = new ExistenciasTM(true);
                modeloecn.cargarDatos(jdcFecha2.getDate());
                tabLista.setModel(modeloecn);
                nosumcol = new String[]{"Costo Neto", "Precio Neto"};
                nomTab = "ExistenciasP";
                break;
            case "Existencias":
                ExistenciasTM modeloea = new ExistenciasTM();
                modeloea.cargarDatos((Almacenes) cmbAlmacen.getSelectedItem(), jdcFecha2.getDate());
                tabLista.setModel(modeloea);
                nosumcol = new String[]{"Costo U.", "Precio U."};
                nomTab = "Existencias";
                // With the derivados setting on, only the cost investment is totalled, in slot
                // three; otherwise cost goes to slot two and price to slot three.
                if (Sistema.getInstance().isDerivados()) {
                    modeloTotales.setLabel3(">INVERSION COSTO: >");
                    modeloTotales.setData("", "", "Inversion Costo");
                } else {
                    modeloTotales.setLabel2(">INVERSION COSTO: >");
                    modeloTotales.setLabel3(">INVERSION PRECIO: >");
                    modeloTotales.setData("", "Inversion Costo", "Inversion Precio");
                }
                modeloTotales.calcularTotales();
                break;
            case "Kardex":
                KardexArticulosTM modelokp = new KardexArticulosTM();
                modelokp.cargarDatos((Almacenes) cmbAlmacen.getSelectedItem(), jdcFecha1.getDate(), jdcFecha2.getDate());
                tabLista.setModel(modelokp);
                nomTab = "Kardex";
                break;                
            case "Detalle Entradas":
                // The two detail reports pass an operation type, ENTRADA or SALIDA, to the same
                // KardexArticulosTM constructor that Kardex calls without arguments, and list
                // Cantidad in nosumcol.
                KardexArticulosTM modelode = new KardexArticulosTM(TipoOperacion.ENTRADA);
                modelode.cargarDatos((Almacenes) cmbAlmacen.getSelectedItem(), jdcFecha1.getDate(), jdcFecha2.getDate());
                tabLista.setModel(modelode);
                nosumcol = new String[]{"Cantidad"};
                nomTab = "DetEntradas";
                break;
            case "Detalle Salidas":
                KardexArticulosTM modelods = new KardexArticulosTM(TipoOperacion.SALIDA);
                modelods.cargarDatos((Almacenes) cmbAlmacen.getSelectedItem(), jdcFecha1.getDate(), jdcFecha2.getDate());
                tabLista.setModel(modelods);
                nosumcol = new String[]{"Cantidad"};
                nomTab = "DetSalidas";
                break;
            case "Entradas":
                // Entradas and Salidas share OperacionesTM, built with the INGRESO or EGRESO
                // document type.
                OperacionesTM modeloen = new OperacionesTM(TipoDocumento.INGRESO);
                modeloen.cargarDatos((Almacenes) cmbAlmacen.getSelectedItem(), jdcFecha1.getDate(), jdcFecha2.getDate());
                tabLista.setModel(modeloen);
                nomTab = "Entradas";
                break;
            case "Salidas":
                OperacionesTM modelosa = new OperacionesTM(TipoDocumento.EGRESO);
                modelosa.cargarDatos((Almacenes) cmbAlmacen.getSelectedItem(), jdcFecha1.getDate(), jdcFecha2.getDate());
                tabLista.setModel(modelosa);
                nomTab = "Salidas";
                break;
            case "Movimiento SubProductos":
                // This branch sets no nomTab, so the shared tail loads no saved layout and
                // attaches no width listeners for this report.
                KardexSubProductosTM modeloms = new KardexSubProductosTM();
                modeloms.cargarDatos(jdcFecha1.getDate(), jdcFecha2.getDate());
                tabLista.setModel(modeloms);
                break;
            case "Ventas y Utilidad":
                UtilidadVentasTM modelouv = new UtilidadVentasTM();
                modelouv.cargarDatos(jdcFecha1.getDate(), jdcFecha2.getDate());
                tabLista.setModel(modelouv);
                nosumcol = new String[]{"Cantidad"};
                nomTab = "VentasUti";
                modeloTotales.setLabel1(">MONTO COSTO: >");
                modeloTotales.setLabel2(">MONTO UTILIDAD: >");
                modeloTotales.setLabel3(">% UTILIDAD: >");
                // The three slots map to the Costo, Utilidad and % columns, in the same order as
                // the three labels above.
                modeloTotales.setData("Costo", "Utilidad", "%");
                modeloTotales.calcularTotales();
                break;
            case "Pedidos":
                CotizacionesTM modelop = new CotizacionesTM();
                modelop.cargarDatos(jdcFecha1.getDate(), jdcFecha2.getDate());
                tabLista.setModel(modelop);
                nomTab = "Pedidos";
                modeloTotales.setLabel3(">TOTAL: >");
                modeloTotales.setData("", "", "Monto");
                modeloTotales.calcularTotales();                
                break;
            case "Detalle de Pedidos":
                DetalleCotizacionTM modelodct = new DetalleCotizacionTM();
                modelodct.cargarDatos(jdcFecha1.getDate(), jdcFecha2.getDate());
                tabLista.setModel(modelodct);
                nosumcol = new String[]{"Precio"};
                nomTab = "DetPedidos";
                modeloTotales.setLabel3(">TOTAL: >");
                modeloTotales.setData("", "", "Monto");
                modeloTotales.calcularTotales();
                break;
            case "Ventas por Resolucion":
                SatVentasTM modelovr = new SatVentasTM();
                modelovr.cargarDatos(jdcFecha1.getDate(), jdcFecha2.getDate());
                tabLista.setModel(modelovr);
                nomTab = "VentasRes";
                break;
            case "Ventas por Resolucion(Anuladas)":
                SatVentasTM modelovra = new SatVentasTM(TipoEstadoOpe.ANULADO);
                modelovra.cargarDatos(jdcFecha1.getDate(), jdcFecha2.getDate());
                tabLista.setModel(modelovra);
                nomTab = "VentasResA";
                break;
            case "Resumen Ventas por Resolucion":
                SatResumenVentasTM modelorvs = new SatResumenVentasTM(TipoEstadoOpe.OPERADO);
                modelorvs.cargarDatos(jdcFecha1.getDate(), jdcFecha2.getDate());
                tabLista.setModel(modelorvs);
                // Del and Al are listed in nosumcol for both resolution summaries, operated and
                // voided.
                nosumcol = new String[]{"Del", "Al"};
                nomTab = "ResVentasRes";
                break;
            case "Resumen Ventas por Resolucion(Anuladas)":
                SatResumenVentasTM modelorva = new SatResumenVentasTM(TipoEstadoOpe.ANULADO);
                modelorva.cargarDatos(jdcFecha1.getDate(), jdcFecha2.getDate());
                tabLista.setModel(modelorva);
                nosumcol = new String[]{"Del", "Al"};
                nomTab = "ResVentasResA";
                break;
            case "Ordenes por fecha":
                OrdenesServicioTM modelord = new OrdenesServicioTM();
                modelord.cargarDatos(jdcFecha1.getDate(), jdcFecha2.getDate());
                tabLista.setModel(modelord);
                nomTab = "OrdenesF";
                break;
            case "Cuentas por Vendedor":
                CuentasVendedorTM modelodcv = new CuentasVendedorTM();
                modelodcv.cargarDatos();
                tabLista.setModel(modelodcv);
                nomTab = "CuentasVen";
                break;
            case "Ventas por Vendedor":
                VentasVendedorTM modelovv = new VentasVendedorTM();
                modelovv.cargarDatos(TipoDocumento.VENTA, jdcFecha1.getDate(), jdcFecha2.getDate());
                tabLista.setModel(modelovv);
                nomTab = "VentasVen";
                modeloTotales.setLabel3(">TOTAL VENTAS: >");
                modeloTotales.setData("", "", "Monto");
                modeloTotales.calcularTotales();
                break;
            case "Consolidado de Productos":
                ConsolidadoProductosTM modelorp = new ConsolidadoProductosTM();
                modelorp.cargarDatos(TipoDocumento.VENTA, jdcFecha1.getDate(), jdcFecha2.getDate());
                tabLista.setModel(modelorp);
                nosumcol = new String[]{"Cantidad"};
                nomTab = "ConsProd";
                break;                
            case "Fechas de Vencimiento":
                FechasVencimientoTM modelofv = new FechasVencimientoTM();
                modelofv.cargarDatos((Almacenes) cmbAlmacen.getSelectedItem());
                tabLista.setModel(modelofv);
                nomTab = "FechasVen";
                break;
            default:
                // An unmatched description only shows a notice; tabLista keeps the previous
                // report's model while nomTab and nosumcol stay null from the reset above.
                JOptionPane.showMessageDialog(null, "Opción en desarrollo.");
                break;
        }
        // Layout handling runs only for branches that set a key. The path is set right before
        // loading so the lookup uses the reports path whatever path was set earlier, and listeners
        // are attached only after loadColsSet, so applying saved widths does not itself trigger a
        // save.
        if (nomTab != null) {
            TabSettings.setPath(Sesion.TEMPLATES_REP_PATH);
            TabSettings.loadColsSet(tabLista, nomTab);
            // setModel rebuilds the table's columns, so each load attaches listeners to fresh
            // TableColumn objects.
            for (int i = 0; i < tabLista.getColumnCount(); i++) {
                TableColumn col = tabLista.getColumnModel().getColumn(i);
                col.addPropertyChangeListener(new ColumnListener());
            }
        }
    }

    @Override
    public void nuevo() {
        // New resets the filters and warehouse list through cargarDatos.
        cargarDatos();
    }

    @Override
    public void cancelar() {
        // Cancel performs the same reset as nuevo.
        cargarDatos();
    }

    @Override
    public void guardar() {
    }

    @Override
    public void eliminar() {
    }

    public void eliminarFila() {
    }

    /**
     * Dispatches actions by key, compared after toUpperCase so case does not matter: IMPRIMIR
     * prints the loaded table and CARGAR runs generarReporte; any other key does nothing.
     */
    @Override
    public void evento(String key) {
        switch (key.toUpperCase()) {
            case "IMPRIMIR":
                try {
                    // Builds the print from tabLista as currently shown, with the title, subtitle
                    // and nosumcol left by the last load.
                    DynamicTableReport dtr = new DynamicTableReport();
                    SimpleDateFormat dateformat = new SimpleDateFormat("dd-MMM-yyyy");
                    // The default subtitle names both dates, as "Del <start> Al <end>" in
                    // dd-MMM-yyyy form. If the two dates are equal it becomes "Fecha: <start>";
                    // otherwise, if the start chooser is hidden, as for the Productos category, it
                    // becomes "Fecha: <end>". Equality is tested first.
                    String subtitle = "Del " + dateformat.format(jdcFecha1.getDate()) + " Al " + dateformat.format(jdcFecha2.getDate());
                    if (jdcFecha1.getDate().equals(jdcFecha2.getDate())) {
                        subtitle = "Fecha: " + dateformat.format(jdcFecha1.getDate());
                    } else if (!jdcFecha1.isVisible()) {
                        subtitle = "Fecha: " + dateformat.format(jdcFecha2.getDate());
                    }
                    // The title is "<category> - <report>", and the warehouse name is appended
                    // after a comma whenever the warehouse combo has a selection; the check looks
                    // at the selection alone, not at whether the combo is shown.
                    String title = cmbCategoria.getSelectedItem().toString() + " - " + cmbReporte.getSelectedItem().toString();
                    if (cmbAlmacen.getSelectedItem() != null) {
                        title += ", " + cmbAlmacen.getSelectedItem().toString();
                    }
                    // The company name, when set, is appended to the subtitle after a run of
                    // spaces.
                    if (brimevel.Sistema.getInstance().getNombreEmpresa() != null) {
                        subtitle += "        " + brimevel.Sistema.getInstance().getNombreEmpresa();
                    }
                    // buildReport receives the table and returns the layout, and the data source
                    // is built from dtr.getTableModel() rather than from tabLista, so the printed
                    // rows are the ones that model exposes.
                    DynamicReport dr = dtr.buildReport(tabLista, title, subtitle, nosumcol);
                    JRDataSource ds = new JRTableModelDataSource(dtr.getTableModel());
                    JasperPrint jp;
                    // With pagination off, IS_IGNORE_PAGINATION makes JasperReports fill
                    // everything onto one long page; otherwise the default paged fill is used.
                    if (!chkPag.isSelected()) {
                        Map<String, Object> parametros = new HashMap<>();
                        parametros.put("IS_IGNORE_PAGINATION", true);
                        jp = DynamicJasperHelper.generateJasperPrint(dr, new ClassicLayoutManager(), ds, parametros);
                    } else {
                        jp = DynamicJasperHelper.generateJasperPrint(dr, new ClassicLayoutManager(), ds);
                    }
                    // The false argument keeps the viewer from exiting the application when the
                    // viewer window is closed.
                    JasperViewer.viewReport(jp, false);
                } catch (PrinterException ex) {
                    java.util.logging.Logger.getLogger(ReportesForm.class.getName()).log(Level.SEVERE, null, ex);
                } catch (Exception ex) {
                    java.util.logging.Logger.getLogger(ReportesForm.class.getName()).log(Level.SEVERE, null, ex);
                }
                break;
            case "CARGAR":
                try {
                    generarReporte();
                } catch (RuntimeException ex) {
                    java.util.logging.Logger.getLogger(ReportesForm.class.getName()).log(Level.SEVERE, null, ex);
                    JOptionPane.showMessageDialog(this, "No se pudo cargar el reporte.", "Reportes", JOptionPane.ERROR_MESSAGE);
                }
                break;
        }
    }

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton btnTotales;
    private javax.swing.JCheckBox chkPag;
    /**
     * The combos are raw types; generarReporte casts cmbAlmacen selections to Almacenes and
     * cmbCategoriaActionPerformed casts cmbCategoria selections to CategoriaReporte.
     */
    private javax.swing.JComboBox cmbAlmacen;
    private javax.swing.JComboBox cmbCategoria;
    private javax.swing.JComboBox cmbReporte;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JScrollPane jScrollPane2;
    private com.toedter.calendar.JDateChooser jdcFecha1;
    private com.toedter.calendar.JDateChooser jdcFecha2;
    private javax.swing.JScrollPane jspTotales;
    private javax.swing.JLabel lblAlmacen;
    private javax.swing.JLabel lblCategoria;
    private javax.swing.JLabel lblFecha1;
    private javax.swing.JLabel lblTitulo;
    private javax.swing.JTable tabLista;
    // End of variables declaration//GEN-END:variables

    public nescer.table.mod.DynamicTableModel getModel() {
        throw new UnsupportedOperationException("Not supported yet.");
    }
    
    /**
     * Width listener attached to each column after a report loads; as an inner class it reads
     * nomTab at event time, so it saves under whatever key is current when the event fires, not
     * the key in force when it was attached.
     */
    class ColumnListener implements PropertyChangeListener {

        @Override
        public void propertyChange(PropertyChangeEvent e) {
            // Only preferredWidth changes, which TableColumn fires when a column is resized,
            // trigger a save, and the save is given the whole table with the current key.
            if (e.getPropertyName().equals("preferredWidth")) {
                // The null check skips saving while no key applies, such as after the reset at the
                // start of generarReporte or for a report that sets none.
                if (nomTab != null) {
                    TabSettings.saveColsSet(tabLista, nomTab);
                }
            }
        }
    }
}
