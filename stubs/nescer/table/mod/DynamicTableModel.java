// Stand-in for the maker's library nescer.table (not served by any registry): only the members brimevel calls.
package nescer.table.mod;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.persistence.EmbeddedId;
import javax.persistence.EntityManager;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Query;
import javax.swing.JOptionPane;
import javax.swing.table.AbstractTableModel;
import javax.validation.ConstraintViolation;
import javax.validation.Validation;
import javax.validation.Validator;

import nescer.table.ant.DisplayEnum;
import nescer.table.ant.DisplayName;
import nescer.table.enu.DataState;
import nescer.table.enu.EnumInterface;
import nescer.table.utl.DataBaseManager;

/**
 * Editable table over objects of one class (usually JPA entities). Each row is a StructTable with
 * its DataState: NONE loaded, EMPTY the blank entry row, NEW an edited blank row, UPDATE an edited
 * loaded row. Save writes NEW and UPDATE rows and destroys the ids queued by removeRow.
 */
public class DynamicTableModel extends AbstractTableModel {

    protected String[] columnNames = new String[0];
    protected String[] columnTitles = columnNames;
    protected List<StructTable> dataList = new ArrayList<>();
    protected Date date;
    protected List listaEliminar = new ArrayList();

    private Class dataClass;
    private DataBaseManager dataBaseManager;
    private String idKey;
    private String idRoot;
    private String idFilter;
    private boolean readOnly;
    private Query query;
    /** Editable flag per column, only for columns built from @DisplayName. */
    private boolean[] editable;
    private final Map<String, Object> parameters = new LinkedHashMap<>();

    public DynamicTableModel() {
    }

    /**
     * Columns are the @DisplayName fields of dClass: names are the fields, titles the display names.
     */
    public DynamicTableModel(Class dClass, DataBaseManager dbm) {
        setVarList(dClass, dbm, false);
        List<Field> fields = displayFields(dClass);
        columnNames = new String[fields.size()];
        columnTitles = new String[fields.size()];
        editable = new boolean[fields.size()];
        for (int i = 0; i < fields.size(); i++) {
            DisplayName dn = fields.get(i).getAnnotation(DisplayName.class);
            columnNames[i] = fields.get(i).getName();
            columnTitles[i] = dn.displayName();
            editable[i] = dn.edit();
        }
    }

