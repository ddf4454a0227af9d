/*
 * A modal dialog for editing serial numbers in a table backed by SeriesTableModel, which is built
 * from an optional class, an operation kind and an optional warehouse operation. The caller fills
 * it with cargarDatos, shows it, and once it hides reads isDone and getSeriesList. Aceptar or F10
 * hide it with isDone true, but only when the model's DataValidate passes; Cancelar or Escape hide
 * it with isDone false. A key dispatcher registered at construction is removed when the window is
 * closed. If any column width changed, the column settings and window size are saved at that
 * point.
 */
package brimevel.frm;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.KeyEventDispatcher;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;

import nescer.table.utl.FormatCellEditor;
import nescer.table.utl.FormatCellRenderer;
import nescer.table.utl.TabSettings;

import net.coderazzi.filters.gui.*;

import brimevel.Sesion;
import brimevel.Sistema;
import brimevel.ent.OperacionesAlmacen;
import brimevel.ent.Series;
import brimevel.enu.TipoOperacion;
import brimevel.tbm.SeriesTableModel;

public class SeriesForm extends javax.swing.JDialog
{
    //<editor-fold defaultstate="collapsed" desc="Variable Declarations">
    private boolean isDone;
    /**
     * Set by ColumnListener once any column's preferred width changes; formWindowClosed saves the
     * table layout only when it is true.
     */
    private boolean saveConfig;
    private SeriesTableModel modeloSeries;
    private final OperacionesAlmacen operacion;
    private final TipoOperacion tipo;
    /**
     * Passed unchanged to SeriesTableModel; it is null when the first constructor is used.
     */
    private final Class dClass;
    /**
     * Kept so the same dispatcher instance can be removed from the focus manager when the window
     * closes.
     */
    private KeyEventDispatcher keyDispatcher;

    private JButton btnAceptar;
    private JButton btnCancelar;
    private ButtonGroup buttonGroup1;
    private JScrollPane jScrollPane2;
    private JLabel lblDescripcion;
    private JTable tabSeries;
    //</editor-fold>

    public SeriesForm(java.awt.Frame parent, TipoOperacion tipo)
    {
        // Delegates with no class and no warehouse operation.
        this(parent, null, tipo, null);
    }

    public SeriesForm(java.awt.Frame parent, Class dclass, TipoOperacion tipo)
    {
        this(parent, dclass, tipo, null);
    }

    public SeriesForm(java.awt.Frame parent, Class dclass, TipoOperacion tipo, OperacionesAlmacen operacion)
    {
        // Modal, so setVisible(true) blocks the caller until aceptar or cancelar hides the dialog.
        super(parent, true);
        initComponents();
        initListeners();
        setIconImage(new ImageIcon(getClass().getResource("/img/Series.png")).getImage());
        this.tipo = tipo;
        this.operacion = operacion;
        this.dClass = dclass;
        // Must come last: it reads tipo, operacion and dClass, which are assigned just above, and
        // replaces the placeholder table model from initComponents.
        this.setSeries();
    }

