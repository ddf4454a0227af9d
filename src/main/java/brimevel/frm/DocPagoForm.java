/*
 * Edits a payment document in one of two modes, chosen by calling either setNotaCredito or
 * setCheque once, after construction and before the dialog is shown. The chosen setter stores its
 * object in nota or cheque, fills the combo through cargarCombo and copies the values into the
 * fields. aceptar validates the fields in a fixed order and then branches on nota. A note is
 * updated on the caller's object, while a cheque is rebuilt as a new MovBanco. The caller then
 * reads isDone, and for a cheque also getCheque.
 */
package brimevel.frm;

import com.toedter.calendar.JDateChooser;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.text.DecimalFormat;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.persistence.EntityManager;
import javax.persistence.Query;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.text.DefaultFormatterFactory;
import javax.swing.text.NumberFormatter;

import nescer.table.enu.TipoEstado;
import nescer.tools.utl.NsrTools;

import brimevel.com.DBM;
import brimevel.ent.Bancos;
import brimevel.ent.Documentos;
import brimevel.ent.MovBanco;
import brimevel.ent.NotasCreditoC;
import brimevel.enu.TipoDocumento;
import brimevel.enu.TipoEstadoDoc;
import brimevel.enu.TipoMovBanco;
import brimevel.utl.Tools;

/**
 * Modal editor of one payment document: a customer credit note (setNotaCredito), edited in place,
 * or an issued cheque (setCheque), edited on a copy that getCheque returns. The combo lists the
 * credit-note documents for a note and the bank accounts for a cheque.
 */
public class DocPagoForm extends JDialog {

    /**
     * True only after aceptar passes every check on an editable document.
     */
    private boolean isDone;
    /**
     * Non-null only in credit-note mode. Both the combo listener and aceptar test it to choose
     * their behaviour.
     */
    private NotasCreditoC nota;
    /**
     * Holds the caller's cheque until an accepted edit replaces it with the new copy.
     */
    private MovBanco cheque;
    /**
     * Set by setCheque. When it is true, aceptar behaves like cancelar.
     */
    private boolean readOnly;

