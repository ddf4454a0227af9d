/*
 * Runs a modal article search that shows the details of whichever article is selected. Pressing
 * Enter in the search field with some text calls cargarDatos, which reloads the results model.
 * Each new row selection in the results table calls changeRow with the model index, and changeRow
 * refreshes the stock table, the history span table and the image panel. F10 or Aceptar first
 * commits any cell being edited and sets isDone; Escape or Cancelar clears it. Both only hide the
 * dialog, so after setVisible returns the caller reads isDone and then getArticulosList.
 */
package brimevel.frm;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.event.ListSelectionEvent;

import nescer.table.spn.SpanTable;
import nescer.table.utl.FormatCellEditor;
import nescer.table.utl.SpanCellRenderer;
import nescer.table.utl.TabSettings;

import brimevel.Sesion;
import brimevel.Sistema;
import brimevel.ent.Articulos;
import brimevel.ent.TiposClientes;
import brimevel.enu.TipoOperacion;
import brimevel.spm.HistorialArticuloSpanModel;
import brimevel.tbm.SaldosTableModel;
import brimevel.tbm.SearchArticulosTableModel;
import brimevel.utl.ImageViewer;

/**
 * Modal article search where a quantity is typed on each wanted row. The selected article shows
 * its stock per warehouse, its last purchase and sale, and its picture. After acceptance
 * getArticulosList returns the articles given a quantity, which travels in valorTemp.
 */
public class BusquedaForm extends JDialog {

    /**
     * Set to true only by aceptar and to false only by cancelar. Closing the window with its close
     * box changes neither, so the flag keeps its previous value, which is false on a new dialog.
     */
    private boolean isDone;
    /**
     * Results model that receives the typed quantities and builds the list getArticulosList
     * returns.
     */
    private final SearchArticulosTableModel modeloDatos;
    /**
     * Stock rows for the article changeRow last selected.
     */
    private final SaldosTableModel modeloSaldos;
    /**
     * History of the selected article, shown through the SpanTable built in the constructor.
     */
    private final HistorialArticuloSpanModel modeloHistorial;

