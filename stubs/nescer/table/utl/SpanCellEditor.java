// Stand-in for the maker's library nescer.table (not served by any registry): only the members brimevel calls.
package nescer.table.utl;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import javax.swing.AbstractCellEditor;
import javax.swing.JTable;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.table.TableCellEditor;

/**
 * Editor registry per cell: each (row, column) may have its own editor, and the other cells use a
 * text editor. Whatever the chosen editor reports is passed on to the table.
 */
public class SpanCellEditor extends AbstractCellEditor implements TableCellEditor {

    private final Map<Point, TableCellEditor> editors = new HashMap<>();
    private final TableCellEditor defaultEditor;
    private TableCellEditor current;
    private final CellEditorListener relay = new CellEditorListener() {
        @Override
        public void editingStopped(ChangeEvent e) {
            fireEditingStopped();
        }

        @Override
        public void editingCanceled(ChangeEvent e) {
            fireEditingCanceled();
        }
    };

    public SpanCellEditor() {
        this(0);
    }

    /** fontSize (when above 0) is the font size of the text editor. */
    public SpanCellEditor(int fontSize) {
        FormatCellEditor text = new FormatCellEditor();
        if (fontSize > 0) {
            text.getComponent().setFont(text.getComponent().getFont().deriveFont((float) fontSize));
        }
        text.addCellEditorListener(relay);
        defaultEditor = text;
        current = defaultEditor;
    }

    /** A null editor gives the cell back to the text editor. */
    public void setEditor(int row, int column, TableCellEditor editor) {
        TableCellEditor old = editor == null ? editors.remove(new Point(row, column)) : editors.put(new Point(row, column), editor);
        if (old != null && old != editor && !editors.containsValue(old)) {
            old.removeCellEditorListener(relay);
        }
        if (editor != null) {
            editor.removeCellEditorListener(relay);
            editor.addCellEditorListener(relay);
        }
    }

    private TableCellEditor editorAt(int row, int column) {
        return editors.getOrDefault(new Point(row, column), defaultEditor);
    }

    @Override
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
        current = editorAt(row, table.convertColumnIndexToModel(column));
        return current.getTableCellEditorComponent(table, value, isSelected, row, column);
    }

    @Override
    public boolean isCellEditable(EventObject e) {
        if (e instanceof MouseEvent && e.getSource() instanceof JTable) {
            JTable table = (JTable) e.getSource();
            Point p = ((MouseEvent) e).getPoint();
            int row = table.rowAtPoint(p);
            int column = table.columnAtPoint(p);
            if (row >= 0 && column >= 0) {
                return editorAt(row, table.convertColumnIndexToModel(column)).isCellEditable(e);
            }
        }
        return true;
    }

    @Override
    public Object getCellEditorValue() {
        return current.getCellEditorValue();
    }

    @Override
    public boolean stopCellEditing() {
        return current.stopCellEditing();
    }

    @Override
    public void cancelCellEditing() {
        current.cancelCellEditing();
    }
}
