// Stand-in for the maker's library nescer.table (not served by any registry): only the members brimevel calls.
package nescer.table.mod;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.table.AbstractTableModel;

import nescer.table.ant.DisplayName;
import nescer.table.utl.DataBaseManager;

/**
 * Read-only list of objects (entities or plain beans) for searches. dataList holds the objects
 * themselves; subclasses fill it in their own cargarDatos.
 */
public class ListTableModel extends AbstractTableModel {

    protected String[] columnNames = new String[0];
    protected String[] columnTitles = columnNames;
    protected List dataList = new ArrayList();
    protected Date date;

    private Class modelClass;
    private DataBaseManager dataBaseManager;
    private String modelName;
    private boolean readOnly;

    public ListTableModel() {
    }

    /** Columns are the @DisplayName fields of dClass; cargarDatos lists all its stored objects. */
    public ListTableModel(Class dClass, DataBaseManager dbm) {
        setVarList(dClass, dbm);
        List<Field> fields = DynamicTableModel.displayFields(dClass);
        columnNames = new String[fields.size()];
        columnTitles = new String[fields.size()];
        for (int i = 0; i < fields.size(); i++) {
            columnNames[i] = fields.get(i).getName();
            columnTitles[i] = fields.get(i).getAnnotation(DisplayName.class).displayName();
        }
    }

    public void setVarList(Class dClass, DataBaseManager dbm) {
        this.modelClass = dClass;
        this.dataBaseManager = dbm;
    }

    public Class getModelClass() {
        return modelClass;
    }

    public DataBaseManager getDataBaseManager() {
        return dataBaseManager;
    }

    public String getModelName() {
        if (modelName != null) {
            return modelName;
        }
        return getClass() == ListTableModel.class && modelClass != null ? modelClass.getSimpleName() : getClass().getSimpleName();
    }

    public void setModelName(String modelName) {
        this.modelName = modelName;
    }

    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }

    /** The date the search starts from; null means the system date. */
    public void setDate(Date date) {
        this.date = date;
    }

    public void cargarDatos() {
        dataList = DynamicTableModel.findAll(dataBaseManager, modelClass);
        fireTableDataChanged();
    }

    public void clearData() {
        dataList = new ArrayList();
        fireTableDataChanged();
    }

    public void addRow(Object obj) {
        dataList.add(obj);
        fireTableRowsInserted(dataList.size() - 1, dataList.size() - 1);
    }

    public Object getRow(int row) {
        return dataList.get(row);
    }

    public boolean isData() {
        return getRowCount() > 0;
    }

    @Override
    public int getRowCount() {
        return dataList == null ? 0 : dataList.size();
    }

    @Override
    public int getColumnCount() {
        return columnNames.length;
    }

    @Override
    public String getColumnName(int column) {
        return columnTitles[column];
    }

    @Override
    public boolean isCellEditable(int row, int column) {
        return !readOnly;
    }

    /** Reads the field named by the column. */
    @Override
    public Object getValueAt(int row, int column) {
        Object obj = dataList.get(row);
        Field f = DynamicTableModel.findField(obj.getClass(), columnNames[column]);
        return f == null ? null : DynamicTableModel.readField(obj, f);
    }
}
