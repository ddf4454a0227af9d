// Stand-in for the maker's library nescer.table (not served by any registry): only the members brimevel calls.
package nescer.table.utl;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.regex.Pattern;

import javax.swing.AbstractCellEditor;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JWindow;
import javax.swing.RowFilter;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableRowSorter;

import nescer.table.mod.ListTableModel;

/**
 * Text editor with a pick list over a ListTableModel, filtered by the typed text on column col:
 * with asterisco the text is a prefix in which * stands for anything, otherwise it may appear
 * anywhere. The value is the chosen row object, or the typed text when no row is chosen.
 * limpiarFiltro starts each edit with empty text instead of the cell's value.
 */
public class SearchCellEditor extends AbstractCellEditor implements TableCellEditor {

    private final ListTableModel model;
    private final int col;
    private final boolean asterisco;
    private final boolean limpiarFiltro;
    private final JTextField field = new JTextField();
    private final JTable list;
    private final TableRowSorter sorter;
    private JWindow popup;
    private Dimension size = new Dimension(300, 200);
    private boolean center;
    private Object value;

    public SearchCellEditor(ListTableModel model) {
        this(model, 0);
    }

    public SearchCellEditor(ListTableModel model, int col) {
        this(model, col, false);
    }

    public SearchCellEditor(ListTableModel model, int col, boolean asterisco) {
        this(model, col, asterisco, false);
    }

    public SearchCellEditor(ListTableModel model, int col, boolean asterisco, boolean limpiarFiltro) {
        this.model = model;
        this.col = col;
        this.asterisco = asterisco;
        this.limpiarFiltro = limpiarFiltro;
        list = new JTable(model) {
            @Override
            public boolean isCellEditable(int row, int column) {
                return false;
            }
        };
        sorter = new TableRowSorter(model);
        list.setRowSorter(sorter);
        list.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                if (e.getClickCount() == 2) {
                    stopCellEditing();
                }
            }
        });
        field.addActionListener(e -> stopCellEditing());
        field.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                int step = e.getKeyCode() == KeyEvent.VK_DOWN ? 1 : e.getKeyCode() == KeyEvent.VK_UP ? -1 : 0;
                int row = list.getSelectedRow() + step;
                if (step != 0 && row >= 0 && row < list.getRowCount()) {
                    list.setRowSelectionInterval(row, row);
                    list.scrollRectToVisible(list.getCellRect(row, 0, true));
                    e.consume();
                }
            }
        });
        field.getDocument().addDocumentListener(new DocumentListener() {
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
        field.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent e) {
                if (!e.isTemporary()) {
                    ocultar();
                }
            }
        });
    }

    public void setSize(int width, int height) {
        size = new Dimension(width, height);
    }

    /** Shows the list centred on the screen instead of under the cell. */
    public void setCenter(boolean center) {
        this.center = center;
    }

    private void filtrar() {
        String text = field.getText().trim();
        String regex = asterisco
                ? "(?i)^" + Pattern.quote(text).replace("*", "\\E.*\\Q") + ".*"
                : "(?i).*" + Pattern.quote(text) + ".*";
        sorter.setRowFilter(text.isEmpty() ? null : RowFilter.regexFilter(regex, col));
        if (list.getRowCount() > 0) {
            list.setRowSelectionInterval(0, 0);
        }
    }

    @Override
    public Component getTableCellEditorComponent(JTable table, Object current, boolean isSelected, int row, int column) {
        value = null;
        field.setFont(table.getFont());
        field.setText(limpiarFiltro || current == null ? "" : current.toString());
        field.selectAll();
        SwingUtilities.invokeLater(() -> mostrar(table));
        return field;
    }

    private void mostrar(JTable table) {
        if (!field.isShowing()) {
            return;
        }
        if (popup == null) {
            popup = new JWindow(SwingUtilities.getWindowAncestor(table));
            popup.setFocusableWindowState(false);
            popup.add(new JScrollPane(list));
        }
        popup.setSize(size);
        Point p;
        if (center) {
            Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
            p = new Point((screen.width - size.width) / 2, (screen.height - size.height) / 2);
        } else {
            p = field.getLocationOnScreen();
            p.y += field.getHeight();
        }
        popup.setLocation(p);
        popup.setVisible(true);
        field.requestFocusInWindow();
    }

    private void ocultar() {
        if (popup != null) {
            popup.setVisible(false);
        }
    }

    @Override
    public Object getCellEditorValue() {
        return value != null ? value : field.getText();
    }

    @Override
    public boolean stopCellEditing() {
        int row = list.getSelectedRow();
        boolean abierta = (popup != null && popup.isVisible()) || !field.getText().trim().isEmpty();
        value = row >= 0 && abierta ? model.getRow(list.convertRowIndexToModel(row)) : null;
        ocultar();
        return super.stopCellEditing();
    }

    @Override
    public void cancelCellEditing() {
        ocultar();
        super.cancelCellEditing();
    }
}
