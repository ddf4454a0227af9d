package brimevel.frm;

import com.toedter.calendar.JDateChooserCellEditor;

import java.awt.*;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.EntityManager;
import javax.swing.*;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;
import javax.swing.event.TableModelEvent;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableRowSorter;

import nescer.table.enu.DataState;
import nescer.table.frm.InternalForm;
import nescer.table.mod.*;
import nescer.table.utl.FormatCellEditor;
import nescer.table.utl.SearchCellEditor;
import nescer.table.utl.TabSettings;

import net.coderazzi.filters.gui.*;

import brimevel.Sesion;
import brimevel.Sistema;
import brimevel.com.DBM;

/**
 * Generic host for the menu entries served by a DynamicTableModel: one table, or a master table
 * whose selected row drives a detail table. A detail with changeRow(StructTable) receives the
 * selected master row. Any other detail shows the rows whose filter is the master's key (its
 * idRoot field), and its blank row, made by the detail's getNewObject where it has one, is tied
 * to the master through the idFilter field.
 */
public class TablaForm extends InternalForm {

    private DynamicTableModel modeloDatos;
    private DynamicTableModel modeloDetalle;
    private TableRowSorter sorter;
    private Method cambiarFila;
    private Method nuevoObjeto;
    private Method eliminarObjeto;
    private String idRoot;
    private String idFilter;
    private String filtro;
    private Object maestro;
    private byte tabSel;
    private int count;

    public TablaForm(String titulo, DynamicTableModel modelo) {
        this(titulo, modelo, null, null, null);
    }

    /**
     * idRoot names the key field of the master's rows and idFilter the field of the detail's rows
     * that holds their master; both are unused for a detail with changeRow.
     */
    public TablaForm(String titulo, DynamicTableModel maestro, DynamicTableModel detalle, String idRoot, String idFilter) {
        this.modeloDatos = maestro;
        this.modeloDetalle = detalle;
        this.idRoot = idRoot;
        this.idFilter = idFilter;
        this.count = 1;
        initComponents(titulo);
        tabDatos.setModel(maestro);
        setEditores(tabDatos, maestro);
        new TableFilterHeader(tabDatos, Sistema.getInstance().isAsterisco() ? new ParserModel() : new LooseParserModel(), AutoChoices.DISABLED);
        TabSettings.setPath(Sesion.TEMPLATES_PATH);
        TabSettings.loadColsSet(tabDatos, "Dat" + maestro.getModelName());
        if (detalle != null) {
            setDetalle();
        }
        cargarDatos();
    }

    private void initComponents(String titulo) {
        tabDatos = new JTable();
        tabDetalle = new JTable();

        setTitle(titulo);
        setClosable(true);
        setIconifiable(true);
        setMaximizable(true);
        setResizable(true);
        addInternalFrameListener(new InternalFrameAdapter() {
            public void internalFrameClosed(InternalFrameEvent evt) {
                TabSettings.setPath(Sesion.TEMPLATES_PATH);
                TabSettings.saveColsSet(tabDatos, "Dat" + modeloDatos.getModelName());
                if (modeloDetalle != null) {
                    TabSettings.saveColsSet(tabDetalle, "Det" + modeloDetalle.getModelName());
                }
            }
        });
        getContentPane().setLayout(new GridLayout(1, 0));
        getContentPane().add(panel(titulo, tabDatos, (byte) 1));
        if (modeloDetalle != null) {
            getContentPane().add(panel("Detalle", tabDetalle, (byte) 2));
        }
        pack();
    }

    private JPanel panel(String titulo, JTable tabla, byte sel) {
        JPanel panel = new JPanel(new BorderLayout(0, 5));
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        JLabel etiqueta = new JLabel(titulo);
        etiqueta.setFont(new Font("Tahoma", 1, 12));
        panel.add(etiqueta, BorderLayout.NORTH);
        JScrollPane scroll = new JScrollPane(tabla);
        scroll.setPreferredSize(new Dimension(550, 350));
        panel.add(scroll, BorderLayout.CENTER);
        tabla.setRowHeight(25);
        tabla.setCellSelectionEnabled(true);
        tabla.addFocusListener(new FocusAdapter() {
            public void focusGained(FocusEvent evt) {
                tabSel = sel;
            }
        });
        return panel;
    }

