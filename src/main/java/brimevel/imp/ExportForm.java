/*
 * Lets the user pick a category and a report, load that report into a filterable table, then print
 * it through DynamicJasper or write it to an .xls workbook. Choosing a category refills the report
 * combo and shows or hides the start-date picker. The host then calls evento("CARGAR") to swap in
 * the matching table model, evento("IMPRIMIR") to build a report from what the table holds, and
 * guardar() to export. Printing and export both read the current table, so until a report is
 * loaded they see only the empty single-column placeholder. Dates and the warehouse list are reset
 * by inicializarDatos, which runs at construction and on nuevo or cancelar.
 */
package brimevel.imp;

import ar.com.fdvs.dj.core.DynamicJasperHelper;
import ar.com.fdvs.dj.core.layout.ClassicLayoutManager;
import ar.com.fdvs.dj.domain.DynamicReport;

import com.toedter.calendar.JDateChooser;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.print.PrinterException;
import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.persistence.EntityManager;
import javax.persistence.Query;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.event.InternalFrameEvent;
import javax.swing.event.InternalFrameListener;
import javax.swing.table.DefaultTableModel;

import jxl.Workbook;
import jxl.write.Label;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;
import jxl.write.WriteException;

import nescer.table.enu.TipoEstado;
import nescer.table.frm.InternalForm;
import nescer.table.mod.DynamicComboModel;
import nescer.table.mod.DynamicTableModel;
import nescer.table.utl.FormatCellRenderer;

import net.coderazzi.filters.gui.*;
import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.data.JRTableModelDataSource;
import net.sf.jasperreports.view.JasperViewer;

import brimevel.Sistema;
import brimevel.com.DBM;
import brimevel.ent.Almacenes;
import brimevel.rpt.ClientesTM;
import brimevel.rpt.DynamicTableReport;

public class ExportForm extends InternalForm {

    /**
     * Filter header attached to tabLista; its parser model depends on the global Sistema asterisk
     * flag.
     */
    private final TableFilterHeader filter;
    /**
     * Handed to DynamicTableReport.buildReport when printing; generarReporte resets it to null on
     * every load.
     */
    private String[] nosumcol;

