/*
 * Records a cash-box closing. The user counts cash in an arqueo grid and picks the source caja and
 * date in a detail grid. The user then selects cheques, credit notes and card vouchers, and the
 * chosen amounts flow into the detail model's DetalleCorte through table-model listeners. guardar
 * turns that state into one OperacionesCaja plus lists of MovCaja and MovBanco and hands them to
 * OperacionesCajaJPAC.saveData. CARGAR reloads a saved operation into read-only models, and
 * IMPRIMIR prints by selected tab. The shared field `operacion` decides the mode: a null id means
 * unsaved and editable, a set id means saved and locked.
 */
package brimevel.frm;

import ar.com.fdvs.dj.core.DynamicJasperHelper;
import ar.com.fdvs.dj.core.layout.ClassicLayoutManager;
import ar.com.fdvs.dj.domain.DynamicReport;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.persistence.EntityManager;
import javax.persistence.Query;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.event.InternalFrameEvent;
import javax.swing.event.InternalFrameListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableModel;

import nescer.swing.NumericFormatTextField;
import nescer.table.enu.TipoEstado;
import nescer.table.frm.InternalForm;
import nescer.table.frm.SearchForm;
import nescer.table.mod.DynamicTableModel;
import nescer.table.spn.SpanTable;
import nescer.table.utl.FormatCellRenderer;
import nescer.table.utl.SpanCellEditor;
import nescer.table.utl.SpanCellRenderer;
import nescer.tools.utl.NsrTools;

import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.data.JRTableModelDataSource;
import net.sf.jasperreports.view.JasperViewer;

import brimevel.Sesion;
import brimevel.bns.DocoPrint;
import brimevel.bns.RegistroCr;
import brimevel.com.DBM;
import brimevel.ctr.OperacionesCajaJPAC;
import brimevel.dsm.ArqueoCorteCajaDS;
import brimevel.dsm.ChequesCorteCajaDS;
import brimevel.dsm.CorteCajaDS;
import brimevel.dsm.DepositosCorteCajaDS;
import brimevel.dsm.DocPagoCorteCajaDS;
import brimevel.ent.ChequesC;
import brimevel.ent.Documentos;
import brimevel.ent.MovBanco;
import brimevel.ent.MovCaja;
import brimevel.ent.NotasCreditoC;
import brimevel.ent.OperacionesCaja;
import brimevel.ent.TarjetasC;
import brimevel.enu.TipoCorteCaja;
import brimevel.enu.TipoDocumento;
import brimevel.enu.TipoEstadoDoc;
import brimevel.enu.TipoEstadoOpe;
import brimevel.enu.TipoMovBanco;
import brimevel.rpt.DynamicTableReport;
import brimevel.rpt.MovCajaTM;
import brimevel.spm.ArqueoSpanModel;
import brimevel.spm.CorteCajaSpanModel;
import brimevel.tbm.ChequesCTableModel;
import brimevel.tbm.DepositosTableModel;
import brimevel.tbm.NotasCreditoCTableModel;
import brimevel.tbm.SearchCorteCajaTableModel;
import brimevel.tbm.TarjetasCTableModel;
import brimevel.utl.Tools;

/**
 * Overrides the InternalForm hooks nuevo, cancelar, guardar, eliminar and evento. Editing state
 * lives in the span models and the three selectable document models, not in the Swing widgets.
 */
public class CorteForm extends InternalForm {

    /**
     * Replaced with a fresh empty instance by inicializarDatos, with the saved copy after a
     * successful guardar, and with the chosen record by cargarCorteCaja. guardar and eliminar
     * branch on whether its id is null.
     */
    private OperacionesCaja operacion;
    /**
     * Total from getMonto is copied into the detail's efectivo2 after every edit of column 1. Its
     * getArqueoList rows are passed to saveData with the operation.
     */
    private final ArqueoSpanModel modeloArqueo;
    /**
     * Holds the operation header (caja, fecha) and a DetalleCorte with balances, moved amounts,
     * destination and difference. Listeners write into the DetalleCorte and then call
     * updateDetalle and usually updateTotal.
     */
    private CorteCajaSpanModel modeloDetalle;
    private final SpanTable tabArqueo;
    private final SpanTable tabDetalle;
    /**
     * Set only by ColumnListener when a column's preferredWidth changes, and read by the
     * frame-closed handler.
     */
    private boolean saveConfig;
    /**
     * The cheques, notes and cards models are shared, editable instances that initListeners
     * listens to. cargarCorteCaja swaps read-only copies into the tables, and inicializarDatos
     * puts these instances back.
     */
    private ChequesCTableModel modeloCheques;
    private NotasCreditoCTableModel modeloNotas;
    private TarjetasCTableModel modeloTarjetas;

    /**
     * Order matters here. initComponents creates the scroll panes and tables used below. The
     * models must be installed before initListeners, because the listeners attach to whatever
     * getModel() returns at that moment. inicializarDatos runs last, once models and listeners
     * exist.
     */
    public CorteForm() {
        initComponents();
        modeloArqueo = new ArqueoSpanModel();
        tabArqueo = new SpanTable(modeloArqueo);
        // Registering Enter in the ancestor input map makes it fire while focus is anywhere inside
        // the table, including an open cell editor, not only when the table itself has focus.
        tabArqueo.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "selectNextRowCell");
        modeloDetalle = new CorteCajaSpanModel();
        tabDetalle = new SpanTable(modeloDetalle);

