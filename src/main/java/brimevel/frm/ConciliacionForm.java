/*
 * Implements a bank reconciliation window. A span table at the top, backed by
 * ConciliacionesSpanModel, holds the criteria: account, document type, state and date range. When
 * that model fires an UPDATE while isUpdate() is true, the detail table tabDatos gets a new
 * DocsBancoTableModel loaded for those criteria, and a one-row footer shows the total amount.
 * Footer column widths follow the detail columns through a column model listener. A preferredWidth
 * change on any detail column sets saveConfig, and the detail layout is written back when the
 * frame closes. Saving asks for confirmation and then resets the form, and printing builds a
 * Jasper report from tabDatos.
 */
package brimevel.frm;

import ar.com.fdvs.dj.core.DynamicJasperHelper;
import ar.com.fdvs.dj.core.layout.ClassicLayoutManager;
import ar.com.fdvs.dj.domain.DynamicReport;

import com.toedter.calendar.JDateChooserCellEditor;

import java.awt.Component;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;
import javax.swing.event.ChangeEvent;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import nescer.table.frm.InternalForm;
import nescer.table.mod.DynamicTableModel;
import nescer.table.spn.SpanTable;
import nescer.table.utl.FormatCellEditor;
import nescer.table.utl.FormatCellRenderer;
import nescer.table.utl.SpanCellRenderer;
import nescer.table.utl.TabSettings;

import net.coderazzi.filters.gui.*;
import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.data.JRTableModelDataSource;
import net.sf.jasperreports.view.JasperViewer;

import brimevel.Sesion;
import brimevel.Sistema;
import brimevel.ent.ChequesC;
import brimevel.ent.MovBanco;
import brimevel.enu.TipoEstadoDoc;
import brimevel.rpt.DynamicTableReport;
import brimevel.spm.ConciliacionesSpanModel;
import brimevel.tbm.DocsBancoTableModel;
import brimevel.tbm.FooterTableModel;
import brimevel.utl.TextFieldLimit;

public class ConciliacionForm extends InternalForm {

    /**
     * Stays null until the first criteria update creates it, which is why inicializarDatos checks
     * for null before clearing it.
     */
    private FooterTableModel modeloFooter;
    private final SpanTable tabConciliacion;
    /**
     * Holds the criteria the update listener reads: account, document type, state and the start
     * and end dates. Its getters also feed the report title and subtitle.
     */
    private final ConciliacionesSpanModel modeloConciliacion;
    /**
     * Puts a filter row over tabDatos. The parser depends on the system asterisk setting, and
     * AutoChoices.DISABLED stops it from offering choice lists.
     */
    private TableFilterHeader filterHeader;
    /**
     * Set to true by ColumnListener when a detail column's preferred width changes.
     * formInternalFrameClosed reads it to decide whether the detail column layout is saved.
     */
    private boolean saveConfig;

