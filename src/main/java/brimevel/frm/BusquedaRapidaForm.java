/*
 * A modal product-search dialog that runs in one of two modes, picked from the system's search
 * type when the results model is built. In CODIGO_VENTA mode the results table holds a
 * SearchProductosTableModel with a TableRowSorter that is re-filtered by regular expression on
 * each key release, and the stock panel is hidden. Otherwise a ProductosFastTableModel is reloaded
 * when Enter is pressed in the search field, and a TableFilterHeader adds per-column filters.
 * Selecting a row loads prices, and in the second mode stock, into the lower tables. Accepting or
 * cancelling only hides the dialog and sets isDone, so the caller reads isDone() and getProducto()
 * or getProductosList() afterwards.
 */
package brimevel.frm;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.KeyEventDispatcher;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;
import java.util.regex.PatternSyntaxException;

import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.RowFilter;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableRowSorter;

import nescer.table.mod.ListTableModel;
import nescer.table.utl.FormatCellEditor;
import nescer.table.utl.TabSettings;

import net.coderazzi.filters.gui.*;

import brimevel.Sesion;
import brimevel.Sistema;
import brimevel.bns.InventarioList;
import brimevel.ent.Almacenes;
import brimevel.ent.Productos;
import brimevel.ent.TiposClientes;
import brimevel.enu.TipoBusqueda;
import brimevel.tbm.ExistenciasTableModel;
import brimevel.tbm.ProductosFastTableModel;
import brimevel.tbm.SearchPreciosTableModel;
import brimevel.tbm.SearchProductosTableModel;

public class BusquedaRapidaForm extends JDialog {

    /**
     * True after aceptar() and false after cancelar(); getProducto() returns nothing unless it is
     * true.
     */
    private boolean isDone;
    /**
     * Set by ColumnListener when any column's preferred width changes; only then does
     * formWindowClosed store the column layout and dialog size.
     */
    private boolean saveConfig;
    /**
     * Concrete type depends on the search mode: SearchProductosTableModel when sorter is non-null,
     * ProductosFastTableModel otherwise, and the casts elsewhere rely on that pairing.
     */
    private ListTableModel modeloDatos;
    private SearchPreciosTableModel modeloPrecios;
    private ExistenciasTableModel modeloExistencias;
    /**
     * Turned on by the model listener when an UPDATE event arrives in the non-sorter mode; until
     * then Enter in the results table never accepts.
     */
    private boolean flag;
    /**
     * Non-null only in CODIGO_VENTA mode; every mode-dependent branch in the class tests this
     * field rather than the search type.
     */
    private TableRowSorter sorter;
    /**
     * Kept so formWindowClosed can remove it from the global focus manager, which would otherwise
     * keep handling F10 and Escape for this dialog.
     */
    private KeyEventDispatcher keyDispatcher;
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JButton btnAceptar;
    private JButton btnCancelar;
    private ButtonGroup buttonGroup1;
    private JCheckBox chkTable;
    private JLabel lblDescripcion;
    private JScrollPane scrollPaneData;
    private JScrollPane scrollPanePrecios;
    private JScrollPane scrollPaneSaldos;
    private JTable tabDatos;
    private JTable tabExistencias;
    private JTable tabPrecios;
    private JTextField txtBusqueda;
    // End of variables declaration//GEN-END:variables

    /**
     * Creates new form BusquedaRapida
     */
    public BusquedaRapidaForm(Frame parent) {
        // Passes null for both the model class and the customer type, which are handed unchanged
        // to the table models.
        this(parent, null, null);
    }

