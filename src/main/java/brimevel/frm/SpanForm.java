/*
 * Shows the rows of a SpanModel in one SpanTable inside an internal frame and maps the frame's
 * menu actions onto that model. Most actions reach the model by looking up a public method by
 * name, so a model only needs the methods it supports. Saving is the one direct call. The column
 * layout is read when the form opens and written back when the frame closes.
 */
package brimevel.frm;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.KeyEvent;
import java.lang.reflect.Method;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;

import nescer.table.frm.InternalForm;
import nescer.table.mod.DynamicTableModel;
import nescer.table.spn.SpanModel;
import nescer.table.spn.SpanTable;
import nescer.table.utl.TabSettings;

import brimevel.Sesion;

/**
 * Generic host for the menu entries served by a SpanModel. guardar, eliminar and evento go to the
 * model's Save, Delete and Evento; nuevo and cancelar reload it through cargarDatos, or clearData
 * when the model has no cargarDatos.
 */
public class SpanForm extends InternalForm {

    private SpanModel modelo;

    public SpanForm(String titulo, SpanModel modelo) {
        this.modelo = modelo;
        initComponents();
        setTitle(titulo);
        // Enter moves to the next data cell instead of the next row.
        tabDatos.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0, false), "selectColumnCell");
        // The path is set before the layout is loaded here and again before it is saved on close.
        // The layout is stored under the model's name.
        TabSettings.setPath(Sesion.TEMPLATES_PATH);
        TabSettings.loadColsSet(tabDatos, modelo.getModelName());
    }

    private void initComponents() {
        tabDatos = new SpanTable(modelo, 25);

        setClosable(true);
        setIconifiable(true);
        setResizable(true);
        addInternalFrameListener(new InternalFrameAdapter() {
            public void internalFrameClosed(InternalFrameEvent evt) {
                TabSettings.setPath(Sesion.TEMPLATES_PATH);
                TabSettings.saveColsSet(tabDatos, modelo.getModelName());
            }
        });
        getContentPane().setLayout(new GridBagLayout());
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.ipadx = 700;
        // The table's height at pack follows the row count at construction time. For example, with
        // rows 25 pixels high and 8 rows, 200 pixels of padding are added.
        gridBagConstraints.ipady = tabDatos.getRowHeight() * modelo.getRowCount();
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new Insets(10, 10, 10, 10);
        getContentPane().add(new JScrollPane(tabDatos), gridBagConstraints);
        pack();
    }

    /**
     * Looks up a public method of the model by name and exact parameter types. A missing
     * cargarDatos falls back to clearData, while a missing Delete or Evento is skipped without
     * notice. Runtime exceptions from the model pass through unchanged; others arrive wrapped in
     * IllegalStateException.
     */
    private void invocar(String nombre, Class[] tipos, Object... args) {
        Method metodo = TablaForm.metodo(modelo, nombre, tipos);
        if (metodo != null) {
            TablaForm.invocar(metodo, modelo, args);
        } else if (nombre.equals("cargarDatos")) {
            modelo.clearData();
        }
    }

    @Override
    public void nuevo() {
        cancelar();
    }

    @Override
    public void cancelar() {
        // Cancelling the edit first discards the typed value, so it is not written into the model
        // over the reloaded data.
        if (tabDatos.isEditing()) {
            tabDatos.getCellEditor().cancelCellEditing();
        }
        invocar("cargarDatos", new Class[0]);
    }

    @Override
    public void guardar() {
        // Stopping the edit commits the typed value into the model, so Save includes it.
        if (tabDatos.isEditing()) {
            tabDatos.getCellEditor().stopCellEditing();
        }
        modelo.Save();
    }

    @Override
    public void eliminar() {
        invocar("Delete", new Class[0]);
    }

    @Override
    public void evento(String key) {
        invocar("Evento", new Class[]{String.class}, key);
    }

    public DynamicTableModel getModel() {
        return null;
    }

    private SpanTable tabDatos;
}
