// Stand-in for the maker's library nescer.table (not served by any registry): only the members brimevel calls.
package nescer.table.spn;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import javax.swing.JOptionPane;
import javax.swing.table.AbstractTableModel;
import javax.validation.ConstraintViolation;
import javax.validation.Validation;
import javax.validation.Validator;

import nescer.table.utl.DataBaseManager;
import nescer.table.utl.SpanCellEditor;
import nescer.table.utl.SpanCellRenderer;

/**
 * Modelo de formulario en rejilla: celdas de etiqueta y celdas de dato (identificadas por un id),
 * con celdas que abarcan varias columnas, editores y renderers por celda, y el objeto que se edita.
 * Las subclases definen getRowCount y arman la rejilla en su constructor.
 */
public abstract class SpanModel extends AbstractTableModel {

    private static DataBaseManager dataBaseManager;
    private static Validator validator;

    protected SpanCellEditor cellEditor = new SpanCellEditor();
    protected SpanCellRenderer cellRenderer = new SpanCellRenderer();
    protected Class dclass;

    private String[] columnas = new String[0];
    private final Map<Long, String> etiquetas = new HashMap<>();
    private final Map<Long, String> datos = new HashMap<>();
    private final Map<Long, Integer> spans = new HashMap<>();
    private final Set<Long> noEditables = new HashSet<>();
    private final Map<Long, Object> valores = new HashMap<>();
    private Object objeto;
    private boolean readOnly;
    private int filaPos = -1;
    private int colPos = -1;

    public SpanModel() {
    }

    public SpanModel(String[] columnNames) {
        columnas = columnNames;
    }

    /**
     * Crea de inmediato una instancia de dataClass como objeto del modelo.
     */
    public SpanModel(String[] columnNames, Class dataClass) {
        this(columnNames);
        dclass = dataClass;
        objeto = nuevoObjeto();
    }

    private Object nuevoObjeto() {
        try {
            return dclass == null ? null : dclass.getConstructor().newInstance();
        } catch (ReflectiveOperationException ex) {
            Logger.getLogger(SpanModel.class.getName()).log(Level.SEVERE, null, ex);
            return null;
        }
    }

    private static long celda(int row, int col) {
        return ((long) row << 32) | (col & 0xffffffffL);
    }

    public void setColumns(String[] columnNames) {
        columnas = columnNames;
    }

    @Override
    public int getColumnCount() {
        return columnas.length;
    }

    @Override
    public String getColumnName(int column) {
        return columnas[column];
    }

    public void addToLabelMap(int row, int col, String text) {
        etiquetas.put(celda(row, col), text);
        datos.remove(celda(row, col));
    }

    public void addToDataMap(int row, int col, String id) {
        datos.put(celda(row, col), id);
        etiquetas.remove(celda(row, col));
    }

    /**
     * La celda (row,col) ocupa las columnas col..col+nCols-1 de la fila.
     */
    public void addToSpanMap(int row, int col, int nCols) {
        spans.put(celda(row, col), nCols);
    }

    /**
     * La celda de dato solo se cambia desde el codigo.
     */
    public void addToNoEditableList(int row, int col) {
        noEditables.add(celda(row, col));
    }

    public void setLabelMap(int row, int col, String text) {
        addToLabelMap(row, col, text);
    }

    public void setDataMap(int row, int col, String id) {
        addToDataMap(row, col, id);
    }

    public String getLabelMap(int row, int col) {
        return etiquetas.get(celda(row, col));
    }

    public String getDataMap(int row, int col) {
        return datos.get(celda(row, col));
    }

    public boolean isLabelCell(int row, int col) {
        return etiquetas.containsKey(celda(row, col));
    }

    /**
     * El id de dato de la celda, o "" si no es celda de dato (nunca null).
     */
    public String getIdDato(int row, int col) {
        String id = getDataMap(row, col);
        return id == null ? "" : id;
    }

    /**
     * Cuantas columnas ocupa la celda que empieza en (row,col); 1 si no abarca otras.
     */
    public int getColumnSpan(int row, int col) {
        return spans.getOrDefault(celda(row, col), 1);
    }

    /**
     * La columna donde empieza la celda que cubre (row,col); col si no la cubre otra.
     */
    public int getSpanColumn(int row, int col) {
        for (int c = col - 1; c >= 0; c--) {
            if (c + getColumnSpan(row, c) > col) {
                return c;
            }
        }
        return col;
    }

    @Override
    public Object getValueAt(int row, int col) {
        if (isLabelCell(row, col)) {
            return getLabelMap(row, col);
        }
        return valores.get(celda(row, col));
    }

    @Override
    public void setValueAt(Object value, int row, int col) {
        if (getDataMap(row, col) != null) {
            valores.put(celda(row, col), value);
            fireTableCellUpdated(row, col);
        }
    }

    @Override
    public boolean isCellEditable(int row, int col) {
        return !readOnly && getDataMap(row, col) != null && !noEditables.contains(celda(row, col));
    }

    /**
     * Borra los valores y pone una instancia nueva de la clase de datos; la rejilla y readOnly no cambian.
     */
    public void clearData() {
        valores.clear();
        if (dclass != null) {
            objeto = nuevoObjeto();
        }
        fireTableDataChanged();
    }

    public Object getObject() {
        return objeto;
    }

    public void setObject(Object object) {
        objeto = object;
    }

    public boolean isReadOnly() {
        return readOnly;
    }

    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }

    public SpanCellEditor getCellEditor() {
        return cellEditor;
    }

    public SpanCellRenderer getCellRenderer() {
        return cellRenderer;
    }

    public void setCellEditor() {
        cellEditor = new SpanCellEditor();
    }

    public void setCellRenderer() {
        cellRenderer = new SpanCellRenderer();
    }

    public String getModelName() {
        return getClass().getSimpleName();
    }

    /**
     * Celda a la que debe ir el cursor tras una validacion fallida; (-1,-1) ninguna.
     */
    public void setRowColPos(int row, int col) {
        filaPos = row;
        colPos = col;
    }

    public int getRowPos() {
        return filaPos;
    }

    public int getColPos() {
        return colPos;
    }

    /**
     * Valida el objeto con sus anotaciones javax.validation. Si falla muestra los mensajes con el
     * titulo dado, apunta el cursor a la celda del primer dato rechazado y devuelve false.
     */
    public boolean DataValidate(String title) {
        setRowColPos(-1, -1);
        if (objeto == null) {
            return true;
        }
        if (validator == null) {
            validator = Validation.buildDefaultValidatorFactory().getValidator();
        }
        Set<ConstraintViolation<Object>> errores = validator.validate(objeto);
        if (errores.isEmpty()) {
            return true;
        }
        StringBuilder msg = new StringBuilder();
        for (ConstraintViolation<Object> error : errores) {
            msg.append(error.getMessage()).append('\n');
            String campo = error.getPropertyPath().toString();
            datos.forEach((k, id) -> {
                if (id.equals(campo) && filaPos < 0) {
                    setRowColPos((int) (k >> 32), k.intValue());
                }
            });
        }
        JOptionPane.showMessageDialog(null, msg.toString().trim(), title, JOptionPane.WARNING_MESSAGE);
        return false;
    }

    /**
     * Guarda el objeto; por defecto no hace nada, las subclases lo persisten.
     */
    public void Save() {
    }

    /**
     * El DataBaseManager comun de los modelos, registrado con setDataBaseManager.
     */
    public DataBaseManager getDataBaseManager() {
        return dataBaseManager;
    }

    public static void setDataBaseManager(DataBaseManager dbm) {
        dataBaseManager = dbm;
    }
}
