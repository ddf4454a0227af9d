/*
 * Shows a modal user and password prompt. Aceptar, which is also triggered by Enter, searches the
 * enabled users with the trimmed user name and checks each stored clave with Tools.verificarClave.
 * The first success stores the user, updates the session only when modo is INICIO, sets isDone and
 * hides the dialog. A failure keeps the dialog open. Cancelar only hides it, so the caller tells
 * the cases apart with isDone and getUsuario.
 */
package brimevel.frm;

import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.Query;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import nescer.table.enu.TipoEstado;

import brimevel.Sesion;
import brimevel.com.DBM;
import brimevel.ent.Usuarios;
import brimevel.utl.Tools;

/**
 * Modal login of an enabled user. At startup (modo INICIO) the user becomes the session user; in
 * any other modo, as Tools.validarUsuario uses it, the user is only returned by getUsuario().
 */
public class LoginForm extends javax.swing.JDialog
{
    /**
     * Default modo, used by the two-argument constructor. Any other value is a validation-only
     * login.
     */
    public static final int INICIO = 1;

    //<editor-fold defaultstate="collapsed" desc="Variable Declarations">
    private boolean isDone;
    /**
     * Null until some clave matches.
     */
    private Usuarios usuario;
    /**
     * Fixed at construction. It decides the title and whether the session user is replaced.
     */
    private final int modo;

    private JButton btnAceptar;
    private JButton btnCancelar;
    private JLabel lblClave;
    private JLabel lblTitulo;
    private JLabel lblUsuario;
    private JPasswordField txtClave;
    private JTextField txtUsuario;
    //</editor-fold>

    public LoginForm(java.awt.Frame parent, boolean modal)
    {
        this(parent, modal, INICIO);
    }

    public LoginForm(java.awt.Frame parent, boolean modal, int modo)
    {
        super(parent, modal);
        // modo must be set before initComponents, which reads it to choose the title.
        this.modo = modo;
        initComponents();
    }

    //<editor-fold defaultstate="collapsed" desc="Generated Code">
    private void initComponents()
    {//GEN-BEGIN:initComponents
        this.lblTitulo = new JLabel();
        this.lblUsuario = new JLabel();
        this.txtUsuario = new JTextField();
        this.lblClave = new JLabel();
        this.txtClave = new JPasswordField();
        this.btnAceptar = new JButton();
        this.btnCancelar = new JButton();

        // Closing with the window button disposes the dialog without touching isDone, so that
        // counts as not accepted.
        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        setTitle(modo == INICIO ? "Inicio de Sesión" : "Validar Usuario");
        getContentPane().setLayout(new GridBagLayout());

        this.lblTitulo.setFont(new Font("Tahoma", 1, 14));
        this.lblTitulo.setText("Ingrese su usuario y clave");
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(20, 30, 10, 30);
        getContentPane().add(this.lblTitulo, gridBagConstraints);

        this.lblUsuario.setText("Usuario:");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(5, 30, 5, 5);
        getContentPane().add(this.lblUsuario, gridBagConstraints);

        this.txtUsuario.setColumns(15);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(5, 0, 5, 30);
        getContentPane().add(this.txtUsuario, gridBagConstraints);

        this.lblClave.setText("Clave:");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(5, 30, 5, 5);
        getContentPane().add(this.lblClave, gridBagConstraints);

        this.txtClave.setColumns(15);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(5, 0, 5, 30);
        getContentPane().add(this.txtClave, gridBagConstraints);

        this.btnAceptar.setFont(new Font("Tahoma", 1, 12));
        this.btnAceptar.setIcon(new ImageIcon(getClass().getResource("/img/OK.png")));
        this.btnAceptar.setText("Aceptar");
        this.btnAceptar.setHorizontalTextPosition(SwingConstants.RIGHT);
        this.btnAceptar.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                LoginForm.this.btnAceptarActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(15, 0, 20, 10);
        getContentPane().add(this.btnAceptar, gridBagConstraints);

        this.btnCancelar.setFont(new Font("Tahoma", 1, 12));
        this.btnCancelar.setIcon(new ImageIcon(getClass().getResource("/img/Cancel.png")));
        this.btnCancelar.setText("Cancelar");
        this.btnCancelar.setHorizontalTextPosition(SwingConstants.RIGHT);
        this.btnCancelar.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                LoginForm.this.btnCancelarActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(15, 0, 20, 30);
        getContentPane().add(this.btnCancelar, gridBagConstraints);

        // Enter in either field presses Aceptar.
        getRootPane().setDefaultButton(this.btnAceptar);
        pack();
    }//GEN-END:initComponents
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="Eventos">
    private void btnAceptarActionPerformed(ActionEvent evt)
    {//GEN-FIRST:event_btnAceptarActionPerformed
        aceptar();
    }//GEN-LAST:event_btnAceptarActionPerformed

    private void btnCancelarActionPerformed(ActionEvent evt)
    {//GEN-FIRST:event_btnCancelarActionPerformed
        // Only hides, so isDone keeps its initial false.
        setVisible(false);
    }//GEN-LAST:event_btnCancelarActionPerformed
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="Metodos">
    /*************************** Metodos ***************************/
    /**
     * Only an enabled user whose stored clave matches the typed one is accepted; otherwise the
     * dialog stays open with the clave cleared.
     */
    private void aceptar()
    {
        // One EntityManager per attempt, closed in finally. A query error still propagates after
        // it is closed.
        EntityManager em = DBM.getEntityManagerFactory().createEntityManager();
        try {
            Query qr = em.createQuery("SELECT u FROM Usuarios u WHERE u.usuario = :usuario AND u.estado = :estado", Usuarios.class);
            // The name is trimmed, so " ana " matches "ana". The clave is used exactly as typed.
            qr.setParameter("usuario", txtUsuario.getText().trim());
            qr.setParameter("estado", TipoEstado.HABILITADO.getValue());
            List<Usuarios> resultlist = qr.getResultList();
            String clave = new String(txtClave.getPassword());
            // Every match is checked. If several enabled users share the name, the last one whose
            // clave verifies is kept.
            for (Usuarios usu : resultlist) {
                if (Tools.verificarClave(clave, usu.getClave())) {
                    usuario = usu;
                }
            }
        } finally {
            em.close();
        }
        if (usuario != null) {
            if (modo == INICIO) {
                Sesion.getInstance().setUsuario(usuario);
            }
            isDone = true;
            setVisible(false);
        } else {
            JOptionPane.showMessageDialog(this, "Usuario o clave incorrectos.", "Mensaje", JOptionPane.ERROR_MESSAGE);
            // Only the clave is cleared, so the user can retype it without typing the name again.
            txtClave.setText("");
        }
    }

    public Usuarios getUsuario()
    {
        // Null on cancel or after failed attempts only.
        return usuario;
    }

    public boolean isDone()
    {
        return isDone;
    }
    //</editor-fold>
}
