/*
 * Plain Swing table model whose rows are Object arrays, with a fixed column count, blank headers
 * and no editable cells. Rows are appended, removed or cleared directly, and each of these
 * operations fires its matching table event.
 */
package brimevel.tbm;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

public class FooterTableModel extends AbstractTableModel {

    private int colsCount;
    private List<Object[]> dataValues;

    public FooterTableModel(int cols) {
        colsCount = cols;
        dataValues = new ArrayList<Object[]>();
    }

    @Override
    public String getColumnName(int column) {
        return "";
    }

    @Override
    public boolean isCellEditable(int row, int col) {
        return false;
    }

    @Override
    public Class getColumnClass(int column) {
        // The column type comes from the first row's value, so this throws when there are no rows
        // or when that cell is null.
        return dataValues.get(0)[column].getClass();
    }

    @Override
    public Object getValueAt(int row, int column) {
        return dataValues.get(row)[column];
    }

    @Override
    public void setValueAt(Object value, int row, int col) {
        Object[] data = dataValues.get(row);
        // The array stored by addRow is modified in place, so a caller that still holds it sees
        // the change.
        data[col] = value;
        fireTableCellUpdated(row, col);
    }

    @Override
    public int getRowCount() {
        return dataValues.size();
    }

    @Override
    public int getColumnCount() {
        return colsCount;
    }

    /**
     * The argument is ignored: all rows are dropped and a full data change event is fired.
     */
    public void setRowCount(int rows) {
        dataValues.clear();
        fireTableDataChanged();
    }

    public void addRow(Object[] dataCols) {
        dataValues.add(dataCols);
        // A new row always goes at the end, so the insert event covers only the last index.
        fireTableRowsInserted(dataValues.size() - 1, dataValues.size() - 1);
    }

    public void removeRow(int row) {
        dataValues.remove(row);
        fireTableRowsDeleted(row, row);
    }

    public void clearData() {
        // Skipped when there are no rows, because the deleted range would otherwise be 0 to -1.
        if (dataValues.size() > 0) {
            int lastrow = dataValues.size() - 1;
            dataValues.removeAll(dataValues);
            fireTableRowsDeleted(0, lastrow);
        }
    }

    public void setUpdate(int row) {
        // The row argument is ignored and the whole table is reported as changed.
        fireTableDataChanged();
    }
}