    /** The id key, unless already set, is the entity's @Id or @EmbeddedId field. */
    public void setVarList(Class dClass, DataBaseManager dbm, boolean filtrado) {
        this.dataClass = dClass;
        this.dataBaseManager = dbm;
        for (Class c = dClass; c != null && idKey == null; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (f.isAnnotationPresent(Id.class) || f.isAnnotationPresent(EmbeddedId.class)) {
                    idKey = f.getName();
                }
            }
        }
    }

    public void setIdKey(String fieldName) {
        this.idKey = fieldName;
    }

    public void setIdRoot(String idRoot) {
        this.idRoot = idRoot;
    }

    public void setIdFilter(String idFilter) {
        this.idFilter = idFilter;
    }

    public void setQuery(Query query) {
        this.query = query;
    }

    public Class getDataClass() {
        return dataClass;
    }

    public DataBaseManager getDataBaseManager() {
        return dataBaseManager;
    }

    public String getModelName() {
        return getClass().getSimpleName();
    }

    public boolean isReadOnly() {
        return readOnly;
    }

    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }

    /** Default value given to the field of every blank (EMPTY) row added from now on. */
    public void setParameterField(String field, Object value) {
        parameters.put(field, value);
    }

    public void Evento(String key) {
    }

    //<editor-fold defaultstate="collapsed" desc="TableModel">
    @Override
    public int getRowCount() {
        return dataList.size();
    }

    @Override
    public int getColumnCount() {
        return columnNames.length;
    }

    @Override
    public String getColumnName(int column) {
        return columnTitles[column];
    }

    public String getColumnField(int column) {
        return columnNames[column];
    }

    @Override
    public Class getColumnClass(int column) {
        Field f = dataClass == null ? null : findField(dataClass, columnNames[column]);
        if (f == null) {
            return Object.class;
        }
        DisplayEnum de = f.getAnnotation(DisplayEnum.class);
        return de != null ? de.enumClass() : wrap(f.getType());
    }

    @Override
    public boolean isCellEditable(int row, int column) {
        return !readOnly && (editable == null || editable[column]);
    }

    /** Reads the field named by the column, giving the enum constant for a @DisplayEnum code. */
    @Override
    public Object getValueAt(int row, int column) {
        Object obj = dataList.get(row).getObject();
        Field f = findField(obj.getClass(), columnNames[column]);
        return f == null ? null : readField(obj, f);
    }

    @Override
    public void setValueAt(Object value, int row, int column) {
        Object obj = dataList.get(row).getObject();
        Field f = findField(obj.getClass(), columnNames[column]);
        if (f != null) {
            writeField(obj, f, value);
            setUpdate(row);
            fireTableCellUpdated(row, column);
        }
    }
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="Filas">
    public Object getRow(int row) {
        return dataList.get(row).getObject();
    }

    public DataState getState(int row) {
        return dataList.get(row).getState();
    }

    public String getFilter(int row) {
        return dataList.get(row).getIdfiltro();
    }

    public void setFilter(int row, String filtro) {
        dataList.get(row).setIdfiltro(filtro);
    }

    /** The row objects, blank entry rows left out. */
    public List getDataList() {
        List list = new ArrayList();
        for (StructTable st : dataList) {
            if (st.getState() != DataState.EMPTY) {
                list.add(st.getObject());
            }
        }
        return list;
    }

    public void addRow(Object obj, DataState state) {
        addRow(obj, state, "-1");
    }

    /** A blank (EMPTY) row first receives the parameter fields. */
    public void addRow(Object obj, DataState state, String filtro) {
        if (state == DataState.EMPTY) {
            for (Map.Entry<String, Object> p : parameters.entrySet()) {
                Field f = findField(obj.getClass(), p.getKey());
                if (f != null) {
                    writeField(obj, f, p.getValue());
                }
            }
        }
        dataList.add(new StructTable(obj, state, filtro));
        fireTableRowsInserted(dataList.size() - 1, dataList.size() - 1);
    }

    /**
     * A loaded row becomes UPDATE; a blank row becomes NEW and, when it was the last row of an
     * editable model, a new blank row is appended: with the same filter in a detail (a model given
     * its master's idRoot), with "-1" (no key yet) in any other model.
     */
    public void setUpdate(int row) {
        StructTable st = dataList.get(row);
        if (st.getState() == DataState.NONE) {
            st.setState(DataState.UPDATE);
        } else if (st.getState() == DataState.EMPTY) {
            st.setState(DataState.NEW);
            if (row == getRowCount() - 1 && !readOnly) {
                addRow(newInstance(st.getObject().getClass()), DataState.EMPTY, idRoot != null ? st.getIdfiltro() : "-1");
            }
        }
    }

    /** Removes a row, queueing the id of a stored row (read from the idKey field) for deletion. */
    public void removeRow(int row) {
        Object id = null;
        if (isStored(row) && idKey != null) {
            Object obj = getRow(row);
            Field f = findField(obj.getClass(), idKey);
            id = f == null ? null : readField(obj, f);
        }
        removeRow(row, id);
    }

    /**
     * The id is queued only for a stored row (NONE or UPDATE), which also leaves the list that its
     * owner maps to it (a combo's detail lines); unsaved rows are just dropped.
     */
    public void removeRow(int row, Object id) {
        if (id != null && isStored(row)) {
            listaEliminar.add(id);
            soltar(getRow(row));
        }
        dataList.remove(row);
        fireTableRowsDeleted(row, row);
    }

    private boolean isStored(int row) {
        DataState s = getState(row);
        return s == DataState.NONE || s == DataState.UPDATE;
    }

    /** Drops every row and the pending deletions; columns, parameters and flags stay. */
    public void clearData() {
        dataList = new ArrayList<>();
        listaEliminar.clear();
        fireTableDataChanged();
    }
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="Carga">
    /** Loads the query given to setQuery, or else every stored object of the row class. */
    public void cargarDatos() {
        if (query != null) {
            Query qr = query;
            query = null;
            cargarDatos(qr.getResultList());
        } else {
            cargarDatos(findAll(dataBaseManager, dataClass));
        }
    }

    /** Shows the list as loaded rows, followed by a blank entry row unless the model is read-only. */
    public void cargarDatos(List list) {
        clearData();
        for (Object obj : list) {
            addRow(obj, DataState.NONE);
        }
        if (!readOnly && dataClass != null) {
            addRow(newInstance(dataClass), DataState.EMPTY);
        }
    }
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="Guardar">
    /** Checks the NEW and UPDATE rows with bean validation; shows the messages and returns false on failure. */
    public boolean DataValidate() {
        StringBuilder msg = new StringBuilder();
        for (StructTable st : dataList) {
            if (st.getState() == DataState.NEW || st.getState() == DataState.UPDATE) {
                Set<ConstraintViolation<Object>> errores = validator().validate(st.getObject());
                for (ConstraintViolation<Object> e : errores) {
                    msg.append(e.getMessage()).append("\r\n");
                }
            }
        }
        if (msg.length() > 0) {
            JOptionPane.showMessageDialog(null, msg.toString(), "Validación", JOptionPane.ERROR_MESSAGE);
            return false;
        }
        return true;
    }

    /** Destroys the queued ids, then creates NEW rows and edits UPDATE rows, which become NONE. */
    public void Save() {
        DeleteData();
        JpaController jpa = null;
        for (StructTable st : dataList) {
            if (st.getState() == DataState.NEW || st.getState() == DataState.UPDATE) {
                if (jpa == null) {
                    jpa = dataBaseManager.getJpaController(dataClass);
                }
                if (st.getState() == DataState.NEW) {
                    jpa.create(st.getObject());
                } else {
                    jpa.edit(st.getObject());
                }
                st.setState(DataState.NONE);
            }
        }
    }

    public void DeleteData() {
        if (!listaEliminar.isEmpty()) {
            DeleteData(dataBaseManager.getJpaController(dataClass));
        }
    }

    public void DeleteData(JpaController jpa) {
        for (Object id : listaEliminar) {
            jpa.destroy(id);
        }
        listaEliminar.clear();
    }
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="Reflexión">
    private static Validator validator;

    private static synchronized Validator validator() {
        if (validator == null) {
            validator = Validation.buildDefaultValidatorFactory().getValidator();
        }
        return validator;
    }

    /** The @DisplayName fields of the class, superclass fields first, each in declaration order. */
    static List<Field> displayFields(Class cls) {
        List<Field> fields = new ArrayList<>();
        for (Class c = cls; c != null && c != Object.class; c = c.getSuperclass()) {
            List<Field> own = new ArrayList<>();
            for (Field f : c.getDeclaredFields()) {
                if (f.isAnnotationPresent(DisplayName.class)) {
                    f.setAccessible(true);
                    own.add(f);
                }
            }
            fields.addAll(0, own);
        }
        return fields;
    }

    /** Takes obj out of each collection mapped by one of its @ManyToOne fields in the object that field holds. */
    static void soltar(Object obj) {
        for (Class c = obj.getClass(); c != null; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                f.setAccessible(true);
                Object dueno = f.isAnnotationPresent(ManyToOne.class) ? readField(obj, f) : null;
                for (Class d = dueno == null ? null : dueno.getClass(); d != null; d = d.getSuperclass()) {
                    for (Field g : d.getDeclaredFields()) {
                        OneToMany otm = g.getAnnotation(OneToMany.class);
                        if (otm != null && otm.mappedBy().equals(f.getName())) {
                            g.setAccessible(true);
                            Object lista = readField(dueno, g);
                            if (lista instanceof Collection) {
                                ((Collection) lista).remove(obj);
                            }
                        }
                    }
                }
            }
        }
    }

    static Field findField(Class cls, String name) {
        for (Class c = cls; c != null; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (f.getName().equals(name)) {
                    f.setAccessible(true);
                    return f;
                }
            }
        }
        return null;
    }

    static Object readField(Object obj, Field f) {
        try {
            Object value = f.get(obj);
            DisplayEnum de = f.getAnnotation(DisplayEnum.class);
            if (de != null && value instanceof Number) {
                for (Object e : de.enumClass().getEnumConstants()) {
                    if (((EnumInterface) e).getValue() == ((Number) value).intValue()) {
                        return e;
                    }
                }
                return null;
            }
            return value;
        } catch (IllegalAccessException ex) {
            throw new IllegalStateException(ex);
        }
    }

    /**
     * Sets the field, converting an enum to its code and text to the field's number or boolean type.
     * Empty text is null, so the entity's @NotNull checks see an emptied cell.
     */
    static void writeField(Object obj, Field f, Object value) {
        Class type = wrap(f.getType());
        DisplayEnum de = f.getAnnotation(DisplayEnum.class);
        if (value instanceof String && ((String) value).trim().isEmpty()) {
            value = null;
        }
        if (de != null && value instanceof String) {
            value = Enum.valueOf(de.enumClass(), (String) value);
        }
        if (value instanceof EnumInterface && !type.isInstance(value)) {
            value = ((EnumInterface) value).getValue();
        }
        if (value != null && !type.isInstance(value)) {
            String s = value.toString().trim();
            if (type == String.class) {
                value = s;
            } else if (s.isEmpty()) {
                value = null;
            } else if (type == Integer.class) {
                value = Integer.valueOf(s);
            } else if (type == Long.class) {
                value = Long.valueOf(s);
            } else if (type == Short.class) {
                value = Short.valueOf(s);
            } else if (type == Double.class) {
                value = Double.valueOf(s);
            } else if (type == Float.class) {
                value = Float.valueOf(s);
            } else if (type == java.math.BigDecimal.class) {
                value = new java.math.BigDecimal(s);
            } else if (type == Boolean.class) {
                value = Boolean.valueOf(s);
            }
        }
        try {
            f.set(obj, value);
        } catch (IllegalAccessException ex) {
            throw new IllegalStateException(ex);
        }
    }

    static Class wrap(Class type) {
        if (!type.isPrimitive()) {
            return type;
        }
        switch (type.getName()) {
            case "int":
                return Integer.class;
            case "long":
                return Long.class;
            case "short":
                return Short.class;
            case "double":
                return Double.class;
            case "float":
                return Float.class;
            case "boolean":
                return Boolean.class;
            default:
                return type;
        }
    }

    static Object newInstance(Class cls) {
        try {
            return cls.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException ex) {
            throw new IllegalStateException(ex);
        }
    }

    /** Every stored object of the class: the named query "<SimpleName>.findAll", else all rows. */
    static List findAll(DataBaseManager dbm, Class cls) {
        EntityManager em = dbm.getEntityManagerFactory().createEntityManager();
        try {
            Query qr;
            try {
                qr = em.createNamedQuery(cls.getSimpleName() + ".findAll");
            } catch (IllegalArgumentException ex) {
                qr = em.createQuery("SELECT x FROM " + cls.getSimpleName() + " x");
            }
            return qr.getResultList();
        } finally {
            em.close();
        }
    }
    //</editor-fold>
}
