/*
 * Builds a small GridBag form with company and code fields and two buttons. Activar trims both
 * fields and passes them, with the lic.nsr file, to ServidorLicencias.activar. Success sets isDone
 * and hides the dialog; a failure shows an error and leaves it open. Cancelar and closing the
 * window only hide or dispose it, so isDone stays false and the caller reads the outcome through
 * isDone() once the modal call returns.
 */
package brimevel.frm;

import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

import licencia.ServidorLicencias;

/**
 * Modal dialog shown by DBM when lic.nsr is missing. It asks the licence server for the licence of
 * the company; isDone() is true only when the server granted it and lic.nsr exists.
 */
public class ActivacionForm extends javax.swing.JDialog
{
    //<editor-fold defaultstate="collapsed" desc="Variable Declarations">
    private boolean isDone;

    /**
     * Swing components built in initComponents; only the two text fields are read afterwards, in
     * activar.
     */
    private JButton btnActivar;
    private JButton btnCancelar;
    private JLabel lblCodigo;
    private JLabel lblEmpresa;
    private JLabel lblTitulo;
    private JTextField txtCodigo;
    private JTextField txtEmpresa;
    //</editor-fold>

    public ActivacionForm(java.awt.Frame parent, boolean modal)
    {
        // With modal true, the caller's setVisible(true) blocks until setVisible(false) or dispose
        // runs.
        super(parent, modal);
        // Builds and sizes the layout before the caller shows the dialog.
        initComponents();
    }

    //<editor-fold defaultstate="collapsed" desc="Generated Code">
    private void initComponents()
    {//GEN-BEGIN:initComponents
        this.lblTitulo = new JLabel();
        this.lblEmpresa = new JLabel();
        this.txtEmpresa = new JTextField();
        this.lblCodigo = new JLabel();
        this.txtCodigo = new JTextField();
        this.btnActivar = new JButton();
        this.btnCancelar = new JButton();

        // Closing with the window button disposes the dialog without touching isDone, so the
        // result stays false.
        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        setTitle("Activación");
        getContentPane().setLayout(new GridBagLayout());

        // Style 1 is Font.BOLD; the title is 14-point bold Tahoma.
        this.lblTitulo.setFont(new Font("Tahoma", 1, 14));
        this.lblTitulo.setText("Activación del Sistema");
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        // The title spans all three columns of row 0, above the label and field pairs.
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(20, 30, 10, 30);
        getContentPane().add(this.lblTitulo, gridBagConstraints);

        this.lblEmpresa.setText("Empresa:");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(5, 30, 5, 5);
        getContentPane().add(this.lblEmpresa, gridBagConstraints);

        // Twenty columns sets the field's preferred width; HORIZONTAL fill lets it widen with the
        // dialog.
        this.txtEmpresa.setColumns(20);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        // The field spans columns 1 and 2, the same width as the two buttons below it.
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(5, 0, 5, 30);
        getContentPane().add(this.txtEmpresa, gridBagConstraints);

        this.lblCodigo.setText("Código de Activación:");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(5, 30, 5, 5);
        getContentPane().add(this.lblCodigo, gridBagConstraints);

        this.txtCodigo.setColumns(20);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(5, 0, 5, 30);
        getContentPane().add(this.txtCodigo, gridBagConstraints);

        this.btnActivar.setText("Activar");
        // The anonymous listener only forwards to the handler, which calls activar.
        this.btnActivar.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                ActivacionForm.this.btnActivarActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 3;
        // Activar sits in column 1 and Cancelar in column 2, both anchored east in row 3.
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(15, 0, 20, 10);
        getContentPane().add(this.btnActivar, gridBagConstraints);

        this.btnCancelar.setText("Cancelar");
        this.btnCancelar.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                ActivacionForm.this.btnCancelarActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(15, 0, 20, 30);
        getContentPane().add(this.btnCancelar, gridBagConstraints);

        // Pressing Enter in either field triggers Activar.
        getRootPane().setDefaultButton(this.btnActivar);
        // pack sizes the dialog to the components' preferred sizes.
        pack();
    }//GEN-END:initComponents
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="Eventos">
    private void btnActivarActionPerformed(ActionEvent evt)
    {//GEN-FIRST:event_btnActivarActionPerformed
        activar();
    }//GEN-LAST:event_btnActivarActionPerformed

    private void btnCancelarActionPerformed(ActionEvent evt)
    {//GEN-FIRST:event_btnCancelarActionPerformed
        // Only hides the dialog, which ends the modal wait; isDone keeps whatever value it had.
        setVisible(false);
    }//GEN-LAST:event_btnCancelarActionPerformed
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="Metodos">
    /*************************** Metodos ***************************/
    /**
     * The server writes lic.nsr in the working directory, where DBM reads it. A refusal keeps the
     * dialog open, so the user may try again or cancel.
     */
    private void activar()
    {
        // A relative path, resolved against the process's working directory.
        File licencia = new File("lic.nsr");
        // Text is trimmed, so " ACME " is sent as "ACME". Because && short-circuits, the file
        // check runs only after the server reports success, and a true result without the file
        // still counts as failure.
        if (ServidorLicencias.activar(txtEmpresa.getText().trim(), txtCodigo.getText().trim(), licencia) && licencia.exists()) {
            isDone = true;
            // Hiding ends the caller's modal setVisible call, so isDone is already true when it is
            // read.
            setVisible(false);
        } else {
            // The dialog stays visible, and both fields keep their text for another attempt.
            JOptionPane.showMessageDialog(this, "No se pudo activar el Sistema.", "Activación", JOptionPane.ERROR_MESSAGE);
        }
    }

    public boolean isDone()
    {
        // False until an activation succeeds; nothing here ever sets it back to false.
        return isDone;
    }
    //</editor-fold>
}
