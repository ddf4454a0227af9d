/*
 * Records one operation in an internal form: a span table at the top holds the operation header,
 * and a tabbed area below holds the movement detail. At construction the tabs are trimmed to fit
 * MovCaja mode or MovBanco mode and INGRESO or EGRESO. In MovCaja mode the amount field, plus any
 * note rows for EGRESO, become MovCaja rows; in MovBanco mode the single MovBanco from the bank
 * span table is saved; in either mode a gasto on the header adds a MovGasto. guardar runs
 * validarDatos, then asignarDatos, then hands the lists to OperacionesJPA, while cargarOperacion
 * picks a saved movement in a SearchForm and shows its operation read-only. The constructor must
 * finish setOperacionCaja, which removes tabs before it attaches listeners, before any other
 * method is used.
 */
package brimevel.frm;

import com.toedter.calendar.JDateChooserCellEditor;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.HeadlessException;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.persistence.EntityManager;
import javax.persistence.Query;
import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.SwingConstants;
import javax.swing.border.BevelBorder;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;
import javax.swing.text.DefaultFormatterFactory;
import javax.swing.text.NumberFormatter;

import nescer.table.frm.InternalForm;
import nescer.table.frm.SearchForm;
import nescer.table.mod.DynamicTableModel;
import nescer.table.spn.SpanModel;
import nescer.table.spn.SpanTable;
import nescer.table.utl.FormatCellEditor;
import nescer.table.utl.SearchCellEditor;
import nescer.table.utl.SpanCellRenderer;
import nescer.table.utl.TabSettings;
import nescer.tools.utl.NsrTools;

import brimevel.Sistema;
import brimevel.bns.DocoPrint;
import brimevel.com.DBM;
import brimevel.ctr.OperacionesJPA;
import brimevel.dsm.ChequesDS;
import brimevel.ent.Entidades;
import brimevel.ent.MovBanco;
import brimevel.ent.MovCaja;
import brimevel.ent.MovGasto;
import brimevel.ent.NotasCreditoC;
import brimevel.ent.OperacionesCaja;
import brimevel.enu.TipoMovBanco;
import brimevel.enu.TipoPago;
import brimevel.spm.AnticiposSpanModel;
import brimevel.spm.MovBancoSpanModel;
import brimevel.spm.OperacionCajaSpanModel;
import brimevel.tbm.ChequesCTableModel;
import brimevel.tbm.NotasCreditoCTableModel;
import brimevel.tbm.SearchMovBancoTableModel;
import brimevel.tbm.SearchMovCajaTableModel;
import brimevel.tbm.SearchNotasCliTableModel;
import brimevel.utl.Tools;

/**
 * Implements the InternalForm hooks nuevo, cancelar, guardar, eliminar and evento. The mode is
 * fixed at construction by isMovCaja and tipo. Saving, deleting and MovCaja-mode loading all need
 * modeloOperacionCaja, so a form built on a caller's SpanModel can only show data.
 */
public class OperacionCajaForm extends InternalForm {

    /**
     * Header table. Its model is either the caller's SpanModel or a new OperacionCajaSpanModel;
     * listeners read cell ids through getSpanModel, so both kinds work.
     */
    private final SpanTable tabOperacionCaja;
    private final SpanTable tabMovBanco;
    /**
     * Built only when no SpanModel is passed in. When it stays null, guardar shows the read-only
     * message, eliminar does nothing, and MovCaja-mode cargarOperacion opens no search.
     */
    private OperacionCajaSpanModel modeloOperacionCaja;
    /**
     * Always created, but its table is placed only in the Cheque or Deposito tab, and only in
     * MovBanco mode. validarDatos and asignarDatos read its MovBanco when isMovCaja is false.
     */
    private final MovBancoSpanModel modeloMovBanco;
    /**
     * Assigned only by setNotas, which runs in MovCaja mode when tipo is not INGRESO and the
     * header model is not an AnticiposSpanModel. It is null in every other mode.
     */
    private NotasCreditoCTableModel modeloNotas;
    /**
     * Assigned only by setChequesEx, which runs when the header model is an AnticiposSpanModel.
     */
    private ChequesCTableModel modeloChequesC;
    private final TipoPago tipo;
    /**
     * True when a SpanModel is supplied or movClass is MovCaja.class. It selects MovCaja rows and
     * the amount field over the single MovBanco, and setOperacionCaja, cargarOperacion,
     * validarDatos and asignarDatos all branch on it.
     */
    private boolean isMovCaja;
    /**
     * Built by asignarDatos and passed to OperacionesJPA on save; only the list for the current
     * mode is filled. inicializarDatos sets this list and movbancoList back to null.
     */
    private List<MovCaja> movcajaList = null;
    private List<MovBanco> movbancoList = null;
    /**
     * Holds at most one MovGasto. It is rebuilt by asignarDatos and is null when the header has no
     * gasto.
     */
    private List<MovGasto> movgastoList = null;

    /**
     * MovCaja mode on a caller-supplied header model, with tipo fixed to INGRESO.
     * modeloOperacionCaja stays null, so this form cannot load, save or delete.
     */
    public OperacionCajaForm(SpanModel modelo) {
        this(modelo, null, TipoPago.INGRESO);
    }

    /**
     * Builds its own OperacionCajaSpanModel. movClass equal to MovCaja.class gives MovCaja mode;
     * any other class, or null, gives MovBanco mode.
     */
    public OperacionCajaForm(Class movClass, TipoPago tipo) {
        this(null, movClass, tipo);
    }