    /**
     * Creates new form ConciliacionForm
     */
    public ConciliacionForm() {
        // Must run first, because the lines below use jspDatos, tabFooter, tabDatos and
        // txaObservaciones, which it creates.
        initComponents();
        modeloConciliacion = new ConciliacionesSpanModel();
        tabConciliacion = new SpanTable(modeloConciliacion);
        // Binds a plain Enter press to the action key "selectColumnCell" in the table's ancestor
        // input map. The binding therefore applies while the table or any child, such as an open
        // cell editor, has focus.
        tabConciliacion.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0, false), "selectColumnCell");
        jspDatos.setViewportView(tabConciliacion);
        // The renderer and editor are set for Object.class, so every span table cell without a
        // more specific class mapping uses them.
        tabConciliacion.setDefaultRenderer(Object.class, new SpanCellRenderer());
        tabConciliacion.setDefaultEditor(Object.class, modeloConciliacion.getCellEditor());
        // The footer has no header and no row or column selection, so it only displays the total.
        tabFooter.setTableHeader(null);
        tabFooter.setRowSelectionAllowed(false);
        tabFooter.setColumnSelectionAllowed(false);
        // This etched-border renderer is shared by the footer's Double and String cells. The
        // variable is then pointed at a plain renderer for the detail table.
        FormatCellRenderer render = new FormatCellRenderer(BorderFactory.createEtchedBorder());
        tabFooter.setDefaultRenderer(Double.class, render);
        tabFooter.setDefaultRenderer(String.class, render);
        render = new FormatCellRenderer();
        tabDatos.setDefaultEditor(String.class, new FormatCellEditor());
        tabDatos.setDefaultEditor(Double.class, new FormatCellEditor());
        tabDatos.setDefaultEditor(Integer.class, new FormatCellEditor());

        tabDatos.setDefaultRenderer(String.class, render);
        tabDatos.setDefaultRenderer(Double.class, render);
        tabDatos.setDefaultRenderer(Integer.class, render);
        tabDatos.setDefaultRenderer(Long.class, render);
        tabDatos.setDefaultRenderer(Date.class, render);

        // Replaces the text area's document with a TextFieldLimit built with 99.
        txaObservaciones.setDocument(new TextFieldLimit(99));
        filterHeader = new TableFilterHeader(tabDatos, Sistema.getInstance().isAsterisco() ? new ParserModel() : new LooseParserModel(), AutoChoices.DISABLED);
        // Runs before initListeners, so resetting the models here cannot reach the criteria
        // listener and start a detail reload.
        inicializarDatos();
        initListeners();
        // Cleared before the saved layout is applied. ColumnListener instances are only attached
        // after loadColsSet, so loading widths does not mark the layout as changed.
        this.saveConfig = false;
        TabSettings.setPath(Sesion.TEMPLATES_PATH);
        // Uses the same "DetDocsBanco" key that formInternalFrameClosed uses to save, so a saved
        // layout is restored on the next open.
        TabSettings.loadColsSet(tabDatos, "DetDocsBanco");
        // Attaches a ColumnListener to each column the detail table has now. Columns rebuilt after
        // a reload get their own listeners in the update handler.
        for (int i = 0; i < tabDatos.getColumnCount(); i++) {
            TableColumn col = tabDatos.getColumnModel().getColumn(i);
            col.addPropertyChangeListener(new ColumnListener());
        }
        // Restores the span table's columns under its model name. Nothing shown here saves them
        // under that key.
        TabSettings.loadColsSet(tabConciliacion, modeloConciliacion.getModelName());
    }

    /**
     * This method is called from within the constructor to initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is always
     * regenerated by the Form Editor.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        jScrollPane3 = new javax.swing.JScrollPane();
        tabFooter = new javax.swing.JTable();
        jScrollPane1 = new javax.swing.JScrollPane();
        txaObservaciones = new javax.swing.JTextArea();
        jLabel5 = new javax.swing.JLabel();
        jspDatos = new javax.swing.JScrollPane();
        jScrollPane2 = new javax.swing.JScrollPane();
        tabDatos = new javax.swing.JTable();

        setClosable(true);
        setIconifiable(true);
        setMaximizable(true);
        setResizable(true);
        // Of all the frame events, only the closed event does anything; it routes to
        // formInternalFrameClosed.
        addInternalFrameListener(new javax.swing.event.InternalFrameListener() {
            public void internalFrameActivated(javax.swing.event.InternalFrameEvent evt) {
            }
            public void internalFrameClosed(javax.swing.event.InternalFrameEvent evt) {
                formInternalFrameClosed(evt);
            }
            public void internalFrameClosing(javax.swing.event.InternalFrameEvent evt) {
            }
            public void internalFrameDeactivated(javax.swing.event.InternalFrameEvent evt) {
            }
            public void internalFrameDeiconified(javax.swing.event.InternalFrameEvent evt) {
            }
            public void internalFrameIconified(javax.swing.event.InternalFrameEvent evt) {
            }
            public void internalFrameOpened(javax.swing.event.InternalFrameEvent evt) {
            }
        });
        getContentPane().setLayout(new java.awt.GridBagLayout());

        jScrollPane3.setVerticalScrollBarPolicy(javax.swing.ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);
        jScrollPane3.setAutoscrolls(true);
        jScrollPane3.setMaximumSize(new java.awt.Dimension(32767, 30));
        jScrollPane3.setMinimumSize(new java.awt.Dimension(23, 30));
        jScrollPane3.setPreferredSize(new java.awt.Dimension(452, 30));

        // This one-column model is a placeholder. Each criteria reload replaces it with a
        // seven-column FooterTableModel.
        tabFooter.setModel(new javax.swing.table.DefaultTableModel(
            new Object [][] {

            },
            new String [] {
                "Total"
            }
        ));
        tabFooter.setAutoscrolls(false);
        tabFooter.setMaximumSize(new java.awt.Dimension(2147483647, 30));
        tabFooter.setMinimumSize(new java.awt.Dimension(15, 30));
        tabFooter.setPreferredSize(new java.awt.Dimension(75, 30));
        // Same row height as tabDatos, so the total row lines up visually with the detail rows.
        tabFooter.setRowHeight(27);
        jScrollPane3.setViewportView(tabFooter);

        java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(5, 30, 0, 30);
        getContentPane().add(jScrollPane3, gridBagConstraints);

        jScrollPane1.setHorizontalScrollBarPolicy(javax.swing.ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        jScrollPane1.setVerticalScrollBarPolicy(javax.swing.ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);
        jScrollPane1.setMaximumSize(new java.awt.Dimension(32767, 30));
        jScrollPane1.setMinimumSize(new java.awt.Dimension(6, 30));
        jScrollPane1.setPreferredSize(new java.awt.Dimension(206, 30));

        txaObservaciones.setColumns(20);
        txaObservaciones.setFont(new java.awt.Font("Tahoma", 0, 14)); // NOI18N
        txaObservaciones.setRows(5);
        txaObservaciones.setMaximumSize(new java.awt.Dimension(2147483647, 30));
        txaObservaciones.setMinimumSize(new java.awt.Dimension(4, 30));
        jScrollPane1.setViewportView(txaObservaciones);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.ipadx = 1139;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(5, 10, 13, 30);
        getContentPane().add(jScrollPane1, gridBagConstraints);

        jLabel5.setFont(new java.awt.Font("Tahoma", 1, 12)); // NOI18N
        jLabel5.setText("Observaciones");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 30, 0, 0);
        getContentPane().add(jLabel5, gridBagConstraints);

        jspDatos.setMaximumSize(new java.awt.Dimension(32767, 100));
        jspDatos.setMinimumSize(new java.awt.Dimension(23, 100));
        jspDatos.setPreferredSize(new java.awt.Dimension(2, 100));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.ipadx = 1112;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(20, 30, 10, 30);
        getContentPane().add(jspDatos, gridBagConstraints);

        // Placeholder model, which inicializarDatos replaces at once with an empty
        // DefaultTableModel.
        tabDatos.setModel(new javax.swing.table.DefaultTableModel(
            new Object [][] {

            },
            new String [] {
                "Detalle"
            }
        ));
        tabDatos.setRowHeight(27);
        tabDatos.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyPressed(java.awt.event.KeyEvent evt) {
                tabDatosKeyPressed(evt);
            }
        });
        jScrollPane2.setViewportView(tabDatos);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.ipadx = 1112;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(0, 30, 0, 30);
        getContentPane().add(jScrollPane2, gridBagConstraints);

        pack();
    }// </editor-fold>//GEN-END:initComponents

    private void formInternalFrameClosed(javax.swing.event.InternalFrameEvent evt) {//GEN-FIRST:event_formInternalFrameClosed
        // Writes the layout only when a preferred width changed after loading. Closing the frame
        // without resizing leaves the stored layout as it was.
        if (this.saveConfig) {
            TabSettings.saveColsSet(tabDatos, "DetDocsBanco");
        }
    }//GEN-LAST:event_formInternalFrameClosed

    private void tabDatosKeyPressed(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_tabDatosKeyPressed
        // Up arrow on the first detail row moves selection and focus to the span table at row 2,
        // column 1. This mirrors the Down handler on the span table.
        if (evt.getKeyCode() == java.awt.event.KeyEvent.VK_UP && tabDatos.getSelectedRow() == 0) {
            tabConciliacion.changeSelection(2, 1, false, false);
            tabConciliacion.requestFocusInWindow();
        }
    }//GEN-LAST:event_tabDatosKeyPressed

    /**
     * Resets the form to its initial state. The empty DefaultTableModel makes the instanceof check
     * in guardar fail until criteria are applied again. setReadOnly(false) reopens the criteria
     * for editing.
     */
    private void inicializarDatos() {
        tabDatos.setModel(new DefaultTableModel());
        modeloConciliacion.clearData();
        if (modeloFooter != null) {
            modeloFooter.clearData();
        }
        txaObservaciones.setText("");
        modeloConciliacion.setReadOnly(false);
    }

    @Override
    public void nuevo() {
        inicializarDatos();
    }

    @Override
    public void cancelar() {
        inicializarDatos();
    }

    @Override
    public void guardar() {
        // The && short-circuits, so the confirmation dialog appears only when a
        // DocsBancoTableModel is loaded. Nothing is saved unless the user picks YES.
        if (tabDatos.getModel() instanceof DocsBancoTableModel && JOptionPane.showConfirmDialog(this, "Se guardaran los cambios, desea continuar?", "Conciliación Bancos", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) == JOptionPane.YES_OPTION) {
            DocsBancoTableModel modelodocs = (DocsBancoTableModel) tabDatos.getModel();
            modelodocs.Save();
            // After a successful save the form is reset, so the user must apply the criteria again
            // to see the updated documents.
            this.inicializarDatos();
        }
    }

    /**
     * Deleting has no action in this form.
     */
    @Override
    public void eliminar() {

    }

    @Override
    public void evento(String key) {
        DynamicReport dr;
        // The key is upper-cased, so "imprimir" and "IMPRIMIR" match the same case. "CARGAR" and
        // any unknown key do nothing.
        switch (key.toUpperCase()) {
            case "EDITAR":
                JOptionPane.showMessageDialog(this, "Opción no disponible", "Edición de Operación", JOptionPane.INFORMATION_MESSAGE);
                break;
            case "CARGAR":
                break;
            case "IMPRIMIR":
                try {
                    DynamicTableReport dtr = new DynamicTableReport();
                    // The "MMM" pattern gives the month abbreviation in the default locale.
                    SimpleDateFormat dateformat = new SimpleDateFormat("dd-MMM-yyyy");
                    String subtitle;
                    // A single date is shown when the start and end dates are equal, for example
                    // "Estado Documento: <state>     Fecha: <start>". Otherwise the subtitle gives
                    // both ends as "Del: <start> Al: <end>".
                    if (modeloConciliacion.getFechaIni().equals(modeloConciliacion.getFechaFin())) {
                        subtitle = "Estado Documento: " + modeloConciliacion.getEstado() + "     Fecha: " + dateformat.format(modeloConciliacion.getFechaIni());
                    } else {
                        subtitle = "Estado Documento: " + modeloConciliacion.getEstado() + "     Del: " + dateformat.format(modeloConciliacion.getFechaIni()) + " Al: " + dateformat.format(modeloConciliacion.getFechaFin());
                    }
                    // The title combines the account and the document type, as "Cuenta: <account>,
                    // <type>". The report layout is built from tabDatos.
                    dr = dtr.buildReport(tabDatos, "Cuenta: " + modeloConciliacion.getCuenta() + ", " + modeloConciliacion.getTipoDocumento(), subtitle);
                    // The data source reads dtr.getTableModel(), the model that DynamicTableReport
                    // provides, rather than tabDatos's model directly.
                    JRDataSource ds = new JRTableModelDataSource(dtr.getTableModel());
                    JasperPrint jp = DynamicJasperHelper.generateJasperPrint(dr,
                            new ClassicLayoutManager(), ds);
                    // Passing false to JasperViewer.viewReport means closing the viewer window
                    // does not exit the application.
                    JasperViewer.viewReport(jp, false);
                } catch (Exception ex) {
                    // A report failure is logged and reported to the user.
                    Logger.getLogger(ConciliacionForm.class.getName()).log(Level.SEVERE, null, ex);
                    JOptionPane.showMessageDialog(this, "No se pudo generar el reporte", "Conciliación Bancos", JOptionPane.ERROR_MESSAGE);
                }
                break;
        }
    }

    public DynamicTableModel getModel() {
        return null;
    }

    private void initListeners() {
        // This listener is the path from criteria to data. Each qualifying change in the span
        // model rebuilds the detail model, the editors and the footer.
        tabConciliacion.getModel().addTableModelListener(new TableModelListener() {
            @Override
            public void tableChanged(TableModelEvent e) {
                // Reacts only to UPDATE events while the span model reports isUpdate(). Inserts,
                // deletes and other updates leave the detail table untouched.
                if (e.getType() == TableModelEvent.UPDATE && modeloConciliacion.isUpdate()) {
                    DocsBancoTableModel  modelodocs;
                    // The document type picks the entity. "Documentos Emitidos" loads MovBanco
                    // rows, and any other type loads ChequesC rows.
                    if (modeloConciliacion.getTipoDocumento().equals("Documentos Emitidos")) {
                        modelodocs = new DocsBancoTableModel(MovBanco.class);
                    } else {
                        modelodocs = new DocsBancoTableModel(ChequesC.class);
                    }
                    tabDatos.setModel(modelodocs);
                    modelodocs.cargarDatos(modeloConciliacion.getCuenta(), modeloConciliacion.getEstado(), modeloConciliacion.getFechaIni(), modeloConciliacion.getFechaFin());
                    // setModel rebuilds the detail TableColumns, so the ColumnListener instances
                    // have to be attached again to the new columns.
                    for (int i = 0; i < tabDatos.getColumnCount(); i++) {
                        tabDatos.getColumnModel().getColumn(i).addPropertyChangeListener(new ColumnListener());
                    }
                    // A new seven-column footer is built on each reload. Its single row puts the
                    // label "TOTAL" at index 4 and the amount at index 5, under the detail columns
                    // at those positions.
                    modeloFooter = new FooterTableModel(7);
                    tabFooter.setModel(modeloFooter);
                    modeloFooter.addRow(new Object[]{"", "", "", "", "TOTAL", 0.0, ""});
                    // The total comes from getMonto after cargarDatos has filled the model, and
                    // replaces the 0.0 placeholder in column 5.
                    double total = modelodocs.getMonto();
                    modeloFooter.setValueAt(total, 0, 5);
                    // A date chooser editor is installed only when a "Fecha" column exists,
                    // because findColumn returns -1 otherwise.
                    int index = modelodocs.findColumn("Fecha");
                    if (index >= 0) {
                        // Model indices are converted to view indices because the user can reorder
                        // columns. For example, model column 2 dragged to position 0 gives view
                        // index 0.
                        TableColumn column = tabDatos.getColumnModel().getColumn(tabDatos.convertColumnIndexToView(index));
                        column.setCellEditor(new JDateChooserCellEditor());
                    }
                    // The Estado column is edited through a combo box listing every TipoEstadoDoc
                    // value.
                    JComboBox combo = new JComboBox(TipoEstadoDoc.values());
                    TableColumn column = tabDatos.getColumnModel().getColumn(tabDatos.convertColumnIndexToView(modelodocs.findColumn("Estado")));
                    column.setCellEditor(new DefaultCellEditor(combo));
                }
            }
        });
        tabConciliacion.addKeyListener(new KeyListener() {
            @Override
            public void keyTyped(KeyEvent e) {
              
            }

            @Override
            public void keyPressed(KeyEvent e) {
               
            }

            @Override
            public void keyReleased(KeyEvent e) {
                // Uses keyReleased: Down released while row 2 of the span table is selected moves
                // to the first detail row, if the detail table has any rows.
                if (tabConciliacion.getSelectedRow() == 2) {
                    if (tabDatos.getRowCount() > 0 && e.getKeyCode() == java.awt.event.KeyEvent.VK_DOWN) {
                        tabDatos.changeSelection(0, 0, false, false);
                        tabDatos.requestFocusInWindow();
                    }
                }
            }
        });

        // The listener is registered on the detail table's column model once. setModel reuses that
        // column model, so it keeps working across reloads.
        tabDatos.getColumnModel().addColumnModelListener(new javax.swing.event.TableColumnModelListener() {

            @Override
            public void columnAdded(javax.swing.event.TableColumnModelEvent e) {

            }

            @Override
            public void columnRemoved(javax.swing.event.TableColumnModelEvent e) {

            }

            @Override
            public void columnMoved(javax.swing.event.TableColumnModelEvent e) {

            }

            @Override
            public void columnMarginChanged(ChangeEvent e) {
                // Pins each footer column to the width of the detail column at the same index, by
                // setting its min and max to that width. For example, detail column 0 at 120 px
                // gives footer column 0 min = max = 120. This relies on the footer having at least
                // as many columns as the detail table.
                TableColumnModel tableColumnModel = tabDatos.getColumnModel();
                TableColumnModel footerColumnModel = tabFooter.getColumnModel();
                for (int i = 0; i < tableColumnModel.getColumnCount(); i++) {
                    int w = tableColumnModel.getColumn(i).getWidth();
                    footerColumnModel.getColumn(i).setMinWidth(w);
                    footerColumnModel.getColumn(i).setMaxWidth(w);
                }
                // doLayout applies the new widths before the footer and the form are repainted.
                tabFooter.doLayout();
                tabFooter.repaint();
                repaint();
            }

            @Override
            public void columnSelectionChanged(javax.swing.event.ListSelectionEvent e) {

            }
        });

        // A click on the form's own surface requests focus for the form.
        ConciliacionForm.this.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                Component componente = e.getComponent();
                componente.requestFocus();
            }
        });
    }

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JLabel jLabel5;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JScrollPane jScrollPane2;
    private javax.swing.JScrollPane jScrollPane3;
    private javax.swing.JScrollPane jspDatos;
    private javax.swing.JTable tabDatos;
    private javax.swing.JTable tabFooter;
    private javax.swing.JTextArea txaObservaciones;
    // End of variables declaration//GEN-END:variables

    class ColumnListener implements PropertyChangeListener {

        @Override
        public void propertyChange(PropertyChangeEvent e) {
            // Only "preferredWidth" changes mark the layout for saving. Other column property
            // changes are ignored.
            if (e.getPropertyName().equals("preferredWidth")) {
                ConciliacionForm.this.saveConfig = true;
            }
        }

    }
}