    public BusquedaRapidaForm(Frame parent, Class dclass, TiposClientes tipo) {
        super(parent, true);
        initComponents();
        // setDatos must run first because it decides sorter, which the check below and every later
        // step depend on.
        setDatos(dclass);
        setPrecios(tipo);
        if (sorter == null) {
            setExistencias();
        } else {
            // In sorter mode modeloExistencias stays null; changeRow only touches it when the
            // model is a ProductosFastTableModel, which is the other mode.
            this.scrollPaneSaldos.setVisible(false);
        }
        // Registered after setDatos so the model listener attaches to the real results model and
        // not the placeholder model from initComponents.
        this.initListeners();
        this.setTitle("Busqueda de Productos");
        this.setIconImage(new ImageIcon(this.getClass().getResource("/img/Buscar.png")).getImage());
        // Hidden at start; Shift+F2 toggles its visibility, and only a visible checkbox persists
        // its state.
        this.chkTable.setVisible(false);
        this.chkTable.setSelected(Sesion.getInstance().getFormSettings().isAmpliarSaldo());
        // With the saved "ampliar" option on, the results table gets weighty 0 and the price and
        // stock tables 1, so spare height goes to the lower tables; with it off, the results table
        // takes all of it.
        double weighty1 = 1, weighty2 = 0;
        if (chkTable.isSelected()) {
            weighty1 = 0;
            weighty2 = 1;
        }
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.gridheight = 1;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.ipadx = 835;
        gridBagConstraints.ipady = 0;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1;
        gridBagConstraints.weighty = weighty1;
        gridBagConstraints.insets = new Insets(5, 30, 5, 30);
        // Adding an already added component again moves it, so these three calls replace the
        // placements made in initComponents with the weights computed above.
        getContentPane().add(scrollPaneData, gridBagConstraints);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.gridwidth = 1;
        gridBagConstraints.gridheight = 1;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.ipadx = 450;
        gridBagConstraints.ipady = 0;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1;
        gridBagConstraints.weighty = weighty2;
        gridBagConstraints.insets = new Insets(5, 30, 5, 5);
        getContentPane().add(scrollPanePrecios, gridBagConstraints);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.gridwidth = 1;
        gridBagConstraints.gridheight = 1;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.ipadx = 450;
        gridBagConstraints.ipady = 0;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1;
        gridBagConstraints.weighty = weighty2;
        gridBagConstraints.insets = new Insets(5, 5, 5, 30);
        getContentPane().add(scrollPaneSaldos, gridBagConstraints);
        // Ends false so Enter-to-accept only becomes possible after a model update that happens
        // once the dialog exists.
        this.flag = false;
    }

