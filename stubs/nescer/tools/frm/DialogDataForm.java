// Stand-in for the maker's library nescer.tools (not served by any registry): only the members brimevel calls.
package nescer.tools.frm;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Dialogo modal para editar un texto.
 */
public class DialogDataForm extends javax.swing.JDialog {

    private final JTextArea txtData = new JTextArea();
    private boolean done;

    public DialogDataForm(String title, String data) {
        super((java.awt.Frame) null, title, true);
        txtData.setText(data);
        txtData.setLineWrap(true);
        txtData.setWrapStyleWord(true);
        JButton btnAceptar = new JButton("Aceptar");
        JButton btnCancelar = new JButton("Cancelar");
        btnAceptar.addActionListener(e -> {
            done = true;
            setVisible(false);
        });
        btnCancelar.addActionListener(e -> setVisible(false));
        JPanel botones = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        botones.add(btnAceptar);
        botones.add(btnCancelar);
        getContentPane().add(new JScrollPane(txtData), BorderLayout.CENTER);
        getContentPane().add(botones, BorderLayout.SOUTH);
        setDefaultCloseOperation(HIDE_ON_CLOSE);
        setSize(500, 200);
    }

    /**
     * true solo si se acepto.
     */
    public boolean isDone() {
        return done;
    }

    public String getData() {
        return txtData.getText();
    }
}