    private void setDetalle() {
        modeloDetalle.setIdRoot(idRoot);
        modeloDetalle.setIdFilter(idFilter);
        cambiarFila = metodo(modeloDetalle, "changeRow", StructTable.class);
        nuevoObjeto = metodo(modeloDetalle, "getNewObject", Object.class, int.class);
        eliminarObjeto = metodo(modeloDetalle, "removeObject", String.class, Object.class);
        tabDetalle.setModel(modeloDetalle);
        setEditores(tabDetalle, modeloDetalle);
        tabDatos.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        if (cambiarFila == null) {
            sorter = new TableRowSorter(modeloDetalle);
            sorter.setRowFilter(new RowFilter<DynamicTableModel, Integer>() {
                public boolean include(Entry<? extends DynamicTableModel, ? extends Integer> entry) {
                    return filtro != null && filtro.equals(modeloDetalle.getFilter(entry.getIdentifier()));
                }
            });
            tabDetalle.setRowSorter(sorter);
        }
        // The filter column stays in the model for the row filter, but is not shown.
        if ("filtro".equals(modeloDetalle.getColumnName(0))) {
            tabDetalle.getColumnModel().getColumn(0).setMinWidth(0);
            tabDetalle.getColumnModel().getColumn(0).setMaxWidth(0);
        }
        TabSettings.loadColsSet(tabDetalle, "Det" + modeloDetalle.getModelName());

        tabDatos.getSelectionModel().addListSelectionListener(e -> {
            if (!e.getValueIsAdjusting() && tabDatos.getSelectedRow() >= 0) {
                changeRow(tabDatos.convertRowIndexToModel(tabDatos.getSelectedRow()));
            }
        });
        // The blank detail row appended after an edit belongs to the shown master. This listener
        // runs before the table's, so the row filter already sees the master's key.
        modeloDetalle.addTableModelListener(e -> {
            if (cambiarFila == null && e.getType() == TableModelEvent.INSERT && filtro != null
                    && modeloDetalle.getState(e.getFirstRow()) == DataState.EMPTY) {
                enlazar(e.getFirstRow());
            }
        });
    }

    private void setEditores(JTable tabla, DynamicTableModel modelo) {
        for (Class clase : new Class[]{String.class, Double.class, Integer.class, Long.class, Short.class}) {
            tabla.setDefaultEditor(clase, new FormatCellEditor());
        }
        tabla.setDefaultEditor(Date.class, new JDateChooserCellEditor());
        for (int i = 0; i < modelo.getColumnCount(); i++) {
            Class clase = modelo.getColumnClass(i);
            if (clase.isEnum() || clase.isAnnotationPresent(Entity.class)) {
                tabla.setDefaultEditor(clase, getComboEditor(clase));
            }
        }
    }

    private DefaultCellEditor getComboEditor(Class eClass) {
        if (eClass.isEnum()) {
            return getComboEditor(new JComboBox(eClass.getEnumConstants()));
        }
        EntityManager em = DBM.getDataBaseManager().getEntityManagerFactory().createEntityManager();
        try {
            return getComboEditor(new JComboBox(new DynamicComboModel(em.createQuery("SELECT x FROM " + eClass.getSimpleName() + " x"))));
        } finally {
            em.close();
        }
    }

