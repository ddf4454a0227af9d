// Stand-in for the maker's library nescer.table (not served by any registry): only the members brimevel calls.
package nescer.table.frm;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.KeyEvent;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;

import nescer.table.spn.SpanModel;
import nescer.table.spn.SpanTable;

/**
 * Dialogo modal de un registro sobre un SpanModel. Aceptar cierra solo si DataValidate del modelo
 * devuelve true; si no, lleva el cursor a la celda que el modelo indico.
 */
public class DialogSpanForm extends javax.swing.JDialog {

    private final SpanModel modelo;
    private final SpanTable tabla;
    private boolean done;

    public DialogSpanForm(String title, SpanModel model) {
        super((java.awt.Frame) null, title, true);
        this.modelo = model;
        tabla = new SpanTable(model);
        tabla.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "selectColumnCell");
        JButton btnAceptar = new JButton("Aceptar");
        JButton btnCancelar = new JButton("Cancelar");
        btnAceptar.addActionListener(e -> aceptar());
        btnCancelar.addActionListener(e -> setVisible(false));
        JPanel botones = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        botones.add(btnAceptar);
        botones.add(btnCancelar);
        getContentPane().add(new JScrollPane(tabla), BorderLayout.CENTER);
        getContentPane().add(botones, BorderLayout.SOUTH);
        setDefaultCloseOperation(HIDE_ON_CLOSE);
        setSize(500, 200);
    }

    private void aceptar() {
        if (tabla.isEditing()) {
            tabla.getCellEditor().stopCellEditing();
        }
        if (modelo.DataValidate(getTitle())) {
            done = true;
            setVisible(false);
        } else if (modelo.getRowPos() >= 0) {
            tabla.changeSelection(modelo.getRowPos(), modelo.getColPos(), false, false);
            tabla.editCellAt(modelo.getRowPos(), modelo.getColPos());
            tabla.requestFocusInWindow();
        }
    }

    /**
     * true solo si se cerro aceptando.
     */
    public boolean isDone() {
        return done;
    }

    public Object getObject() {
        return modelo.getObject();
    }
}