    public ExportForm() {
        initComponents();
        // Enter moves the selection to the next column cell instead of the next row, whenever
        // focus is anywhere inside the table.
        tabLista.getInputMap(JTable.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT)
                 .put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "selectNextColumnCell");
        // AutoChoices.DISABLED keeps the filter editors from offering lists of column values.
        filter = new TableFilterHeader(tabLista, Sistema.getInstance().isAsterisco() ? new ParserModel() : new LooseParserModel(), AutoChoices.DISABLED);
        tabLista.setRowSelectionAllowed(true);
        tabLista.setColumnSelectionAllowed(true);
        // One shared renderer serves the listed wrapper, String and Date classes, and BigDecimal
        // gets its own instance built with an empty-string argument; columns of any other class
        // keep JTable's defaults.
        FormatCellRenderer formatCell = new FormatCellRenderer();
        FormatCellRenderer formatBigDec = new FormatCellRenderer("");
        tabLista.setDefaultRenderer(Float.class, formatCell);
        tabLista.setDefaultRenderer(Double.class, formatCell);
        tabLista.setDefaultRenderer(Date.class, formatCell);
        tabLista.setDefaultRenderer(String.class, formatCell);
        tabLista.setDefaultRenderer(BigDecimal.class, formatBigDec);
        tabLista.setDefaultRenderer(Integer.class, formatCell);
        tabLista.setDefaultRenderer(Long.class, formatCell);
        tabLista.setDefaultRenderer(Short.class, formatCell);
        inicializarDatos();
        cmbCategoria.removeAllItems();
        // Adding the first item to the empty combo selects it and fires cmbCategoria's action
        // listener, so cmbReporte is filled for Productos before the constructor returns;
        // setSelectedItem fires the listener again with the same result.
        cmbCategoria.addItem("Productos");
        cmbCategoria.addItem("Proveedores");
        cmbCategoria.addItem("Clientes");
        cmbCategoria.setSelectedItem("Productos");
    }

    @SuppressWarnings("unchecked")
    private void initComponents() {

        jScrollPane2 = new JScrollPane();
        tabLista = new JTable();
        lblCategoria = new JLabel();
        jdcFecha2 = new JDateChooser();
        jdcFecha1 = new JDateChooser();
        lblFecha1 = new JLabel();
        jLabel2 = new JLabel();
        cmbAlmacen = new JComboBox<>();
        lblTitulo = new JLabel();
        cmbReporte = new JComboBox<>();
        cmbCategoria = new JComboBox<>(); 
        lblAlmacen = new JLabel();

        setClosable(true);
        setIconifiable(true);
        setMaximizable(true);
        setResizable(true);
        // Only the closed event is forwarded, to formInternalFrameClosed; the other callbacks do
        // nothing.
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

        jScrollPane2.setPreferredSize(new Dimension(452, 350));

        // Empty one-column placeholder until generarReporte installs a report model.
        tabLista.setModel(new DefaultTableModel(
            new Object [][] {
                
            },
            new String [] {
                "Lista"
            }
        ));
        tabLista.setRowHeight(27);
        tabLista.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                tabListaKeyPressed(evt);
            }
        });
        jScrollPane2.setViewportView(tabLista);

        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.gridwidth = 8;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        // Internal padding adds 500 and 538 pixels to the scroll pane's size in the layout, which
        // is what makes pack() produce a large initial frame.
        gridBagConstraints.ipadx = 500;
        gridBagConstraints.ipady = 538;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new Insets(10, 30, 30, 30);
        getContentPane().add(jScrollPane2, gridBagConstraints);

        lblCategoria.setFont(new Font("Tahoma", 1, 12));
        lblCategoria.setText("Reporte");
        lblCategoria.setMaximumSize(new Dimension(70, 15));
        lblCategoria.setMinimumSize(new Dimension(70, 15));
        lblCategoria.setPreferredSize(new Dimension(70, 15));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(23, 30, 0, 0);
        getContentPane().add(lblCategoria, gridBagConstraints);

        jdcFecha2.setDateFormatString("dd/MMM/yyyy");
        jdcFecha2.setFocusable(false);
        jdcFecha2.setFont(new Font("Tahoma", 0, 14));
        jdcFecha2.setMaximumSize(new Dimension(30, 23));
        jdcFecha2.setMinimumSize(new Dimension(30, 23));
        jdcFecha2.setPreferredSize(new Dimension(30, 23));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 6;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.ipadx = 140;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(20, 10, 0, 0);
        getContentPane().add(jdcFecha2, gridBagConstraints);

        jdcFecha1.setDateFormatString("dd/MMM/yyyy");
        jdcFecha1.setFocusable(false);
        jdcFecha1.setFont(new Font("Tahoma", 0, 14));
        jdcFecha1.setMaximumSize(new Dimension(30, 23));
        jdcFecha1.setMinimumSize(new Dimension(30, 23));
        jdcFecha1.setPreferredSize(new Dimension(30, 23));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 4;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.ipadx = 140;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(20, 10, 0, 0);
        getContentPane().add(jdcFecha1, gridBagConstraints);

        lblFecha1.setFont(new Font("Tahoma", 1, 12));
        lblFecha1.setText("Fecha inical");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(21, 100, 0, 0);
        getContentPane().add(lblFecha1, gridBagConstraints);

        jLabel2.setFont(new Font("Tahoma", 1, 12));
        jLabel2.setText("Fecha final");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 5;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(21, 40, 0, 0);
        getContentPane().add(jLabel2, gridBagConstraints);

        cmbAlmacen.setMaximumSize(new Dimension(200, 32767));
        cmbAlmacen.setMinimumSize(new Dimension(200, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(15, 4, 0, 0);
        getContentPane().add(cmbAlmacen, gridBagConstraints);

        lblTitulo.setFont(new Font("Tahoma", 1, 12));
        lblTitulo.setText("Titulo");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 4;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(15, 50, 0, 0);
        getContentPane().add(lblTitulo, gridBagConstraints);

        cmbReporte.setMinimumSize(new Dimension(200, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(21, 10, 0, 0);
        getContentPane().add(cmbReporte, gridBagConstraints);

        cmbCategoria.setMaximumRowCount(12);
        cmbCategoria.setMinimumSize(new Dimension(200, 20));
        cmbCategoria.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                cmbCategoriaActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(21, 4, 0, 0);
        getContentPane().add(cmbCategoria, gridBagConstraints);

        lblAlmacen.setFont(new Font("Tahoma", 1, 12));
        lblAlmacen.setText("Almacen");
        lblAlmacen.setMaximumSize(new Dimension(70, 15));
        lblAlmacen.setMinimumSize(new Dimension(70, 15));
        lblAlmacen.setPreferredSize(new Dimension(70, 15));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(15, 30, 0, 0);
        getContentPane().add(lblAlmacen, gridBagConstraints);

        pack();
    }

    private void tabListaKeyPressed(KeyEvent evt) {
        
    }

    private void formInternalFrameClosed(InternalFrameEvent evt) {
        
    }

    /**
     * Resets the shared widgets before refilling cmbReporte: the title is cleared, the warehouse
     * row is hidden for every category, and the start date is shown again, so only Productos has
     * to hide it because its Articulos report takes no date range.
     */
    private void cmbCategoriaActionPerformed(ActionEvent evt) {
        cmbReporte.removeAllItems();
        lblTitulo.setText("");
        lblAlmacen.setVisible(false);
        cmbAlmacen.setVisible(false);
        jdcFecha1.setVisible(true);
        lblFecha1.setVisible(true);
        switch (cmbCategoria.getSelectedItem().toString()) {
            case "Productos":
                cmbReporte.addItem("Articulos");
                lblFecha1.setVisible(false);
                jdcFecha1.setVisible(false);
                break;
            case "Proveedores":
                cmbReporte.addItem("Compras");
                break;
            case "Clientes":
                cmbReporte.addItem("Ventas");
                cmbReporte.addItem("Ventas Rango");
                break;
        }
    }
    /**
     * Shared by nuevo and cancelar: reloads dates and warehouses, then requests focus on
     * cmbAlmacen; the loaded table model is left untouched.
     */
    private void cargarDatos() {
        inicializarDatos();
        cmbAlmacen.requestFocus();
    }

    /**
     * Loads cmbAlmacen with warehouses whose estado equals the HABILITADO value, sorted by
     * descripcion, and hands the query to DynamicComboModel before the EntityManager is closed in
     * finally. Any exception is only logged, and the previous combo model then stays in place.
     */
    private void inicializarDatos() {
        EntityManager em = DBM.getEntityManagerFactory().createEntityManager();
        try {
            // Both pickers get the same Date instance, so the IMPRIMIR path's equality check
            // treats the range as a single day until the user changes one of them.
            Date fecha = new Date();
            jdcFecha1.setDate(fecha);
            jdcFecha2.setDate(fecha);
            lblTitulo.setText("");
            Query qr = em.createQuery("SELECT a FROM Almacenes a WHERE a.estado = :estado ORDER BY a.descripcion", Almacenes.class);
            qr.setParameter("estado", TipoEstado.HABILITADO.getValue());
            DynamicComboModel modelocombo = new DynamicComboModel(qr);
            cmbAlmacen.setModel(modelocombo);
        } catch (Exception ex) {
            Logger.getLogger(ExportForm.class.getName()).log(Level.SEVERE, null, ex);
        } finally {
            em.close();
        }
    }

    /**
     * Replaces the table model with a freshly loaded one chosen by the report name in cmbReporte.
     * The date-based reports read both pickers directly, and Articulos loads without dates.
     */
    private void generarReporte() {
        nosumcol = null;
        switch (cmbReporte.getSelectedItem().toString()) {
            case "Compras":
                ExpComprasTM modeloc = new ExpComprasTM();
                modeloc.cargarDatos(jdcFecha1.getDate(), jdcFecha2.getDate());
                tabLista.setModel(modeloc);
                break;
            case "Articulos":
                ExpArticulosTM modeloar = new ExpArticulosTM();
                modeloar.cargarDatos();
                tabLista.setModel(modeloar);
                break;
            case "Clientes":
                ClientesTM modelocli = new ClientesTM();
                modelocli.cargarDatos();
                tabLista.setModel(modelocli);
                break;
            case "Ventas":
                ExpVentasTM modelov = new ExpVentasTM();
                modelov.cargarDatos(jdcFecha1.getDate(), jdcFecha2.getDate());
                tabLista.setModel(modelov);
                break;
            case "Ventas Rango":
                ExpVentasRangoTM modelovr = new ExpVentasRangoTM();
                modelovr.cargarDatos(jdcFecha1.getDate(), jdcFecha2.getDate());
                tabLista.setModel(modelovr);
                break;
            default:
                // Unrecognised names end here with a notice, and the table keeps its previous
                // model.
                JOptionPane.showMessageDialog(null, "Opción en desarrollo.");
                break;
        }
    }

    @Override
    public void nuevo() {
        cargarDatos();
    }

    @Override
    public void cancelar() {
        cargarDatos();
    }

    @Override
    public void guardar() {        
        Calendar c = Calendar.getInstance();
	// The start picker keeps its value even while hidden for Articulos, so that value still feeds
	// the name.
	if (jdcFecha1.getDate() != null) { c.setTime(jdcFecha1.getDate()); }
        String day = String.valueOf(c.get(Calendar.DATE));
	String month = String.valueOf(c.get(Calendar.MONTH) + 1);
	// Keeps the last two digits of the four-digit year.
	String year = String.valueOf(c.get(Calendar.YEAR)).substring(2);
        // Zero padding: a day of 5 becomes 05 and a zero-based Calendar.MONTH of 8 becomes 09, so
        // Ventas Rango yields "ventas rango 0509" followed by the year's two digits.
        if (day.length() == 1) { day = "0" + day; }
        if (month.length() == 1) { month = "0" + month; }
        String filename = cmbReporte.getSelectedItem().toString().toLowerCase() + " " + day + month + year;
        JFileChooser archivo;
        archivo = new JFileChooser();
        archivo.setDialogTitle("Seleccionar Carpeta Destino");
        archivo.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        // Cancelling the chooser writes nothing; otherwise the workbook goes inside the chosen
        // directory with an .xls extension.
        if (archivo.showSaveDialog(this) == JFileChooser.APPROVE_OPTION) {
            exportFile(archivo.getSelectedFile().getPath() + System.getProperty("file.separator") + filename + ".xls");
        }
    }

    @Override
    public void eliminar() {
        
    }
    
    public void eliminarFila() {

    }
    
    @Override
    public void evento(String key) {
        switch (key.toUpperCase()) {
            case "IMPRIMIR":
                try {
                    DynamicTableReport dtr = new DynamicTableReport();
                    SimpleDateFormat dateformat = new SimpleDateFormat("dd-MMM-yyyy");
                    // The range subtitle collapses to one date when the two Date values are equal
                    // (Date.equals compares the full instant), or to the end date alone when the
                    // start picker is hidden for Productos. A missing date makes format throw,
                    // which the catch below only logs.
                    String subtitle = "Del " + dateformat.format(jdcFecha1.getDate()) + " Al " + dateformat.format(jdcFecha2.getDate());
                    if (jdcFecha1.getDate().equals(jdcFecha2.getDate())) {
                        subtitle = "Fecha: " + dateformat.format(jdcFecha1.getDate());
                    } else if (!jdcFecha1.isVisible()) {
                        subtitle = "Fecha: " + dateformat.format(jdcFecha2.getDate());
                    }
                    String title = cmbCategoria.getSelectedItem().toString() + " - " + cmbReporte.getSelectedItem().toString();
                    // cmbAlmacen is hidden by the category listener, but its selection, if any, is
                    // still appended to the title.
                    if (cmbAlmacen.getSelectedItem() != null) {
                        title += ", " + cmbAlmacen.getSelectedItem().toString();
                    }
                    if (!(Sistema.getInstance().getNombreEmpresa() == null)) {
                        subtitle += "        " + Sistema.getInstance().getNombreEmpresa();
                    }
                    // The layout comes from the JTable and the rows from dtr.getTableModel(), so
                    // both follow whichever report was loaded last.
                    DynamicReport dr = dtr.buildReport(tabLista, title, subtitle, nosumcol);
                    JRDataSource ds = new JRTableModelDataSource(dtr.getTableModel());
                    Map<String, Object> parametros = new HashMap<>();
                    // IS_IGNORE_PAGINATION makes JasperReports lay out the whole report as one
                    // continuous page.
                    parametros.put("IS_IGNORE_PAGINATION", true);
                    JasperPrint jp = DynamicJasperHelper.generateJasperPrint(dr, new ClassicLayoutManager(), ds, parametros);
                    // Passing false keeps the application running when the viewer window is
                    // closed.
                    JasperViewer.viewReport(jp, false);
                } catch (PrinterException ex) {
                    Logger.getLogger(ExportForm.class.getName()).log(Level.SEVERE, null, ex);
                } catch (Exception ex) {
                    Logger.getLogger(ExportForm.class.getName()).log(Level.SEVERE, null, ex);
                }
                break;
            case "CARGAR":
                generarReporte();
                break;            
        }
    }

    public DynamicTableModel getModel() {
        throw new UnsupportedOperationException("Not supported yet.");
    }
    
    /**
     * Reads through the JTable view, so column order and the rows left by any active filter match
     * the screen. Row 0 of sheet Hoja1 holds the column names, and table row r lands on sheet row
     * r + 1.
     */
    private void exportFile(String file) {
        try {
            WritableWorkbook wb;
            wb = Workbook.createWorkbook(new File(file));
            WritableSheet ws = wb.createSheet("Hoja1", 0);
            int cols = tabLista.getColumnCount();
            int rows = tabLista.getRowCount();
            SimpleDateFormat dateformat = new SimpleDateFormat("dd/MM/yyyy");
            for (int i = 0; i < cols; i++) {
                ws.addCell(new Label(i, 0, tabLista.getColumnName(i)));
            }
            for (int row = 0; row < rows; row++) {
                for (int col = 0; col < cols; col++) {
                    if (tabLista.getValueAt(row, col) != null) {
                        // The cell type follows the declared column class, not the value: Date
                        // columns become dd/MM/yyyy text, Double columns numeric cells, and
                        // everything else its toString. Null values become empty labels so every
                        // row fills every column.
                        if (tabLista.getColumnClass(col).equals(Date.class)) {
                            ws.addCell(new Label(col, row + 1, dateformat.format(tabLista.getValueAt(row, col))));
                        } else if (tabLista.getColumnClass(col).equals(Double.class)) {
                            ws.addCell(new jxl.write.Number(col, row + 1, (Double) tabLista.getValueAt(row, col)));
                        } else {
                            ws.addCell(new Label(col, row + 1, tabLista.getValueAt(row, col).toString()));
                        }
                    }else {
                        ws.addCell(new Label(col, row + 1, ""));
                    }
                }
            }
            // write puts the cells into the file, and close then releases the workbook.
            wb.write();
            wb.close();
            // The confirmation appears only after the workbook is written and closed. Failures are
            // logged and reported to the user.
            JOptionPane.showMessageDialog(this, "Archivo Guardado.", "Exportar Datos",
                                          JOptionPane.INFORMATION_MESSAGE);
        } catch (IOException | WriteException ex) {
            Logger.getLogger(ExportForm.class.getName()).log(Level.SEVERE, null, ex);
            JOptionPane.showMessageDialog(this, "No se pudo guardar el archivo.", "Exportar Datos",
                                          JOptionPane.ERROR_MESSAGE);
        }
    }
    
    private JComboBox cmbAlmacen;
    private JComboBox cmbCategoria;
    private JComboBox cmbReporte;
    private JLabel jLabel2;
    private JScrollPane jScrollPane2;
    /**
     * jdcFecha1 is the start date, hidden for Productos; jdcFecha2 is the end date, always shown.
     */
    private JDateChooser jdcFecha1;
    private JDateChooser jdcFecha2;
    private JLabel lblAlmacen;
    private JLabel lblCategoria;
    private JLabel lblFecha1; 
    private JLabel lblTitulo;
    private JTable tabLista;    
}
