// Stand-in for the maker's library nescer.table (not served by any registry): only the members brimevel calls.
package nescer.table.utl;

import java.awt.Component;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

import javax.swing.DefaultCellEditor;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

/**
 * Text editor that starts with the value unformatted and selected. Its value is the typed text,
 * which the models parse. setColAlignment aligns a view column as the renderer does.
 */
public class FormatCellEditor extends DefaultCellEditor {

    private final Map<Integer, Integer> alignments = new HashMap<>();

    public FormatCellEditor() {
        super(new JTextField());
    }

    public void setColAlignment(int column, int alignment) {
        alignments.put(column, alignment);
    }

    @Override
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
        JTextField field = (JTextField) super.getTableCellEditorComponent(table, value, isSelected, row, column);
        field.setText(value == null ? "" : value instanceof Number ? new DecimalFormat("0.##########").format(value) : value.toString());
        field.setHorizontalAlignment(alignments.getOrDefault(column, value instanceof Number ? SwingConstants.RIGHT : SwingConstants.LEFT));
        field.selectAll();
        return field;
    }
}