    //<editor-fold defaultstate="collapsed" desc="Generated Code">
    private void initComponents()
    {//GEN-BEGIN:initComponents
        this.buttonGroup1 = new ButtonGroup();
        this.lblDescripcion = new JLabel();
        this.btnAceptar = new JButton();
        this.btnCancelar = new JButton();
        this.jScrollPane2 = new JScrollPane();
        this.tabSeries = new JTable();

        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
            public void windowClosed(WindowEvent evt) {
                SeriesForm.this.formWindowClosed(evt);
            }
        });
        getContentPane().setLayout(new GridBagLayout());

        this.lblDescripcion.setFont(new Font("Tahoma", 1, 14));
        this.lblDescripcion.setText("Numeros de Serie");
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(20, 30, 0, 0);
        getContentPane().add(this.lblDescripcion, gridBagConstraints);

        this.btnAceptar.setFont(new Font("Tahoma", 1, 12));
        this.btnAceptar.setIcon(new ImageIcon(getClass().getResource("/img/OK.png")));
        this.btnAceptar.setText("Aceptar");
        this.btnAceptar.setHorizontalAlignment(SwingConstants.LEFT);
        this.btnAceptar.setHorizontalTextPosition(SwingConstants.RIGHT);
        this.btnAceptar.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                SeriesForm.this.btnAceptarActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 6;
        gridBagConstraints.ipadx = 3;
        gridBagConstraints.ipady = -1;
        gridBagConstraints.anchor = GridBagConstraints.NORTHEAST;
        gridBagConstraints.insets = new Insets(0, 158, 20, 30);
        getContentPane().add(this.btnAceptar, gridBagConstraints);

        this.btnCancelar.setFont(new Font("Tahoma", 1, 12));
        this.btnCancelar.setIcon(new ImageIcon(getClass().getResource("/img/Cancel.png")));
        this.btnCancelar.setText("Cancelar");
        this.btnCancelar.setHorizontalAlignment(SwingConstants.LEFT);
        this.btnCancelar.setHorizontalTextPosition(SwingConstants.RIGHT);
        this.btnCancelar.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                SeriesForm.this.btnCancelarActionPerformed(evt);
            }
        });
        // Shares grid cell (1,6) with Aceptar. The 150-pixel right inset places Cancelar to the
        // left of Aceptar, whose right inset is 30.
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 6;
        gridBagConstraints.ipadx = 1;
        gridBagConstraints.ipady = -1;
        gridBagConstraints.anchor = GridBagConstraints.NORTHEAST;
        gridBagConstraints.insets = new Insets(0, 10, 20, 150);
        getContentPane().add(this.btnCancelar, gridBagConstraints);

        this.jScrollPane2.setMinimumSize(new Dimension(23, 150));

        // One-column placeholder model; setSeries replaces it with SeriesTableModel.
        this.tabSeries.setModel(new DefaultTableModel(new Object [][] {

            }, new String [] {
                "Series"
            }));
        this.tabSeries.setRowHeight(27);
        this.jScrollPane2.setViewportView(tabSeries);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        // 835 pixels of internal width padding on the scroll pane largely decide the dialog's
        // packed width.
        gridBagConstraints.ipadx = 835;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new Insets(5, 30, 5, 30);
        getContentPane().add(this.jScrollPane2, gridBagConstraints);

        pack();
    }//GEN-END:initComponents
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="Eventos">
    private void btnAceptarActionPerformed(ActionEvent evt)
    {//GEN-FIRST:event_btnAceptarActionPerformed
        aceptar();
    }//GEN-LAST:event_btnAceptarActionPerformed

    /**
     * Fires after the window is disposed, not when aceptar or cancelar merely hide it. The key
     * dispatcher therefore stays registered while the dialog is only hidden.
     */
    private void formWindowClosed(WindowEvent evt)
    {//GEN-FIRST:event_formWindowClosed
        // The settings key is "Dat" plus the model name, the same key setSeries loads from.
        if(saveConfig)
            TabSettings.saveColsSet(tabSeries, "Dat"+modeloSeries.getModelName(), new Dimension(this.getWidth(), this.getHeight()));
        KeyboardFocusManager.getCurrentKeyboardFocusManager().removeKeyEventDispatcher(keyDispatcher);
}//GEN-LAST:event_formWindowClosed

    private void btnCancelarActionPerformed(ActionEvent evt)
    {//GEN-FIRST:event_btnCancelarActionPerformed
        cancelar();
}//GEN-LAST:event_btnCancelarActionPerformed
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="Metodos">
    /*************************** Metodos ***************************/
    public List<Series> getSeriesList()
    {
        // Meant to be read after the modal dialog returns, together with isDone.
        return modeloSeries.getDataList();
    }

    public void cargarDatos(List<Series> serieslist)
    {
        modeloSeries.cargarSeries(serieslist);
    }

    private void setSeries()
    {
        modeloSeries = new SeriesTableModel(dClass, this.tipo, this.operacion);
        tabSeries.setModel(modeloSeries);
        // String cells get FormatCellEditor, and cells of class JButton are painted by
        // FormatCellRenderer. Clicks on those buttons are forwarded by JTableButtonMouseListener,
        // because a rendered button only paints and never receives events.
        tabSeries.setDefaultEditor(String.class, new FormatCellEditor());
        tabSeries.setDefaultRenderer(JButton.class, new FormatCellRenderer());
        tabSeries.addMouseListener(new JTableButtonMouseListener(tabSeries));
        tabSeries.setRowSelectionAllowed(true);
        // Binds Enter, while focus is anywhere inside the table, to moving down one row and
        // extending the selection.
        tabSeries.getInputMap(JTable.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke((char) KeyEvent.VK_ENTER, 0), "selectNextRowExtendSelection");

        // add the filter header
        TableFilterHeader filterHeader = new TableFilterHeader(tabSeries,
                Sistema.getInstance().isAsterisco() ? new ParserModel() : new LooseParserModel(), AutoChoices.DISABLED);

        // load config
        TabSettings.setPath(Sesion.TEMPLATES_PATH);
        // Loads saved column settings under "Dat" plus the model name; when a saved form size
        // exists, it replaces the packed size.
        TabSettings.loadColsSet(tabSeries, "Dat" + modeloSeries.getModelName());
        if(TabSettings.getSizeForm() != null)
            setSize(TabSettings.getSizeForm());

        // Listeners are attached only after loading, so widths applied by loadColsSet do not set
        // saveConfig.
        for(int i = 0; i < tabSeries.getColumnCount(); i++)
        {
            TableColumn col = tabSeries.getColumnModel().getColumn(i);
            col.addPropertyChangeListener(new ColumnListener());
        }
    }

    public boolean isDone()
    {
        return isDone;
    }

    private void initListeners()
    {
        // While registered, the dispatcher sees key events for the whole application, not only for
        // this dialog. Returning false lets each event continue to its normal target.
        KeyboardFocusManager manager = KeyboardFocusManager.getCurrentKeyboardFocusManager();
        keyDispatcher = new KeyEventDispatcher()
        {
            @Override
            public boolean dispatchKeyEvent(KeyEvent e)
            {
                if (e.getID() == KeyEvent.KEY_PRESSED) {
                    int keyCode = e.getKeyCode();
                    if(keyCode == KeyEvent.VK_F10) {
                        aceptar();
                    }else if(keyCode == KeyEvent.VK_ESCAPE ){
                        // Escape cancels only when the model does not report isStopCancel.
                        if(!modeloSeries.isStopCancel())
                            cancelar();
                    }
                }
                return false;
            }
        };
        manager.addKeyEventDispatcher(keyDispatcher);
    }
    //</editor-fold>

    private void aceptar()
    {
        // Hides without disposing, so the caller can still read isDone and the series list; an
        // invalid model leaves the dialog open.
        if(modeloSeries.DataValidate()){
            isDone = true;
            this.setVisible(false);
        }
    }

    private void cancelar()
    {
        isDone = false;
        this.setVisible(false);
    }

    /**
     * Marca la configuracion de columnas para guardarla al cambiar un ancho.
     */
    class ColumnListener implements PropertyChangeListener
    {
        @Override
        public void propertyChange(PropertyChangeEvent e)
        {
            // Only preferredWidth changes, including the user dragging a column edge, mark the
            // layout for saving; other column properties are ignored.
            if(e.getPropertyName().equals("preferredWidth"))
                saveConfig = true;
        }
    }

    /**
     * MouseListener para los JButton de una celda de la tabla.
     */
    private static class JTableButtonMouseListener extends MouseAdapter
    {

        private final JTable table;

        public JTableButtonMouseListener(JTable table) {
            this.table = table;
        }

        @Override
        public void mouseClicked(MouseEvent e) {
            // Maps the click to a cell: the column comes from the x position, and the row from y
            // divided by the row height, assuming all rows share one height. For example, y = 60
            // with height 27 gives row 2. The bounds check discards clicks past the last row, and
            // the -1 that getColumnIndexAtX returns beyond the last column.
            int column = table.getColumnModel().getColumnIndexAtX(e.getX());
            int row    = e.getY()/table.getRowHeight();
            if(row < table.getRowCount() && row >= 0 && column < table.getColumnCount() && column >= 0){
                Object value = table.getValueAt(row, column);
                // Only cells whose value is a JButton are acted on; doClick runs that button's
                // action listeners as if it had been pressed.
                if(value instanceof JButton) {
                    ((JButton)value).doClick();
                }
            }
        }
    }

}
