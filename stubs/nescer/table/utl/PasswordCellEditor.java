// Stand-in for the maker's library nescer.table (not served by any registry): only the members brimevel calls.
package nescer.table.utl;

import java.awt.Component;

import javax.swing.DefaultCellEditor;
import javax.swing.JPasswordField;
import javax.swing.JTable;

/** Masked text editor that starts empty; its value is the typed text as a String. */
public class PasswordCellEditor extends DefaultCellEditor {

    private final JPasswordField field;

    public PasswordCellEditor() {
        super(new JPasswordField());
        field = (JPasswordField) getComponent();
    }

    @Override
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
        field.setText("");
        return field;
    }

    @Override
    public Object getCellEditorValue() {
        return new String(field.getPassword());
    }
}
