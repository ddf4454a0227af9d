// Stand-in for the maker's library nescer.table (not served by any registry): only the members brimevel calls.
package nescer.table.frm;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Image;
import java.awt.event.KeyEvent;
import java.io.File;
import java.util.ArrayList;
import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;

import nescer.table.mod.DynamicTableModel;
import nescer.table.spn.SpanModel;
import nescer.table.spn.SpanTable;

/**
 * Dialogo modal para crear un objeto: arriba el SpanModel maestro, abajo las filas de detalle y a
 * la derecha la imagen {@code <imagePath>/<codigo>.jpg} del dato "codigo" del maestro. Guardar
 * valida, guarda el maestro y luego el detalle, cuyas filas nuevas llevan el maestro en el campo
 * raiz.
 */
public class ObjectForm extends javax.swing.JDialog {

    private final SpanModel maestro;
    private final DynamicTableModel detalle;
    private final String rutaImagen;
    private final SpanTable tabMaestro;
    private final JTable tabDetalle;
    private final JScrollPane jspDetalle;
    private final JLabel lblImagen = new JLabel();
    private boolean done;

    /**
     * objeto no se usa (los llamadores pasan null).
     */
    public ObjectForm(SpanModel master, DynamicTableModel detail, Object objeto, String imagePath) {
        super((java.awt.Frame) null, true);
        this.maestro = master;
        this.detalle = detail;
        this.rutaImagen = imagePath;
        tabMaestro = new SpanTable(master);
        tabMaestro.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "selectColumnCell");
        tabDetalle = new JTable(detail);
        tabDetalle.setCellSelectionEnabled(true);
        jspDetalle = new JScrollPane(tabDetalle);
        JScrollPane jspMaestro = new JScrollPane(tabMaestro);
        jspMaestro.setPreferredSize(new Dimension(550, master.getRowCount() * tabMaestro.getRowHeight() + 4));
        lblImagen.setPreferredSize(new Dimension(160, 160));
        lblImagen.setHorizontalAlignment(JLabel.CENTER);
        lblImagen.setBorder(BorderFactory.createEtchedBorder());
        master.addTableModelListener(e -> mostrarImagen());
        mostrarImagen();

        JButton btnGuardar = new JButton("Guardar");
        JButton btnCancelar = new JButton("Cancelar");
        btnGuardar.addActionListener(e -> guardar());
        btnCancelar.addActionListener(e -> setVisible(false));
        JPanel botones = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        botones.add(btnGuardar);
        botones.add(btnCancelar);
        JPanel arriba = new JPanel(new BorderLayout(4, 4));
        arriba.add(jspMaestro, BorderLayout.CENTER);
        arriba.add(lblImagen, BorderLayout.EAST);
        getContentPane().add(arriba, BorderLayout.NORTH);
        getContentPane().add(jspDetalle, BorderLayout.CENTER);
        getContentPane().add(botones, BorderLayout.SOUTH);
        setDefaultCloseOperation(HIDE_ON_CLOSE);
        setSize(750, 450);
    }

    public void setDetailTitle(String title) {
        jspDetalle.setBorder(BorderFactory.createTitledBorder(title));
    }

    /**
     * Campo de las filas de detalle que apunta al maestro; deja una fila en blanco ya enlazada.
     */
    public void setDetailRoot(String field) {
        detalle.setParameterField(field, maestro.getObject());
        detalle.cargarDatos(new ArrayList());
    }

    /**
     * La columna de detalle con ese titulo se edita escogiendo entre items.
     */
    public void setComboBox(Object[] items, String columnName) {
        int col = tabDetalle.convertColumnIndexToView(detalle.findColumn(columnName));
        if (col >= 0) {
            tabDetalle.getColumnModel().getColumn(col).setCellEditor(new DefaultCellEditor(new JComboBox(items)));
        }
    }

    private void mostrarImagen() {
        lblImagen.setIcon(null);
        if (rutaImagen == null || rutaImagen.trim().isEmpty()) {
            return;
        }
        for (int r = 0; r < maestro.getRowCount(); r++) {
            for (int c = 0; c < maestro.getColumnCount(); c++) {
                Object codigo = maestro.getIdDato(r, c).equals("codigo") ? maestro.getValueAt(r, c) : null;
                File archivo = new File(rutaImagen, codigo + ".jpg");
                if (codigo != null && archivo.isFile()) {
                    Image img = new ImageIcon(archivo.getPath()).getImage();
                    lblImagen.setIcon(new ImageIcon(img.getScaledInstance(150, -1, Image.SCALE_SMOOTH)));
                }
            }
        }
    }

    private void guardar() {
        for (JTable t : new JTable[]{tabMaestro, tabDetalle}) {
            if (t.isEditing()) {
                t.getCellEditor().stopCellEditing();
            }
        }
        if (!maestro.DataValidate(getTitle()) || !detalle.DataValidate()) {
            return;
        }
        try {
            maestro.Save();
            detalle.Save();
        } catch (RuntimeException ex) {
            JOptionPane.showMessageDialog(this, ex.getMessage(), getTitle(), JOptionPane.ERROR_MESSAGE);
            return;
        }
        done = true;
        setVisible(false);
    }

    /**
     * true solo si se guardo.
     */
    public boolean isDone() {
        return done;
    }

    public Object getObject() {
        return maestro.getObject();
    }
}
