/*
 * Collects how an amount is paid and turns it into cash-register records for the caller to save.
 * One of the three setPago overloads fixes the amount and the payer side, then setFormasPago
 * builds one editable table tab per payment kind. Every edit in any table runs actualizarTotales,
 * which refills the cash cell and the header totals. F10 or Aceptar runs aceptar, which validates
 * and calls asignarDatos to build the operation, its cash and bank movements, and the account
 * movements that split each payment over the accounts paid. The results stay in fields read
 * through the getters once the modal dialog returns, and isOK tells whether they were built.
 */
package brimevel.frm;

import com.toedter.calendar.JDateChooser;
import com.toedter.calendar.JDateChooserCellEditor;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.EventObject;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.persistence.EntityManager;
import javax.persistence.Query;
import javax.swing.DefaultCellEditor;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.table.AbstractTableModel;

import nescer.table.enu.TipoEstado;
import nescer.table.mod.DynamicTableModel;
import nescer.table.mod.ListTableModel;
import nescer.table.spn.SpanTable;
import nescer.table.utl.FormatCellEditor;
import nescer.table.utl.FormatCellRenderer;
import nescer.table.utl.SearchCellEditor;
import nescer.table.utl.SpanCellRenderer;

import brimevel.Sesion;
import brimevel.Sistema;
import brimevel.bns.CuentasCredito;
import brimevel.com.DBM;
import brimevel.ent.Cajas;
import brimevel.ent.Clientes;
import brimevel.ent.Compras;
import brimevel.ent.ComprasCredito;
import brimevel.ent.CuentaClientes;
import brimevel.ent.CuentaProveedores;
import brimevel.ent.Documentos;
import brimevel.ent.DocumentosPago;
import brimevel.ent.MovBanco;
import brimevel.ent.MovCaja;
import brimevel.ent.MovCuentaC;
import brimevel.ent.MovCuentaP;
import brimevel.ent.OperacionesCaja;
import brimevel.ent.Proveedores;
import brimevel.ent.Ventas;
import brimevel.ent.VentasCredito;
import brimevel.enu.TipoDocumento;
import brimevel.enu.TipoEstadoDoc;
import brimevel.enu.TipoEstadoOpe;
import brimevel.enu.TipoTarjeta;
import brimevel.spm.EfectivoSpanModel;
import brimevel.tbm.ChequesCTableModel;
import brimevel.tbm.ChequesTableModel;
import brimevel.tbm.CuentasCTableModel;
import brimevel.tbm.CuentasCreditoModel;
import brimevel.tbm.CuentasPTableModel;
import brimevel.tbm.DepositosTableModel;
import brimevel.tbm.NotasCreditoCTableModel;
import brimevel.tbm.NotasCreditoPTableModel;
import brimevel.tbm.SearchNotasCliTableModel;
import brimevel.tbm.SearchNotasProTableModel;
import brimevel.tbm.TarjetasCTableModel;

/**
 * Modal payment of a sale, a purchase or selected account instalments. A client pays with cash,
 * cheques, cards, deposits and credit notes; a supplier is paid with cash, issued cheques and his
 * credit notes. A sale or purchase not fully paid becomes credit once a due date is given; account
 * instalments may be paid in part. After isOK the caller saves what the getters return with
 * OperacionesJPA.
 */
public class PagoForm extends JDialog {

    /**
     * Set only by aceptar and cancelar; closing the window with its own button hides it without
     * touching this flag, so a fresh dialog closed that way reports false.
     */
    private boolean isOK;
    /**
     * Amount due: the sale or purchase total, or the rounded sum of the selected instalments on
     * the accounts screen.
     */
    private double monto;
    private boolean isCliente;
    /**
     * At most one of venta, compra and modeloCuentas is set, by the setPago overload that ran;
     * which one is set decides the fecha, the receipt document and whether credit can be left.
     */
    private Ventas venta;
    private Compras compra;
    private CuentasCreditoModel modeloCuentas;
    private String descripcion;
    private OperacionesCaja operacion;
    private List<MovCaja> movcajaList;
    private List<MovBanco> movbancoList;
    private CuentaClientes ventaCredito;
    private CuentaProveedores compraCredito;
    private List<MovCuentaC> movcuentacList;
    private List<MovCuentaP> movcuentapList;
    private Date fechaven;
    /**
     * Cash table model; row 0 holds the cash typed or offered, and its change is read back through
     * getVuelto.
     */
    private final EfectivoSpanModel modeloEfectivo;
    private ChequesCTableModel modeloChequesC;
    private TarjetasCTableModel modeloTarjetas;
    private DepositosTableModel modeloDepositos;
    private NotasCreditoCTableModel modeloNotasC;
    private ChequesTableModel modeloCheques;
    private NotasCreditoPTableModel modeloNotasP;
    private Clientes cliente;
    /**
     * Every table shown, the cash one included, so aceptar can close any cell still being edited.
     */
    private final List<JTable> tablas = new ArrayList<>();
    /**
     * Two decimals with thousands grouping, for example 1234.5 becomes 1,234.50 with the
     * separators of the default locale.
     */
    private final DecimalFormat formato = new DecimalFormat("#,##0.00");