    /**
     * This method is called from within the constructor to initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is always
     * regenerated by the Form Editor.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        buttonGroup1 = new ButtonGroup();
        lblDescripcion = new JLabel();
        txtBusqueda = new JTextField();
        btnAceptar = new JButton();
        btnCancelar = new JButton();
        scrollPaneData = new JScrollPane();
        tabDatos = new JTable();
        scrollPanePrecios = new JScrollPane();
        tabPrecios = new JTable();
        scrollPaneSaldos = new JScrollPane();
        tabExistencias = new JTable();
        chkTable = new JCheckBox();

        // The windowClosed cleanup only runs when the dialog is disposed; aceptar() and cancelar()
        // just hide it.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowClosed(java.awt.event.WindowEvent evt) {
                formWindowClosed(evt);
            }
        });
        getContentPane().setLayout(new GridBagLayout());

        lblDescripcion.setFont(new Font("Tahoma", 1, 14));
        lblDescripcion.setText("Descripción a buscar...");
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(20, 30, 0, 0);
        getContentPane().add(lblDescripcion, gridBagConstraints);

        txtBusqueda.setFont(new Font("Tahoma", 0, 14));
        txtBusqueda.setHorizontalAlignment(JTextField.LEFT);
        // Width is effectively unbounded while the height stays fixed at 28.
        txtBusqueda.setMaximumSize(new Dimension(2147483647, 28));
        txtBusqueda.setMinimumSize(new Dimension(100, 28));
        txtBusqueda.setPreferredSize(new Dimension(200, 28));
        txtBusqueda.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyReleased(java.awt.event.KeyEvent evt) {
                txtBusquedaKeyReleased(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.ipadx = 200;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(5, 30, 5, 0);
        getContentPane().add(txtBusqueda, gridBagConstraints);

        btnAceptar.setFont(new Font("Tahoma", 1, 12));
        btnAceptar.setIcon(new ImageIcon(getClass().getResource("/img/OK.png")));
        btnAceptar.setText("Aceptar");
        btnAceptar.setHorizontalAlignment(SwingConstants.LEFT);
        btnAceptar.setHorizontalTextPosition(SwingConstants.RIGHT);
        btnAceptar.setMaximumSize(new Dimension(120, 41));
        btnAceptar.setMinimumSize(new Dimension(120, 41));
        btnAceptar.setPreferredSize(new Dimension(120, 41));
        btnAceptar.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnAceptarActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 6;
        gridBagConstraints.ipadx = 3;
        gridBagConstraints.ipady = -1;
        gridBagConstraints.anchor = GridBagConstraints.NORTHEAST;
        gridBagConstraints.insets = new Insets(0, 158, 20, 30);
        getContentPane().add(btnAceptar, gridBagConstraints);

        btnCancelar.setFont(new Font("Tahoma", 1, 12));
        btnCancelar.setIcon(new ImageIcon(getClass().getResource("/img/Cancel.png")));
        btnCancelar.setText("Cancelar");
        btnCancelar.setHorizontalAlignment(SwingConstants.LEFT);
        btnCancelar.setHorizontalTextPosition(SwingConstants.RIGHT);
        btnCancelar.setMaximumSize(new Dimension(120, 41));
        btnCancelar.setMinimumSize(new Dimension(120, 41));
        btnCancelar.setPreferredSize(new Dimension(120, 41));
        btnCancelar.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnCancelarActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 6;
        gridBagConstraints.ipadx = 1;
        gridBagConstraints.ipady = -1;
        gridBagConstraints.anchor = GridBagConstraints.NORTHEAST;
        gridBagConstraints.insets = new Insets(0, 10, 20, 160);
        // Shares cell (1,6) with Aceptar; the 160 right inset places Cancelar to the left of
        // Aceptar, whose right inset is 30.
        getContentPane().add(btnCancelar, gridBagConstraints);

        scrollPaneData.setMinimumSize(new Dimension(23, 150));

        // Placeholder model; setDatos replaces it with the real results model.
        tabDatos.setModel(new DefaultTableModel(new Object[][]{}, new String[]{"Detalle"}));
        tabDatos.setRowHeight(27);
        tabDatos.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyPressed(java.awt.event.KeyEvent evt) {
                tabDatosKeyPressed(evt);
            }
        });
        scrollPaneData.setViewportView(tabDatos);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.ipadx = 835;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new Insets(5, 30, 5, 30);
        getContentPane().add(scrollPaneData, gridBagConstraints);

        scrollPanePrecios.setMinimumSize(new Dimension(23, 125));

        tabPrecios.setModel(new DefaultTableModel(new Object[][]{}, new String[]{"Precios"}));
        tabPrecios.setRowHeight(25);
        scrollPanePrecios.setViewportView(tabPrecios);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.ipadx = 450;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(5, 30, 5, 5);
        getContentPane().add(scrollPanePrecios, gridBagConstraints);

        scrollPaneSaldos.setMinimumSize(new Dimension(23, 125));

        tabExistencias.setModel(new DefaultTableModel(new Object[][]{}, new String[]{"Saldos"}));
        tabExistencias.setRowHeight(25);
        scrollPaneSaldos.setViewportView(tabExistencias);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.ipadx = 450;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(5, 5, 5, 30);
        getContentPane().add(scrollPaneSaldos, gridBagConstraints);

        chkTable.setText("Ampliar cantidad de filas en Precios y Saldos");
        chkTable.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                chkTableActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 6;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(10, 30, 0, 0);
        getContentPane().add(chkTable, gridBagConstraints);

        pack();
    }// </editor-fold>//GEN-END:initComponents

    private void btnCancelarActionPerformed(ActionEvent evt) {//GEN-FIRST:event_btnCancelarActionPerformed
        this.cancelar();
    }//GEN-LAST:event_btnCancelarActionPerformed

    private void btnAceptarActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnAceptarActionPerformed
        this.aceptar();
    }//GEN-LAST:event_btnAceptarActionPerformed

    /**
     * Saves column settings under the same "Dat" plus model name key that setDatos loads, together
     * with the current dialog size.
     */
    private void formWindowClosed(WindowEvent evt) {//GEN-FIRST:event_formWindowClosed
        if (saveConfig) {
            TabSettings.saveColsSet(tabDatos, "Dat"
                    + modeloDatos.getModelName(), new Dimension(
                            this.getWidth(), this.getHeight()));
        }
        KeyboardFocusManager.getCurrentKeyboardFocusManager().removeKeyEventDispatcher(keyDispatcher);
        this.modeloExistencias = null;
    }//GEN-LAST:event_formWindowClosed

