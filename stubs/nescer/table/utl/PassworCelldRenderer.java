// Stand-in for the maker's library nescer.table (not served by any registry): only the members brimevel calls.
package nescer.table.utl;

import javax.swing.table.DefaultTableCellRenderer;

/** Shows one asterisk per character of the value. */
public class PassworCelldRenderer extends DefaultTableCellRenderer {

    @Override
    protected void setValue(Object value) {
        setText(value == null ? "" : "*".repeat(value.toString().length()));
    }
}
