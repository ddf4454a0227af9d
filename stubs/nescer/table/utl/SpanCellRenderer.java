// Stand-in for the maker's library nescer.table (not served by any registry): only the members brimevel calls.
package nescer.table.utl;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Point;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

import nescer.table.spn.SpanModel;

/**
 * Renderer for span tables. Cells may have their own renderer or background colour. Label cells of
 * a SpanModel are bold; a label written "~text~" is centred and "&gt;text&gt;" right-aligned. Data
 * cells get the table border of TabSettings, or the one given, and decimals are formatted.
 */
public class SpanCellRenderer extends DefaultTableCellRenderer {

    private final Map<Point, TableCellRenderer> renderers = new HashMap<>();
    private final Map<Point, Color> backColors = new HashMap<>();
    private final int fontSize;
    private final Border border;

    public SpanCellRenderer() {
        this(0, null);
    }

    public SpanCellRenderer(int fontSize) {
        this(fontSize, null);
    }

    public SpanCellRenderer(int fontSize, Border border) {
        this.fontSize = fontSize;
        this.border = border;
    }

    public void setRenderer(int row, int column, TableCellRenderer renderer) {
        renderers.put(new Point(row, column), renderer);
    }

    public void setCellBackColor(int row, int column, Color color) {
        backColors.put(new Point(row, column), color);
    }

    public void removeCellBackColor(int row, int column) {
        backColors.remove(new Point(row, column));
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        Point cell = new Point(row, table.convertColumnIndexToModel(column));
        TableCellRenderer own = renderers.get(cell);
        if (own != null) {
            return own.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        }
        boolean label = table.getModel() instanceof SpanModel && ((SpanModel) table.getModel()).isLabelCell(cell.x, cell.y);
        int align = value instanceof Number ? SwingConstants.RIGHT : SwingConstants.LEFT;
        if (value instanceof String) {
            String s = (String) value;
            if (s.length() > 1 && (s.charAt(0) == '~' || s.charAt(0) == '>') && s.charAt(s.length() - 1) == s.charAt(0)) {
                align = s.charAt(0) == '~' ? SwingConstants.CENTER : SwingConstants.RIGHT;
                value = s.substring(1, s.length() - 1);
            }
        }
        super.getTableCellRendererComponent(table, FormatCellRenderer.format(value, "#,##0.00"), isSelected && !label, hasFocus && !label, row, column);
        setHorizontalAlignment(align);
        Font font = table.getFont();
        if (fontSize > 0) {
            font = font.deriveFont((float) fontSize);
        }
        setFont(label ? font.deriveFont(Font.BOLD) : font);
        if (!label) {
            Border b = border != null ? border : TabSettings.getTabBorder();
            if (b != null && !hasFocus) {
                setBorder(b);
            }
            if (isSelected && TabSettings.getTabColor() != null) {
                setBackground(TabSettings.getTabColor());
            }
        }
        Color back = backColors.get(cell);
        if (back != null) {
            setBackground(back);
        }
        return this;
    }
}