    /**
     * initComponents must come first because every later step touches its widgets. tipo and
     * isMovCaja are settled before setOperacionCaja, which needs both to choose tabs;
     * inicializarDatos then clears the models.
     */
    public OperacionCajaForm(SpanModel modelo, Class movClass, TipoPago tipo) {
        initComponents();
        modeloChequesC = null;
        modeloOperacionCaja = null;
        if (modelo != null) {
            tabOperacionCaja = new SpanTable(modelo);
            tabOperacionCaja.setDefaultEditor(Object.class,
                    modelo.getCellEditor());
        } else {
            modeloOperacionCaja = new OperacionCajaSpanModel(tipo);
            tabOperacionCaja = new SpanTable(modeloOperacionCaja);
            tabOperacionCaja.setDefaultEditor(Object.class,
                    modeloOperacionCaja.getCellEditor());
        }
        // Putting Enter in this input map replaces the JTable default, which moves to the next
        // row, with the action named selectColumnCell.
        tabOperacionCaja.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT)
                .put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0, false),
                        "selectColumnCell");
        jspDatosOperacion.setViewportView(tabOperacionCaja);
        tabOperacionCaja.setDefaultRenderer(Object.class,
                new SpanCellRenderer());
        // Saved column settings are restored, keyed by model name, only for a model this form
        // created; a caller-supplied model gets no stored layout here.
        if (modeloOperacionCaja != null) {
            TabSettings.loadColsSet(tabOperacionCaja,
                    modeloOperacionCaja.getModelName());
        }
        modeloMovBanco = new MovBancoSpanModel(tipo);
        tabMovBanco = new SpanTable(modeloMovBanco);
        tabMovBanco.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT)
                .put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0, false),
                        "selectColumnCell");
        tabMovBanco.setDefaultRenderer(Object.class, new SpanCellRenderer());
        tabMovBanco.setDefaultEditor(Object.class,
                modeloMovBanco.getCellEditor());
        TabSettings.loadColsSet(tabMovBanco, modeloMovBanco.getModelName());
        isMovCaja = false;
        // A supplied SpanModel forces MovCaja mode whatever movClass is; movClass only decides the
        // mode when modelo is null.
        if (modelo != null || (movClass != null
                && movClass.equals(MovCaja.class))) {
            isMovCaja = true;
        }
        // tipo is a final field assigned here, before setOperacionCaja, because that method and
        // the listeners it attaches read it.
        this.tipo = tipo;
        setOperacionCaja();
        inicializarDatos();
    }

    /**
     * Lays out grid row 0 as the header scroll pane, held at 100 pixels high because it gets no
     * vertical weight. Row 1 is a tabbed pane that takes the extra space and starts with six tabs:
     * Efectivo, Cheque, Tarjeta, Deposito, Nota Credito and Cheques, at indices 0 to 5.
     * setOperacionCaja removes tabs by these numbers, so adding or reordering tabs here changes
     * what it removes.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        jspDatosOperacion = new JScrollPane();
        jTabbedPane1 = new JTabbedPane();
        jPanel1 = new JPanel();
        lblEfectivo = new JLabel();
        txtEfectivo = new JFormattedTextField();
        jPanel2 = new JPanel();
        jspCheque = new JScrollPane();
        jPanel3 = new JPanel();
        txtNumeroTarjeta = new JTextField();
        lblEfectivo6 = new JLabel();
        txtDescripTarjeta = new JTextField();
        lblEfectivo7 = new JLabel();
        lblEfectivo8 = new JLabel();
        jPanel4 = new JPanel();
        jspDeposito = new JScrollPane();
        pnlNotas = new JPanel();
        jScrollPane5 = new JScrollPane();
        tabNotas = new JTable();
        btnEliminarNt = new JButton();
        pnlCheques = new JPanel();
        jScrollPane3 = new JScrollPane();
        tabCheques = new JTable();
        btnEliminarCh = new JButton();

        setClosable(true);
        setIconifiable(true);
        setMaximizable(true);
        setResizable(true);
        getContentPane().setLayout(new GridBagLayout());

        jspDatosOperacion.setMaximumSize(new Dimension(32767, 100));
        jspDatosOperacion.setMinimumSize(new Dimension(23, 100));
        jspDatosOperacion.setPreferredSize(new Dimension(2, 100));
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.ipadx = 1112;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(20, 30, 10, 30);
        getContentPane().add(jspDatosOperacion, gridBagConstraints);

        jTabbedPane1.setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED));

        lblEfectivo.setFont(new java.awt.Font("Tahoma", 1, 24));
        lblEfectivo.setText("Monto:");
        lblEfectivo.setHorizontalTextPosition(SwingConstants.LEFT);

        // Amounts show with two decimals and grouping; with comma grouping and a dot decimal,
        // 1234.5 shows as 1,234.50. validarDatos and asignarDatos read getValue, not the text.
        txtEfectivo.setFormatterFactory(new DefaultFormatterFactory(new NumberFormatter(new DecimalFormat("#,##0.00"))));
        txtEfectivo.setHorizontalAlignment(SwingConstants.RIGHT);
        txtEfectivo.setFont(new java.awt.Font("Tahoma", 0, 24));
        txtEfectivo.setMinimumSize(new Dimension(6, 40));
        txtEfectivo.setPreferredSize(new Dimension(6, 40));
        txtEfectivo.addFocusListener(new FocusAdapter() {
            public void focusGained(FocusEvent evt) {
                txtEfectivoFocusGained(evt);
            }
        });

        GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addGap(62, 62, 62)
                .addComponent(lblEfectivo)
                .addGap(38, 38, 38)
                .addComponent(txtEfectivo, GroupLayout.PREFERRED_SIZE, 250, GroupLayout.PREFERRED_SIZE)
                .addContainerGap(1211, Short.MAX_VALUE))
        );
        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addGap(35, 35, 35)
                .addGroup(jPanel1Layout.createParallelGroup(Alignment.BASELINE)
                    .addComponent(lblEfectivo)
                    .addComponent(txtEfectivo, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE))
                .addContainerGap(455, Short.MAX_VALUE))
        );

        // Tab index 0, the amount panel; it is removed in MovBanco mode.
        jTabbedPane1.addTab("Efectivo", new ImageIcon(getClass().getResource("/img/Efectivo.png")), jPanel1);

        jPanel2.setLayout(new BorderLayout());
        jPanel2.add(jspCheque, BorderLayout.CENTER);

        // Tab index 1; in MovBanco mode with EGRESO, setCheques puts the bank table into its
        // scroll pane.
        jTabbedPane1.addTab("Cheque", new ImageIcon(getClass().getResource("/img/Cheques.png")), jPanel2);

        txtNumeroTarjeta.setFont(new java.awt.Font("Tahoma", 0, 14));
        txtNumeroTarjeta.setHorizontalAlignment(SwingConstants.LEFT);

        lblEfectivo6.setFont(new java.awt.Font("Tahoma", 1, 14));
        lblEfectivo6.setText("Número:");
        lblEfectivo6.setHorizontalTextPosition(SwingConstants.RIGHT);

        txtDescripTarjeta.setFont(new java.awt.Font("Tahoma", 0, 12));
        txtDescripTarjeta.setHorizontalAlignment(SwingConstants.LEFT);

        lblEfectivo7.setFont(new java.awt.Font("Tahoma", 1, 14));
        lblEfectivo7.setText("Descripcion:");
        lblEfectivo7.setHorizontalTextPosition(SwingConstants.RIGHT);

        lblEfectivo8.setFont(new java.awt.Font("Tahoma", 1, 14));
        lblEfectivo8.setText("Monto:");
        lblEfectivo8.setHorizontalTextPosition(SwingConstants.RIGHT);

        GroupLayout jPanel3Layout = new GroupLayout(jPanel3);
        jPanel3.setLayout(jPanel3Layout);
        jPanel3Layout.setHorizontalGroup(
            jPanel3Layout.createParallelGroup(Alignment.LEADING)
            .addGroup(jPanel3Layout.createSequentialGroup()
                .addGroup(jPanel3Layout.createParallelGroup(Alignment.LEADING)
                    .addGroup(jPanel3Layout.createSequentialGroup()
                        .addContainerGap()
                        .addGroup(jPanel3Layout.createParallelGroup(Alignment.TRAILING)
                            .addComponent(lblEfectivo7)
                            .addComponent(lblEfectivo6))
                        .addPreferredGap(ComponentPlacement.UNRELATED)
                        .addGroup(jPanel3Layout.createParallelGroup(Alignment.LEADING)
                            .addGroup(jPanel3Layout.createSequentialGroup()
                                .addComponent(txtNumeroTarjeta, GroupLayout.PREFERRED_SIZE, 191, GroupLayout.PREFERRED_SIZE)
                                .addGap(0, 1342, Short.MAX_VALUE))
                            .addComponent(txtDescripTarjeta)))
                    .addGroup(jPanel3Layout.createSequentialGroup()
                        .addGap(0, 0, Short.MAX_VALUE)
                        .addComponent(lblEfectivo8)
                        .addGap(178, 178, 178)))
                .addContainerGap())
        );
        jPanel3Layout.setVerticalGroup(
            jPanel3Layout.createParallelGroup(Alignment.LEADING)
            .addGroup(jPanel3Layout.createSequentialGroup()
                .addGap(27, 27, 27)
                .addGroup(jPanel3Layout.createParallelGroup(Alignment.BASELINE)
                    .addComponent(txtNumeroTarjeta, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                    .addComponent(lblEfectivo6))
                .addGap(18, 18, 18)
                .addGroup(jPanel3Layout.createParallelGroup(Alignment.BASELINE)
                    .addComponent(txtDescripTarjeta, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                    .addComponent(lblEfectivo7))
                .addGap(22, 22, 22)
                .addComponent(lblEfectivo8)
                .addContainerGap(402, Short.MAX_VALUE))
        );

        jTabbedPane1.addTab("Tarjeta", new ImageIcon(getClass().getResource("/img/Tarjeta.png")), jPanel3);

        jPanel4.setLayout(new BorderLayout());
        jPanel4.add(jspDeposito, BorderLayout.CENTER);

        // Tab index 3; in MovBanco mode with INGRESO, setDepositos puts the bank table into its
        // scroll pane.
        jTabbedPane1.addTab("Deposito", new ImageIcon(getClass().getResource("/img/Deposito.png")), jPanel4);

        // Placeholder one-column model, replaced by modeloNotas in setNotas when this tab is kept.
        tabNotas.setModel(new DefaultTableModel(new Object [][] {

            }, new String [] {
                "Datos"
            }));
        tabNotas.setRowHeight(27);
        jScrollPane5.setViewportView(tabNotas);

        btnEliminarNt.setText("Eliminar");
        btnEliminarNt.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btnEliminarNtActionPerformed(evt);
            }
        });

        GroupLayout pnlNotasLayout = new GroupLayout(pnlNotas);
        pnlNotas.setLayout(pnlNotasLayout);
        pnlNotasLayout.setHorizontalGroup(
            pnlNotasLayout.createParallelGroup(Alignment.LEADING)
            .addGroup(pnlNotasLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(pnlNotasLayout.createParallelGroup(Alignment.LEADING)
                    .addComponent(jScrollPane5, GroupLayout.DEFAULT_SIZE, 1626, Short.MAX_VALUE)
                    .addGroup(pnlNotasLayout.createSequentialGroup()
                        .addGap(0, 0, Short.MAX_VALUE)
                        .addComponent(btnEliminarNt)))
                .addContainerGap())
        );
        pnlNotasLayout.setVerticalGroup(
            pnlNotasLayout.createParallelGroup(Alignment.LEADING)
            .addGroup(pnlNotasLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(btnEliminarNt)
                .addPreferredGap(ComponentPlacement.RELATED)
                .addComponent(jScrollPane5, GroupLayout.DEFAULT_SIZE, 479, Short.MAX_VALUE)
                .addContainerGap())
        );

        // Tab index 4. It is kept only in MovCaja mode, with a header model that is not an
        // AnticiposSpanModel and a tipo other than INGRESO.
        jTabbedPane1.addTab("Nota Credito", new ImageIcon(getClass().getResource("/img/DocPago.png")), pnlNotas);

        // Placeholder, replaced by a ChequesCTableModel in setChequesEx.
        tabCheques.setModel(new DefaultTableModel(new Object [][] {

            }, new String [] {
                "Datos"
            }));
        tabCheques.setRowHeight(27);
        jScrollPane3.setViewportView(tabCheques);

        btnEliminarCh.setText("Eliminar");
        btnEliminarCh.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btnEliminarChActionPerformed(evt);
            }
        });

        GroupLayout pnlChequesLayout = new GroupLayout(pnlCheques);
        pnlCheques.setLayout(pnlChequesLayout);
        pnlChequesLayout.setHorizontalGroup(
            pnlChequesLayout.createParallelGroup(Alignment.LEADING)
            .addGroup(pnlChequesLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(pnlChequesLayout.createParallelGroup(Alignment.LEADING)
                    .addComponent(jScrollPane3, GroupLayout.DEFAULT_SIZE, 1626, Short.MAX_VALUE)
                    .addGroup(Alignment.TRAILING, pnlChequesLayout.createSequentialGroup()
                        .addGap(0, 0, Short.MAX_VALUE)
                        .addComponent(btnEliminarCh)))
                .addContainerGap())
        );
        pnlChequesLayout.setVerticalGroup(
            pnlChequesLayout.createParallelGroup(Alignment.LEADING)
            .addGroup(pnlChequesLayout.createSequentialGroup()
                .addComponent(btnEliminarCh)
                .addGap(4, 4, 4)
                .addComponent(jScrollPane3, GroupLayout.DEFAULT_SIZE, 492, Short.MAX_VALUE)
                .addContainerGap())
        );

        // Tab index 5, kept only with an AnticiposSpanModel header; after setOperacionCaja removes
        // tabs 1 to 4, it sits at index 1.
        jTabbedPane1.addTab("Cheques", new ImageIcon(getClass().getResource("/img/Cheques.png")), pnlCheques);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.ipadx = 1112;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new Insets(0, 30, 30, 30);
        getContentPane().add(jTabbedPane1, gridBagConstraints);

        pack();
    }// </editor-fold>//GEN-END:initComponents

    /**
     * getSelectedRow returns -1 when nothing is selected, so the check skips removal in that case.
     */
    private void btnEliminarNtActionPerformed(ActionEvent evt) {
        if (tabNotas.getSelectedRow() >= 0) {
            modeloNotas.removeRow(tabNotas.getSelectedRow());
        }
    }

    /**
     * Same rule as for notes, applied to the rows of modeloChequesC.
     */
    private void btnEliminarChActionPerformed(ActionEvent evt) {
        if (tabCheques.getSelectedRow() >= 0) {
            modeloChequesC.removeRow(tabCheques.getSelectedRow());
        }
    }

    /**
     * Selecting the whole text on focus lets a typed amount replace the old one instead of being
     * inserted into it.
     */
    private void txtEfectivoFocusGained(FocusEvent evt) {
        txtEfectivo.setSelectionStart(0);
        txtEfectivo.setSelectionEnd(txtEfectivo.getText().length());
    }

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JButton btnEliminarCh;
    private JButton btnEliminarNt;
    private JPanel jPanel1;
    private JPanel jPanel2;
    private JPanel jPanel3;
    private JPanel jPanel4;
    private JScrollPane jScrollPane3;
    private JScrollPane jScrollPane5;
    private JTabbedPane jTabbedPane1;
    private JScrollPane jspCheque;
    private JScrollPane jspDatosOperacion;
    private JScrollPane jspDeposito;
    private JLabel lblEfectivo;
    private JLabel lblEfectivo6;
    private JLabel lblEfectivo7;
    private JLabel lblEfectivo8;
    private JPanel pnlCheques;
    private JPanel pnlNotas;
    private JTable tabCheques;
    private JTable tabNotas;
    private JTextField txtDescripTarjeta;
    private JFormattedTextField txtEfectivo;
    private JTextField txtNumeroTarjeta;
    // End of variables declaration//GEN-END:variables

    public DynamicTableModel getModel() {
        return null;
    }

    /**
     * Picks a saved movement in a SearchForm and shows its operation read-only. MovCaja mode
     * searches MovCaja rows, but only when this form owns its header model; MovBanco mode searches
     * MovBanco rows. The choice is read once setVisible returns, and a null choice leaves the
     * screen as it was. Exceptions are logged and not rethrown, and the EntityManager opened for
     * the gasto query is closed in finally.
     */
    public void cargarOperacion() {
        Object mov = null;
        EntityManager em = null;
        try {
            if (isMovCaja) {
                if (modeloOperacionCaja != null) {
                    SearchMovCajaTableModel modelo = new SearchMovCajaTableModel(tipo);
                    SearchForm busquedaOperacion = new SearchForm(modelo, 1, Sistema.getInstance().isAsterisco(), true);
                    modelo.cargarDatos();
                    busquedaOperacion.setLocationRelativeTo(this);
                    busquedaOperacion.setVisible(true);
                    mov = (MovCaja) busquedaOperacion.getSelectObject();
                    busquedaOperacion.dispose();
                }
            } else {
                SearchMovBancoTableModel modelo = new SearchMovBancoTableModel(tipo);
                SearchForm busquedaOperacion = new SearchForm(modelo, 1, Sistema.getInstance().isAsterisco(), true);
                modelo.cargarDatos();
                busquedaOperacion.setLocationRelativeTo(this);
                busquedaOperacion.setVisible(true);
                mov = (MovBanco) busquedaOperacion.getSelectObject();
                busquedaOperacion.dispose();
            }
            if (mov != null) {
                // Clears and unlocks everything first; the read-only flags are set again below,
                // once the data is in.
                inicializarDatos();
                OperacionesCaja operacion;
                if (mov instanceof MovCaja) {
                    MovCaja movcaja = (MovCaja) mov;
                    operacion = movcaja.getOperacion();
                    // Only a row without a DocPago fills the amount field. asignarDatos puts the
                    // amount in one side, so the sum recovers it: for example, egreso 150 and
                    // ingreso 0 show 150. A row tied to a note leaves the field at 0.0.
                    if (movcaja.getDocPago() == null) {
                        txtEfectivo.setValue(movcaja.getEgreso() + movcaja.getIngreso());
                    }
                } else {
                    MovBanco movbanco = (MovBanco) mov;
                    operacion = movbanco.getOperacion();
                    modeloMovBanco.setMovBanco(movbanco);
                }
                // modeloOperacionCaja is non-null here: MovBanco mode always builds it, and
                // MovCaja mode only searches when it exists.
                modeloOperacionCaja.clearData();
                modeloOperacionCaja.setOperacion(operacion);
                em = DBM.getEntityManagerFactory().createEntityManager();
                // MovGasto rows are matched by the operation entity itself through idoperacion;
                // each result's gasto is passed to setGasto in result order.
                Query qr = em.createQuery("SELECT m FROM MovGasto m WHERE m.idoperacion = :operacion", MovGasto.class);
                qr.setParameter("operacion", operacion);
                List<MovGasto> movgastolist = (List<MovGasto>) qr.getResultList();
                for (MovGasto movgasto : movgastolist) {
                    modeloOperacionCaja.setGasto(movgasto.getGasto());
                }
                modeloOperacionCaja.setReadOnly(true);
                modeloMovBanco.setReadOnly(true);
                txtEfectivo.setEditable(false);
                if (modeloNotas != null) {
                    modeloNotas.setReadOnly(true);
                    modeloNotas.cargarDatos(operacion);
                }
                btnEliminarNt.setEnabled(false);
                btnEliminarCh.setEnabled(false);
            }
        } catch (Exception ex) {
            Logger.getLogger(OperacionCajaForm.class.getName()).
                    log(Level.SEVERE, null, ex);
        } finally {
            if (em != null) {
                em.close();
            }
        }
    }

    /**
     * Returns the form to a blank, editable state. It sets the amount to 0.0, clears and unlocks
     * the header and bank models, drops the MovCaja and MovBanco lists, resets the notes and
     * enables both delete buttons. It runs at construction, before a load, after a successful save
     * or delete, and from nuevo and cancelar.
     */
    private void inicializarDatos() {
        txtEfectivo.setValue(new Double("0.0"));
        // Going through the table's span model clears a caller-supplied header model too, not only
        // modeloOperacionCaja.
        tabOperacionCaja.getSpanModel().clearData();
        tabOperacionCaja.getSpanModel().setReadOnly(false);
        modeloMovBanco.clearData();
        modeloMovBanco.setReadOnly(false);
        txtEfectivo.setEditable(true);
        movcajaList = null;
        movbancoList = null;
        if (modeloNotas != null) {
            modeloNotas.setReadOnly(false);
            modeloNotas.inicializarDatos();
        }
        btnEliminarNt.setEnabled(true);
        btnEliminarCh.setEnabled(true);
    }

    @Override
    public void nuevo() {
        inicializarDatos();
    }

    @Override
    public void cancelar() {
        inicializarDatos();
    }

    /**
     * Saves only a new operation: the form must own its header model, and that operation must have
     * no id yet; otherwise the read-only message is shown. validarDatos must pass before
     * asignarDatos builds the lists from the screen, and updateSaldoNotas runs before the notes
     * list is handed to OperacionesJPA.
     */
    @Override
    public void guardar() {
        if ((modeloOperacionCaja != null)
                && modeloOperacionCaja.getOperacion().getIdoperacion() == null) {
            if (validarDatos()) {
                asignarDatos();
                OperacionesJPA gastojpa = new OperacionesJPA(DBM.getEntityManagerFactory());
                gastojpa.setSaveData(modeloOperacionCaja.getOperacion(), movcajaList, movbancoList, movgastoList);
                if (modeloNotas != null) {
                    modeloNotas.updateSaldoNotas();
                    gastojpa.setNotasCList(modeloNotas.getDataList());
                }
                // The log entry and the reset happen only when saveData returns true, and the
                // operation id is read only after that. On false the screen keeps what was
                // entered.
                if (gastojpa.saveData()) {
                    Tools.guardarBitacora(
                            modeloOperacionCaja.getOperacion().getIdoperacion(),
                            OperacionesCaja.class,
                            modeloOperacionCaja.getOperacion().getDescripcion());
                    inicializarDatos();
                }
            }
        } else {
            JOptionPane.showMessageDialog(this, "La operación en pantalla es sólo de lectura", "Edición de Movimientos", JOptionPane.INFORMATION_MESSAGE);
        }
    }

    /**
     * Deletes the shown operation after a Si/No prompt whose default is No. Nothing happens
     * without an own header model or when the operation has no id.
     */
    @Override
    public void eliminar() {
        if (modeloOperacionCaja != null) {
            // Description and id are captured before the delete because inicializarDatos clears
            // the model afterwards, and the log entry still needs them.
            String descripcion = modeloOperacionCaja.getOperacion().getDescripcion();
            Integer identidad = modeloOperacionCaja.getOperacion().getIdoperacion();
            if (identidad != null) {
                String[] selections = {"Si", "No"};
                String opcion = (String) NsrTools.optionDialog(this,
                        "Confirma que desea eliminar la operación en pantalla?"
                        + "\n", "Aviso", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE,
                        selections, selections[1]);
                // Compared against the Si label ignoring case, so only that choice runs the
                // delete.
                if (opcion.equalsIgnoreCase("si")) {
                    OperacionesJPA anularjpa = new OperacionesJPA(DBM.getEntityManagerFactory());
                    anularjpa.setDeleteData(modeloOperacionCaja.getOperacion(),
                            modeloOperacionCaja.getOperacion().getFecha());
                    if (anularjpa.deleteData()) {
                        Tools.guardarBitacora(identidad, OperacionesCaja.class,
                                "Eliminación, " + descripcion);
                        inicializarDatos();
                    } else {
                        JOptionPane.showMessageDialog(this,
                                "No se pudo eliminar la operación.", "Aviso",
                                JOptionPane.ERROR_MESSAGE);
                    }
                }
            }
        }
    }

    /**
     * Matches keys case-insensitively, so cargar and CARGAR both load, and unknown keys are
     * ignored. CONFIGURAR and IMPRIMIR both use the printer key ch followed by the account number;
     * for example, account number 1234 gives ch1234.
     */
    @Override
    public void evento(String key) {
        switch (key.toUpperCase()) {
            case "CARGAR":
                cargarOperacion();
                break;
            case "EDITAR":
                JOptionPane.showMessageDialog(this, "Opción no disponible", "Edición de Operación", JOptionPane.INFORMATION_MESSAGE);
                break;
            case "CONFIGURAR":
                // Needs a cuenta on the current MovBanco, because the printer key is built from
                // its number.
                if (modeloMovBanco != null && modeloMovBanco.getMovBanco().getCuenta() != null) {
                    DocoPrint docoprint = new DocoPrint();
                    docoprint.setPrinter("ch" + modeloMovBanco.getMovBanco().getCuenta().getNumero());
                }
                break;
            case "IMPRIMIR":
                if (modeloMovBanco != null) {
                    imprimirMovBanco();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Attaches listeners that move the cursor between input cells and tie the amount field to the
     * notes. It is called once, at the end of setOperacionCaja, so each listener attaches to the
     * model a table holds at that moment; a later setModel would leave it on the old model.
     */
    private void initListeners() {
        tabOperacionCaja.getModel().addTableModelListener(new TableModelListener() {
            @Override
            public void tableChanged(TableModelEvent e) {
                // Only cell edits (UPDATE events) move the cursor; inserts and deletes are
                // ignored. The id of the edited cell picks the next cell: after fecha the cursor
                // goes to row 1, column 1, and after descripcion it jumps to row 0, column 1 of
                // the bank table.
                if (e.getType() == TableModelEvent.UPDATE) {
                    String dato = tabOperacionCaja.getSpanModel().getIdDato(
                            e.getFirstRow(), e.getColumn());
                    if (dato.equalsIgnoreCase("fecha")) {
                        tabOperacionCaja.changeSelection(1, 1, false, false);
                    } else if (dato.equalsIgnoreCase("caja")
                            || dato.equalsIgnoreCase("cuenta")) {
                        // After caja or cuenta, EGRESO goes to row 1, column 3; any other tipo
                        // goes to row 2, column 1.
                        if (tipo == TipoPago.EGRESO) {
                            tabOperacionCaja.changeSelection(1, 3, false, false);
                        } else {
                            tabOperacionCaja.changeSelection(2, 1, false, false);
                        }
                    } else if (dato.equalsIgnoreCase("gasto")) {
                        tabOperacionCaja.changeSelection(2, 1, false, false);
                    } else if (dato.equalsIgnoreCase("descripcion")) {
                        tabMovBanco.changeSelection(0, 1, false, false);
                    }

                }
            }
        });
        tabOperacionCaja.addKeyListener(new KeyListener() {
            @Override
            public void keyTyped(KeyEvent e) {
            }

            @Override
            public void keyPressed(KeyEvent e) {
            }

            @Override
            public void keyReleased(KeyEvent e) {
            }
        });
        tabMovBanco.getModel().addTableModelListener(new TableModelListener() {
            @Override
            public void tableChanged(TableModelEvent e) {
                // Bank edits step from cuenta, tipo, numero and nombre to the listed cells; for
                // example, numero leads to row 2, column 1.
                if (e.getType() == TableModelEvent.UPDATE) {
                    String dato = modeloMovBanco.getIdDato(
                            e.getFirstRow(), e.getColumn());
                    if (dato.equalsIgnoreCase("cuenta")) {
                        tabMovBanco.changeSelection(1, 1, false, false);
                    } else if (dato.equalsIgnoreCase("tipo")) {
                        tabMovBanco.changeSelection(1, 4, false, false);
                    } else if (dato.equalsIgnoreCase("numero")) {
                        tabMovBanco.changeSelection(2, 1, false, false);
                    } else if (dato.equalsIgnoreCase("nombre")) {
                        tabMovBanco.changeSelection(2, 4, false, false);
                    }
                }
            }
        });

        tabNotas.getModel().addTableModelListener(new TableModelListener() {
            @Override
            public void tableChanged(TableModelEvent e) {
                // Runs only while the notes are editable. A positive getMonto total is copied into
                // the amount field and locked, so notes totalling 80 set the amount to 80; a total
                // of 0 or less sets 0 and unlocks the field. cargarOperacion sets the notes
                // read-only before loading them, so loaded values are not overwritten.
                if (!modeloNotas.isReadOnly()) {
                    double monto = modeloNotas.getMonto();
                    if (monto > 0) {
                        txtEfectivo.setValue(monto);
                        txtEfectivo.setEditable(false);
                    } else {
                        txtEfectivo.setValue(0);
                        txtEfectivo.setEditable(true);
                    }
                }
            }
        });

        // The listener is on the form, so the clicked component is the form itself, and it asks
        // for focus.
        this.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                Component component = e.getComponent();
                component.requestFocus();
            }
        });
    }

    /**
     * Keeps only the tabs that fit the mode, removing from the highest index down because each
     * remove shifts later tabs left. An AnticiposSpanModel header keeps Efectivo and Cheques;
     * other MovCaja headers keep Efectivo, plus Nota Credito when tipo is not INGRESO. MovBanco
     * mode keeps Deposito for INGRESO and Cheque for EGRESO.
     */
    private void setOperacionCaja() {
        modeloNotas = null;
        if (isMovCaja) {
            if (tabOperacionCaja.getSpanModel() instanceof AnticiposSpanModel) {
                jTabbedPane1.remove(4);
                jTabbedPane1.remove(3);
                jTabbedPane1.remove(2);
                jTabbedPane1.remove(1);
                setChequesEx();
                modeloChequesC.inicializarDatos();
            } else {
                // Once index 5 is gone, index 4 is still Nota Credito; it is removed for INGRESO
                // and otherwise wired to modeloNotas before the lower tabs go.
                jTabbedPane1.remove(5);
                if (tipo == TipoPago.INGRESO) {
                    jTabbedPane1.remove(4);
                } else {
                    setNotas();
                }
                jTabbedPane1.remove(3);
                jTabbedPane1.remove(2);
                jTabbedPane1.remove(1);
            }
        } else {
            jTabbedPane1.remove(5);
            jTabbedPane1.remove(4);
            if (tipo == TipoPago.INGRESO) {
                jTabbedPane1.remove(2);
                jTabbedPane1.remove(1);
                setDepositos();
            }
            if (tipo == TipoPago.EGRESO) {
                jTabbedPane1.remove(3);
                jTabbedPane1.remove(2);
                setCheques();
            }
            // Efectivo at index 0 goes last; removing it earlier would shift the indices used just
            // above.
            jTabbedPane1.remove(0);
        }
        initListeners();
    }

    /**
     * A Swing component can have only one parent, and setCheques and setDepositos are called for
     * different tipo values, so the bank table lands in one tab only.
     */
    private void setCheques() {
        jspCheque.setViewportView(tabMovBanco);
    }

    /**
     * Replaces the cheque placeholder with a ChequesCTableModel. Fecha gets a date chooser editor,
     * Banco a combo of every Entidades row sorted by descripcion, Double and Long columns a
     * FormatCellEditor, and Enter moves to the next column. Columns are found by name, then by
     * model index, then converted to a view index, so lookups hold even if columns are reordered.
     * Errors are logged, and the EntityManager is closed in finally.
     */
    private void setChequesEx() {
        EntityManager em = DBM.getEntityManagerFactory().createEntityManager();
        try {
            Query qr = em.createQuery("SELECT e FROM Entidades e ORDER BY e.descripcion", Entidades.class);
            JComboBox combo = new JComboBox();
            List<Entidades> resultlist = qr.getResultList();
            for (Entidades entidad : resultlist) {
                combo.addItem(entidad);
            }
            modeloChequesC = new ChequesCTableModel(false);
            tabCheques.setModel(modeloChequesC);
            TableColumn column = tabCheques.getColumnModel().getColumn(
                    tabCheques.convertColumnIndexToView(modeloChequesC.findColumn("Fecha")));
            column.setCellEditor(new JDateChooserCellEditor());
            column = tabCheques.getColumnModel().getColumn(
                    tabCheques.convertColumnIndexToView(modeloChequesC.findColumn("Banco")));
            column.setCellEditor(new DefaultCellEditor(combo));
            tabCheques.setDefaultEditor(Double.class, new FormatCellEditor());
            tabCheques.setDefaultEditor(Long.class, new FormatCellEditor());
            tabCheques.getInputMap(
                    JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke
                            .getKeyStroke(KeyEvent.VK_ENTER, 0),
                            "selectNextColumnCell");
        } catch (Exception ex) {
            Logger.getLogger(OperacionCajaForm.class.getName()).log(Level.SEVERE, null, ex);
        } finally {
            em.close();
        }
    }

    private void setDepositos() {
        jspDeposito.setViewportView(tabMovBanco);
    }

    /**
     * Loads a SearchNotasCliTableModel to back a SearchCellEditor on the Documento column, gives
     * numeric columns a FormatCellEditor and makes Enter move to the next column. It must run
     * before initListeners, because the notes listener attaches to whatever model tabNotas holds
     * then.
     */
    private void setNotas() {
        SearchNotasCliTableModel modelonotas = new SearchNotasCliTableModel();
        modelonotas.cargarDatos();
        modeloNotas = new NotasCreditoCTableModel(false);
        tabNotas.setModel(modeloNotas);
        TableColumn column = tabNotas.getColumnModel().getColumn(
                tabNotas.convertColumnIndexToView(modeloNotas.findColumn("Documento")));
        column.setCellEditor(new SearchCellEditor(modelonotas));
        tabNotas.setDefaultEditor(Long.class, new FormatCellEditor());
        tabNotas.setDefaultEditor(Double.class, new FormatCellEditor());
        tabNotas.getInputMap(
                JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke
                        .getKeyStroke(KeyEvent.VK_ENTER, 0),
                        "selectNextColumnCell");
    }

    /**
     * Requires a positive amount: the amount field in MovCaja mode, or ingreso plus egreso of the
     * MovBanco in MovBanco mode. Each failure shows a message and returns false; for example, 0.00
     * parses to 0 and is refused. An unparsable value is logged and also returns false.
     */
    private boolean validarDatos() {
        try {
            if (isMovCaja) {
                // getValue may be a Double, an Integer set by the notes listener, or a Long or
                // Double from the formatter; toString followed by parseDouble handles each.
                double efectivo = Double.parseDouble(txtEfectivo.getValue().toString());
                if (efectivo <= 0) {
                    JOptionPane.showMessageDialog(this,
                            "Debe ingresar un Monto",
                            "Movimientos de Caja",
                            JOptionPane.INFORMATION_MESSAGE);
                    txtEfectivo.requestFocusInWindow();
                    return false;
                }
            } else {
                MovBanco mov = modeloMovBanco.getMovBanco();
                // Written as not-greater-than-zero so that a NaN sum is refused as well.
                if (!(mov.getIngreso() + mov.getEgreso() > 0)) {
                    JOptionPane.showMessageDialog(this,
                            "Debe ingresar un Monto válido",
                            "Movimientos de Bancos",
                            JOptionPane.INFORMATION_MESSAGE);
                    return false;
                }
            }
        } catch (HeadlessException | NumberFormatException ex) {
            Logger.getLogger(OperacionCajaForm.class.getName()).log(Level.SEVERE, null, ex);
            return false;
        }
        return true;
    }

    /**
     * Turns the screen into the lists that guardar passes to OperacionesJPA, copying the header's
     * descripcion into each row. MovCaja mode builds one row for the amount, with the header's
     * caja and fecha; MovBanco mode stamps orden 0, descripcion and fecha onto the model's own
     * MovBanco. A gasto on the header adds one MovGasto, and parse errors are logged.
     */
    private void asignarDatos() {
        try {
            short orden = 0;
            double efectivo = Double.parseDouble(txtEfectivo.getValue().toString());
            String descripago = modeloOperacionCaja.getOperacion().getDescripcion();
            if (isMovCaja) {
                movcajaList = new ArrayList<>();
                MovCaja movcaja = new MovCaja();
                movcaja.setOrden(orden);
                movcaja.setDescripcion(descripago);
                movcaja.setCaja(modeloOperacionCaja.getOperacion().getCaja());
                movcaja.setFecha(modeloOperacionCaja.getOperacion().getFecha());
                // The amount goes to egreso for EGRESO and to ingreso for any other tipo.
                if (tipo == TipoPago.EGRESO) {
                    movcaja.setEgreso(efectivo);
                } else {
                    movcaja.setIngreso(efectivo);
                }
                movcajaList.add(movcaja);
                orden++;
                // For EGRESO, each note adds an ingreso row carrying the note as DocPago. For
                // example, amount 500 with notes debiting 100 and 50 gives orden 0 egreso 500,
                // orden 1 ingreso 100 and orden 2 ingreso 50. Only the first row lacks a DocPago.
                if (tipo == TipoPago.EGRESO) {
                    List<NotasCreditoC> notaslist = modeloNotas.getDataList();
                    for (NotasCreditoC nota : notaslist) {
                        movcaja = new MovCaja();
                        movcaja.setOrden(orden);
                        movcaja.setDescripcion(descripago);
                        movcaja.setCaja(modeloOperacionCaja.getOperacion().getCaja());
                        movcaja.setFecha(modeloOperacionCaja.getOperacion().getFecha());
                        movcaja.setIngreso(nota.getMontoDebitar());
                        movcaja.setDocPago(nota);
                        movcajaList.add(movcaja);
                        orden++;
                    }
                }
            } else {
                movbancoList = new ArrayList<>();
                modeloMovBanco.getMovBanco().setOrden(orden);
                modeloMovBanco.getMovBanco().setDescripcion(descripago);
                modeloMovBanco.getMovBanco().
                        setFecha(modeloOperacionCaja.getOperacion().getFecha());
                movbancoList.add(modeloMovBanco.getMovBanco());
            }
            // Reset on every call, so a save without a gasto passes null rather than a list left
            // from an earlier save.
            movgastoList = null;
            if (modeloOperacionCaja.getGasto() != null) {
                orden = 0;
                movgastoList = new ArrayList<>();
                modeloOperacionCaja.getGasto().setDescripcion(descripago);
                MovGasto movgasto = new MovGasto();
                movgasto.setGasto(modeloOperacionCaja.getGasto());
                movgasto.setDescripcion(descripago);
                movgasto.setOrden(orden);
                // setType records MovCaja in MovCaja mode and is overwritten with MovBanco in
                // MovBanco mode.
                movgasto.setType("MovCaja");
                if (!isMovCaja) {
                    movgasto.setType("MovBanco");
                }
                movgastoList.add(movgasto);
            }
        } catch (NumberFormatException ex) {
            Logger.getLogger(OperacionCajaForm.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Prints only a MovBanco that has an id and tipo CHEQUE; otherwise nothing happens. The data
     * comes from a ChequesDS built on that movement, and it is sent to the same
     * ch-plus-account-number key that CONFIGURAR sets.
     */
    private void imprimirMovBanco() {
        if (modeloMovBanco.getMovBanco().getIdmovbanco() != null
                && modeloMovBanco.getMovBanco().getTipo() == TipoMovBanco.CHEQUE) {
            ChequesDS chequesDS = new ChequesDS(modeloMovBanco.getMovBanco());
            DocoPrint docoprint = new DocoPrint();
            docoprint.printDoco("ch" + modeloMovBanco.getMovBanco().getCuenta().getNumero(), chequesDS);
        }
    }

}