    /**
     * A null caja means the session's only caja or, when the terminal has several, the one chosen
     * in the dialog.
     */
    public PagoForm(Frame parent, boolean modal, Cajas caja) {
        // The components must exist before the caja combo is filled below.
        super(parent, modal);
        initComponents();
        // An explicit caja wins; otherwise the session caja, if any, is used and locked. With
        // neither, the combo lists the session cajas, and when that list is null it stays empty,
        // so aceptar later stops with the caja message.
        if (caja == null) {
            caja = Sesion.getInstance().getCaja();
        }
        if (caja != null) {
            cmbCaja.addItem(caja);
            cmbCaja.setEnabled(false);
        } else if (Sesion.getInstance().getCajas() != null) {
            for (Cajas item : Sesion.getInstance().getCajas()) {
                cmbCaja.addItem(item);
            }
        }
        modeloEfectivo = new EfectivoSpanModel();
        SpanTable tabEfectivo = new SpanTable(modeloEfectivo);
        tablas.add(tabEfectivo);
        tabEfectivo.setDefaultRenderer(Object.class, new SpanCellRenderer());
        tabEfectivo.setDefaultEditor(Object.class, modeloEfectivo.getCellEditor());
        tabEfectivo.setRowHeight(40);
        tabEfectivo.setFont(new Font("Tahoma", 0, 24));
        // Only cash typed by the user recomputes. The offered cash and the change are written by
        // that computation and must not start it again.
        modeloEfectivo.addTableModelListener(e -> {
            if (e.getFirstRow() == 0 && modeloEfectivo.isUpdateEfectivo()) {
                actualizarTotales();
            }
        });
        tabPagos.addTab("Efectivo", new ImageIcon(getClass().getResource("/img/Efectivo.png")), new JScrollPane(tabEfectivo));
        // F10 and Escape act as Aceptar and Cancelar from anywhere in the window.
        getRootPane().registerKeyboardAction(e -> aceptar(), KeyStroke.getKeyStroke(KeyEvent.VK_F10, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
        getRootPane().registerKeyboardAction(e -> cancelar(), KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
        setTitle("Pago");
    }

    /**
     * Builds the widgets and the grid layout. The credit panel with its due-date chooser is built
     * here but only becomes a tab in setFormasPago, and only for a sale or purchase.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        lblCaja = new JLabel();
        cmbCaja = new JComboBox<>();
        lblDocumento = new JLabel();
        cmbDocumento = new JComboBox();
        lblTotal = new JLabel();
        lblPagado = new JLabel();
        lblSaldo = new JLabel();
        tabPagos = new JTabbedPane();
        pnlCredito = new JPanel();
        lblFechaVen = new JLabel();
        dtcFechaVen = new JDateChooser();
        btnAceptar = new JButton();
        btnCancelar = new JButton();

        setDefaultCloseOperation(javax.swing.WindowConstants.HIDE_ON_CLOSE);
        getContentPane().setLayout(new GridBagLayout());

        // Header: caja and receipt document on the first row, the three totals on the second.
        JComponent[] cabecera = {lblCaja, cmbCaja, lblDocumento, cmbDocumento, lblTotal, lblPagado, lblSaldo};
        lblCaja.setText("Caja:");
        lblDocumento.setText("Documento:");
        for (int i = 0; i < cabecera.length; i++) {
            // The first four header items (caja and document) sit on row 0, one cell each, in a 12
            // point font; the three totals sit on row 1, two cells wide each, in 18 point. For
            // example lblSaldo, index 6, lands at gridx (6 - 4) * 2 = 4 with gridwidth 2.
            cabecera[i].setFont(new Font("Tahoma", 1, i < 4 ? 12 : 18));
            GridBagConstraints gridBagConstraints = new GridBagConstraints();
            gridBagConstraints.gridx = i < 4 ? i : (i - 4) * 2;
            gridBagConstraints.gridy = i < 4 ? 0 : 1;
            gridBagConstraints.gridwidth = i < 4 ? 1 : 2;
            gridBagConstraints.anchor = GridBagConstraints.WEST;
            gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
            gridBagConstraints.weightx = 1.0;
            gridBagConstraints.insets = new Insets(i < 4 ? 20 : 10, 30, 5, 10);
            getContentPane().add(cabecera[i], gridBagConstraints);
        }

        tabPagos.setPreferredSize(new Dimension(900, 320));
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        // Six columns wide, so the tabs span the whole header grid above them.
        gridBagConstraints.gridwidth = 6;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new Insets(10, 30, 10, 30);
        getContentPane().add(tabPagos, gridBagConstraints);

        lblFechaVen.setFont(new Font("Tahoma", 1, 14));
        lblFechaVen.setText("Fecha de Vencimiento:");
        dtcFechaVen.setPreferredSize(new Dimension(180, 30));
        pnlCredito.add(lblFechaVen);
        pnlCredito.add(dtcFechaVen);

        btnAceptar.setFont(new Font("Tahoma", 1, 12));
        btnAceptar.setIcon(new ImageIcon(getClass().getResource("/img/OK.png")));
        btnAceptar.setText("Aceptar");
        btnAceptar.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                aceptar();
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 4;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(0, 0, 20, 10);
        getContentPane().add(btnAceptar, gridBagConstraints);

        btnCancelar.setFont(new Font("Tahoma", 1, 12));
        btnCancelar.setIcon(new ImageIcon(getClass().getResource("/img/Cancel.png")));
        btnCancelar.setText("Cancelar");
        btnCancelar.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                cancelar();
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 5;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(0, 0, 20, 30);
        getContentPane().add(btnCancelar, gridBagConstraints);

        pack();
    }// </editor-fold>//GEN-END:initComponents

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JButton btnAceptar;
    private JButton btnCancelar;
    private JComboBox<Cajas> cmbCaja;
    private JComboBox cmbDocumento;
    private JDateChooser dtcFechaVen;
    private JLabel lblCaja;
    private JLabel lblDocumento;
    private JLabel lblFechaVen;
    private JLabel lblPagado;
    private JLabel lblSaldo;
    private JLabel lblTotal;
    private JPanel pnlCredito;
    private JTabbedPane tabPagos;
    // End of variables declaration//GEN-END:variables

    public void setPago(Ventas venta) {
        // One setPago overload must run before the dialog is shown: the document models it creates
        // are read by every totals computation.
        this.venta = venta;
        monto = venta.getMonto();
        descripcion = "Pago " + venta;
        setFormasPago(true, venta.getCliente(), null);
    }

    public void setPago(Compras compra) {
        this.compra = compra;
        monto = compra.getMonto();
        descripcion = "Pago " + compra;
        setFormasPago(false, null, compra.getProveedor());
    }

    /**
     * Pays the selected rows of the accounts screen: each one for its "Este Pago" amount, or its
     * whole balance when none was typed. The payment gets a receipt document.
     */
    public void setPago(CuentasCreditoModel modelo) {
        // Example: one selected row with "Este Pago" 30 and another with nothing typed and a
        // balance of 45.5 give monto 75.5.
        modeloCuentas = modelo;
        monto = 0;
        for (CuentasCredito cuenta : modelo.getSelectDataList()) {
            monto += getPagoCuenta(cuenta);
        }
        monto = redondear(monto);
        descripcion = modelo.getDescripcion() != null ? modelo.getDescripcion() : "Pago " + modelo.getNombre();
        // Only enabled receipt documents of the caja type are offered; consultar binds the estado
        // parameter itself.
        for (Object documento : consultar("SELECT d FROM Documentos d WHERE d.tipo = :tipo AND d.estado = :estado ORDER BY d.descripcion",
                "tipo", TipoDocumento.CAJA.getValue())) {
            cmbDocumento.addItem(documento);
        }
        // Any model other than the client accounts model is treated as the supplier one.
        if (modelo instanceof CuentasCTableModel) {
            setFormasPago(true, ((CuentasCTableModel) modelo).getCliente(), null);
        } else {
            setFormasPago(false, null, ((CuentasPTableModel) modelo).getProveedor());
        }
    }

    /**
     * Adds the tabs of the payer's side. Only the accounts screen shows the receipt document, and
     * only a sale or a purchase can leave credit. The document rows of a sale or purchase get no
     * description: the save gives them the final "Pago <documento> No. <numero>".
     */
    private void setFormasPago(boolean isCliente, Clientes cliente, Proveedores proveedor) {
        // The Efectivo tab already exists from the constructor, so a client gets Efectivo,
        // Cheques, Tarjeta, Deposito, Nota Credito and a supplier gets Efectivo, Cheques, Nota
        // Credito, each followed by Crédito for a sale or purchase.
        this.isCliente = isCliente;
        this.cliente = cliente;
        lblDocumento.setVisible(modeloCuentas != null);
        cmbDocumento.setVisible(modeloCuentas != null);
        if (isCliente) {
            modeloChequesC = new ChequesCTableModel(false);
            modeloChequesC.inicializarDatos();
            setCombo(addTabla("Cheques", "Cheques", modeloChequesC), "Banco",
                    consultar("SELECT e FROM Entidades e ORDER BY e.descripcion"));
            modeloTarjetas = new TarjetasCTableModel(false);
            modeloTarjetas.inicializarDatos();
            setCombo(addTabla("Tarjeta", "Tarjeta", modeloTarjetas), "Tipo", Arrays.asList(TipoTarjeta.values()));
            modeloDepositos = new DepositosTableModel(cliente);
            modeloDepositos.setDescripcion(modeloCuentas != null ? descripcion : null);
            modeloDepositos.inicializarDatos();
            setCombo(addTabla("Deposito", "Deposito", modeloDepositos), "Cuenta", getCuentas());
            modeloNotasC = new NotasCreditoCTableModel(false);
            modeloNotasC.inicializarDatos();
            addNotas(modeloNotasC, new SearchNotasCliTableModel(cliente));
        } else {
            modeloCheques = new ChequesTableModel();
            modeloCheques.setNombre(proveedor != null ? proveedor.getNombre() : "");
            // The issued cheques model receives the amount due before inicializarDatos runs, so
            // its first rows can start from it.
            modeloCheques.setSaldo(monto);
            modeloCheques.setDescripcion(modeloCuentas != null ? descripcion : null);
            modeloCheques.inicializarDatos();
            setCombo(addTabla("Cheques", "Cheques", modeloCheques), "Cuenta", getCuentas());
            modeloNotasP = new NotasCreditoPTableModel();
            modeloNotasP.inicializarDatos();
            addNotas(modeloNotasP, new SearchNotasProTableModel(proveedor));
        }
        if (modeloCuentas == null) {
            tabPagos.addTab("Crédito", pnlCredito);
        }
        // The cash cell starts out offering the whole amount, since no document has been entered
        // yet.
        actualizarTotales();
    }

    /**
     * One tab per document model. A button cell gets no mouse events of its own, so a click on it
     * is forwarded with doClick, and such a cell never opens an editor.
     */
    private JTable addTabla(String titulo, String icono, DynamicTableModel modelo) {
        // Registered in tablas so aceptar can commit a pending edit in this table.
        final JTable tabla = new JTable(modelo);
        tablas.add(tabla);
        tabla.setRowHeight(27);
        tabla.setDefaultEditor(Double.class, new FormatCellEditor());
        tabla.setDefaultEditor(Long.class, new FormatCellEditor());
        tabla.setDefaultEditor(Date.class, new JDateChooserCellEditor());
        tabla.setDefaultRenderer(JButton.class, new FormatCellRenderer());
        tabla.setDefaultEditor(JButton.class, new DefaultCellEditor(new JTextField()) {
            @Override
            public boolean isCellEditable(EventObject e) {
                return false;
            }
        });
        tabla.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                int row = tabla.rowAtPoint(e.getPoint());
                int column = tabla.columnAtPoint(e.getPoint());
                if (row >= 0 && column >= 0 && tabla.getValueAt(row, column) instanceof JButton) {
                    ((JButton) tabla.getValueAt(row, column)).doClick();
                }
            }
        });
        // Enter moves to the next cell instead of the next row, for typing a row across.
        tabla.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "selectNextColumnCell");
        // Any change in a document table, including a committed edit, recomputes the cash offer
        // and the header totals.
        modelo.addTableModelListener(e -> actualizarTotales());
        JPanel panel = new JPanel(new BorderLayout());
        panel.add(new JScrollPane(tabla), BorderLayout.CENTER);
        tabPagos.addTab(titulo, new ImageIcon(getClass().getResource("/img/" + icono + ".png")), panel);
        return tabla;
    }

    /**
     * The payer's notes with balance left are picked in the Documento column.
     */
    private void addNotas(DynamicTableModel modelo, ListTableModel notas) {
        // The payer's notes are loaded once, when the tab is built.
        notas.cargarDatos();
        JTable tabla = addTabla("Nota Credito", "DocPago", modelo);
        // findColumn gives a model index; it is converted to the view index before the column's
        // editor is replaced.
        tabla.getColumnModel().getColumn(tabla.convertColumnIndexToView(modelo.findColumn("Documento"))).setCellEditor(new SearchCellEditor(notas));
    }

    private void setCombo(JTable tabla, String columna, List<?> items) {
        JComboBox combo = new JComboBox();
        for (Object item : items) {
            combo.addItem(item);
        }
        // The choices are fixed when the tab is built; they are not reloaded later.
        tabla.getColumnModel().getColumn(tabla.convertColumnIndexToView(((AbstractTableModel) tabla.getModel()).findColumn(columna))).setCellEditor(new DefaultCellEditor(combo));
    }

    private List<?> getCuentas() {
        // Enabled bank accounts, ordered by account name; they fill the Cuenta column of deposits
        // for a client and of issued cheques for a supplier.
        return consultar("SELECT b FROM Bancos b WHERE b.estado = :estado ORDER BY b.nombrecuenta");
    }

    /**
     * Named parameters come in name/value pairs; an "estado" parameter in the query is bound to
     * HABILITADO.
     */
    private List<?> consultar(String query, Object... parametros) {
        // A new EntityManager for each query, closed in the finally block whether the query
        // succeeds or fails.
        EntityManager em = DBM.getEntityManagerFactory().createEntityManager();
        try {
            Query qr = em.createQuery(query);
            // A plain substring test: any query text with ":estado" gets the enabled state bound
            // before the caller's pairs are applied.
            if (query.contains(":estado")) {
                qr.setParameter("estado", TipoEstado.HABILITADO.getValue());
            }
            for (int i = 0; i < parametros.length; i += 2) {
                qr.setParameter((String) parametros[i], parametros[i + 1]);
            }
            // Any failure, including an unpaired trailing parameter name, is logged and turns into
            // an empty list, so the combo or list being filled simply has no entries.
            return qr.getResultList();
        } catch (Exception ex) {
            Logger.getLogger(PagoForm.class.getName()).log(Level.SEVERE, null, ex);
            return new ArrayList<>();
        } finally {
            em.close();
        }
    }

    /**
     * Total of the cheques, cards, deposits and notes entered.
     */
    private double getMontoDocumentos() {
        if (isCliente) {
            // Deposits count here even though asignarDatos records them as bank movements rather
            // than as payment documents.
            return modeloChequesC.getMonto() + modeloTarjetas.getMonto() + modeloDepositos.getMonto() + modeloNotasC.getMonto();
        }
        return modeloCheques.getMonto() + modeloNotasP.getMonto();
    }

    /**
     * Until cash is typed, the cash cell offers whatever the documents leave to pay. The change is
     * the cash above that remainder. Example: total 100, a card of 40 and cash 100 give change 40.
     */
    private void actualizarTotales() {
        // Clamped at 0 so documents worth more than the amount never make the cash offer negative;
        // for example total 100 with documents 120 offers 0.
        double restante = Math.max(redondear(monto - getMontoDocumentos()), 0);
        // Once the user has typed cash, that value is kept and only the change is recomputed
        // against the new remainder.
        if (!modeloEfectivo.isUpdateEfectivo()) {
            modeloEfectivo.setEfectivo(restante);
            // Written as column 1 of row 0; the listener in the constructor sees row 0 but does
            // not recompute while isUpdateEfectivo is false.
            modeloEfectivo.fireTableCellUpdated(0, 1);
        }
        modeloEfectivo.calcularCambio(restante);
        double pagado = getMontoEfectivo() + getMontoDocumentos();
        lblTotal.setText("Total: " + formato.format(monto));
        lblPagado.setText("Pagado: " + formato.format(pagado));
        // With total 100, a card of 40 and cash 50 that leaves no change, pagado is 90 and the
        // label reads Saldo: 10.00; once pagado reaches the total, the change is shown instead.
        lblSaldo.setText((monto > pagado ? "Saldo: " : "Cambio: ") + formato.format(monto > pagado ? monto - pagado : modeloEfectivo.getVuelto()));
    }

    /**
     * Cash that stays in the payment, the change excluded.
     */
    private double getMontoEfectivo() {
        // Example: cash 100 with change 40 keeps 60 in the payment.
        return redondear(modeloEfectivo.getEfectivo() - modeloEfectivo.getVuelto());
    }

    private double getPagoCuenta(CuentasCredito cuenta) {
        // A typed payment of null or 0 or less falls back to the whole balance; for example pago 0
        // on a balance of 80 pays 80.
        return cuenta.getPago() != null && cuenta.getPago() > 0 ? cuenta.getPago() : cuenta.getSaldo();
    }

    private static double redondear(double valor) {
        // Rounds half up to cents through Math.round: 10.006 becomes 1000.6, rounds to 1001 and
        // gives 10.01.
        return Math.round(valor * 100) / 100.0;
    }

    /**
     * The documents may not exceed the amount due. What stays unpaid of a sale or purchase needs a
     * due date; account instalments need some payment.
     */
    private void aceptar() {
        // A value still being typed is committed first, so it is counted.
        for (JTable tabla : tablas) {
            if (tabla.isEditing()) {
                tabla.getCellEditor().stopCellEditing();
            }
        }
        double documentos = getMontoDocumentos();
        // Cash already excludes its change, so saldo is what stays unpaid and is never pushed
        // below zero by giving change.
        double saldo = redondear(monto - getMontoEfectivo() - documentos);
        String mensaje = null;
        // Only the first failing check is reported, in this order.
        if (cmbCaja.getSelectedItem() == null) {
            mensaje = "Debe seleccionar una caja.";
        } else if (redondear(documentos - monto) > 0) {
            mensaje = "Los documentos exceden el monto a pagar.";
        } else if (saldo > 0 && modeloCuentas == null && dtcFechaVen.getDate() == null) {
            mensaje = "Monto insuficiente, ingrese la fecha de vencimiento del crédito.";
        } else if (modeloCuentas != null && saldo >= monto) {
            mensaje = "Debe ingresar un monto.";
        }
        if (mensaje != null) {
            JOptionPane.showMessageDialog(this, mensaje, "Pago", JOptionPane.ERROR_MESSAGE);
            return;
        }
        // The records are built before isOK is set, so a caller that sees isOK true finds them
        // ready.
        asignarDatos(saldo);
        isOK = true;
        setVisible(false);
    }

    private void cancelar() {
        // The getters keep whatever a previous accept built; on a dialog never accepted they
        // return null.
        isOK = false;
        setVisible(false);
    }

    /**
     * Builds the operation and its movements, numbered from 0 across cash and bank. Each payment
     * is then spread over the accounts it pays, in order, as account movements with the same
     * orden and type, which is how the accounts screen finds the movement behind a payment.
     */
    private void asignarDatos(double saldo) {
        // A sale or purchase is dated with its own date; payments from the accounts screen take
        // the system date.
        Date fecha = venta != null ? venta.getFecha() : compra != null ? compra.getFecha() : Sistema.getInstance().getDate();
        Cajas caja = (Cajas) cmbCaja.getSelectedItem();
        operacion = new OperacionesCaja();
        operacion.setCaja(caja);
        operacion.setFecha(fecha);
        operacion.setEstado(TipoEstadoOpe.OPERADO);
        operacion.setDescripcion(descripcion);
        if (cmbDocumento.getSelectedItem() != null) {
            Documentos documento = (Documentos) cmbDocumento.getSelectedItem();
            operacion.setDocumento(documento);
            // The document's current correlativo becomes the operation number.
            operacion.setNumero(documento.getCorrelativo());
        }
        movcajaList = new ArrayList<>();
        movbancoList = new ArrayList<>();
        List<Object[]> pagos = new ArrayList<>();
        // Cash goes first, so when any cash stays in the payment it takes orden 0.
        addMovCaja(getMontoEfectivo(), null, caja, fecha, pagos);
        List<DocumentosPago> documentos = new ArrayList<>();
        // Deposits and supplier cheques are not payment documents here: they come from the bank
        // models further down.
        if (isCliente) {
            documentos.addAll(modeloChequesC.getDataList());
            documentos.addAll(modeloTarjetas.getDataList());
            documentos.addAll(modeloNotasC.getDataList());
        } else {
            documentos.addAll(modeloNotasP.getDataList());
        }
        for (DocumentosPago docpago : documentos) {
            double importe = docpago.getMonto();
            if (docpago.getIddocpago() != null) {
                // A stored note pays with the amount to debit and keeps the rest as its balance.
                importe = docpago.getMontoDebitar();
                docpago.setSaldo(redondear(docpago.getSaldo() - importe));
                if (docpago.getSaldo() == 0) {
                    docpago.setEstado(TipoEstadoDoc.COBRADO);
                }
            } else {
                // A cheque or card received here is used up by this payment.
                docpago.setCliente(cliente);
                docpago.setSaldo(0.0);
            }
            // Each document with a positive amount becomes its own caja movement linked to it,
            // numbered after the ones already in pagos.
            addMovCaja(importe, docpago, caja, fecha, pagos);
        }
        List<MovBanco> bancolist = isCliente ? modeloDepositos.getDataList() : modeloCheques.getDataList();
        for (MovBanco movbanco : bancolist) {
            // Only one of ingreso and egreso is expected to be set, so their sum is the movement's
            // amount. Rows with no amount are left out and take no orden.
            double importe = movbanco.getIngreso() + movbanco.getEgreso();
            if (importe > 0) {
                // Continues the numbering started by the caja movements: cash 20, a card 30 and a
                // deposit 50 give caja orden 0 and 1 and bank orden 2.
                movbanco.setOrden((short) pagos.size());
                if (movbanco.getFecha() == null) {
                    movbanco.setFecha(fecha);
                }
                movbancoList.add(movbanco);
                pagos.add(new Object[]{movbanco.getOrden(), "MovBanco", importe});
            }
        }
        // Accounts paid, with the amount each one takes.
        List<Object> cuentas = new ArrayList<>();
        List<Double> montos = new ArrayList<>();
        // Reset on each build so the getters only report credit from this acceptance.
        fechaven = null;
        ventaCredito = null;
        compraCredito = null;
        if (modeloCuentas != null) {
            for (CuentasCredito cuenta : modeloCuentas.getSelectDataList()) {
                cuentas.add(isCliente ? cuenta.getCuentaCliente() : cuenta.getCuentaProveedor());
                // Each account takes the same amount that made up monto in setPago.
                montos.add(getPagoCuenta(cuenta));
            }
        } else if (saldo > 0) {
            // The account holds the whole operation; what was paid now enters as its first
            // payments, so its balance is the part left on credit.
            fechaven = dtcFechaVen.getDate();
            if (venta != null) {
                VentasCredito credito = new VentasCredito();
                credito.setVenta(venta);
                credito.setCliente(venta.getCliente());
                credito.setFechaven(fechaven);
                // The credit holds the whole amount, not the unpaid part; the distribution below
                // records what was paid now against it.
                credito.setMonto(monto);
                credito.setEstado(TipoEstado.HABILITADO);
                ventaCredito = credito;
            } else {
                ComprasCredito credito = new ComprasCredito();
                credito.setCompra(compra);
                credito.setProveedor(compra.getProveedor());
                credito.setFechaven(fechaven);
                credito.setMonto(monto);
                credito.setEstado(TipoEstado.HABILITADO);
                compraCredito = credito;
            }
            cuentas.add(venta != null ? ventaCredito : compraCredito);
            montos.add(monto);
        }
        // Both lists stay null when no account is paid, as for a sale or purchase settled in full.
        movcuentacList = isCliente && !cuentas.isEmpty() ? new ArrayList<>() : null;
        movcuentapList = !isCliente && !cuentas.isEmpty() ? new ArrayList<>() : null;
        int index = 0;
        // resto is what the current account still takes; it starts at the first account's amount.
        double resto = cuentas.isEmpty() ? 0 : montos.get(0);
        for (Object[] pago : pagos) {
            double disponible = (Double) pago[2];
            // Payments fill accounts in order: with accounts of 30 and 45.5 and payments cash 50
            // then card 25.5, the cash gives 30 to the first and 20 to the second, then the card
            // gives 25.5 to the second. The 0.005 limit stops on rounding residue, and any amount
            // left after the last account is filled is not assigned.
            while (disponible > 0.005 && index < cuentas.size()) {
                double abono = redondear(Math.min(disponible, resto));
                if (isCliente) {
                    MovCuentaC movcuenta = new MovCuentaC();
                    movcuenta.setCuenta((CuentaClientes) cuentas.get(index));
                    // Each account movement carries the orden and type of the payment it splits,
                    // one per payment and account pair.
                    movcuenta.setOrden((Short) pago[0]);
                    movcuenta.setType((String) pago[1]);
                    movcuenta.setMonto(abono);
                    movcuentacList.add(movcuenta);
                } else {
                    MovCuentaP movcuenta = new MovCuentaP();
                    movcuenta.setCuenta((CuentaProveedores) cuentas.get(index));
                    movcuenta.setOrden((Short) pago[0]);
                    movcuenta.setType((String) pago[1]);
                    movcuenta.setMonto(abono);
                    movcuentapList.add(movcuenta);
                }
                disponible = redondear(disponible - abono);
                resto = redondear(resto - abono);
                // Moves to the next account once the current one is covered, or to 0 when none are
                // left, which also ends the inner loop.
                if (resto <= 0) {
                    index++;
                    resto = index < cuentas.size() ? montos.get(index) : 0;
                }
            }
        }
    }

    /**
     * A client's payment enters the caja and a supplier's leaves it. Nothing is added for 0.
     */
    private void addMovCaja(double importe, DocumentosPago docpago, Cajas caja, Date fecha, List<Object[]> pagos) {
        // The orden is the size of pagos before this entry is added, which keeps numbers
        // consecutive across caja and bank movements.
        if (importe > 0) {
            MovCaja movcaja = new MovCaja();
            movcaja.setOrden((short) pagos.size());
            movcaja.setCaja(caja);
            movcaja.setFecha(fecha);
            if (isCliente) {
                movcaja.setIngreso(importe);
            } else {
                movcaja.setEgreso(importe);
            }
            // Null for the cash movement; the document it was paid with otherwise.
            movcaja.setDocPago(docpago);
            movcajaList.add(movcaja);
            pagos.add(new Object[]{movcaja.getOrden(), "MovCaja", importe});
        }
    }

    /**
     * True only after aceptar passed its checks and built the records.
     */
    public boolean isOK() {
        return isOK;
    }

    public OperacionesCaja getOperacion() {
        return operacion;
    }

    /**
     * The cash and document movements of the last acceptance; null before any.
     */
    public List<MovCaja> getMovCajaList() {
        return movcajaList;
    }

    /**
     * Deposits for a client or issued cheques for a supplier, only those with a positive amount.
     */
    public List<MovBanco> getMovBancoList() {
        return movbancoList;
    }

    /**
     * Null unless part of the sale was left on credit.
     */
    public CuentaClientes getVentaCredito() {
        return ventaCredito;
    }

    /**
     * Null unless part of the purchase was left on credit.
     */
    public CuentaProveedores getCompraCredito() {
        return compraCredito;
    }

    /**
     * Null for a supplier payment or when no account was paid.
     */
    public List<MovCuentaC> getMovCuentaCList() {
        return movcuentacList;
    }

    /**
     * Null for a client payment or when no account was paid.
     */
    public List<MovCuentaP> getMovCuentaPList() {
        return movcuentapList;
    }

    /**
     * Due date of the credit; null when everything was paid.
     */
    public Date getFechaVen() {
        return fechaven;
    }
}