    /**
     * The client type is accepted for symmetry with BusquedaRapidaForm; no price is shown here.
     */
    public BusquedaForm(Frame parent, TipoOperacion tipo, TiposClientes tipoCliente) {
        // Modal, so the caller's setVisible(true) blocks until aceptar or cancelar hides the
        // dialog.
        super(parent, true);
        // Must run first: it creates tabDatos, tabSaldos and the scroll panes that the following
        // lines attach models to.
        initComponents();
        modeloDatos = new SearchArticulosTableModel(tipo);
        tabDatos.setModel(modeloDatos);
        // Cells whose column class is Double are edited with FormatCellEditor.
        tabDatos.setDefaultEditor(Double.class, new FormatCellEditor());
        TabSettings.setPath(Sesion.TEMPLATES_PATH);
        // Column settings are stored under "Dat" plus the model's name, looked up after the
        // templates path is set on the line above.
        TabSettings.loadColsSet(tabDatos, "Dat" + modeloDatos.getModelName());
        modeloSaldos = new SaldosTableModel();
        tabSaldos.setModel(modeloSaldos);
        modeloHistorial = new HistorialArticuloSpanModel();
        // SpanTable takes its model when constructed, so it is built here once modeloHistorial
        // exists and is placed in the scroll pane that initComponents laid out.
        SpanTable tabHistorial = new SpanTable(modeloHistorial);
        tabHistorial.setDefaultRenderer(Object.class, new SpanCellRenderer());
        scrollPaneHistorial.setViewportView(tabHistorial);
        tabDatos.getSelectionModel().addListSelectionListener((ListSelectionEvent e) -> {
            // Intermediate events during a mouse drag are skipped, and so is a cleared selection
            // (-1). convertRowIndexToModel maps the view row to the model row in case the table is
            // sorted.
            if (!e.getValueIsAdjusting() && tabDatos.getSelectedRow() >= 0) {
                changeRow(tabDatos.convertRowIndexToModel(tabDatos.getSelectedRow()));
            }
        });
        // WHEN_IN_FOCUSED_WINDOW lets F10 and Escape work while focus is in the search field or
        // inside a table cell.
        getRootPane().registerKeyboardAction(e -> aceptar(), KeyStroke.getKeyStroke(KeyEvent.VK_F10, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
        getRootPane().registerKeyboardAction(e -> cancelar(), KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
        setTitle("Busqueda de Articulos");
        setIconImage(new ImageIcon(getClass().getResource("/img/Buscar.png")).getImage());
    }

    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        lblDescripcion = new JLabel();
        txtBusqueda = new JTextField();
        scrollPaneData = new JScrollPane();
        tabDatos = new JTable();
        scrollPaneHistorial = new JScrollPane();
        scrollPaneSaldos = new JScrollPane();
        tabSaldos = new JTable();
        pnlImagen = new JPanel();
        btnAceptar = new JButton();
        btnCancelar = new JButton();

        // Hiding instead of disposing keeps the dialog and its models readable after it closes.
        setDefaultCloseOperation(javax.swing.WindowConstants.HIDE_ON_CLOSE);
        getContentPane().setLayout(new GridBagLayout());

        lblDescripcion.setFont(new Font("Tahoma", 1, 14));
        lblDescripcion.setText("Descripción a buscar...");
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(20, 30, 0, 0);
        getContentPane().add(lblDescripcion, gridBagConstraints);

        txtBusqueda.setFont(new Font("Tahoma", 0, 14));
        txtBusqueda.setPreferredSize(new Dimension(400, 28));
        txtBusqueda.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyReleased(KeyEvent evt) {
                txtBusquedaKeyReleased(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(5, 30, 5, 0);
        getContentPane().add(txtBusqueda, gridBagConstraints);

        scrollPaneData.setPreferredSize(new Dimension(900, 300));
        tabDatos.setRowHeight(27);
        // Enter moves to the next cell, so a quantity can be typed and confirmed row by row.
        tabDatos.getInputMap(JTable.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "selectNextRowCell");
        scrollPaneData.setViewportView(tabDatos);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        // The results table spans all three grid columns and takes all the extra space through its
        // weights.
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new Insets(5, 30, 5, 30);
        getContentPane().add(scrollPaneData, gridBagConstraints);

        scrollPaneHistorial.setPreferredSize(new Dimension(600, 90));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(5, 30, 5, 5);
        getContentPane().add(scrollPaneHistorial, gridBagConstraints);

        scrollPaneSaldos.setPreferredSize(new Dimension(600, 120));
        tabSaldos.setRowHeight(25);
        scrollPaneSaldos.setViewportView(tabSaldos);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(5, 30, 5, 5);
        getContentPane().add(scrollPaneSaldos, gridBagConstraints);

        pnlImagen.setPreferredSize(new Dimension(220, 220));
        pnlImagen.setLayout(new BorderLayout());
        gridBagConstraints = new GridBagConstraints();
        // The picture sits in column 2 across rows 3 and 4, beside the history and stock tables.
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.gridheight = 2;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = new Insets(5, 5, 5, 30);
        getContentPane().add(pnlImagen, gridBagConstraints);

        btnAceptar.setFont(new Font("Tahoma", 1, 12));
        btnAceptar.setIcon(new ImageIcon(getClass().getResource("/img/OK.png")));
        btnAceptar.setText("Aceptar");
        btnAceptar.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                aceptar();
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(10, 0, 20, 10);
        getContentPane().add(btnAceptar, gridBagConstraints);

        btnCancelar.setFont(new Font("Tahoma", 1, 12));
        btnCancelar.setIcon(new ImageIcon(getClass().getResource("/img/Cancel.png")));
        btnCancelar.setText("Cancelar");
        btnCancelar.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                cancelar();
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(10, 0, 20, 30);
        getContentPane().add(btnCancelar, gridBagConstraints);

        pack();
    }// </editor-fold>//GEN-END:initComponents

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JButton btnAceptar;
    private JButton btnCancelar;
    private JLabel lblDescripcion;
    private JPanel pnlImagen;
    private JScrollPane scrollPaneData;
    private JScrollPane scrollPaneHistorial;
    private JScrollPane scrollPaneSaldos;
    private JTable tabDatos;
    private JTable tabSaldos;
    private JTextField txtBusqueda;
    // End of variables declaration//GEN-END:variables

    private void txtBusquedaKeyReleased(KeyEvent evt) {
        // Down arrow moves focus to the results. Enter searches only if the text is not blank, so
        // an empty field triggers nothing.
        if (evt.getKeyCode() == KeyEvent.VK_DOWN) {
            tabDatos.requestFocus();
        } else if (evt.getKeyCode() == KeyEvent.VK_ENTER && !txtBusqueda.getText().trim().isEmpty()) {
            cargarDatos(txtBusqueda.getText());
        }
    }

    /**
     * Every word of the text must appear in the code, barcode or description. With no result the
     * message replaces the text, selected so the next keystroke overwrites it.
     */
    public void cargarDatos(String text) {
        modeloDatos.setTextoBusqueda(text.trim());
        modeloDatos.cargarDatos();
        if (!modeloDatos.isData()) {
            txtBusqueda.setText("No se encontraron datos...");
            // Selecting all of the message lets the next keystroke replace it, so the user does
            // not have to erase it.
            txtBusqueda.select(0, txtBusqueda.getText().length());
        } else {
            txtBusqueda.setText(text);
        }
    }

    /**
     * Shows the file "<pathimgpro>/<codigo>.jpg" when an image folder is set, otherwise the
     * picture stored with the article, if any.
     */
    private void changeRow(int row) {
        // row is a model index, as converted by the selection listener.
        Articulos articulo = (Articulos) modeloDatos.getRow(row);
        modeloSaldos.setProducto(articulo);
        modeloSaldos.cargarDatos();
        modeloHistorial.cargarDatos(articulo);
        // Clearing first ensures that an article with no picture does not go on showing the
        // previous one.
        pnlImagen.removeAll();
        String path = Sistema.getInstance().getPathImgPro();
        if (path != null && !path.trim().isEmpty()) {
            // For example, a folder "/datos/img" and an image name "A100.jpg" give
            // "/datos/img/A100.jpg".
            pnlImagen.add(new ImageViewer(path + "/" + modeloDatos.getImageName(row)));
        } else if (modeloDatos.getImage(row) != null) {
            pnlImagen.add(new ImageViewer(new ImageIcon(modeloDatos.getImage(row))));
        }
        // The panel's children changed while it is visible, so it has to be laid out and painted
        // again.
        pnlImagen.revalidate();
        pnlImagen.repaint();
    }

    /**
     * A quantity still being typed is committed first, so it is counted.
     */
    private void aceptar() {
        // Without this step the last quantity typed would stay in the editor and never reach
        // modeloDatos.
        if (tabDatos.isEditing()) {
            tabDatos.getCellEditor().stopCellEditing();
        }
        isDone = true;
        setVisible(false);
    }

    private void cancelar() {
        isDone = false;
        setVisible(false);
    }

    public boolean isDone() {
        return isDone;
    }

    /**
     * This reads modeloDatos even after a cancel, so the caller checks isDone first.
     */
    public List<Articulos> getArticulosList() {
        return modeloDatos.getArticulosList();
    }
}