    /**
     * In the non-sorter mode Enter accepts only after a model update and when the selected
     * product's valorTemp is above zero, so a row with valorTemp 0 ignores Enter; in sorter mode
     * Enter always accepts, even with no row selected.
     */
    private void tabDatosKeyPressed(KeyEvent evt) {//GEN-FIRST:event_tabDatosKeyPressed
        if (this.flag == true && evt.getKeyCode() == KeyEvent.VK_ENTER && tabDatos.getSelectedRow() >= 0) {
            int row = tabDatos.convertRowIndexToModel(tabDatos.getSelectedRow());
            Productos producto = (Productos) this.modeloDatos.getRow(row);
            if (producto.getValorTemp() > 0) {
                this.aceptar();
            }
        } else if (sorter != null && evt.getKeyCode() == KeyEvent.VK_ENTER) {
            this.aceptar();
        }
    }//GEN-LAST:event_tabDatosKeyPressed

    /**
     * The constructor's setSelected fires no action event, so this runs only on a user click, and
     * only a click while the checkbox is shown is saved.
     */
    private void chkTableActionPerformed(ActionEvent evt) {//GEN-FIRST:event_chkTableActionPerformed
        if (chkTable.isVisible()) {
            Sesion.getInstance().getFormSettings().setAmpliarSaldo(chkTable.isSelected());
            Sesion.getInstance().saveFormSettings();
        }
    }//GEN-LAST:event_chkTableActionPerformed

    /**
     * Down moves focus to the results; Enter with non-blank text reloads in the non-sorter mode;
     * in sorter mode any other key release re-filters, so pressing Down there does not re-filter.
     */
    private void txtBusquedaKeyReleased(KeyEvent evt) {//GEN-FIRST:event_txtBusquedaKeyReleased
        if (evt.getKeyCode() == KeyEvent.VK_DOWN) {
            this.tabDatos.requestFocus();
        } else if (evt.getKeyCode() == KeyEvent.VK_ENTER
                && !txtBusqueda.getText().trim().isEmpty()
                && sorter == null) {
            this.cargarDatos(this.txtBusqueda.getText());
        } else if (sorter != null) {
            try {
                // The text is used as a regex, case-insensitive and Unicode-aware, against model
                // columns 0 to 2; typing "ab" becomes "(?i)(?u)ab", and "." matches any character.
                sorter.setRowFilter(RowFilter.regexFilter("(?i)(?u)" + this.txtBusqueda.getText(),
                        0, 1, 2));
            } catch (PatternSyntaxException ex) {
                // Incomplete pattern: keep the current filter until the text is valid.
            }
        }
    }//GEN-LAST:event_txtBusquedaKeyReleased

    /**
     * Non-sorter mode only; returns null in sorter mode, where getProducto() is the way to read
     * the result.
     */
    public List<Productos> getProductosList() {
        if (sorter == null) {
            return ((ProductosFastTableModel) modeloDatos).getProductosList();
        } else {
            return null;
        }
    }

