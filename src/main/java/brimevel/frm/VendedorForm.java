/*
 * Asks the user in a modal dialog for the seller of an operation and hands back the choice. The
 * constructor picks one of two modes and hides the other mode's widgets. The Aceptar button, Enter
 * and a double click on the list all end in aceptar, which looks up the seller and hides the
 * dialog only on success. Escape and Cancelar hide it with isOK false. After the modal show
 * returns, a caller reads isOK and then getVendedor.
 */
package brimevel.frm;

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
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.persistence.EntityManager;
import javax.persistence.Query;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;

import nescer.table.enu.TipoEstado;
import nescer.tools.utl.NsrTools;

import brimevel.com.DBM;
import brimevel.ent.Vendedores;
import brimevel.tbm.ReadVendedoresTableModel;

/**
 * Modal choice of the seller of an operation. With verVendedores the enabled sellers are listed
 * and one is picked; otherwise the list stays hidden and the seller types his code.
 */
public class VendedorForm extends JDialog {

    /**
     * True only after aceptar has found a seller. cancelar resets it, while closing the window
     * from its title bar leaves it as it was.
     */
    private boolean isOK;
    /**
     * Reset at the start of each aceptar but not by cancelar, so after a cancel it can still hold
     * an earlier seller; check isOK first.
     */
    private Vendedores vendedor;
    private final boolean verVendedores;
    private ReadVendedoresTableModel modeloVendedores;

    public VendedorForm(Frame parent, boolean modal, boolean verVendedores) {
        super(parent, modal);
        // initComponents reads no mode, so the final verVendedores can be assigned after it. The
        // listeners it installs use the mode only when they fire, after construction.
        initComponents();
        this.verVendedores = verVendedores;
        if (verVendedores) {
            modeloVendedores = new ReadVendedoresTableModel();
            // Read-only, so loading adds no blank entry row.
            modeloVendedores.setReadOnly(true);
            modeloVendedores.cargarDatos();
            tabVendedores.setModel(modeloVendedores);
            // In list mode the code field is hidden, so aceptar reads only the table selection.
            lblCodigo.setVisible(false);
            txtCodigo.setVisible(false);
        } else {
            // In code mode the list is hidden and its model is never created, so modeloVendedores
            // stays null; aceptar reads it only in list mode.
            scrollPane.setVisible(false);
        }
        // Escape anywhere in the focused dialog acts as Cancelar.
        getRootPane().registerKeyboardAction(e -> cancelar(), KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
        // Enter presses Aceptar, so a typed code can be submitted from the keyboard.
        getRootPane().setDefaultButton(btnAceptar);
        setTitle("Vendedor");
        pack();
    }

    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        lblCodigo = new JLabel();
        txtCodigo = new JPasswordField();
        scrollPane = new JScrollPane();
        tabVendedores = new JTable();
        btnAceptar = new JButton();
        btnCancelar = new JButton();

        // Closing from the title bar only hides the dialog, without calling cancelar.
        setDefaultCloseOperation(javax.swing.WindowConstants.HIDE_ON_CLOSE);
        getContentPane().setLayout(new GridBagLayout());

        lblCodigo.setFont(new Font("Tahoma", 1, 14));
        lblCodigo.setText("Código de Vendedor:");
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(20, 30, 10, 10);
        getContentPane().add(lblCodigo, gridBagConstraints);

        txtCodigo.setFont(new Font("Tahoma", 0, 14));
        txtCodigo.setPreferredSize(new Dimension(150, 28));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(20, 0, 10, 30);
        getContentPane().add(txtCodigo, gridBagConstraints);

        scrollPane.setPreferredSize(new Dimension(450, 250));
        tabVendedores.setRowHeight(25);
        // A double click accepts the row it lands on, because the first click of the pair has
        // already selected it.
        tabVendedores.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                if (evt.getClickCount() == 2) {
                    aceptar();
                }
            }
        });
        scrollPane.setViewportView(tabVendedores);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new Insets(20, 30, 10, 30);
        getContentPane().add(scrollPane, gridBagConstraints);

        btnAceptar.setFont(new Font("Tahoma", 1, 12));
        btnAceptar.setIcon(new ImageIcon(getClass().getResource("/img/OK.png")));
        btnAceptar.setText("Aceptar");
        btnAceptar.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                aceptar();
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(10, 30, 20, 10);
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
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(10, 0, 20, 30);
        getContentPane().add(btnCancelar, gridBagConstraints);

        pack();
    }// </editor-fold>//GEN-END:initComponents

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JButton btnAceptar;
    private JButton btnCancelar;
    private JLabel lblCodigo;
    private JScrollPane scrollPane;
    private JTable tabVendedores;
    private JPasswordField txtCodigo;
    // End of variables declaration//GEN-END:variables

    /**
     * The dialog closes only once a seller is found: the selected row, or the enabled seller
     * whose code was typed.
     */
    private void aceptar() {
        vendedor = null;
        if (verVendedores) {
            if (tabVendedores.getSelectedRow() >= 0) {
                // The view index is mapped to the model index, so the right seller is read even if
                // the table gets sorted.
                vendedor = (Vendedores) modeloVendedores.getRow(tabVendedores.convertRowIndexToModel(tabVendedores.getSelectedRow()));
            }
        } else {
            // Text that is not a number reads as 0, a code that only a listed seller can have.
            Integer codigo = NsrTools.convertInteger(new String(txtCodigo.getPassword()));
            // The entity manager is opened for each lookup and closed in finally, also when the
            // query fails.
            EntityManager em = DBM.getEntityManagerFactory().createEntityManager();
            try {
                Query qr = em.createQuery("SELECT v FROM Vendedores v WHERE v.codigo = :codigo AND v.estado = :estado", Vendedores.class);
                qr.setParameter("codigo", codigo);
                // estado is compared with the enum's stored value rather than the enum itself, so
                // only enabled sellers match.
                qr.setParameter("estado", TipoEstado.HABILITADO.getValue());
                List<Vendedores> resultlist = qr.getResultList();
                // When several enabled sellers share a code, the first one returned is used; the
                // query sets no order.
                if (!resultlist.isEmpty()) {
                    vendedor = resultlist.get(0);
                }
            } catch (Exception ex) {
                Logger.getLogger(VendedorForm.class.getName()).log(Level.SEVERE, null, ex);
                JOptionPane.showMessageDialog(this, "Error al consultar el vendedor: " + ex.getMessage(),
                        "Vendedor", JOptionPane.ERROR_MESSAGE);
                return;
            } finally {
                em.close();
            }
        }
        // The message depends on the mode. The code field is cleared, so a wrong code must be
        // typed again.
        if (vendedor == null) {
            JOptionPane.showMessageDialog(this, verVendedores ? "Debe seleccionar un vendedor." : "Código de vendedor no válido.",
                    "Vendedor", JOptionPane.ERROR_MESSAGE);
            txtCodigo.setText("");
            return;
        }
        // Hiding the dialog ends the modal show and returns control to the caller.
        isOK = true;
        setVisible(false);
    }

    private void cancelar() {
        isOK = false;
        setVisible(false);
    }

    public boolean isOK() {
        return isOK;
    }

    public Vendedores getVendedor() {
        return vendedor;
    }
}
