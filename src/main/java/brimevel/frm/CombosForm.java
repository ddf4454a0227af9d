/*
 * Edits combos in an internal frame with three linked tables: a master table of combos, a prices
 * table, and a table of the products inside the selected combo. The constructor builds the widgets
 * and installs the three models. The first cargarDatos call attaches listeners, so that selecting
 * a combo row filters the prices to that combo's key and reloads its detail. The field tabSel
 * records which table last had focus, and eliminar and evento act on that table. The count field
 * numbers temporary keys for unsaved combos, and saveConfig makes column layouts get saved on
 * close.
 */
package brimevel.frm;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.persistence.EntityManager;
import javax.persistence.Query;
import javax.swing.ComboBoxModel;
import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.RowFilter;
import javax.swing.SwingConstants;
import javax.swing.event.InternalFrameEvent;
import javax.swing.event.InternalFrameListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableRowSorter;

import nescer.table.enu.DataState;
import nescer.table.enu.TipoEstado;
import nescer.table.frm.InternalForm;
import nescer.table.mod.DynamicTableModel;
import nescer.table.utl.FormatCellEditor;
import nescer.table.utl.TabSettings;

import net.coderazzi.filters.gui.*;

import brimevel.Sesion;
import brimevel.Sistema;
import brimevel.ent.AsignacionPrecios;
import brimevel.ent.Combos;
import brimevel.ent.DetalleCombo;
import brimevel.ent.Productos;
import brimevel.tbm.AsignacionPreciosTableModel;
import brimevel.tbm.CombosTableModel;
import brimevel.tbm.DetalleComboTableModel;

public class CombosForm extends InternalForm {

    private TableFilterHeader filter;
    private CombosTableModel modeloDatos;
    private DynamicTableModel modeloPrecios;
    private DetalleComboTableModel modeloDetalle;
    /**
     * Row sorter of the prices table; changeRow gives it an exact-match regex filter on hidden
     * column 0, so only price rows tagged with the selected combo's key are shown.
     */
    private TableRowSorter sorter;
    /**
     * Starts false and becomes true only in ColumnListener, when any column's preferred width
     * changes; formInternalFrameClosed saves the layouts only when it is set.
     */
    private boolean saveConfig;
    /**
     * Set through setPrecios(boolean); when true, an inserted combo row gets a blank price row
     * through addPrecio, and changeRow skips reloading the detail and adding a placeholder price
     * row.
     */
    private boolean toInsert;
    /**
     * Which table last gained focus: 0 before any focus, 1 combos, 2 prices, 3 detail; with 0,
     * eliminar and evento do nothing.
     */
    private byte tabSel;
    /**
     * Suffix for temporary keys of unsaved combos; it starts at 1, so the first key is "nw1", then
     * "nw2", and so on.
     */
    private int count;
    /**
     * Keeps initListeners to one run, because cargarDatos runs again from cancelar and guardar and
     * would otherwise stack duplicate listeners.
     */
    private boolean listenersInit;

    public CombosForm() {
        // initComponents must run first, since the set* calls below replace the placeholder models
        // of tables it creates; no data is loaded and no selection listener exists until
        // cargarDatos is called.
        initComponents();
        this.saveConfig = false;
        this.toInsert = false;
        this.tabSel = 0;
        this.count = 1;
        // The system-wide asterisk flag decides whether the filter header uses ParserModel or
        // LooseParserModel.
        setDatos(Sistema.getInstance().isAsterisco());
        setDetalle();
        setPrecios();
    }

