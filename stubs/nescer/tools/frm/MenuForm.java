// Stand-in for the maker's library nescer.tools (not served by any registry): only the members brimevel calls.
package nescer.tools.frm;

import java.awt.GridLayout;
import java.util.LinkedHashMap;
import java.util.Map;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

/**
 * Dialogo con un boton por opcion. getOpcion es 0 si se cerro sin escoger.
 */
public class MenuForm extends javax.swing.JDialog {

    private int opcion;
    private String texto;

    public MenuForm(java.awt.Frame parent, boolean modal) {
        super(parent, modal);
        setDefaultCloseOperation(HIDE_ON_CLOSE);
    }

    /**
     * Un boton por clave, en el orden del mapa; escogerlo guarda su valor y su texto y cierra.
     */
    public void setOpciones(LinkedHashMap<String, Integer> opciones, int ancho) {
        JPanel panel = new JPanel(new GridLayout(0, 1, 4, 4));
        panel.setBorder(new EmptyBorder(8, 8, 8, 8));
        for (Map.Entry<String, Integer> op : opciones.entrySet()) {
            JButton boton = new JButton(op.getKey());
            boton.addActionListener(e -> {
                opcion = op.getValue();
                texto = op.getKey();
                setVisible(false);
            });
            panel.add(boton);
        }
        getContentPane().removeAll();
        getContentPane().add(panel);
        pack();
        setSize(ancho, getHeight());
        setLocationRelativeTo(getParent());
    }

    public int getOpcion() {
        return opcion;
    }

    public String getTexto() {
        return texto;
    }
}