    /**
     * Many models show an entity by its text: the combo starts on the item with the cell's text, so
     * the cell keeps its own entity and not the one last chosen.
     */
    private DefaultCellEditor getComboEditor(JComboBox combo) {
        return new DefaultCellEditor(combo) {
            public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
                super.getTableCellEditorComponent(table, value, isSelected, row, column);
                for (int i = 0; value != null && i < combo.getItemCount(); i++) {
                    if (value.toString().equals(String.valueOf(combo.getItemAt(i)))) {
                        combo.setSelectedIndex(i);
                    }
                }
                return combo;
            }
        };
    }

    /**
     * For columns whose class does not name their entity or enum. tabNum 1 is the master table and
     * 2 the detail; colName is the column title.
     */
    public void setComboBox(int tabNum, Class eClass, String colName) {
        setEditor(tabNum, getComboEditor(eClass), colName);
    }

    public void setComboBox(int tabNum, ComboBoxModel modelo, String colName) {
        setEditor(tabNum, getComboEditor(new JComboBox(modelo)), colName);
    }

    /**
     * A search list over a Search*TableModel; col is its column searched as the user types.
     */
    public void setBusqueda(int tabNum, ListTableModel busqueda, int col, String colName) {
        // Read again on each edit, so a row another cell created just now (a new Marca) is found.
        SearchCellEditor editor = new SearchCellEditor(busqueda, col, Sistema.getInstance().isAsterisco(), Sistema.getInstance().isLimpiarFiltro()) {
            public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
                busqueda.cargarDatos();
                return super.getTableCellEditorComponent(table, value, isSelected, row, column);
            }
        };
        editor.setSize(600, 300);
        setEditor(tabNum, editor, colName);
    }

    public void setEditor(int tabNum, TableCellEditor editor, String colName) {
        JTable tabla = tabNum == 1 ? tabDatos : tabDetalle;
        int col = tabla.convertColumnIndexToView(((DynamicTableModel) tabla.getModel()).findColumn(colName));
        tabla.getColumnModel().getColumn(col).setCellEditor(editor);
    }

    /**
     * The detail is loaded first, so its rows are there when master row 0 is selected. A loaded
     * detail row's filter is the key of the master held in its idFilter field.
     */
    public void cargarDatos() {
        if (modeloDetalle != null) {
            modeloDetalle.cargarDatos();
            for (int row = 0; cambiarFila == null && row < modeloDetalle.getRowCount(); row++) {
                Object raiz = leerCampo(modeloDetalle.getRow(row), idFilter);
                if (raiz != null && "-1".equals(modeloDetalle.getFilter(row))) {
                    Object clave = leerCampo(raiz, idRoot);
                    modeloDetalle.setFilter(row, String.valueOf(clave != null ? clave : raiz));
                }
            }
        }
        filtro = null;
        modeloDatos.cargarDatos();
        // A master whose cells can't be edited (the Read* lists) shows no blank entry row.
        int ultima = modeloDatos.getRowCount() - 1;
        if (modeloDetalle != null && ultima >= 0 && modeloDatos.getState(ultima) == DataState.EMPTY && !editable(ultima)) {
            modeloDatos.removeRow(ultima, null);
        }
        if (modeloDetalle != null && tabDatos.getRowCount() > 0) {
            tabDatos.setRowSelectionInterval(0, 0);
            changeRow(tabDatos.convertRowIndexToModel(0));
        }
    }

    private boolean editable(int row) {
        for (int col = 0; col < modeloDatos.getColumnCount(); col++) {
            if (modeloDatos.isCellEditable(row, col)) {
                return true;
            }
        }
        return false;
    }

    private void changeRow(int row) {
        filtro = getFiltro(row);
        maestro = modeloDatos.getRow(row);
        if (cambiarFila != null) {
            invocar(cambiarFila, modeloDetalle, new StructTable(maestro, modeloDatos.getState(row), filtro));
            return;
        }
        int ultima = modeloDetalle.getRowCount() - 1;
        // A detail that loads without a blank row (AsignacionPrecios), even with no rows at all,
        // gets one.
        if ((ultima < 0 || modeloDetalle.getState(ultima) != DataState.EMPTY) && !modeloDetalle.isReadOnly()) {
            try {
                modeloDetalle.addRow(modeloDetalle.getDataClass().getDeclaredConstructor().newInstance(), DataState.EMPTY, filtro);
                ultima++;
            } catch (ReflectiveOperationException ex) {
                throw new IllegalStateException(ex);
            }
        }
        if (ultima >= 0 && modeloDetalle.getState(ultima) == DataState.EMPTY) {
            if (nuevoObjeto != null) {
                Object nuevo = invocar(nuevoObjeto, modeloDetalle, maestro, ultima);
                modeloDetalle.removeRow(ultima, null);
                modeloDetalle.addRow(nuevo, DataState.EMPTY, filtro);
            }
            enlazar(ultima);
        }
        sorter.sort();
    }

    private void enlazar(int row) {
        modeloDetalle.setFilter(row, filtro);
        Object detalle = modeloDetalle.getRow(row);
        Field campo = buscarCampo(detalle.getClass(), idFilter);
        if (campo != null && campo.getType().isInstance(maestro)) {
            try {
                campo.set(detalle, maestro);
            } catch (IllegalAccessException ex) {
                throw new IllegalStateException(ex);
            }
        }
    }

    /**
     * A saved master's key is its idRoot field. An unsaved one keeps the key stored on its row, or
     * takes the next "nw" key.
     */
    private String getFiltro(int row) {
        Object clave = leerCampo(modeloDatos.getRow(row), idRoot);
        if (clave != null) {
            return clave.toString();
        }
        if (!"-1".equals(modeloDatos.getFilter(row))) {
            return modeloDatos.getFilter(row);
        }
        modeloDatos.setFilter(row, "nw" + count++);
        return modeloDatos.getFilter(row);
    }

    // Moves the selection to the blank entry row of the focused table.
    @Override
    public void nuevo() {
        JTable tabla = tabSel == 2 ? tabDetalle : tabDatos;
        int row = tabla.getRowCount() - 1;
        if (row >= 0) {
            tabla.changeSelection(row, 0, false, false);
            tabla.requestFocus();
        }
    }

    @Override
    public void cancelar() {
        cargarDatos();
    }

    /**
     * Detail deletions go first, and the master is saved before the details that refer to it.
     */
    @Override
    public void guardar() {
        for (JTable tabla : new JTable[]{tabDatos, tabDetalle}) {
            if (tabla.isEditing()) {
                tabla.getCellEditor().stopCellEditing();
            }
        }
        if (modeloDatos.DataValidate() && (modeloDetalle == null || modeloDetalle.DataValidate())) {
            if (modeloDetalle != null) {
                modeloDetalle.DeleteData();
            }
            modeloDatos.Save();
            if (modeloDetalle != null) {
                modeloDetalle.Save();
            }
            cargarDatos();
        }
    }

    /**
     * Removes the selected row of the focused table; the blank entry row stays. A master row takes
     * its details with it.
     */
    @Override
    public void eliminar() {
        JTable tabla = tabSel == 2 ? tabDetalle : tabDatos;
        DynamicTableModel modelo = (DynamicTableModel) tabla.getModel();
        int row = tabla.getSelectedRow() < 0 ? -1 : tabla.convertRowIndexToModel(tabla.getSelectedRow());
        if (row < 0 || modelo.getState(row) == DataState.EMPTY) {
            return;
        }
        if (tabla == tabDatos && modeloDetalle != null) {
            if (cambiarFila != null && eliminarObjeto != null) {
                invocar(eliminarObjeto, modeloDetalle, filtro, maestro);
            }
            for (int index = modeloDetalle.getRowCount() - 1; cambiarFila == null && index >= 0; index--) {
                if (filtro.equals(modeloDetalle.getFilter(index)) && modeloDetalle.getState(index) != DataState.EMPTY) {
                    modeloDetalle.removeRow(index);
                }
            }
        }
        modelo.removeRow(row);
    }

    @Override
    public void evento(String key) {
        if ("CARGAR".equals(key.toUpperCase())) {
            cargarDatos();
        } else {
            (tabSel == 2 ? modeloDetalle : modeloDatos).Evento(key);
        }
    }

    public DynamicTableModel getModel() {
        return modeloDatos;
    }

    private static Field buscarCampo(Class clase, String nombre) {
        for (Class c = clase; nombre != null && c != null; c = c.getSuperclass()) {
            for (Field campo : c.getDeclaredFields()) {
                if (campo.getName().equals(nombre)) {
                    campo.setAccessible(true);
                    return campo;
                }
            }
        }
        return null;
    }

    private static Object leerCampo(Object objeto, String nombre) {
        Field campo = objeto == null ? null : buscarCampo(objeto.getClass(), nombre);
        try {
            return campo == null ? null : campo.get(objeto);
        } catch (IllegalAccessException ex) {
            throw new IllegalStateException(ex);
        }
    }

    static Method metodo(Object objeto, String nombre, Class... tipos) {
        try {
            return objeto.getClass().getMethod(nombre, tipos);
        } catch (NoSuchMethodException ex) {
            return null;
        }
    }

    static Object invocar(Method metodo, Object objeto, Object... args) {
        try {
            return metodo.invoke(objeto, args);
        } catch (InvocationTargetException ex) {
            throw ex.getCause() instanceof RuntimeException ? (RuntimeException) ex.getCause() : new IllegalStateException(ex.getCause());
        } catch (IllegalAccessException ex) {
            throw new IllegalStateException(ex);
        }
    }

    private JTable tabDatos;
    private JTable tabDetalle;
}