    @SuppressWarnings("unchecked")
    private void initComponents() {

        panelDatos = new JPanel();
        lblDatos = new JLabel();
        jScrollPane2 = new JScrollPane();
        tabDatos = new JTable();
        panelPrecios = new JPanel();
        lblPrecios = new JLabel();
        jScrollPane3 = new JScrollPane();
        tabPrecios = new JTable();
        panelDetalle = new JPanel();
        lblDetalle = new JLabel();
        jScrollPane4 = new JScrollPane();
        tabDetalle = new JTable();

        setClosable(true);
        setIconifiable(true);
        setResizable(true);
        // Of the frame events, only closing completion does anything: it may save the column
        // layouts.
        addInternalFrameListener(new InternalFrameListener() {
            public void internalFrameActivated(InternalFrameEvent evt) {
            }

            public void internalFrameClosed(InternalFrameEvent evt) {
                formInternalFrameClosed(evt);
            }

            public void internalFrameClosing(InternalFrameEvent evt) {
            }

            public void internalFrameDeactivated(InternalFrameEvent evt) {
            }

            public void internalFrameDeiconified(InternalFrameEvent evt) {
            }

            public void internalFrameIconified(InternalFrameEvent evt) {
            }

            public void internalFrameOpened(InternalFrameEvent evt) {
            }
        });
        getContentPane().setLayout(new GridBagLayout());

        panelDatos.setMinimumSize(new Dimension(700, 305));
        panelDatos.setLayout(new GridBagLayout());

        lblDatos.setFont(new Font("Tahoma", 1, 12));
        lblDatos.setText("Combos");
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.ipadx = 196;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(5, 10, 0, 0);
        panelDatos.add(lblDatos, gridBagConstraints);

        tabDatos.setModel(new DefaultTableModel(new Object [][] {}, new String [] {"Datos"}));
        tabDatos.setRowHeight(25);
        // Focus tracking feeds tabSel, which routes the toolbar actions eliminar and evento to
        // this table.
        tabDatos.addFocusListener(new FocusAdapter() {
            public void focusGained(FocusEvent evt) {
                tabDatosFocusGained(evt);
            }
        });
        // Pressing Delete clears the selected cell instead of deleting the row; row deletion goes
        // through eliminar.
        tabDatos.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                tabDatosKeyPressed(evt);
            }
        });
        jScrollPane2.setViewportView(tabDatos);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.ipadx = 835;
        gridBagConstraints.ipady = 247;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new Insets(5, 10, 10, 10);
        panelDatos.add(jScrollPane2, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.ipadx = 1112;
        gridBagConstraints.ipady = 60;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new Insets(10, 20, 0, 20);
        getContentPane().add(panelDatos, gridBagConstraints);

        panelPrecios.setMinimumSize(new Dimension(400, 160));
        panelPrecios.setLayout(new GridBagLayout());

        lblPrecios.setFont(new Font("Tahoma", 1, 12));
        lblPrecios.setHorizontalAlignment(SwingConstants.LEFT);
        lblPrecios.setText("Precios");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.ipadx = 197;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(5, 10, 0, 0);
        panelPrecios.add(lblPrecios, gridBagConstraints);

        jScrollPane3.setMinimumSize(new Dimension(23, 125));

        tabPrecios.setModel(new DefaultTableModel(new Object [][] {}, new String [] {"Precios"}));
        tabPrecios.setRowHeight(25);
        tabPrecios.addFocusListener(new FocusAdapter() {
            public void focusGained(FocusEvent evt) {
                tabPreciosFocusGained(evt);
            }
        });
        tabPrecios.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                tabPreciosKeyPressed(evt);
            }
        });
        jScrollPane3.setViewportView(tabPrecios);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.ipadx = 835;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new Insets(5, 10, 10, 10);
        panelPrecios.add(jScrollPane3, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.ipadx = 200;
        gridBagConstraints.ipady = 25;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new Insets(0, 20, 10, 10);
        getContentPane().add(panelPrecios, gridBagConstraints);

        panelDetalle.setMinimumSize(new Dimension(400, 160));
        panelDetalle.setLayout(new GridBagLayout());

        lblDetalle.setFont(new Font("Tahoma", 1, 12));
        lblDetalle.setHorizontalAlignment(SwingConstants.LEFT);
        lblDetalle.setText("Detalle Productos");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.ipadx = 197;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(5, 10, 0, 0);
        panelDetalle.add(lblDetalle, gridBagConstraints);

        jScrollPane4.setMinimumSize(new Dimension(23, 125));

        tabDetalle.setModel(new DefaultTableModel(new Object [][] {}, new String [] {"Detalle"}));
        tabDetalle.setRowHeight(25);
        tabDetalle.addFocusListener(new FocusAdapter() {
            public void focusGained(FocusEvent evt) {
                tabDetalleFocusGained(evt);
            }
        });
        tabDetalle.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                tabDetalleKeyPressed(evt);
            }
        });
        jScrollPane4.setViewportView(tabDetalle);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.ipadx = 835;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new Insets(5, 10, 10, 10);
        panelDetalle.add(jScrollPane4, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.ipadx = 200;
        gridBagConstraints.ipady = 25;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new Insets(0, 10, 10, 20);
        getContentPane().add(panelDetalle, gridBagConstraints);

        pack();
    }

    private void tabDatosFocusGained(FocusEvent evt) {
        // Marks the combos table as the target of eliminar and evento.
        tabSel = 1;
    }

    private void tabPreciosFocusGained(FocusEvent evt) {
        tabSel = 2;
    }

    private void tabDatosKeyPressed(KeyEvent evt) {
        // The event is consumed so the table's own key bindings do not handle Delete as well; null
        // is written at the first selected row and column, which are view indices that
        // JTable.setValueAt converts to the model.
        if (evt.getKeyCode() == KeyEvent.VK_DELETE) {
            evt.consume();
            int col = tabDatos.getSelectedColumn();
            int row = tabDatos.getSelectedRow();
            tabDatos.setValueAt(null, row, col);
        }
    }

    private void tabPreciosKeyPressed(KeyEvent evt) {
        if (evt.getKeyCode() == KeyEvent.VK_DELETE) {
            evt.consume();
            int col = tabPrecios.getSelectedColumn();
            int row = tabPrecios.getSelectedRow();
            tabPrecios.setValueAt(null, row, col);
        }
    }

    private void formInternalFrameClosed(InternalFrameEvent evt) {
        // The layouts are stored under a key made of the prefix "Dat", "Pre" or "Det" plus the
        // model name. Only the combos table also stores the frame size, which setDatos restores
        // through TabSettings.getSizeForm.
        if (saveConfig) {
            Dimension size = new Dimension(getWidth(), getHeight());
            TabSettings.saveColsSet(tabDatos, "Dat" + modeloDatos.getModelName(), size);
            TabSettings.saveColsSet(tabPrecios, "Pre" + modeloPrecios.getModelName());
            TabSettings.saveColsSet(tabDetalle, "Det" + modeloDetalle.getModelName());
        }
    }

    private void tabDetalleFocusGained(FocusEvent evt) {
        tabSel = 3;
    }

    private void tabDetalleKeyPressed(KeyEvent evt) {
        if (evt.getKeyCode() == KeyEvent.VK_DELETE) {
            evt.consume();
            int col = tabDetalle.getSelectedColumn();
            int row = tabDetalle.getSelectedRow();
            tabDetalle.setValueAt(null, row, col);
        }
    }

    @Override
    public void nuevo() {
        // Moves the selection to the last combo row, column 0, and focuses the table; with no rows
        // nothing happens.
        int row = tabDatos.getRowCount() - 1;
        if (row >= 0) {
            tabDatos.changeSelection(row, 0, false, false);
            tabDatos.requestFocus();
        }
    }

    @Override
    public void cancelar() {
        // Discards unsaved edits by reloading every table from its model's source.
        cargarDatos();
    }

    @Override
    public void guardar() {
        // Valida que los datos no esten vacios
        if (modeloDatos.DataValidate() && modeloPrecios.DataValidate()) {
            modeloPrecios.DeleteData();
            modeloDetalle.DeleteData();
            modeloDatos.Save();
            modeloPrecios.Save();
            cargarDatos();
        }
    }

    @Override
    public void eliminar() {
        // Deleting a combo first removes every price row the sorter shows for it, then every
        // detail row, and only then the combo row. The loops always take view row 0, because each
        // removal shrinks the row count until the table is empty. A row with no id yet is removed
        // with 0 in place of the id.
        if (tabSel == 1) {
            while (tabPrecios.getRowCount() > 0) {
                int row = tabPrecios.convertRowIndexToModel(0);
                AsignacionPrecios asignacion = (AsignacionPrecios) modeloPrecios.getRow(row);
                if (asignacion.getIdasignacion() != null) {
                    modeloPrecios.removeRow(row, asignacion.getIdasignacion());
                } else {
                    modeloPrecios.removeRow(row, 0);
                }
            }
            while (tabDetalle.getRowCount() > 0) {
                int row = tabDetalle.convertRowIndexToModel(0);
                DetalleCombo detalle = (DetalleCombo) modeloDetalle.getRow(row);
                if (detalle.getIddetalle() != null) {
                    modeloDetalle.removeRow(row, detalle.getIddetalle());
                } else {
                    modeloDetalle.removeRow(row, 0);
                }
            }
            // The selection then moves to the row that now sits at the deleted index, if there is
            // one.
            int row = tabDatos.convertRowIndexToModel(tabDatos.getSelectedRow());
            modeloDatos.removeRow(row);
            if (tabDatos.getRowCount() > row) {
                tabDatos.setRowSelectionInterval(row, row);
            }
        } else if (tabSel == 2) {
            // The last price row can never be deleted, and a table with a single row deletes
            // nothing, because row must be above 0. Example: with 3 rows, selecting view row 2
            // does nothing, while selecting view row 0 removes that row's model index.
            int row = tabPrecios.getRowCount() - 1;
            if ((row > 0) && (tabPrecios.getSelectedRow() != row)) {
                row = tabPrecios.convertRowIndexToModel(tabPrecios.getSelectedRow());
                modeloPrecios.removeRow(row);
                if (tabPrecios.getRowCount() > row) {
                    tabPrecios.setRowSelectionInterval(row, row);
                }
            }
        } else if (tabSel == 3) {
            // Same rule for detail rows: the last row is kept, and the row's id, or 0 when
            // unsaved, goes to removeRow.
            int row = tabDetalle.getRowCount() - 1;
            if ((row > 0) && (tabDetalle.getSelectedRow() != row)) {
                row = tabDetalle.convertRowIndexToModel(tabDetalle.getSelectedRow());
                DetalleCombo detalle = (DetalleCombo) modeloDetalle.getRow(row);
                if (detalle.getIddetalle() != null) {
                    modeloDetalle.removeRow(row, detalle.getIddetalle());
                } else {
                    modeloDetalle.removeRow(row, 0);
                }
                if (tabDetalle.getRowCount() > row) {
                    tabDetalle.setRowSelectionInterval(row, row);
                }
            }
        }
    }

    @Override
    public void evento(String key) {
        // Only the combos and prices models receive event keys; with the detail table focused (3)
        // or no focus yet (0) the key is ignored.
        switch (tabSel) {
            case 1:
                modeloDatos.Evento(key);
                break;
            case 2:
                modeloPrecios.Evento(key);
                break;
        }
    }

    public DynamicTableModel getModel() {
        return modeloDatos;
    }

    /**
     * For a non-enum class, the named query "<SimpleName>.findAll" is run on a new EntityManager
     * and its results are copied into an array; for an enum the array stays null, so the private
     * overload falls back to the enum constants. The EntityManager is closed in finally, so it is
     * released even when the query throws.
     */
    public void setComboBox(int tabNum, Class eClass, String colName) {
        EntityManager em = null;
        Object[] objectslist = null;
        try {
            if (eClass.isEnum() == false) {
                em = modeloDatos.getDataBaseManager().getEntityManagerFactory().createEntityManager();
                Query qr = em.createNamedQuery(eClass.getSimpleName() + ".findAll", eClass);
                int size = qr.getResultList().size();
                objectslist = new Object[size];
                for (int i = 0; i < size; i++) {
                    objectslist[i] = qr.getResultList().get(i);
                }
            }
        } finally {
            if (em != null) {
                em.close();
            }
        }
        setComboBox(tabNum, eClass, objectslist, null, colName);
    }

    public void setComboBox(int tabNum, ComboBoxModel comboModel, String colName) {
        setComboBox(tabNum, null, null, comboModel, colName);
    }

    public void setComboBox(int tabNum, Object[] objectslist, String colName) {
        setComboBox(tabNum, null, objectslist, null, colName);
    }

    /**
     * Source precedence is the object array, then the combo model, then eClass's enum constants.
     * An entity query with no results still gives a non-null empty array, so the combo shows no
     * choices. The column is found by name in the model and converted to a view index, so it stays
     * correct after users reorder columns. tabNum 1 is combos, 2 is prices, and any other value is
     * detail.
     */
    private void setComboBox(int tabNum, Class eClass, Object[] objectslist, ComboBoxModel comboModel, String colName) {
        JComboBox combo;
        TableColumn column;
        if (objectslist != null) {
            combo = new JComboBox(objectslist);
        } else if (comboModel != null) {
            combo = new JComboBox(comboModel);
        } else {
            combo = new JComboBox(eClass.getEnumConstants());
        }
        switch (tabNum) {
            case 1: // Datos
                column = tabDatos.getColumnModel().getColumn(tabDatos.convertColumnIndexToView(modeloDatos.findColumn(colName)));
                break;
            case 2: // Precios
                column = tabPrecios.getColumnModel().getColumn(tabPrecios.convertColumnIndexToView(modeloPrecios.findColumn(colName)));
                break;
            default: // Detalle
                column = tabDetalle.getColumnModel().getColumn(tabDetalle.convertColumnIndexToView(modeloDetalle.findColumn(colName)));
                break;
        }
        column.setCellEditor(new DefaultCellEditor(combo));
    }

    /**
     * Uses the same tabNum mapping and name-to-view column lookup as setComboBox, but installs a
     * caller-supplied editor.
     */
    public void setEditor(int tabNum, DefaultCellEditor editor, String colName) {
        TableColumn column;
        switch (tabNum) {
            case 1: // Datos
                column = tabDatos.getColumnModel().getColumn(tabDatos.convertColumnIndexToView(modeloDatos.findColumn(colName)));
                break;
            case 2: // Precios
                column = tabPrecios.getColumnModel().getColumn(tabPrecios.convertColumnIndexToView(modeloPrecios.findColumn(colName)));
                break;
            default: // Detalle
                column = tabDetalle.getColumnModel().getColumn(tabDetalle.convertColumnIndexToView(modeloDetalle.findColumn(colName)));
                break;
        }
        column.setCellEditor(editor);
    }

    public void setDatos() {
        // Without an argument the filter header uses the strict ParserModel.
        setDatos(true);
    }

    public void setDatos(boolean asterisk) {
        // The new model carries the HABILITADO state as a parameter field.
        modeloDatos = new CombosTableModel();
        modeloDatos.setParameterField("estado", TipoEstado.HABILITADO.getValue());
        tabDatos.setModel(modeloDatos);
        tabDatos.setDefaultEditor(String.class, new FormatCellEditor());
        tabDatos.setDefaultEditor(Double.class, new FormatCellEditor());
        tabDatos.setDefaultEditor(Integer.class, new FormatCellEditor());
        tabDatos.setDefaultEditor(Long.class, new FormatCellEditor());
        tabDatos.setDefaultEditor(Short.class, new FormatCellEditor());
        tabDatos.setCellSelectionEnabled(true);
        // Enter moves to the next cell instead of the next row, for keyboard data entry across
        // columns; setDetalle and setPrecios bind it the same way.
        tabDatos.getInputMap(JTable.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "selectNextColumnCell");
        this.filter = new TableFilterHeader(tabDatos, asterisk ? new ParserModel() : new LooseParserModel(), AutoChoices.DISABLED);

        // Loads the saved column layout and, if one was stored, the saved frame size.
        TabSettings.setPath(Sesion.TEMPLATES_PATH);
        TabSettings.loadColsSet(tabDatos, "Dat" + modeloDatos.getModelName());
        if (TabSettings.getSizeForm() != null) {
            setSize(TabSettings.getSizeForm());
        }

        // Width listeners are added only after the saved layout is applied, so restoring widths
        // does not itself set saveConfig.
        for (int i = 0; i < tabDatos.getColumnCount(); i++) {
            TableColumn col = tabDatos.getColumnModel().getColumn(i);
            col.addPropertyChangeListener(new ColumnListener());
        }
    }

    private void setDetalle() {
        // Same setup as the combos table, but without a filter header or a row sorter, so view and
        // model row indices match.
        modeloDetalle = new DetalleComboTableModel();
        tabDetalle.setModel(modeloDetalle);
        tabDetalle.setDefaultEditor(String.class, new FormatCellEditor());
        tabDetalle.setDefaultEditor(Double.class, new FormatCellEditor());
        tabDetalle.setDefaultEditor(Integer.class, new FormatCellEditor());
        tabDetalle.getInputMap(JTable.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "selectNextColumnCell");
        tabDetalle.setCellSelectionEnabled(true);

        TabSettings.setPath(Sesion.TEMPLATES_PATH);
        TabSettings.loadColsSet(tabDetalle, "Det" + modeloDetalle.getModelName());

        for (int i = 0; i < tabDetalle.getColumnCount(); i++) {
            TableColumn col = tabDetalle.getColumnModel().getColumn(i);
            col.addPropertyChangeListener(new ColumnListener());
        }
    }

    public void setPrecios() {
        // Without an argument, toInsert is false, so changeRow reloads the detail and keeps a
        // placeholder price row.
        setPrecios(false);
    }

    public void setPrecios(boolean toinsert) {
        // The price model is built for Combos.class, and idproducto serves as both root and filter
        // id.
        modeloPrecios = new AsignacionPreciosTableModel(Combos.class);
        this.toInsert = toinsert;
        modeloPrecios.setIdRoot("idproducto");
        modeloPrecios.setIdFilter("idproducto");
        tabPrecios.setModel(modeloPrecios);
        tabPrecios.setDefaultEditor(String.class, new FormatCellEditor());
        tabPrecios.setDefaultEditor(Double.class, new FormatCellEditor());
        tabPrecios.setDefaultEditor(Integer.class, new FormatCellEditor());
        tabPrecios.getInputMap(JTable.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "selectNextColumnCell");
        tabPrecios.setCellSelectionEnabled(true);
        // Column 0 holds the combo key that the sorter's regex matches against; it is hidden by
        // giving it zero width instead of being removed, because the filter still needs it.
        sorter = new TableRowSorter(modeloPrecios);
        tabPrecios.setRowSorter(sorter);
        tabPrecios.getColumnModel().getColumn(0).setMaxWidth(0);
        tabPrecios.getColumnModel().getColumn(0).setMinWidth(0);
        tabPrecios.getTableHeader().getColumnModel().getColumn(0).setMaxWidth(0);
        tabPrecios.getTableHeader().getColumnModel().getColumn(0).setMinWidth(0);

        TabSettings.setPath(Sesion.TEMPLATES_PATH);
        TabSettings.loadColsSet(tabPrecios, "Pre" + modeloPrecios.getModelName());

        for (int i = 0; i < tabPrecios.getColumnCount(); i++) {
            TableColumn col = tabPrecios.getColumnModel().getColumn(i);
            col.addPropertyChangeListener(new ColumnListener());
        }
    }

    public void cargarDatos() {
        // Listeners are attached on the first load and bind to the models installed at that
        // moment.
        if (!listenersInit) {
            initListeners();
            listenersInit = true;
        }
        // Prices load before combos, so that when row 0 is selected below, changeRow filters
        // prices that are already loaded.
        modeloPrecios.cargarDatos();
        modeloDatos.cargarDatos();
        modeloDetalle.clearData();
        if (tabDatos.getRowCount() > 0) {
            // changeRow(0) is called directly because setting an unchanged selection may not fire
            // the selection listener. If the listener does fire, the second run first drops the
            // trailing EMPTY price row, so no duplicate placeholder is left.
            tabDatos.setRowSelectionInterval(0, 0);
            changeRow(0);
        }
    }

    /**
     * Takes a model row index. When toInsert is false, it removes the EMPTY placeholder left by
     * the previously selected combo, reloads that combo's detail, and appends a fresh EMPTY price
     * row tagged with the key. Only afterwards does it apply the filter, so the new row is shown.
     */
    private void changeRow(int row) {
        if (row >= 0) {
            String filtro = getFiltro(row);
            Combos combo = (Combos) modeloDatos.getRow(row);
            if (toInsert == false) {
                if (modeloPrecios.getRowCount() > 0 && modeloPrecios.getState(modeloPrecios.getRowCount() - 1) == DataState.EMPTY) {
                    modeloPrecios.removeRow(modeloPrecios.getRowCount() - 1, 0);
                }
                modeloDetalle.cargarDatos(combo);
                AsignacionPrecios newprecio = new AsignacionPrecios();
                newprecio.setProducto(combo);
                modeloPrecios.addRow(newprecio, DataState.EMPTY, filtro);
                if (tabPrecios.getRowCount() > 0) {
                    tabPrecios.setRowSelectionInterval(0, 0);
                }
                if (tabDetalle.getRowCount() > 0) {
                    tabDetalle.setRowSelectionInterval(0, 0);
                }
            }
            // Anchoring the regex makes the match exact: key 42 gives "^42$", which does not match
            // "142", and an unsaved combo gives a key like "^nw3$".
            sorter.setRowFilter(RowFilter.regexFilter("^" + filtro + "$", 0));
            // Every visible price row is pointed at the current combo, so rows added before the
            // selection changed belong to it.
            for (int index = 0; index < tabPrecios.getRowCount(); index++) {
                AsignacionPrecios asignacion = (AsignacionPrecios) modeloPrecios.getRow(tabPrecios.convertRowIndexToModel(index));
                asignacion.setProducto(combo);
            }
        }
    }

    private void addPrecio(int row) {
        // Used only when toInsert is true. It stores the key on the new combo row and gives that
        // combo a blank price row tagged with the same key.
        if (row >= 0) {
            String filtro = getFiltro(row);
            modeloDatos.setFilter(row, filtro);
            AsignacionPrecios newprecio = new AsignacionPrecios();
            newprecio.setProducto((Combos) modeloDatos.getRow(row));
            modeloPrecios.addRow(newprecio, DataState.EMPTY, filtro);
        }
    }

    private void initListeners() {

        tabDatos.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            @Override
            public void valueChanged(ListSelectionEvent e) {
                // Adjusting events are skipped, so a drag selection reloads the detail once, and
                // the view row is converted to a model row before changeRow.
                if (!e.getValueIsAdjusting()) {
                    int row = tabDatos.getSelectedRow();
                    if (row >= 0) {
                        changeRow(tabDatos.convertRowIndexToModel(row));
                    }
                }
            }
        });

        tabDatos.getModel().addTableModelListener(new TableModelListener() {
            @Override
            public void tableChanged(TableModelEvent e) {
                // On a combo insert, only the first row of the event is handled; it gets a stored
                // key, from addPrecio or directly, so its price rows can be filtered later.
                if (e.getType() == TableModelEvent.INSERT && toInsert == true) {
                    addPrecio(e.getFirstRow());
                } else if (e.getType() == TableModelEvent.INSERT) {
                    int row = e.getFirstRow();
                    String value = getFiltro(row);
                    modeloDatos.setFilter(row, value);
                }
            }
        });

        tabPrecios.getModel().addTableModelListener(new TableModelListener() {

            @Override
            public void tableChanged(TableModelEvent e) {
                // A new EMPTY price row is linked to the combo selected in the master table,
                // converted to a model index, as the product it prices.
                if (e.getType() == TableModelEvent.INSERT) {
                    int row1 = tabDatos.getSelectedRow();
                    int row2 = e.getFirstRow();
                    if (row1 > -1 && modeloPrecios.getState(row2) == DataState.EMPTY) {
                        row1 = tabDatos.convertRowIndexToModel(row1);
                        AsignacionPrecios precios = (AsignacionPrecios) modeloPrecios.getRow(row2);
                        precios.setProducto((Productos) modeloDatos.getRow(row1));
                    }
                }
            }
        });

        tabDetalle.getModel().addTableModelListener(new TableModelListener() {
            @Override
            public void tableChanged(TableModelEvent e) {
                // When a detail edit is reported while the detail model's isUpdate flag is set,
                // the selected combo row is marked with setUpdate, tying detail edits to their
                // master row.
                if (e.getType() == TableModelEvent.UPDATE && modeloDetalle.isUpdate()) {
                    int row = tabDatos.getSelectedRow();
                    if (row != -1) {
                        modeloDatos.setUpdate(tabDatos.convertRowIndexToModel(row));
                    }
                }
            }
        });
    }

    private String getFiltro(int row) {
        // A saved combo's key is its id as text, for example 15 gives "15". An unsaved combo
        // reuses the key stored in modeloDatos unless that is "-1". Otherwise a new "nw" key is
        // made and count is incremented, so the key sticks only when the caller stores it with
        // setFilter, as addPrecio and the insert listener do.
        String filtro = "";
        Combos combo = (Combos) modeloDatos.getRow(row);
        Integer idkey = combo.getIdproducto();
        if (idkey != null) {
            filtro = idkey.toString();
        } else {
            if (!"-1".equals(modeloDatos.getFilter(row))) {
                filtro = modeloDatos.getFilter(row);
            } else {
                filtro = "nw" + count;
                count++;
            }
        }
        return filtro;
    }

    /**
     * Any preferred-width change on a column it watches marks the layouts for saving when the
     * frame closes.
     */
    class ColumnListener implements PropertyChangeListener {

        public void propertyChange(PropertyChangeEvent e) {

            if (e.getPropertyName().equals("preferredWidth")) {
                saveConfig = true;
            }
        }
    }
    // Variables declaration - do not modify
    private JScrollPane jScrollPane2;
    private JScrollPane jScrollPane3;
    private JScrollPane jScrollPane4;
    private JLabel lblDatos;
    private JLabel lblDetalle;
    private JLabel lblPrecios;
    private JPanel panelDatos;
    private JPanel panelDetalle;
    private JPanel panelPrecios;
    private JTable tabDatos;
    private JTable tabDetalle;
    private JTable tabPrecios;
    // End of variables declaration
}