    public DocPagoForm(Frame parent, boolean modal) {
        // When modal is false, setVisible(true) returns at once and isDone has to be read later.
        super(parent, modal);
        initComponents();
        // The amount is shown with grouping and two decimals, for example 1234.5 as "1,234.50" in
        // the default locale's symbols, and getValue returns the parsed Number.
        txtMonto.setFormatterFactory(new DefaultFormatterFactory(new NumberFormatter(new DecimalFormat("#,##0.00"))));
        getRootPane().registerKeyboardAction(e -> cancelar(), KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
        setIconImage(new ImageIcon(getClass().getResource("/img/DocPago.png")).getImage());
    }

    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        lblDocumento = new JLabel();
        // Raw combo that holds Documentos in note mode and Bancos in cheque mode.
        cmbDocumento = new JComboBox();
        lblNumero = new JLabel();
        txtNumero = new JTextField();
        lblFecha = new JLabel();
        dtcFecha = new JDateChooser();
        lblNombre = new JLabel();
        txtNombre = new JTextField();
        lblMonto = new JLabel();
        txtMonto = new JFormattedTextField();
        lblDescripcion = new JLabel();
        txtDescripcion = new JTextField();
        btnAceptar = new JButton();
        btnCancelar = new JButton();

        setDefaultCloseOperation(javax.swing.WindowConstants.HIDE_ON_CLOSE);
        getContentPane().setLayout(new GridBagLayout());

        // The three arrays are parallel and are indexed together by i, so their order must match
        // the rows.
        JLabel[] etiquetas = {lblDocumento, lblNumero, lblFecha, lblNombre, lblMonto, lblDescripcion};
        JComponent[] campos = {cmbDocumento, txtNumero, dtcFecha, txtNombre, txtMonto, txtDescripcion};
        String[] textos = {"Documento:", "Número:", "Fecha:", "Nombre:", "Monto:", "Descripción:"};
        // One label and one field per row.
        for (int i = 0; i < campos.length; i++) {
            etiquetas[i].setFont(new Font("Tahoma", 1, 12));
            etiquetas[i].setText(textos[i]);
            GridBagConstraints gridBagConstraints = new GridBagConstraints();
            gridBagConstraints.gridx = 0;
            gridBagConstraints.gridy = i;
            gridBagConstraints.anchor = GridBagConstraints.EAST;
            // Only the first row gets the larger top margin of 20.
            gridBagConstraints.insets = new Insets(i == 0 ? 20 : 5, 30, 5, 10);
            getContentPane().add(etiquetas[i], gridBagConstraints);
            campos[i].setPreferredSize(new Dimension(300, 27));
            gridBagConstraints = new GridBagConstraints();
            gridBagConstraints.gridx = 1;
            gridBagConstraints.gridy = i;
            // Each field spans columns 1 and 2, which lines it up with both buttons below.
            gridBagConstraints.gridwidth = 2;
            gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
            gridBagConstraints.weightx = 1.0;
            gridBagConstraints.insets = new Insets(i == 0 ? 20 : 5, 0, 5, 30);
            getContentPane().add(campos[i], gridBagConstraints);
        }
        txtMonto.setHorizontalAlignment(SwingConstants.RIGHT);
        // Adding the first item to an empty combo selects it and fires this listener too.
        cmbDocumento.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                cmbDocumentoActionPerformed(evt);
            }
        });

        btnAceptar.setFont(new Font("Tahoma", 1, 12));
        btnAceptar.setIcon(new ImageIcon(getClass().getResource("/img/OK.png")));
        btnAceptar.setText("Aceptar");
        btnAceptar.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                aceptar();
            }
        });
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 6;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(15, 0, 20, 10);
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
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 6;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(15, 0, 20, 30);
        getContentPane().add(btnCancelar, gridBagConstraints);

        pack();
    }// </editor-fold>//GEN-END:initComponents

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JButton btnAceptar;
    private JButton btnCancelar;
    private JComboBox cmbDocumento;
    private JDateChooser dtcFecha;
    private JLabel lblDescripcion;
    private JLabel lblDocumento;
    private JLabel lblFecha;
    private JLabel lblMonto;
    private JLabel lblNombre;
    private JLabel lblNumero;
    private JTextField txtDescripcion;
    private JFormattedTextField txtMonto;
    private JTextField txtNombre;
    private JTextField txtNumero;
    // End of variables declaration//GEN-END:variables

    /**
     * A note's number follows the correlativo of the chosen document; the save moves it on if it
     * is taken.
     */
    private void cmbDocumentoActionPerformed(ActionEvent evt) {
        // Only a note takes its number from the document. A cheque keeps its own number.
        if (nota != null && cmbDocumento.getSelectedItem() != null) {
            txtNumero.setText(String.valueOf(((Documentos) cmbDocumento.getSelectedItem()).getCorrelativo()));
        }
    }

    /**
     * The note keeps its client, amount and date from the caller; the user picks an enabled credit
     * note document and may change number, date and description. It stays without id: the save
     * (DespachosJPA) takes a note without id as new, numbers it and gives it its id.
     */
    public void setNotaCredito(NotasCreditoC nota) {
        this.nota = nota;
        setTitle("Nota de Crédito");
        // nota is already assigned, so when the first document is added and selected, the listener
        // fills in its correlativo as the number.
        cargarCombo("SELECT d FROM Documentos d WHERE d.tipo = :tipo AND d.estado = :estado ORDER BY d.descripcion", TipoDocumento.NOTA_CREDITO_CL.getValue());
        lblNombre.setText("Cliente:");
        // A note with no client shows an empty name.
        txtNombre.setText(nota.getCliente() != null ? nota.getCliente().getNombre() : "");
        // Client and amount come from the caller and cannot be edited.
        txtNombre.setEditable(false);
        txtMonto.setValue(nota.getMonto());
        txtMonto.setEditable(false);
        dtcFecha.setDate(nota.getFecha());
        txtDescripcion.setText(nota.getDescripcion());
    }

    /**
     * A cheque already tied to an operation is only shown.
     */
    public void setCheque(MovBanco cheque) {
        this.cheque = cheque;
        setTitle("Cheque");
        lblDocumento.setText("Cuenta:");
        cargarCombo("SELECT b FROM Bancos b WHERE b.estado = :estado ORDER BY b.nombrecuenta", null);
        // This selects an item only if one equal to the cheque's account is in the list. Otherwise
        // the first account, selected when items were added, stays selected.
        cmbDocumento.setSelectedItem(cheque.getCuenta());
        txtNumero.setText(cheque.getNumero() != null ? cheque.getNumero().toString() : "");
        dtcFecha.setDate(cheque.getFecha());
        txtNombre.setText(cheque.getNombre());
        txtMonto.setValue(cheque.getEgreso());
        txtDescripcion.setText(cheque.getDescripcion());
        // The form is read-only when the cheque's id carries an operation.
        readOnly = cheque.getIdmovbanco().getIdoperacion() != null;
        // All six fields are disabled, yet Aceptar stays enabled and only closes the dialog.
        for (JComponent campo : new JComponent[]{cmbDocumento, txtNumero, dtcFecha, txtNombre, txtMonto, txtDescripcion}) {
            campo.setEnabled(!readOnly);
        }
    }

    /**
     * Null unless the dialog was accepted. For an editable cheque it is a new MovBanco with the
     * entered values, so a cancelled edit leaves the caller's cheque untouched.
     */
    public MovBanco getCheque() {
        // A read-only cheque always yields null here, because its aceptar goes through cancelar.
        return isDone ? cheque : null;
    }

    public boolean isDone() {
        return isDone;
    }

    /**
     * Enabled rows with the given document tipo, or all enabled rows when tipo is null.
     */
    private void cargarCombo(String query, Integer tipo) {
        // A new EntityManager is opened per call and closed in finally, whatever happens.
        EntityManager em = DBM.getEntityManagerFactory().createEntityManager();
        try {
            Query qr = em.createQuery(query);
            // estado is bound in both queries. tipo is bound only when given, because JPA rejects
            // setting a parameter the query does not declare.
            qr.setParameter("estado", TipoEstado.HABILITADO.getValue());
            if (tipo != null) {
                qr.setParameter("tipo", tipo);
            }
            // Items are appended, so calling this a second time would list every row twice.
            for (Object item : qr.getResultList()) {
                cmbDocumento.addItem(item);
            }
        } catch (Exception ex) {
            // On failure the combo keeps whatever was added, possibly nothing, and aceptar then
            // reports that no selection was made.
            Logger.getLogger(DocPagoForm.class.getName()).log(Level.SEVERE, null, ex);
        } finally {
            em.close();
        }
    }

    private void aceptar() {
        if (readOnly) {
            cancelar();
            return;
        }
        // longValue widens the number to the Long that both entities take.
        Long numero = NsrTools.convertInteger(txtNumero.getText()).longValue();
        // An empty amount counts as 0 and fails the check below. A note whose own amount is 0 or
        // less can therefore never be accepted.
        double monto = txtMonto.getValue() != null ? ((Number) txtMonto.getValue()).doubleValue() : 0;
        String mensaje = null;
        // Checks run in order and only the first failure is reported.
        if (cmbDocumento.getSelectedItem() == null) {
            mensaje = nota != null ? "Debe seleccionar un documento." : "Debe seleccionar una cuenta.";
        } else if (numero <= 0) {
            mensaje = "Debe ingresar un número.";
        } else if (dtcFecha.getDate() == null) {
            mensaje = "Debe ingresar una fecha.";
        } else if (monto <= 0) {
            mensaje = "Debe ingresar un monto.";
        } else if (cheque != null && !numero.equals(cheque.getNumero())
                && Tools.existeDocBanco((Bancos) cmbDocumento.getSelectedItem(), numero, TipoMovBanco.CHEQUE)) {
            mensaje = "El número de cheque ya fue ingresado.";
        }
        if (mensaje != null) {
            // The dialog stays open and isDone is unchanged, so the user can correct the field.
            JOptionPane.showMessageDialog(this, mensaje, getTitle(), JOptionPane.ERROR_MESSAGE);
            return;
        }
        // The caller's note object is modified directly, and only here, so a cancel leaves it
        // untouched.
        if (nota != null) {
            // Nothing of the note is used yet, so its balance is its whole amount.
            nota.setDocumento((Documentos) cmbDocumento.getSelectedItem());
            nota.setNumero(numero);
            nota.setFecha(dtcFecha.getDate());
            nota.setDescripcion(txtDescripcion.getText());
            nota.setSaldo(nota.getMonto());
            nota.setEstado(TipoEstadoDoc.EN_COBRO);
        } else {
            // Only the fields set below are carried over, and no other property of the original
            // cheque reaches the copy.
            MovBanco copia = new MovBanco();
            copia.setCuenta((Bancos) cmbDocumento.getSelectedItem());
            copia.setNumero(numero);
            copia.setFecha(dtcFecha.getDate());
            copia.setNombre(txtNombre.getText());
            copia.setEgreso(monto);
            copia.setDescripcion(txtDescripcion.getText());
            // Replacing the field makes getCheque return the copy.
            cheque = copia;
        }
        isDone = true;
        setVisible(false);
    }

    private void cancelar() {
        isDone = false;
        setVisible(false);
    }
}