    /**
     * Returns the selected row's product only when the dialog was accepted, in sorter mode, and
     * with a row selected; the view index is converted because the sorter may filter and reorder
     * rows.
     */
    public Productos getProducto() {
        if (isDone && sorter != null && tabDatos.getSelectedRow() >= 0) {
            int row = tabDatos.convertRowIndexToModel(tabDatos.getSelectedRow());
            InventarioList inventario = (InventarioList) this.modeloDatos.getRow(row);
            return inventario.getProducto();
        } else {
            return null;
        }
    }

    /**
     * Builds the results model, its sorter or filter header, and reloads the saved column layout;
     * both branches test the same search type, so the model type and the sorter always match.
     */
    private void setDatos(Class dclass) {
        if (Sistema.getInstance().getTipoBusqueda() == TipoBusqueda.CODIGO_VENTA) {
            this.modeloDatos = new SearchProductosTableModel(dclass);
        } else {
            this.modeloDatos = new ProductosFastTableModel(dclass);
        }
        tabDatos.setModel(modeloDatos);
        tabDatos.setDefaultEditor(Double.class, new FormatCellEditor());
        tabDatos.setRowSelectionAllowed(true);
        // Replaces JTable's default Enter action, which moves the selection down a row, so the row
        // stays selected while tabDatosKeyPressed decides whether to accept.
        tabDatos.getInputMap(JTable.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).
                put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "selectLastColumn");
        this.sorter = null;
        if (Sistema.getInstance().getTipoBusqueda() == TipoBusqueda.CODIGO_VENTA) {
            sorter = new TableRowSorter<>(modeloDatos);
            tabDatos.setRowSorter(sorter);
        } else {
            // The filter header attaches itself to the table; the parser depends on the system's
            // asterisk setting, and auto choices are off.
            new TableFilterHeader(tabDatos, Sistema.getInstance().isAsterisco() ? new ParserModel() : new LooseParserModel(), AutoChoices.DISABLED);
        }
        TabSettings.setPath(Sesion.TEMPLATES_PATH);
        // Column settings are keyed by "Dat" plus the model name, the same key formWindowClosed
        // writes to; a stored form size, if present, replaces the packed size.
        TabSettings.loadColsSet(tabDatos, "Dat" + this.modeloDatos.getModelName());
        if (TabSettings.getSizeForm() != null) {
            setSize(TabSettings.getSizeForm());
        }
        // Only the columns present now get a listener, and any preferred-width change marks the
        // layout for saving.
        for (int i = 0; i < tabDatos.getColumnCount(); i++) {
            TableColumn col = tabDatos.getColumnModel().getColumn(i);
            col.addPropertyChangeListener(new ColumnListener());
        }
    }

    /**
     * The customer type goes to the price model, which is reloaded for each selected product in
     * changeRow.
     */
    private void setPrecios(TiposClientes tipo) {
        this.modeloPrecios = new SearchPreciosTableModel(tipo);
        tabPrecios.setModel(modeloPrecios);
        tabPrecios.setCellSelectionEnabled(true);
        // Enter moves across cells in the price table instead of moving down a row.
        tabPrecios.getInputMap(JTable.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).
                put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "selectNextColumnCell");
    }

    private void setExistencias() {
        this.modeloExistencias = new ExistenciasTableModel();
        tabExistencias.setModel(modeloExistencias);
        tabExistencias.setCellSelectionEnabled(true);
        tabExistencias.getInputMap(JTable.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).
                put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "selectNextColumnCell");
    }

    public boolean isDone() {
        return isDone;
    }

    /**
     * Sets up global key shortcuts, the flag that enables Enter-to-accept, and reloading of prices
     * and stock when the selection changes.
     */
    private void initListeners() {
        KeyboardFocusManager manager = KeyboardFocusManager.getCurrentKeyboardFocusManager();
        keyDispatcher = new KeyEventDispatcher() {
            public boolean dispatchKeyEvent(KeyEvent e) {
                if (e.getID() == KeyEvent.KEY_PRESSED) {
                    int keyCode = e.getKeyCode();
                    if (keyCode == KeyEvent.VK_F10) {
                        aceptar();
                    } else if (keyCode == KeyEvent.VK_ESCAPE) {
                        cancelar();
                    } else if (e.isShiftDown() && keyCode == KeyEvent.VK_F2) {
                        chkTable.setVisible(!chkTable.isVisible());
                    }
                }
                // Returning false lets every key event continue to its normal target, so F10 and
                // Escape are observed here without being consumed.
                return false;
            }
        };
        manager.addKeyEventDispatcher(keyDispatcher);
        // Tied to the model in use now; replacing tabDatos's model later would leave this listener
        // on the old one.
        tabDatos.getModel().addTableModelListener(new TableModelListener() {
            public void tableChanged(TableModelEvent e) {
                if (sorter == null && e.getType() == TableModelEvent.UPDATE) {
                    flag = true;
                }
            }
        });
        tabDatos.getSelectionModel().addListSelectionListener(
                new ListSelectionListener() {
                    public void valueChanged(ListSelectionEvent e) {
                        // Acts only on the final selection event and converts the view row to a
                        // model row, because the sorter or filter header may reorder or hide rows.
                        if (!e.getValueIsAdjusting()) {
                            int row = tabDatos.getSelectedRow();
                            if (row >= 0) {
                                changeRow(tabDatos.convertRowIndexToModel(row));
                            }
                        }
                    }
                });
    }

    /**
     * Non-sorter mode reads the product straight from the row and refreshes stock then prices;
     * sorter mode takes the product out of an InventarioList row and refreshes prices only.
     */
    private void changeRow(int row) {
        if (row >= 0) {
            Productos producto;
            if (modeloDatos instanceof ProductosFastTableModel) {
                producto = (Productos) this.modeloDatos.getRow(row);
                this.modeloExistencias.setProducto(producto);
                this.modeloExistencias.cargarDatos();
            } else {
                producto = ((InventarioList) modeloDatos.getRow(row)).getProducto();
            }
            this.modeloPrecios.setProducto(producto);
            this.modeloPrecios.cargarDatos();
        }
    }

    /**
     * Hiding a modal dialog returns control to the caller of setVisible(true), which then reads
     * isDone and the selection.
     */
    private void aceptar() {
        this.isDone = true;
        this.setVisible(false);
    }

    private void cancelar() {
        this.isDone = false;
        this.setVisible(false);
    }

    /**
     * Does nothing in sorter mode; with no results the field shows a message selected in full, so
     * the next keystroke replaces it.
     */
    public void cargarDatos(String text) {
        if (sorter == null) {
            ((ProductosFastTableModel) modeloDatos).setTextoBusqueda(text);
            this.modeloDatos.cargarDatos();
            if (!this.modeloDatos.isData()) {
                this.txtBusqueda.setText("No se encontraron datos...");
                this.txtBusqueda.select(0, txtBusqueda.getText().length());
            } else {
                this.txtBusqueda.setText(text);
            }
        }
    }

    /**
     * Does nothing outside sorter mode; sets the warehouse on the model and reloads its rows.
     */
    public void cargarDatos(Almacenes almacen) {
        if (sorter != null) {
            ((SearchProductosTableModel) modeloDatos).setAlmacen(almacen);
            this.modeloDatos.cargarDatos();
        }
    }

    /**
     * Watches one column; a change to preferredWidth sets saveConfig, and other property changes
     * are ignored.
     */
    class ColumnListener implements PropertyChangeListener {

        @Override
        public void propertyChange(PropertyChangeEvent e) {
            if (e.getPropertyName().equals("preferredWidth")) {
                saveConfig = true;
            }
        }
    }
}
