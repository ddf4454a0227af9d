// Stand-in for the maker's library nescer.table (not served by any registry): only the members brimevel calls.
package nescer.table.frm;

import com.toedter.calendar.JDateChooser;
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;
import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.RowFilter;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.table.TableRowSorter;

import nescer.table.mod.ListTableModel;

/**
 * Lista modal para escoger filas de un ListTableModel. Lo escrito filtra la columna de busqueda:
 * las filas cuyo valor empieza con el texto, sin distinguir mayusculas; con asterisco, '*' vale por
 * cualquier texto. Enter o doble clic escoge las filas seleccionadas; Esc cierra sin escoger. Con
 * fecha, un selector "Desde" fija la fecha de inicio del modelo (setDate) y lo vuelve a cargar.
 */
public class SearchForm extends javax.swing.JDialog {

    private final ListTableModel modelo;
    private final int columna;
    private final boolean asterisco;
    private final JTextField txtBuscar = new JTextField();
    private final JTable tabla = new JTable();
    private final TableRowSorter<ListTableModel> sorter;
    private List seleccion = new ArrayList();
    private String inicio;

    public SearchForm(ListTableModel model) {
        this(model, 1, false, false);
    }

    public SearchForm(ListTableModel model, int col, boolean asterisco) {
        this(model, col, asterisco, false);
    }

    /**
     * col es la columna de busqueda; fecha muestra el selector de la fecha de inicio.
     */
    public SearchForm(ListTableModel model, int col, boolean asterisco, boolean fecha) {
        super((java.awt.Frame) null, "Búsqueda", true);
        this.modelo = model;
        this.columna = col;
        this.asterisco = asterisco;
        tabla.setModel(model);
        sorter = new TableRowSorter<>(model);
        tabla.setRowSorter(sorter);
        initComponents(fecha);
    }

    private void initComponents(boolean fecha) {
        setDefaultCloseOperation(HIDE_ON_CLOSE);
        JPanel arriba = new JPanel(new BorderLayout(4, 0));
        arriba.add(txtBuscar, BorderLayout.CENTER);
        if (fecha) {
            JDateChooser desde = new JDateChooser();
            desde.setPreferredSize(new Dimension(120, desde.getPreferredSize().height));
            desde.addPropertyChangeListener("date", e -> {
                modelo.setDate(desde.getDate());
                modelo.cargarDatos();
                filtrar();
            });
            JPanel panelFecha = new JPanel(new BorderLayout(4, 0));
            panelFecha.add(new JLabel(" Desde:"), BorderLayout.WEST);
            panelFecha.add(desde, BorderLayout.CENTER);
            arriba.add(panelFecha, BorderLayout.WEST);
        }
        getContentPane().add(arriba, BorderLayout.NORTH);
        getContentPane().add(new JScrollPane(tabla), BorderLayout.CENTER);
        txtBuscar.getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void insertUpdate(DocumentEvent e) {
                filtrar();
            }

            @Override
            public void removeUpdate(DocumentEvent e) {
                filtrar();
            }

            @Override
            public void changedUpdate(DocumentEvent e) {
                filtrar();
            }
        });
        txtBuscar.addActionListener(e -> escoger());
        txtBuscar.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, 0), "tabla");
        txtBuscar.getActionMap().put("tabla", accion(() -> tabla.requestFocusInWindow()));
        tabla.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "escoger");
        tabla.getActionMap().put("escoger", accion(this::escoger));
        getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "cerrar");
        getRootPane().getActionMap().put("cerrar", accion(() -> setVisible(false)));
        tabla.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                if (e.getClickCount() == 2) {
                    escoger();
                }
            }
        });
        setSize(500, 300);
        setLocationRelativeTo(null);
    }

    private static AbstractAction accion(Runnable r) {
        return new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                r.run();
            }
        };
    }

    private void filtrar() {
        String texto = txtBuscar.getText();
        int col = Math.min(columna, modelo.getColumnCount() - 1);
        if (texto.isEmpty() || col < 0) {
            sorter.setRowFilter(null);
        } else {
            StringBuilder regex = new StringBuilder();
            for (String parte : asterisco ? texto.split("\\*", -1) : new String[]{texto}) {
                regex.append(regex.length() > 0 ? ".*" : "").append(Pattern.quote(parte));
            }
            Pattern patron = Pattern.compile(regex + ".*", Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE | Pattern.DOTALL);
            sorter.setRowFilter(new RowFilter<ListTableModel, Integer>() {
                @Override
                public boolean include(Entry<? extends ListTableModel, ? extends Integer> fila) {
                    Object valor = fila.getValue(col);
                    return valor != null && patron.matcher(valor.toString()).matches();
                }
            });
        }
        if (tabla.getRowCount() > 0) {
            tabla.setRowSelectionInterval(0, 0);
        }
    }

    private void escoger() {
        if (tabla.isEditing()) {
            tabla.getCellEditor().stopCellEditing();
        }
        int[] filas = tabla.getSelectedRows();
        if (filas.length == 0 && tabla.getRowCount() > 0) {
            filas = new int[]{0};
        }
        seleccion = new ArrayList();
        for (int fila : filas) {
            seleccion.add(modelo.getRow(tabla.convertRowIndexToModel(fila)));
        }
        setVisible(false);
    }

    /**
     * Al mostrarse olvida la seleccion anterior y pone el texto inicial, si se dio.
     */
    @Override
    public void setVisible(boolean visible) {
        if (visible) {
            seleccion = new ArrayList();
            if (inicio != null) {
                txtBuscar.setText(inicio);
            }
            inicio = null;
            filtrar();
            txtBuscar.requestFocusInWindow();
        }
        super.setVisible(visible);
    }

    /**
     * El texto de busqueda empieza con este caracter la proxima vez que se muestre (se ignoran los
     * que no son imprimibles, como Enter).
     */
    public void setStartChar(char c) {
        if (!Character.isISOControl(c) && c != KeyEvent.CHAR_UNDEFINED) {
            inicio = String.valueOf(c);
        }
    }

    /**
     * La primera fila escogida, o null si se cerro sin escoger.
     */
    public Object getSelectObject() {
        return seleccion.isEmpty() ? null : seleccion.get(0);
    }

    /**
     * Todas las filas escogidas (vacia si se cerro sin escoger).
     */
    public List getListObjects() {
        return seleccion;
    }
}
