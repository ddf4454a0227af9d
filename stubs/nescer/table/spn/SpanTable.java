// Stand-in for the maker's library nescer.table (not served by any registry): only the members brimevel calls.
package nescer.table.spn;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.ListSelectionModel;
import javax.swing.plaf.basic.BasicTableUI;
import javax.swing.table.JTableHeader;

/**
 * Tabla sobre un SpanModel que dibuja las celdas que abarcan varias columnas como una sola. La
 * cabecera esta oculta salvo con setHeaderVisible(true). La accion "selectColumnCell" lleva a la
 * siguiente celda de dato editable (de izquierda a derecha y luego abajo).
 */
public class SpanTable extends javax.swing.JTable {

    private final JTableHeader cabecera;
    private boolean readOnly;

    public SpanTable(SpanModel model) {
        super(model);
        cabecera = getTableHeader();
        setHeaderVisible(false);
        setCellSelectionEnabled(true);
        setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        setDefaultEditor(Object.class, model.getCellEditor());
        setDefaultRenderer(Object.class, model.getCellRenderer());
        getActionMap().put("selectColumnCell", new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                siguienteCelda();
            }
        });
    }

    /**
     * height es el alto de las filas.
     */
    public SpanTable(SpanModel model, int height) {
        this(model);
        setRowHeight(height);
    }

    public SpanModel getSpanModel() {
        return (SpanModel) getModel();
    }

    public void setHeaderVisible(boolean visible) {
        setTableHeader(visible ? cabecera : null);
        if (visible) {
            configureEnclosingScrollPane();
        }
    }

    /**
     * true impide editar cualquier celda desde la tabla.
     */
    public void setReadOnly(boolean readOnly) {
        if (readOnly && isEditing()) {
            getCellEditor().cancelCellEditing();
        }
        this.readOnly = readOnly;
    }

    @Override
    public void updateUI() {
        setUI(new SpanTableUI());
    }

    private int inicio(int row, int column) {
        return convertColumnIndexToView(getSpanModel().getSpanColumn(row, convertColumnIndexToModel(column)));
    }

    @Override
    public boolean isCellEditable(int row, int column) {
        int c = convertColumnIndexToModel(column);
        return !readOnly && !getSpanModel().isLabelCell(row, c) && inicio(row, column) == column && super.isCellEditable(row, column);
    }

    @Override
    public Rectangle getCellRect(int row, int column, boolean includeSpacing) {
        if (!(getModel() instanceof SpanModel) || row < 0 || column < 0 || row >= getRowCount() || column >= getColumnCount()) {
            return super.getCellRect(row, column, includeSpacing);
        }
        int c = inicio(row, column);
        Rectangle r = super.getCellRect(row, c, includeSpacing);
        int n = getSpanModel().getColumnSpan(row, convertColumnIndexToModel(c));
        for (int i = 1; i < n && c + i < getColumnCount(); i++) {
            r.width += getColumnModel().getColumn(c + i).getWidth();
        }
        return r;
    }

    @Override
    public int columnAtPoint(Point p) {
        int c = super.columnAtPoint(p);
        int r = super.rowAtPoint(p);
        return r < 0 || c < 0 ? c : inicio(r, c);
    }

    private void siguienteCelda() {
        if (isEditing()) {
            getCellEditor().stopCellEditing();
        }
        int filas = getRowCount();
        int cols = getColumnCount();
        int actual = Math.max(getSelectedRow(), 0) * cols + Math.max(getSelectedColumn(), 0);
        for (int i = 1; i <= filas * cols; i++) {
            int pos = (actual + i) % (filas * cols);
            int r = pos / cols;
            int c = pos % cols;
            if (isCellEditable(r, c)) {
                changeSelection(r, c, false, false);
                return;
            }
        }
    }

    /**
     * Dibuja cada celda una vez, con el ancho de todas las columnas que abarca.
     */
    private static class SpanTableUI extends BasicTableUI {

        @Override
        public void paint(Graphics g, JComponent c) {
            Rectangle clip = g.getClipBounds();
            for (int r = 0; r < table.getRowCount(); r++) {
                for (int col = 0; col < table.getColumnCount(); col++) {
                    Rectangle celda = table.getCellRect(r, col, true);
                    if (((SpanTable) table).inicio(r, col) != col || !celda.intersects(clip)) {
                        continue;
                    }
                    if (table.getShowHorizontalLines() || table.getShowVerticalLines()) {
                        g.setColor(table.getGridColor());
                        g.drawLine(celda.x, celda.y + celda.height - 1, celda.x + celda.width - 1, celda.y + celda.height - 1);
                        g.drawLine(celda.x + celda.width - 1, celda.y, celda.x + celda.width - 1, celda.y + celda.height - 1);
                    }
                    Rectangle area = table.getCellRect(r, col, false);
                    if (table.isEditing() && table.getEditingRow() == r && table.getEditingColumn() == col) {
                        Component editor = table.getEditorComponent();
                        editor.setBounds(area);
                        editor.validate();
                    } else {
                        Component comp = table.prepareRenderer(table.getCellRenderer(r, col), r, col);
                        rendererPane.paintComponent(g, comp, table, area.x, area.y, area.width, area.height, true);
                    }
                }
            }
            rendererPane.removeAll();
        }
    }
}
