// Stand-in for the maker's library nescer.table (not served by any registry): only the members brimevel calls.
package nescer.table.utl;

import java.awt.Component;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Shows decimals with the pattern (default #,##0.00; an empty pattern shows them as they are),
 * dates as dd/MM/yyyy and components as themselves. Numbers go right unless setColAlignment gives
 * the view column another alignment.
 */
public class FormatCellRenderer extends DefaultTableCellRenderer {

    private final String pattern;
    private final Border border;
    private final int fontSize;
    private final Map<Integer, Integer> alignments = new HashMap<>();

    public FormatCellRenderer() {
        this(null, null, 0);
    }

    public FormatCellRenderer(String pattern) {
        this(pattern, null, 0);
    }

    public FormatCellRenderer(Border border) {
        this(null, border, 0);
    }

    public FormatCellRenderer(String pattern, Border border, int fontSize) {
        this.pattern = pattern == null ? "#,##0.00" : pattern;
        this.border = border;
        this.fontSize = fontSize;
    }

    public void setColAlignment(int column, int alignment) {
        alignments.put(column, alignment);
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        if (value instanceof Component) {
            return (Component) value;
        }
        super.getTableCellRendererComponent(table, format(value, pattern), isSelected, hasFocus, row, column);
        setHorizontalAlignment(alignments.getOrDefault(column, value instanceof Number ? SwingConstants.RIGHT : SwingConstants.LEFT));
        if (fontSize > 0) {
            setFont(getFont().deriveFont((float) fontSize));
        }
        if (border != null) {
            setBorder(border);
        }
        if (isSelected && TabSettings.getTabColor() != null) {
            setBackground(TabSettings.getTabColor());
        }
        return this;
    }

    static Object format(Object value, String pattern) {
        if ((value instanceof Double || value instanceof Float || value instanceof BigDecimal) && !pattern.isEmpty()) {
            return new DecimalFormat(pattern).format(value);
        }
        if (value instanceof Date) {
            return new SimpleDateFormat("dd/MM/yyyy").format(value);
        }
        return value;
    }
}