        tabDetalle.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "selectNextRowCell");
        jspDetalle.setViewportView(tabDetalle);
        tabDetalle.setDefaultRenderer(Object.class, new SpanCellRenderer());
        // The detail grid takes its editor from its own model, while the arqueo grid below uses a
        // plain SpanCellEditor.
        tabDetalle.setDefaultEditor(Object.class, modeloDetalle.getCellEditor());

        jspArqueo.setViewportView(tabArqueo);
        tabArqueo.setDefaultRenderer(Object.class, new SpanCellRenderer());
        tabArqueo.setDefaultEditor(Object.class, new SpanCellEditor());
        tabArqueo.setHeaderVisible(true);
        saveConfig = false;

        tabMovCaja.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "selectNextRowCell");
        // The renderers are chosen by column class, so they take effect for the MovCajaTM models
        // installed later. The placeholder DefaultTableModel reports Object for every column and
        // gets none of them.
        tabMovCaja.setDefaultRenderer(String.class, new FormatCellRenderer());
        tabMovCaja.setDefaultRenderer(Double.class, new FormatCellRenderer());
        tabMovCaja.setDefaultRenderer(Date.class, new FormatCellRenderer());
        tabMovCaja.setDefaultRenderer(Long.class, new FormatCellRenderer());
        tabMovCaja.setRowSelectionAllowed(true);
        // Allowing both row and column selection gives single-cell selection, which suits copying
        // single values out of the summary grid.
        tabMovCaja.setColumnSelectionAllowed(true);

        // These replace the one-column placeholder models that initComponents set. This must
        // happen before initListeners, or the listeners would sit on the discarded placeholders.
        modeloCheques = new ChequesCTableModel(true);
        tabCheques.setModel(modeloCheques);

        modeloNotas = new NotasCreditoCTableModel(true);
        tabNotas.setModel(modeloNotas);
        modeloTarjetas = new TarjetasCTableModel(true);
        tabTarjetas.setModel(modeloTarjetas);
        initListeners();
        inicializarDatos();
    }

    /**
     * Generated layout code. It builds a left-side tabbed pane with six tabs, in the index order
     * that evento tests: 0 arqueo/detail, 1 cheques, 2 notes, 3 cards, 4 deposits, 5 summary.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        jTabbedPane1 = new JTabbedPane();
        jPanel1 = new JPanel();
        jspArqueo = new JScrollPane();
        lblEfectivo3 = new JLabel();
        txtDescrip = new JTextField();
        cmbDocumentos = new JComboBox<>();
        txtNumero = new NumericFormatTextField();
        jspDetalle = new JScrollPane();
        pnlCheques = new JPanel();
        jScrollPane6 = new JScrollPane();
        tabCheques = new JTable();
        pnlNotas = new JPanel();
        jScrollPane7 = new JScrollPane();
        tabNotas = new JTable();
        pnlTarjetas = new JPanel();
        jScrollPane8 = new JScrollPane();
        tabTarjetas = new JTable();
        pnlDepositos = new JPanel();
        jScrollPane5 = new JScrollPane();
        tabDepositos = new JTable();
        pnlResumen = new JPanel();
        jScrollPane4 = new JScrollPane();
        tabMovCaja = new JTable();

        setClosable(true);
        setIconifiable(true);
        setMaximizable(true);
        setResizable(true);
        // Of the frame events, only internalFrameClosed is forwarded to a handler; the rest are
        // empty.
        addInternalFrameListener(new InternalFrameListener() {
            @Override
            public void internalFrameOpened(InternalFrameEvent evt) {
            }
            @Override
            public void internalFrameClosing(InternalFrameEvent evt) {
            }
            @Override
            public void internalFrameClosed(InternalFrameEvent evt) {
                formInternalFrameClosed(evt);
            }
            @Override
            public void internalFrameIconified(InternalFrameEvent evt) {
            }
            @Override
            public void internalFrameDeiconified(InternalFrameEvent evt) {
            }
            @Override
            public void internalFrameActivated(InternalFrameEvent evt) {
            }
            @Override
            public void internalFrameDeactivated(InternalFrameEvent evt) {
            }
        });

        // Placement 2 is SwingConstants.LEFT, so the tab titles run down the left edge. Font style
        // 1 below is Font.BOLD.
        jTabbedPane1.setTabPlacement(2);
        jTabbedPane1.setFont(new Font("Tahoma", 1, 14)); // NOI18N

        jPanel1.setMinimumSize(new Dimension(1317, 430));
        jPanel1.setLayout(new GridBagLayout());

        jspArqueo.setMaximumSize(new Dimension(400, 150));
        jspArqueo.setMinimumSize(new Dimension(400, 150));
        jspArqueo.setPreferredSize(new Dimension(400, 150));
        // The arqueo grid sits at column 0, row 1 and spans three columns and seven rows. Its
        // weights of 1.0 let it grow with the frame.
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.gridheight = 7;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new Insets(10, 30, 0, 0);
        jPanel1.add(jspArqueo, gridBagConstraints);

        lblEfectivo3.setFont(new Font("Tahoma", 1, 18)); // NOI18N
        lblEfectivo3.setText("Descripcion:");
        lblEfectivo3.setHorizontalTextPosition(SwingConstants.LEFT);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        // The description label and field share row 8, below the seven rows the two grids take up.
        gridBagConstraints.gridy = 8;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(14, 30, 0, 0);
        jPanel1.add(lblEfectivo3, gridBagConstraints);

        txtDescrip.setFont(new Font("Tahoma", 0, 16)); // NOI18N
        txtDescrip.setHorizontalAlignment(SwingConstants.LEFT);
        txtDescrip.setMaximumSize(new Dimension(150, 32));
        txtDescrip.setMinimumSize(new Dimension(100, 32));
        txtDescrip.setPreferredSize(new Dimension(100, 28));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 8;
        gridBagConstraints.gridwidth = 4;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(11, 20, 20, 30);
        jPanel1.add(txtDescrip, gridBagConstraints);

        cmbDocumentos.setFont(new Font("Tahoma", 0, 18)); // NOI18N
        cmbDocumentos.setMaximumSize(new Dimension(150, 28));
        cmbDocumentos.setMinimumSize(new Dimension(100, 28));
        cmbDocumentos.setPreferredSize(new Dimension(150, 28));
        // The combo's action listener fills txtNumero from the selected document's correlativo
        // whenever the selection changes.
        cmbDocumentos.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                cmbDocumentosActionPerformed(evt);
            }
        });
        // The document combo and number field share row 0, above the arqueo grid.
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.ipadx = 100;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(10, 30, 0, 0);
        jPanel1.add(cmbDocumentos, gridBagConstraints);

        txtNumero.setHorizontalAlignment(SwingConstants.RIGHT);
        // This text is only a designer placeholder. Adding the first document to the combo in
        // inicializarDatos selects it and overwrites the text with its correlativo.
        txtNumero.setText("numericFormatTextField1");
        txtNumero.setFont(new Font("Tahoma", 0, 18)); // NOI18N
        // The pattern of six '#' digits shows whole numbers without grouping. guardar reads the
        // value back with getLngValue.
        txtNumero.setFormat("######");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.ipadx = 150;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(10, 10, 0, 30);
        jPanel1.add(txtNumero, gridBagConstraints);

        // The detail grid takes column 3 beside the arqueo grid and spans the same seven rows.
        jspDetalle.setMaximumSize(new Dimension(500, 150));
        jspDetalle.setMinimumSize(new Dimension(500, 150));
        jspDetalle.setPreferredSize(new Dimension(500, 150));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridheight = 7;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.ipadx = 100;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new Insets(10, 30, 0, 30);
        jPanel1.add(jspDetalle, gridBagConstraints);

        // This tab is index 0, the only tab where IMPRIMIR prints the saved closing document.
        jTabbedPane1.addTab("Arqueo y Liquidación", jPanel1);

        pnlCheques.setLayout(new GridBagLayout());

        // These one-column placeholder models are replaced in the constructor by the selectable
        // document models.
        tabCheques.setModel(new DefaultTableModel(
            new Object[][] {

            },
            new String [] {
                "Cheques"
            }
        ));
        tabCheques.setDragEnabled(true);
        tabCheques.setRowHeight(25);
        jScrollPane6.setViewportView(tabCheques);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        // Large internal padding makes each grid's minimum width roughly the full frame width.
        gridBagConstraints.ipadx = 1112;
        gridBagConstraints.ipady = 50;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new Insets(30, 30, 30, 30);
        pnlCheques.add(jScrollPane6, gridBagConstraints);

        // Index 1. IMPRIMIR on this tab builds a dynamic report from tabCheques.
        jTabbedPane1.addTab("Cheques", pnlCheques);

        pnlNotas.setLayout(new GridBagLayout());

        tabNotas.setModel(new DefaultTableModel(
            new Object[][] {

            },
            new String [] {
                "Notas"
            }
        ));
        tabNotas.setDragEnabled(true);
        tabNotas.setRowHeight(25);
        jScrollPane7.setViewportView(tabNotas);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.ipadx = 1112;
        gridBagConstraints.ipady = 50;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new Insets(30, 30, 30, 30);
        pnlNotas.add(jScrollPane7, gridBagConstraints);

        // Index 2. IMPRIMIR has no branch for this tab, nor for indexes 3 and 4.
        jTabbedPane1.addTab("Notas de Credito", pnlNotas);

        pnlTarjetas.setLayout(new GridBagLayout());

        tabTarjetas.setModel(new DefaultTableModel(
            new Object[][] {

            },
            new String [] {
                "Tarjetas"
            }
        ));
        tabTarjetas.setDragEnabled(true);
        tabTarjetas.setRowHeight(25);
        jScrollPane8.setViewportView(tabTarjetas);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.ipadx = 1112;
        gridBagConstraints.ipady = 50;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new Insets(30, 30, 30, 30);
        pnlTarjetas.add(jScrollPane8, gridBagConstraints);

        jTabbedPane1.addTab("Tarjetas de Credito", pnlTarjetas);

        pnlDepositos.setLayout(new GridBagLayout());

        tabDepositos.setModel(new DefaultTableModel(
            new Object[][] {

            },
            new String [] {
                "Depositos"
            }
        ));
        tabDepositos.setDragEnabled(true);
        tabDepositos.setRowHeight(25);
        jScrollPane5.setViewportView(tabDepositos);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.ipadx = 1112;
        gridBagConstraints.ipady = 50;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new Insets(30, 30, 30, 30);
        pnlDepositos.add(jScrollPane5, gridBagConstraints);

        // Index 4. Its model is rebuilt whenever the caja or fecha changes, or when an operation
        // is loaded.
        jTabbedPane1.addTab("Depositos", pnlDepositos);

        pnlResumen.setLayout(new GridBagLayout());

        tabMovCaja.setModel(new DefaultTableModel(
            new Object[][] {

            },
            new String [] {
                "Titulo"
            }
        ));
        tabMovCaja.setDragEnabled(true);
        tabMovCaja.setRowHeight(25);
        jScrollPane4.setViewportView(tabMovCaja);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.ipadx = 1112;
        gridBagConstraints.ipady = 50;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new Insets(30, 30, 30, 30);
        pnlResumen.add(jScrollPane4, gridBagConstraints);

        // Index 5. IMPRIMIR on this tab builds the "Operaciones en Caja" report from tabMovCaja.
        jTabbedPane1.addTab("Resumen", pnlResumen);

        getContentPane().add(jTabbedPane1, BorderLayout.CENTER);
        jTabbedPane1.getAccessibleContext().setAccessibleName("Datos conyugue");
        jTabbedPane1.getAccessibleContext().setAccessibleDescription("");

        // Sizes the frame to the preferred sizes and paddings set above.
        pack();
    }// </editor-fold>//GEN-END:initComponents

    private void formInternalFrameClosed(InternalFrameEvent evt) {//GEN-FIRST:event_formInternalFrameClosed
        if (this.saveConfig) {
        }
    }//GEN-LAST:event_formInternalFrameClosed

    /**
     * This fires when the selection changes, including the automatic selection when the first item
     * is added to an empty combo. The null check covers removeAllItems, which leaves nothing
     * selected.
     */
    private void cmbDocumentosActionPerformed(ActionEvent evt) {//GEN-FIRST:event_cmbDocumentosActionPerformed
        if (cmbDocumentos.getSelectedItem() != null) {
            txtNumero.setText(((Documentos) cmbDocumentos.getSelectedItem()).getCorrelativo().toString());
        }
    }//GEN-LAST:event_cmbDocumentosActionPerformed

    @Override
    public void nuevo() {
        inicializarDatos();
    }

    @Override
    public void cancelar() {
        nuevo();
    }

    @Override
    public void guardar() {
        if (operacion.getIdoperacion() == null) {
            // showConfirmDialog returns 0 (YES_OPTION) for yes. Answering no or closing the dialog
            // leaves everything as it was.
            if (JOptionPane.showConfirmDialog(this, "¿Esta seguro que desea guardar la operación en pantalla?",
                    "Corte de Caja", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) == 0) {
                if (modeloDetalle.validar()) {
                    // The operation saved is the detail model's own instance, where the grid set
                    // caja and fecha, not the `operacion` field.
                    OperacionesCaja operacionc = modeloDetalle.getOperacion();
                    operacionc.setDescripcion("Corte de Caja, " + txtDescrip.getText());
                    operacionc.setDocumento((Documentos) cmbDocumentos.getSelectedItem());
                    operacionc.setNumero(txtNumero.getLngValue());
                    operacionc.setEstado(TipoEstadoOpe.OPERADO);

                    List<MovCaja> movcajalist = new ArrayList<>();
                    List<MovBanco> movbancolist = new ArrayList<>();

                    // The loops below still test isSelect on every item, so only checked documents
                    // produce movements.
                    List<ChequesC> chequeslist = modeloCheques.getChequesSelect();
                    List<NotasCreditoC> notaslist = modeloNotas.getNotasSelect();
                    List<TarjetasC> tarjetaslist = modeloTarjetas.getTarjetasSelect();

                    // descrip1 goes on origin-side egresses and names the destination; descrip2
                    // goes on destination-side entries and names the origin. For example, moving
                    // from "Caja 1" to "Caja 2" gives "Corte de Caja, Traslado a Caja 2" and
                    // "Corte de Caja, Traslado de Caja 1".
                    String descrip1 = "Corte de Caja, Traslado a ";
                    String descrip2 = "Corte de Caja, Traslado de " + operacionc.getCaja().getDescripcion();

                    // A destination caja takes precedence over a bank account. With neither set,
                    // both descriptions become "Corte de Caja, " plus the typed description.
                    if (modeloDetalle.getDetalleCorte().getCaja() != null) {
                        descrip1 += modeloDetalle.getDetalleCorte().getCaja().getDescripcion();
                    } else if (modeloDetalle.getDetalleCorte().getCuenta() != null) {
                        descrip1 += modeloDetalle.getDetalleCorte().getCuenta().getNombreCuenta();
                    } else {
                        descrip1 = "Corte de Caja, " + txtDescrip.getText();
                        descrip2 = descrip1;
                    }

                    // Cash leaves the origin caja only for a positive efectivo2; zero or negative
                    // adds no movement.
                    if (modeloDetalle.getDetalleCorte().getEfectivo2() > 0) {
                        MovCaja movcaja = new MovCaja();
                        movcaja.setCaja(operacionc.getCaja());
                        movcaja.setFecha(operacionc.getFecha());
                        movcaja.setOperacion(operacionc);
                        movcaja.setDescripcion(descrip1);
                        movcaja.setEgreso(modeloDetalle.getDetalleCorte().getEfectivo2());

                        movcajalist.add(movcaja);
                    }

                    // Each checked cheque gets its own egress linked through setDocPago. When the
                    // closing type is EGRESAR, the cheque is marked COBRADO first, and that state
                    // is also copied into any bank deposit built below.
                    for (ChequesC cheque : chequeslist) {
                        if (cheque.isSelect()) {
                            if (modeloDetalle.getTipoCorte() == TipoCorteCaja.EGRESAR) {
                                cheque.setEstado(TipoEstadoDoc.COBRADO);
                            }
                            MovCaja movcaja = new MovCaja();
                            movcaja.setCaja(operacionc.getCaja());
                            movcaja.setFecha(operacionc.getFecha());
                            movcaja.setOperacion(operacionc);
                            movcaja.setDescripcion(descrip1);
                            movcaja.setEgreso(cheque.getMonto());
                            movcaja.setDocPago(cheque);

                            movcajalist.add(movcaja);
                        }
                    }
                    // Notes and cards get only this origin-side egress; the destination branches
                    // below add entries only for cash and cheques.
                    for (NotasCreditoC nota : notaslist) {
                        if (nota.isSelect()) {
                            MovCaja movcaja = new MovCaja();
                            movcaja.setCaja(operacionc.getCaja());
                            movcaja.setFecha(operacionc.getFecha());
                            movcaja.setOperacion(operacionc);
                            movcaja.setDescripcion(descrip1);
                            movcaja.setEgreso(nota.getMonto());
                            movcaja.setDocPago(nota);

                            movcajalist.add(movcaja);
                        }
                    }
                    for (TarjetasC tarjeta : tarjetaslist) {
                        if (tarjeta.isSelect()) {
                            MovCaja movcaja = new MovCaja();
                            movcaja.setCaja(operacionc.getCaja());
                            movcaja.setFecha(operacionc.getFecha());
                            movcaja.setOperacion(operacionc);
                            movcaja.setDescripcion(descrip1);
                            movcaja.setEgreso(tarjeta.getMonto());
                            movcaja.setDocPago(tarjeta);

                            movcajalist.add(movcaja);
                        }
                    }

                    // Mirrors cash and each checked cheque as ingresses in the destination caja,
                    // on the same date and operation. For example, 150 in cash plus cheques of 200
                    // and 50 gives egresses of 150, 200 and 50 in the origin and matching
                    // ingresses in the destination.
                    if (modeloDetalle.getDetalleCorte().getCaja() != null) {
                        if (modeloDetalle.getDetalleCorte().getEfectivo2() > 0) {
                            MovCaja movcajad = new MovCaja();
                            movcajad.setCaja(modeloDetalle.getDetalleCorte().getCaja());
                            movcajad.setFecha(operacionc.getFecha());
                            movcajad.setOperacion(operacionc);
                            movcajad.setDescripcion(descrip2);
                            movcajad.setIngreso(modeloDetalle.getDetalleCorte().getEfectivo2());
                            movcajalist.add(movcajad);
                        }
                        for (ChequesC cheque : chequeslist) {
                            if (cheque.isSelect()) {
                                MovCaja movcajad = new MovCaja();
                                movcajad.setCaja(modeloDetalle.getDetalleCorte().getCaja());
                                movcajad.setFecha(operacionc.getFecha());
                                movcajad.setOperacion(operacionc);
                                movcajad.setDescripcion(descrip2);
                                movcajad.setIngreso(cheque.getMonto());
                                movcajad.setDocPago(cheque);

                                movcajalist.add(movcajad);
                            }
                        }
                    } else if (modeloDetalle.getDetalleCorte().getCuenta() != null) {
                        // Cash to a bank account becomes one DEPOSITO movement marked COBRADO,
                        // carrying the detail's numero. A zero amount adds no deposit.
                        if (modeloDetalle.getDetalleCorte().getEfectivo2() > 0) {
                            MovBanco movbanco = new MovBanco();
                            movbanco.setCuenta(modeloDetalle.getDetalleCorte().getCuenta());
                            movbanco.setFecha(operacionc.getFecha());
                            movbanco.setDescripcion(descrip2);
                            movbanco.setEstado(TipoEstadoDoc.COBRADO);
                            movbanco.setIngreso(modeloDetalle.getDetalleCorte().getEfectivo2());
                            movbanco.setOperacion(operacionc);
                            movbanco.setTipo(TipoMovBanco.DEPOSITO);
                            movbanco.setNumero(modeloDetalle.getDetalleCorte().getNumero());
                            movbancolist.add(movbanco);
                        }
                        // Each checked cheque becomes a separate DEPOSITO with the same numero,
                        // keeping the cheque's own estado rather than a fixed one.
                        for (ChequesC cheque : chequeslist) {
                            if (cheque.isSelect()) {
                                MovBanco movbanco = new MovBanco();
                                movbanco.setCuenta(modeloDetalle.getDetalleCorte().getCuenta());
                                movbanco.setFecha(operacionc.getFecha());
                                movbanco.setDescripcion(descrip2);
                                movbanco.setEstado(cheque.getEstado());
                                movbanco.setIngreso(cheque.getMonto());
                                movbanco.setOperacion(operacionc);
                                movbanco.setTipo(TipoMovBanco.DEPOSITO);
                                movbanco.setNumero(modeloDetalle.getDetalleCorte().getNumero());
                                movbanco.setDocPago(cheque);
                                movbancolist.add(movbanco);
                            }
                        }
                    }

                    // An adjustment follows the sign of diferencia. For example, -25 gives an
                    // egress of 25 described as "faltante", and +10 gives an ingress of 10
                    // described as "sobrante". A zero diferencia falls into the sobrante branch
                    // with an ingress of 0.
                    if (modeloDetalle.isAjuste()) {
                        MovCaja movcaja = new MovCaja();
                        movcaja.setCaja(operacionc.getCaja());
                        movcaja.setFecha(operacionc.getFecha());
                        movcaja.setOperacion(operacionc);
                        if (modeloDetalle.getDetalleCorte().getDiferencia() < 0) {
                            movcaja.setDescripcion("Ajuste por faltante, " + txtDescrip.getText());
                            double egreso = modeloDetalle.getDetalleCorte().getDiferencia() * -1;
                            movcaja.setEgreso(egreso);
                        } else {
                            movcaja.setDescripcion("Ajuste por sobrante, " + txtDescrip.getText());
                            movcaja.setIngreso(modeloDetalle.getDetalleCorte().getDiferencia());
                        }
                        movcajalist.add(movcaja);
                    }

                    OperacionesCajaJPAC cortecaja = new OperacionesCajaJPAC(DBM.getEntityManagerFactory());
                    // saveData receives the operation, both movement lists and the arqueo rows
                    // together. The COBRADO state set on cheques above stays on those in-memory
                    // objects even when it returns false.
                    if (cortecaja.saveData(operacionc, movcajalist, movbancolist, modeloArqueo.getArqueoList())) {
                        operacion = operacionc;
                        // The log entry uses the id read from operacionc after the save, and
                        // descrip1 as its text.
                        Tools.guardarBitacora(operacionc.getIdoperacion(), OperacionesCaja.class, descrip1);
                        habilitarComponentes(false);
                    }
                }
            }
        } else {
            JOptionPane.showMessageDialog(this, "La operacion en pantalla ya fue guardada.", "Corte de Caja", JOptionPane.INFORMATION_MESSAGE);
        }
    }

    @Override
    public void eliminar() {
        if (operacion.getIdoperacion() != null) {
            Integer identidad = operacion.getIdoperacion();
            if (JOptionPane.showConfirmDialog(this, "¿Esta seguro que desea eliminar la operación en pantalla?",
                    "Corte de Caja", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) == 0) {
                String descripcion = "Anulación, " + operacion.getDescripcion();
                OperacionesCajaJPAC delcorte = new OperacionesCajaJPAC(DBM.getEntityManagerFactory());
                if (delcorte.deleteData(operacion)) {
                    Tools.guardarBitacora(identidad, OperacionesCaja.class, descripcion);
                    inicializarDatos();
                }
            }
        }
    }

    @Override
    public void evento(String key) {
        switch (key.toUpperCase()) {
            case "IMPRIMIR":

                if(jTabbedPane1.getSelectedIndex()==0){
                    if (operacion.getIdoperacion() != null) {
                        // Each data source is built from the saved operation. corteDS is the main
                        // source, and the others travel as report parameters under the
                        // *_DATASOURCE keys.
                        DocoPrint docoprint = new DocoPrint();
                        CorteCajaDS corteDS = new CorteCajaDS(operacion);
                        ChequesCorteCajaDS chequesDS = new ChequesCorteCajaDS(operacion);
                        DocPagoCorteCajaDS notasDS = new DocPagoCorteCajaDS(operacion, NotasCreditoC.class);
                        DocPagoCorteCajaDS tarjetasDS = new DocPagoCorteCajaDS(operacion, TarjetasC.class);
                        ArqueoCorteCajaDS arqueoDS = new ArqueoCorteCajaDS(operacion);
                        DepositosCorteCajaDS depositosDS = new DepositosCorteCajaDS(operacion);

                        // The amount in words comes from the same detail total that is passed as
                        // TOTAL.
                        String enletras = NsrTools.getLetterOfNumber(modeloDetalle.getDetalleCorte().getTotal());

                        // Keys pair with DetalleCorte getters: getX maps to X, getX2 to X_EG and
                        // getX3 to X_DF.
                        Map parametros = new HashMap();
                        parametros.put("CHEQUES_DATASOURCE", chequesDS);
                        parametros.put("NOTAS_DATASOURCE", notasDS);
                        parametros.put("DEPOSITOS_DATASOURCE", depositosDS);
                        parametros.put("TARJETAS_DATASOURCE", tarjetasDS);
                        parametros.put("ARQUEO_DATASOURCE", arqueoDS);
                        parametros.put("CAJA", operacion.getCaja().getDescripcion());
                        parametros.put("FECHA", operacion.getFecha());
                        // DOCUMENTO and NUMERO are set only when the operation has a document, and
                        // USUARIO only when the session has a user.
                        if (operacion.getDocumento() != null) {
                            parametros.put("DOCUMENTO", operacion.getDocumento().getDescripcion());
                            parametros.put("NUMERO", operacion.getNumero());
                        }
                        if (Sesion.getInstance().getUsuario() != null) {
                            parametros.put("USUARIO", Sesion.getInstance().getUsuario().getNombre());
                        }
                        parametros.put("DESCRIPCION", operacion.getDescripcion());
                        parametros.put("EFECTIVO", modeloDetalle.getDetalleCorte().getEfectivo());
                        parametros.put("EFECTIVO_EG", modeloDetalle.getDetalleCorte().getEfectivo2());
                        parametros.put("EFECTIVO_DF", modeloDetalle.getDetalleCorte().getEfectivo3());
                        parametros.put("CHEQUES", modeloDetalle.getDetalleCorte().getCheques());
                        parametros.put("CHEQUES_EG", modeloDetalle.getDetalleCorte().getCheques2());
                        parametros.put("CHEQUES_DF", modeloDetalle.getDetalleCorte().getCheques3());
                        parametros.put("DEPOSITOS", modeloDetalle.getDetalleCorte().getDepositos());
                        parametros.put("ARQUEO", modeloDetalle.getDetalleCorte().getArqueo());
                        parametros.put("TOTAL", modeloDetalle.getDetalleCorte().getTotal());
                        parametros.put("TOTAL_EN_LETRAS", enletras);
                        parametros.put("DIFERENCIA", modeloDetalle.getDetalleCorte().getDiferencia());
                        parametros.put("SALDOCAJA", modeloDetalle.getDetalleCorte().getSaldo());
                        parametros.put("NOTAS", modeloDetalle.getDetalleCorte().getNotas());
                        parametros.put("NOTAS_EG", modeloDetalle.getDetalleCorte().getNotas2());
                        parametros.put("NOTAS_DF", modeloDetalle.getDetalleCorte().getNotas3());
                        parametros.put("TARJETAS", modeloDetalle.getDetalleCorte().getTarjetas());
                        parametros.put("TARJETAS_EG", modeloDetalle.getDetalleCorte().getTarjetas2());
                        parametros.put("TARJETAS_DF", modeloDetalle.getDetalleCorte().getTarjetas3());

                        // Uses the same caja-before-cuenta precedence as guardar. DESTINO is left
                        // out when neither is set.
                        if (modeloDetalle.getDetalleCorte().getCaja() != null) {
                            parametros.put("DESTINO", modeloDetalle.getDetalleCorte().getCaja().toString());
                            parametros.put("OPERACION", "Traslado a " + modeloDetalle.getDetalleCorte().getCaja().toString());
                        } else if (modeloDetalle.getDetalleCorte().getCuenta() != null) {
                            parametros.put("DESTINO", modeloDetalle.getDetalleCorte().getCuenta().toString());
                            parametros.put("OPERACION", "Traslado a " + modeloDetalle.getDetalleCorte().getCuenta().toString());
                        } else {
                            parametros.put("OPERACION", "Egreso de Caja");
                        }

                        // Prints with the document currently selected in the combo. After CARGAR,
                        // this is the operation's own document.
                        docoprint.printDoco((Documentos) cmbDocumentos.getSelectedItem(), corteDS, parametros);
                    } else {
                        JOptionPane.showMessageDialog(this, "Debe guardar para poder imprimir.", "Corte de Caja", JOptionPane.WARNING_MESSAGE);
                    }
                }else if(jTabbedPane1.getSelectedIndex()==1){
                    try {
                        // The report is built from the table's current model, so it reflects
                        // whichever cheques model is installed: the editable one for a new
                        // closing, or the read-only one after CARGAR.
                        DynamicTableReport dtr = new DynamicTableReport();
                        SimpleDateFormat dateformat = new SimpleDateFormat("dd-MMM-yyyy");
                        // The "dd-MMM-yyyy" month abbreviation follows the default locale. Any
                        // failure while building, filling or showing the report is logged at
                        // SEVERE and no viewer opens.
                        String subtitle = "Fecha: " + dateformat.format(modeloDetalle.getOperacion().getFecha());
                        DynamicReport dr = dtr.buildReport(tabCheques, "Cheques en Caja", subtitle, new String[]{"Saldo"});
                        JRDataSource ds = new JRTableModelDataSource(dtr.getTableModel());
                        JasperPrint jp = DynamicJasperHelper.generateJasperPrint(dr, new ClassicLayoutManager(), ds);
                        // The false argument keeps the JVM running when the viewer window is
                        // closed.
                        JasperViewer.viewReport(jp, false);
                    } catch (Exception ex) {
                        Logger.getLogger(CorteForm.class.getName()).log(Level.SEVERE, null, ex);
                    }

                }else if(jTabbedPane1.getSelectedIndex()==5){
                    try {
                        DynamicTableReport dtr = new DynamicTableReport();
                        SimpleDateFormat dateformat = new SimpleDateFormat("dd-MMM-yyyy");
                        String subtitle = "Fecha: " + dateformat.format(modeloDetalle.getOperacion().getFecha());
                        DynamicReport dr = dtr.buildReport(tabMovCaja, "Operaciones en Caja", subtitle, new String[]{"Saldo"});
                        JRDataSource ds = new JRTableModelDataSource(dtr.getTableModel());
                        JasperPrint jp = DynamicJasperHelper.generateJasperPrint(dr, new ClassicLayoutManager(), ds);
                        JasperViewer.viewReport(jp, false);
                    } catch (Exception ex) {
                        Logger.getLogger(CorteForm.class.getName()).log(Level.SEVERE, null, ex);
                    }
                }
                break;
            case "CARGAR": {
                // The model is filled before the search form is shown. The selection is read as
                // soon as setVisible returns; no selection leaves the form unchanged.
                SearchCorteCajaTableModel modelo = new SearchCorteCajaTableModel();
                SearchForm busqueda = new SearchForm(modelo, 2, false, true);
                modelo.cargarDatos();
                busqueda.setLocationRelativeTo(null);
                busqueda.setVisible(true);
                OperacionesCaja operaciontemp = (OperacionesCaja) busqueda.getSelectObject();
                if (operaciontemp != null) {
                    cargarCorteCaja(operaciontemp);
                }
                break;
            }
            case "EDITAR":
                break;
        }
    }

    public DynamicTableModel getModel() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * Shows a saved operation read-only. inicializarDatos must run first, because it resets
     * `operacion`, which is assigned right after. Selecting the document fires the combo listener,
     * which writes the correlativo into txtNumero, so the saved number has to be written after
     * that.
     */
    private void cargarCorteCaja(OperacionesCaja operacion) {
        inicializarDatos();
        this.operacion = operacion;

        // cortea, when present, supplies the date range for the deposits and summary grids below.
        // Without it, only the operation's own date is used.
        RegistroCr cortea = Tools.getCorteCaja(operacion);

        this.cmbDocumentos.setSelectedItem(operacion.getDocumento());
        this.txtNumero.setText(operacion.getNumero().toString());
        this.txtDescrip.setText(operacion.getDescripcion());

        modeloDetalle.cargarDatos(operacion);
        modeloArqueo.cargarDatos(operacion);

        // New read-only models replace the shared editable ones in the tables. The listeners from
        // initListeners stay on the shared instances, so these copies do not push amounts into the
        // detail.
        ChequesCTableModel modeloch = new ChequesCTableModel(true);
        modeloch.setReadOnly(true);
        modeloch.cargarDatos(operacion);
        tabCheques.setModel(modeloch);

        NotasCreditoCTableModel modelonc = new NotasCreditoCTableModel(true);
        modelonc.setReadOnly(true);
        modelonc.cargarDatos(operacion);
        tabNotas.setModel(modelonc);

        DepositosTableModel modelodp = new DepositosTableModel(null);
        modelodp.setReadOnly(true);
        if (cortea != null) {
            modelodp.cargarDatos(operacion, cortea.getFecha(), cortea.getFechaCr());
        } else {
            modelodp.cargarDatos(operacion, operacion.getFecha());
        }
        tabDepositos.setModel(modelodp);

        TarjetasCTableModel modelotc = new TarjetasCTableModel(true);
        modelotc.setReadOnly(true);
        modelotc.cargarDatos(operacion);
        tabTarjetas.setModel(modelotc);

        MovCajaTM modelo = new MovCajaTM();
        if (cortea != null) {
            modelo.cargarDatos(operacion, cortea);
        } else {
            modelo.cargarDatos(operacion);
        }
        this.tabMovCaja.setModel(modelo);

        // Balances are set per document type: a null class gives cash, and each class gives its
        // own. The amounts moved then come from the loaded models' totals, and the arqueo total
        // fills arqueo before updateDetalle and updateTotal recompute the derived figures.
        double saldo = Tools.getSaldoCorte(operacion, null);
        modeloDetalle.getDetalleCorte().setEfectivo(saldo);
        saldo = Tools.getSaldoCorte(operacion, ChequesC.class);
        modeloDetalle.getDetalleCorte().setCheques(saldo);
        saldo = Tools.getSaldoCorte(operacion, TarjetasC.class);
        modeloDetalle.getDetalleCorte().setTarjetas(saldo);
        saldo = Tools.getSaldoCorte(operacion, NotasCreditoC.class);
        modeloDetalle.getDetalleCorte().setNotas(saldo);

        modeloDetalle.getDetalleCorte().setCheques2(modeloch.getMonto());
        modeloDetalle.getDetalleCorte().setTarjetas2(modelotc.getMonto());
        modeloDetalle.getDetalleCorte().setNotas2(modelonc.getMonto());
        modeloDetalle.getDetalleCorte().setDepositos(modelodp.getMonto());
        modeloDetalle.getDetalleCorte().setArqueo(modeloArqueo.getMonto());

        modeloDetalle.getDetalleCorte().updateDetalle();
        modeloDetalle.updateTotal();
        // Locks the form, matching the state guardar leaves after a successful save.
        habilitarComponentes(false);
    }

    /**
     * Puts the form back to a new, empty closing. The shared document models are reinstalled in
     * their tables, since cargarCorteCaja may have swapped in read-only copies. The summary and
     * deposits grids get empty default models.
     */
    private void inicializarDatos() {
        operacion = new OperacionesCaja();

        modeloArqueo.cargarDatos(null);
        modeloDetalle.clearData();
        modeloCheques.clearData();
        tabCheques.setModel(this.modeloCheques);
        modeloNotas.clearData();
        modeloTarjetas.clearData();
        tabNotas.setModel(this.modeloNotas);
        tabTarjetas.setModel(this.modeloTarjetas);
        tabMovCaja.setModel(new DefaultTableModel());
        tabDepositos.setModel(new DefaultTableModel());
        this.txtDescrip.setText("");

        EntityManager em = DBM.getEntityManagerFactory().createEntityManager();
        try {
            // Only documents of type CORTE_CAJA in the HABILITADO state are offered. The enum
            // values are passed as parameters, not inlined into the query.
            Query qr = em.createQuery("SELECT d FROM Documentos d WHERE d.tipo = :tipo AND d.estado = :estado", Documentos.class);
            qr.setParameter("tipo", TipoDocumento.CORTE_CAJA.getValue());
            qr.setParameter("estado", TipoEstado.HABILITADO.getValue());
            List<Documentos> documentoslist = qr.getResultList();
            // removeAllItems followed by addItem auto-selects the first document, which fires the
            // combo listener and fills txtNumero. An empty result leaves the combo and txtNumero
            // untouched.
            cmbDocumentos.removeAllItems();
            for (Documentos doc : documentoslist) {
                cmbDocumentos.addItem(doc);
            }
        } catch (Exception ex) {
            Logger.getLogger(CorteForm.class.getName()).log(Level.SEVERE, null, ex);
        } finally {
            em.close();
        }
        // Re-enables editing even if loading the documents failed.
        habilitarComponentes(true);
    }

    /**
     * Reacts only to preferredWidth changes, which are raised when a table column is resized.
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
     * true makes the grids, description, document combo and number editable, and false locks them.
     * The document tables are not touched here; their read-only state comes from their models.
     */
    private void habilitarComponentes(boolean valor) {
        tabArqueo.setReadOnly(!valor);
        tabDetalle.setReadOnly(!valor);
        txtDescrip.setEditable(valor);
        cmbDocumentos.setEnabled(valor);
        txtNumero.setEditable(valor);
    }

    /**
     * Each listener attaches to the model installed at this moment. These are the shared
     * instances, so replacing a table's model later with a different object detaches that table
     * from its listener.
     */
    private void initListeners() {
        tabArqueo.getModel().addTableModelListener(new TableModelListener() {

            @Override
            public void tableChanged(TableModelEvent e) {
                // Moves the selection down one row after an edit and wraps to row 0 past row 11.
                // For example, editing row 3 selects row 4, and editing row 11 selects row 0.
                int nextrow = e.getFirstRow() + 1;
                if (nextrow > 11) {
                    nextrow = 0;
                }
                // Only column 1 edits update the cash figure. Other columns leave the detail
                // unchanged.
                if (e.getColumn() == 1) {
                    modeloDetalle.getDetalleCorte().setEfectivo2(modeloArqueo.getMonto());
                    modeloDetalle.getDetalleCorte().updateDetalle();
                    modeloDetalle.updateTotal();
                    tabArqueo.setRowSelectionInterval(nextrow, nextrow);
                }
            }
        });

        tabDetalle.getModel().addTableModelListener(new TableModelListener() {

            @Override
            public void tableChanged(TableModelEvent e) {
                // Only UPDATE events are examined, and getIdDato names the edited field. A change
                // of "caja" or "fecha" reloads every dependent grid and balance; other fields are
                // ignored.
                if (e.getType() == TableModelEvent.UPDATE) {
                    int row = e.getFirstRow();
                    int col = e.getColumn();
                    String dato = modeloDetalle.getIdDato(row, col);
                    switch (dato) {
                        case "caja":
                        case "fecha":
                            // The last closing record for the caja, when there is one, bounds the
                            // deposits query below through its getFechaCr.
                            RegistroCr ucorte = Tools.getCorteCaja(modeloDetalle.getOperacion().getCaja());

                            MovCajaTM modelo = new MovCajaTM();
                            // The summary shows the caja's movements from the chosen date to the
                            // same date.
                            modelo.cargarDatos(modeloDetalle.getOperacion().getCaja(), modeloDetalle.getOperacion().getFecha(), modeloDetalle.getOperacion().getFecha());
                            tabMovCaja.setModel(modelo);

                            // The shared models are reloaded in place and set on their tables
                            // again, so their listeners stay attached. Their getMonto totals
                            // become the available balances.
                            modeloCheques.cargarDatos(modeloDetalle.getOperacion().getCaja());
                            tabCheques.setModel(modeloCheques);
                            modeloDetalle.getDetalleCorte().setCheques(modeloCheques.getMonto());

                            modeloTarjetas.cargarDatos(modeloDetalle.getOperacion().getCaja());
                            tabTarjetas.setModel(modeloTarjetas);
                            modeloDetalle.getDetalleCorte().setTarjetas(modeloTarjetas.getMonto());

                            modeloNotas.cargarDatos(modeloDetalle.getOperacion().getCaja());
                            tabNotas.setModel(modeloNotas);
                            modeloDetalle.getDetalleCorte().setNotas(modeloNotas.getMonto());

                            DepositosTableModel modelodp = new DepositosTableModel(null);
                            modelodp.setReadOnly(true);
                            // With a previous closing record, deposits run from the chosen date to
                            // that record's getFechaCr; otherwise only the chosen date is used.
                            if(ucorte!=null){
                                modelodp.cargarDatos(modeloDetalle.getOperacion().getCaja(), modeloDetalle.getOperacion().getFecha(),ucorte.getFechaCr());
                            }else{
                                modelodp.cargarDatos(modeloDetalle.getOperacion().getCaja(), modeloDetalle.getOperacion().getFecha());
                            }

                            tabDepositos.setModel(modelodp);
                            modeloDetalle.getDetalleCorte().setDepositos(modelodp.getMonto());

                            // setEfectivo fills the cash figure, then updateDetalle recomputes the
                            // dependent values.
                            modeloDetalle.setEfectivo();
                            modeloDetalle.getDetalleCorte().updateDetalle();
                            break;
                    }
                }
            }
        });

        tabCheques.getModel().addTableModelListener(new TableModelListener() {

            @Override
            public void tableChanged(TableModelEvent e) {
                // Only UPDATE events are handled, and only while isCheck holds. getMontoCheck
                // becomes the cheques2 figure before the detail and total are recomputed.
                if (e.getType() == TableModelEvent.UPDATE) {
                    if (modeloCheques.isCheck()) {
                        modeloDetalle.getDetalleCorte().setCheques2(modeloCheques.getMontoCheck());
                        modeloDetalle.getDetalleCorte().updateDetalle();
                        modeloDetalle.updateTotal();
                    }
                }
            }
        });

        tabNotas.getModel().addTableModelListener(new TableModelListener() {

            @Override
            public void tableChanged(TableModelEvent e) {
                // Handles notes the same way as cheques, writing getMontoCheck into notas2.
                if (e.getType() == TableModelEvent.UPDATE) {
                    if (modeloNotas.isCheck()) {
                        modeloDetalle.getDetalleCorte().setNotas2(modeloNotas.getMontoCheck());
                        modeloDetalle.getDetalleCorte().updateDetalle();
                        modeloDetalle.updateTotal();
                    }
                }
            }
        });

        tabTarjetas.getModel().addTableModelListener(new TableModelListener() {

            @Override
            public void tableChanged(TableModelEvent e) {
                // Handles cards the same way as cheques, writing getMontoCheck into tarjetas2.
                if (e.getType() == TableModelEvent.UPDATE) {
                    if (modeloTarjetas.isCheck()) {
                        modeloDetalle.getDetalleCorte().setTarjetas2(modeloTarjetas.getMontoCheck());
                        modeloDetalle.getDetalleCorte().updateDetalle();
                        modeloDetalle.updateTotal();
                    }
                }
            }
        });
    }
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JComboBox cmbDocumentos;
    private JPanel jPanel1;
    private JScrollPane jScrollPane4;
    private JScrollPane jScrollPane5;
    private JScrollPane jScrollPane6;
    private JScrollPane jScrollPane7;
    private JScrollPane jScrollPane8;
    /**
     * evento reads getSelectedIndex on this pane to decide what IMPRIMIR prints.
     */
    private JTabbedPane jTabbedPane1;
    private JScrollPane jspArqueo;
    private JScrollPane jspDetalle;
    private JLabel lblEfectivo3;
    private JPanel pnlCheques;
    private JPanel pnlDepositos;
    private JPanel pnlNotas;
    private JPanel pnlResumen;
    private JPanel pnlTarjetas;
    /**
     * The models of these tables are swapped at runtime by the constructor, inicializarDatos,
     * cargarCorteCaja and the detail listener.
     */
    private JTable tabCheques;
    private JTable tabDepositos;
    private JTable tabMovCaja;
    private JTable tabNotas;
    private JTable tabTarjetas;
    private JTextField txtDescrip;
    private NumericFormatTextField txtNumero;
    // End of variables declaration//GEN-END:variables
}
