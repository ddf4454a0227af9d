/*
 * Shows and settles the credit accounts of one customer or supplier, depending on the table model
 * passed in. Typing in the search box opens a lookup dialog, and the chosen party loads its open
 * accounts, their payments and two history views; the footer table mirrors the account totals and
 * column widths. Saving opens a payment dialog and persists its operation through OperacionesJPA.
 * Deleting either removes the selected accounts or annuls the selected payment. The flags
 * flagpago, flagfilter and saveConfig coordinate the dialogs, the filter-driven totals refresh and
 * whether column layouts are written back on close.
 */
package brimevel.frm;

import ar.com.fdvs.dj.core.DynamicJasperHelper;
import ar.com.fdvs.dj.core.layout.ClassicLayoutManager;
import ar.com.fdvs.dj.domain.DynamicReport;

import com.toedter.calendar.JDateChooser;
import com.toedter.calendar.JDateChooserCellEditor;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ScrollPaneConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.InternalFrameEvent;
import javax.swing.event.InternalFrameListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableColumnModelListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import nescer.table.frm.InternalForm;
import nescer.table.frm.SearchForm;
import nescer.table.mod.DynamicTableModel;
import nescer.table.utl.FormatCellEditor;
import nescer.table.utl.FormatCellRenderer;
import nescer.table.utl.TabSettings;
import nescer.tools.frm.MenuForm;

import net.coderazzi.filters.gui.IFilterEditor;
import net.coderazzi.filters.gui.IFilterHeaderObserver;
import net.coderazzi.filters.gui.*;
import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.data.JRTableModelDataSource;
import net.sf.jasperreports.view.JasperViewer;

import brimevel.Sesion;
import brimevel.Sistema;
import brimevel.bns.DocoPrint;
import brimevel.bns.PagosCuenta;
import brimevel.com.DBM;
import brimevel.ctr.CuentasCreditoJPA;
import brimevel.ctr.OperacionesJPA;
import brimevel.dsm.RecibosDS;
import brimevel.ent.Clientes;
import brimevel.ent.CuentaClientes;
import brimevel.ent.CuentaProveedores;
import brimevel.ent.OperacionesCaja;
import brimevel.ent.Proveedores;
import brimevel.enu.TipoEstadoC;
import brimevel.enu.TipoEstadoDoc;
import brimevel.enu.TipoPago;
import brimevel.rpt.DynamicTableReport;
import brimevel.tbm.CuentasCTableModel;
import brimevel.tbm.CuentasCreditoModel;
import brimevel.tbm.CuentasPTableModel;
import brimevel.tbm.FooterTableModel;
import brimevel.tbm.HistorialTableModel;
import brimevel.tbm.PagosCuentaTableModel;
import brimevel.tbm.SearchClientesTableModel;
import brimevel.tbm.SearchPagosTableModel;
import brimevel.tbm.SearchProveedoresTableModel;
import brimevel.utl.Tools;

/**
 * Internal frame that works in one of two modes, set once in the constructor: supplier accounts
 * (CUENTAP) or customer accounts (CUENTAC).
 */
public class CuentasForm extends InternalForm{ 
    
    /**
     * Account rows for the current party. Selection, filtering, totals and the read-only state all
     * live in this model, and the payment dialog takes it directly.
     */
    private CuentasCreditoModel modeloCuentas;
    /**
     * Payments of the account row last selected in tabCuentas. changeRow fills it, and eliminar
     * and the EDITAR event read it.
     */
    private PagosCuentaTableModel modeloPagos;
    /**
     * Fills the "Historial" tab. It is reloaded when a party is chosen and whenever the date
     * chooser fires a property change.
     */
    private HistorialTableModel modeloHistorial;
    /**
     * Fills the "Detalle Historial" tab, and is loaded in step with modeloHistorial.
     */
    private HistorialTableModel modeloDetHistorial;
    /**
     * Holds the single totals row under the accounts table. inicializarDatos keeps it at exactly
     * one row, so every setValueAt here targets row 0.
     */
    private final FooterTableModel modeloFooter;
    private final SearchForm busquedaCliente;
    private final SearchForm busquedaProveedor;
    /**
     * CUENTAP or CUENTAC. It chooses which movement list is saved, which entity cast changeRow
     * uses, and which payments cargarPago searches.
     */
    private TipoPago tipo;
    /**
     * Set while the payment dialog of guardar is open. nuevo, cancelar, guardar and eliminar do
     * nothing while it is set.
     */
    private boolean flagpago;
    /**
     * Set by the filter header observer when a filter changes. The next property change on
     * tabCuentas consumes it to rebuild the filtered row list and the footer totals.
     */
    private boolean flagfilter;
    /**
     * Set by ColumnListener when a column's preferred width changes. Only then does closing the
     * frame save column layouts.
     */
    private boolean saveConfig;
    private final TableFilterHeader filter;
    private final TableFilterHeader filterh;
    private final TableFilterHeader filterd;

    /**
     * The model's concrete type picks the mode. Any model that is not a CuentasCTableModel is
     * treated as supplier accounts, and jdcFechaPropertyChange later casts it to
     * CuentasPTableModel. The tables must have their final models before initListeners runs,
     * because that method attaches to tabCuentas.getModel().
     */
    public CuentasForm(CuentasCreditoModel modelo) { 
        initComponents();
        
        modeloCuentas = modelo;
        tipo = TipoPago.CUENTAP;
        lblBusqueda.setText("Proveedor");
        
        if(modelo instanceof CuentasCTableModel){
            lblBusqueda.setText("Cliente");
            tipo = TipoPago.CUENTAC;
        }
        
        // Gives the footer the same column count as the accounts table, so columnMarginChanged can
        // copy widths index by index.
        modeloFooter = new FooterTableModel(modeloCuentas.getColumnCount());
        tabFooter.setModel(modeloFooter);
        // With no header, the footer reads as a totals row glued to the bottom of the accounts
        // table.
        tabFooter.setTableHeader(null);
        tabFooter.setRowSelectionAllowed(false);
        tabFooter.setColumnSelectionAllowed(false);

        // Only the footer gets the etched-border renderer. The variable is then reused for a plain
        // renderer shared by the four data tables.
        FormatCellRenderer render = new FormatCellRenderer(BorderFactory.createEtchedBorder());
        tabFooter.setDefaultRenderer(Double.class, render);   
        tabFooter.setDefaultRenderer(String.class, render);
        
        render = new FormatCellRenderer();
        tabCuentas.setModel(modeloCuentas);
        tabCuentas.setDefaultEditor(String.class, new FormatCellEditor());  
        tabCuentas.setDefaultEditor(Double.class, new FormatCellEditor());  
        tabCuentas.setDefaultEditor(Integer.class, new FormatCellEditor());  
        tabCuentas.setDefaultRenderer(String.class, render);   
        tabCuentas.setDefaultRenderer(Double.class, render);   
        tabCuentas.setDefaultRenderer(Integer.class, render);
        tabCuentas.setDefaultRenderer(Long.class, render);
        tabCuentas.setDefaultRenderer(Date.class, render);
        // Looks the column up by its model name and converts it to a view index, so the date
        // editor still lands on the right column if the columns are reordered.
        TableColumn column = tabCuentas.getColumnModel().getColumn(tabCuentas.convertColumnIndexToView(modeloCuentas.findColumn("Fecha Vencimiento")));
        column.setCellEditor(new JDateChooserCellEditor());
        
        // Uses ParserModel when the system's asterisco option is on and LooseParserModel
        // otherwise. The same choice is passed to the search forms below.
        filter = new TableFilterHeader(tabCuentas, Sistema.getInstance().isAsterisco() ? new ParserModel() : new LooseParserModel(), AutoChoices.DISABLED);
        
        modeloPagos = new PagosCuentaTableModel();
        tabDetPagos.setModel(modeloPagos);
        tabDetPagos.setDefaultRenderer(String.class, render);   
        tabDetPagos.setDefaultRenderer(Double.class, render);   
        tabDetPagos.setDefaultRenderer(Integer.class, render);
        tabDetPagos.setDefaultRenderer(Date.class, render);
        
        modeloHistorial = new HistorialTableModel(true);
        tabHistorial.setModel(modeloHistorial);
        tabHistorial.setDefaultRenderer(String.class, render);   
        tabHistorial.setDefaultRenderer(Double.class, render);   
        tabHistorial.setDefaultRenderer(Integer.class, render);
        tabHistorial.setDefaultRenderer(Long.class, render);
        tabHistorial.setDefaultRenderer(Date.class, render);  
        
        modeloDetHistorial = new HistorialTableModel();
        tabDetHistorial.setModel(modeloDetHistorial);
        tabDetHistorial.setDefaultRenderer(String.class, render);  
        tabDetHistorial.setDefaultRenderer(Double.class, render);  
        tabDetHistorial.setDefaultRenderer(Integer.class, render);
        tabDetHistorial.setDefaultRenderer(Long.class, render);
        tabDetHistorial.setDefaultRenderer(Date.class, render);
        
        // filterd is attached to tabHistorial and filterh to tabDetHistorial.
        filterd = new TableFilterHeader(tabHistorial, Sistema.getInstance().isAsterisco() ? new ParserModel() : new LooseParserModel(), AutoChoices.DISABLED);
        filterh = new TableFilterHeader(tabDetHistorial, Sistema.getInstance().isAsterisco() ? new ParserModel() : new LooseParserModel(), AutoChoices.DISABLED);
        
        SearchClientesTableModel modeloClientes = new SearchClientesTableModel();
        busquedaCliente = new SearchForm(modeloClientes, 1, Sistema.getInstance().isAsterisco());
        // The state is set before cargarDatos, so the first load of the customer lookup already
        // applies it.
        modeloClientes.setEstado(TipoEstadoC.BLOQUEADO);
        modeloClientes.cargarDatos();
        
        SearchProveedoresTableModel modeloProveedores = new SearchProveedoresTableModel();
        busquedaProveedor = new SearchForm(modeloProveedores, 1, Sistema.getInstance().isAsterisco());
        modeloProveedores.cargarDatos();
        
        // Clears every model and seeds the footer row before listeners exist. The setDate inside
        // still reaches jdcFechaPropertyChange, because that listener was added in initComponents.
        inicializarDatos();
        initListeners();
        
        // saveConfig is reset before the stored layouts are loaded. ColumnListener instances are
        // attached only after loadColsSet, so widths applied from the settings files do not mark
        // the layout as changed.
        saveConfig = false;
        
        TabSettings.setPath(Sesion.TEMPLATES_PATH);
        // Each table has its own settings key. formInternalFrameClosed saves under the same three
        // keys.
        TabSettings.loadColsSet(tabCuentas,"DetCuenta");
        TabSettings.loadColsSet(tabHistorial,"DetHistorial");
        TabSettings.loadColsSet(tabDetHistorial,"DetDetHistorial");
        
        // Width listeners are attached to each column present after the layouts are loaded. Any
        // column added later would not report width changes.
        for(int i = 0; i < tabCuentas.getColumnCount(); i++){
            TableColumn col = tabCuentas.getColumnModel().getColumn(i);
            col.addPropertyChangeListener(new ColumnListener());
        }
        
        for(int i = 0; i < tabHistorial.getColumnCount(); i++){
            TableColumn col = tabHistorial.getColumnModel().getColumn(i);
            col.addPropertyChangeListener(new ColumnListener());
        }
        
        for(int i = 0; i < tabDetHistorial.getColumnCount(); i++){
            TableColumn col = tabDetHistorial.getColumnModel().getColumn(i);
            col.addPropertyChangeListener(new ColumnListener());
        }
    }
 
    @SuppressWarnings("unchecked")
    private void initComponents() {

        lblBusqueda = new JLabel();
        txtBusqueda = new JTextField();
        jdcFecha = new JDateChooser();
        jTabbedPane1 = new JTabbedPane();
        jPanel1 = new JPanel();
        jScrollPane2 = new JScrollPane();
        tabCuentas = new JTable();
        jScrollPane3 = new JScrollPane();
        tabFooter = new JTable();
        jScrollPane4 = new JScrollPane();
        tabDetPagos = new JTable();
        jScrollPane6 = new JScrollPane();
        tabHistorial = new JTable();
        jScrollPane7 = new JScrollPane();
        tabDetHistorial = new JTable();

        setClosable(true);
        setIconifiable(true);
        setMaximizable(true);
        setResizable(true);
        // Of all the frame events, only internalFrameClosed has a handler. It saves layouts and
        // releases the search dialogs.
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

        lblBusqueda.setFont(new Font("Tahoma", 1, 14));
        lblBusqueda.setText("Proveedor");
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(20, 30, 0, 0);
        getContentPane().add(lblBusqueda, gridBagConstraints);
        lblBusqueda.getAccessibleContext().setAccessibleName("Nombre");

        txtBusqueda.setFont(new Font("Tahoma", 0, 16));
        txtBusqueda.setHorizontalAlignment(JTextField.LEFT);
        txtBusqueda.setMaximumSize(new Dimension(400, 28));
        txtBusqueda.setMinimumSize(new Dimension(250, 28));
        txtBusqueda.setPreferredSize(new Dimension(250, 28));
        txtBusqueda.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                txtBusquedaKeyPressed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.ipadx = 200;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(10, 30, 10, 0);
        getContentPane().add(txtBusqueda, gridBagConstraints);

        jdcFecha.setDateFormatString("dd/MMM/yyyy");
        jdcFecha.setFocusable(false);
        jdcFecha.setFont(new Font("Tahoma", 0, 14));
        jdcFecha.setMaximumSize(new Dimension(30, 23));
        jdcFecha.setMinimumSize(new Dimension(30, 23));
        jdcFecha.setPreferredSize(new Dimension(30, 23));
        // Every property change of the chooser is forwarded without checking the property name, so
        // programmatic setDate calls reload the history tabs as well.
        jdcFecha.addPropertyChangeListener(new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                jdcFechaPropertyChange(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.ipadx = 140;
        gridBagConstraints.anchor = GridBagConstraints.NORTHEAST;
        gridBagConstraints.insets = new Insets(20, 0, 0, 30);
        getContentPane().add(jdcFecha, gridBagConstraints);

        jTabbedPane1.setFont(new Font("Tahoma", 1, 14));

        jPanel1.setLayout(new GridBagLayout());

        // Placeholder model. The constructor installs modeloCuentas in its place.
        tabCuentas.setModel(new DefaultTableModel(new Object[][] {

            }, new String []{
                "Cuentas"
            }));
            tabCuentas.setRowHeight(27);
            jScrollPane2.setViewportView(tabCuentas);

            gridBagConstraints = new GridBagConstraints();
            gridBagConstraints.gridx = 0;
            gridBagConstraints.gridy = 0;
            gridBagConstraints.gridwidth = 2;
            gridBagConstraints.fill = GridBagConstraints.BOTH;
            gridBagConstraints.ipadx = 1065;
            gridBagConstraints.ipady = 231;
            gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
            gridBagConstraints.weightx = 1.0;
            gridBagConstraints.weighty = 1.0;
            gridBagConstraints.insets = new Insets(11, 0, 0, 0);
            jPanel1.add(jScrollPane2, gridBagConstraints);

            jScrollPane3.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);
            jScrollPane3.setAutoscrolls(true);
            jScrollPane3.setMaximumSize(new Dimension(32767, 30));
            jScrollPane3.setMinimumSize(new Dimension(23, 30));
            jScrollPane3.setPreferredSize(new Dimension(452, 30));

            // Placeholder model. The constructor installs modeloFooter in its place.
            tabFooter.setModel(new DefaultTableModel(new Object[][] {

                }, new String [] {
                    "Total"
                }));
                tabFooter.setAutoscrolls(false);
                tabFooter.setMaximumSize(new Dimension(2147483647, 30));
                tabFooter.setMinimumSize(new Dimension(15, 30));
                tabFooter.setPreferredSize(new Dimension(75, 30));
                tabFooter.setRowHeight(27);
                jScrollPane3.setViewportView(tabFooter);

                gridBagConstraints = new GridBagConstraints();
                gridBagConstraints.gridx = 0;
                gridBagConstraints.gridy = 1;
                gridBagConstraints.gridwidth = 2;
                gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
                gridBagConstraints.ipadx = 1070;
                gridBagConstraints.ipady = 5;
                gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
                gridBagConstraints.weightx = 1.0;
                gridBagConstraints.insets = new Insets(5, 0, 0, 0);
                jPanel1.add(jScrollPane3, gridBagConstraints);

                tabDetPagos.setModel(new DefaultTableModel(new Object[][] {

                    }, new String [] {
                        "Pagos"
                    }));
                    tabDetPagos.setRowHeight(27);
                    jScrollPane4.setViewportView(tabDetPagos);

                    gridBagConstraints = new GridBagConstraints();
                    gridBagConstraints.gridx = 0;
                    gridBagConstraints.gridy = 2;
                    gridBagConstraints.gridwidth = 2;
                    gridBagConstraints.fill = GridBagConstraints.BOTH;
                    gridBagConstraints.ipadx = 1070;
                    gridBagConstraints.ipady = 75;
                    gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
                    gridBagConstraints.weightx = 1.0;
                    gridBagConstraints.weighty = 1.0;
                    gridBagConstraints.insets = new Insets(10, 0, 0, 0);
                    jPanel1.add(jScrollPane4, gridBagConstraints);

                    // Tab index 0. The IMPRIMIR branch of evento picks its report by tab index: 0
                    // for accounts, 1 for history, 2 for detailed history.
                    jTabbedPane1.addTab("Detalle de Cuentas", jPanel1);

                    tabHistorial.setModel(new DefaultTableModel(new Object[][] {

                        }, new String [] {
                            "Historial"
                        }));
                        tabHistorial.setRowHeight(27);
                        jScrollPane6.setViewportView(tabHistorial);

                        jTabbedPane1.addTab("Historial", jScrollPane6);

                        tabDetHistorial.setModel(new DefaultTableModel(new Object[][] {

                            }, new String [] {
                                "DetalleHistorial"
                            }));
                            tabDetHistorial.setRowHeight(27);
                            jScrollPane7.setViewportView(tabDetHistorial);

                            jTabbedPane1.addTab("Detalle Historial", jScrollPane7);

                            gridBagConstraints = new GridBagConstraints();
                            gridBagConstraints.gridx = 0;
                            gridBagConstraints.gridy = 2;
                            gridBagConstraints.gridwidth = 3;
                            gridBagConstraints.fill = GridBagConstraints.BOTH;
                            gridBagConstraints.weightx = 1.0;
                            gridBagConstraints.weighty = 1.0;
                            gridBagConstraints.insets = new Insets(10, 30, 20, 30);
                            getContentPane().add(jTabbedPane1, gridBagConstraints);

                            pack();
                }

                /**
                 * Writes the three column layouts only if a column width changed during the
                 * session. The two lookup dialogs are always disposed, because they were created
                 * once in the constructor and are reused on every search.
                 */
                private void formInternalFrameClosed(InternalFrameEvent evt)//GEN-FIRST:event_formInternalFrameClosed
                {//GEN-HEADEREND:event_formInternalFrameClosed
                    
                    if(saveConfig){
                        TabSettings.saveColsSet(tabCuentas,"DetCuenta");
                        TabSettings.saveColsSet(tabHistorial,"DetHistorial");
                        TabSettings.saveColsSet(tabDetHistorial,"DetDetHistorial");
                    }
                    
                    busquedaCliente.dispose();
                    busquedaProveedor.dispose();
                }//GEN-LAST:event_formInternalFrameClosed

                /**
                 * The label text, set once in the constructor, decides which lookup opens. Enter
                 * or a single ASCII letter or digit opens it, and the typed character is passed as
                 * the start of the search. Any other key, such as a space or a hyphen, leaves
                 * object null, so nothing is reloaded.
                 */
                private void txtBusquedaKeyPressed(KeyEvent evt)//GEN-FIRST:event_txtBusquedaKeyPressed
                {//GEN-HEADEREND:event_txtBusquedaKeyPressed
                    char car = evt.getKeyChar();
                    Object object = null;

                    if (lblBusqueda.getText().equals("Proveedor") && (evt.getKeyCode() == KeyEvent.VK_ENTER || String.valueOf(car).matches("[a-zA-Z0-9]"))) {
                        busquedaProveedor.setStartChar(car);
                        busquedaProveedor.setLocation(txtBusqueda.getLocationOnScreen());
                        busquedaProveedor.setSize(500, 200);
                        busquedaProveedor.setVisible(true);
                        // The selection is read as soon as setVisible returns. The history models
                        // receive it before the null check below.
                        object = (Proveedores) busquedaProveedor.getSelectObject();
                        modeloHistorial.cargarDatos((Proveedores)object);
                        modeloDetHistorial.cargarDatos((Proveedores)object);

                    } else if (lblBusqueda.getText().equals("Cliente") && (evt.getKeyCode() == KeyEvent.VK_ENTER || String.valueOf(car).matches("[a-zA-Z0-9]"))) {
                        busquedaCliente.setStartChar(car);
                        busquedaCliente.setLocation(txtBusqueda.getLocationOnScreen());
                        busquedaCliente.setSize(500, 200);
                        busquedaCliente.setVisible(true);
                        object = (Clientes) busquedaCliente.getSelectObject();
                        modeloHistorial.cargarDatos((Clientes)object);
                        modeloDetHistorial.cargarDatos((Clientes)object);
                    }

                    // Loading a new party clears the previous account's payments first, so
                    // tabDetPagos never shows payments of an account that is no longer listed.
                    if(object != null){
                        modeloPagos.clearData();
                        modeloCuentas.cargarDatos(object);
                        // The field is overwritten with the name the model resolved, replacing the
                        // partial text the user typed.
                        txtBusqueda.setText(modeloCuentas.getNombre());
                        double monto = modeloCuentas.getTotal();
                        // Footer columns 4 to 7 hold, in order, the total, the amount paid, the
                        // amount in collection and the balance. This matches the order used in the
                        // filter listener and in cargarPago.
                        modeloFooter.setValueAt(monto, 0, 4);
                        monto = modeloCuentas.getPagos();
                        modeloFooter.setValueAt(monto, 0, 5);
                        monto = modeloCuentas.getEnCobro();
                        modeloFooter.setValueAt(monto, 0, 6);
                        monto = modeloCuentas.getSaldo();
                        modeloFooter.setValueAt(monto, 0, 7);
                    }
                }//GEN-LAST:event_txtBusquedaKeyPressed

                /**
                 * Reloads both history tabs for the party the accounts model currently holds,
                 * limited to the chosen date. The model type decides whether the party is read as
                 * a customer or as a supplier.
                 */
                private void jdcFechaPropertyChange(PropertyChangeEvent evt)//GEN-FIRST:event_jdcFechaPropertyChange
                {//GEN-HEADEREND:event_jdcFechaPropertyChange
                    if(modeloCuentas instanceof CuentasCTableModel){
                        modeloHistorial.cargarDatos(((CuentasCTableModel)modeloCuentas).getCliente(),jdcFecha.getDate());
                        modeloDetHistorial.cargarDatos(((CuentasCTableModel)modeloCuentas).getCliente(),jdcFecha.getDate());
                    }else{
                        modeloHistorial.cargarDatos(((CuentasPTableModel)modeloCuentas).getProveedor(),jdcFecha.getDate());
                        modeloDetHistorial.cargarDatos(((CuentasPTableModel)modeloCuentas).getProveedor(),jdcFecha.getDate());
                    }
                }//GEN-LAST:event_jdcFechaPropertyChange

                public void cargarCuentas(){
                    
                }
                
                /**
                 * Returns the form to its empty state. Both flags are cleared and every model is
                 * emptied. The date is set back to the system date, which can fire
                 * jdcFechaPropertyChange. The footer's single row is re-created, so totals can
                 * again be written to row 0.
                 */
                private void inicializarDatos(){
                    flagpago = false;
                    flagfilter = false;
                    txtBusqueda.setText("");
                    modeloCuentas.clearData();
                    modeloPagos.clearData();
                    modeloHistorial.clearData();
                    modeloDetHistorial.clearData();
                    modeloFooter.clearData();
                    jdcFecha.setDate(Sistema.getInstance().getDate());
                    // Thirteen cells: "TOTAL" as the label in column 3 and zeros in the amount
                    // columns 4 to 7. The width copy in columnMarginChanged requires the footer to
                    // have as many columns as the accounts table.
                    modeloFooter.addRow(new Object[]{"","","","TOTAL",0.0,0.0,0.0,0.0,"","","","",""});
                }
    
                @Override
                public void nuevo() {
                    // Ignored while a payment dialog opened by guardar is still in progress.
                    if(!flagpago) inicializarDatos();   
                }

                @Override
                public void cancelar() {
                    if(!flagpago) inicializarDatos(); 
                }

                /**
                 * Pays the selected accounts, or all of them after confirmation when the amount to
                 * pay is zero. A read-only model, which cargarPago sets after loading an existing
                 * payment, only shows a message. flagpago is cleared and the dialog is disposed
                 * whether the dialog is accepted or not.
                 */
                @Override
                public void guardar() {
                    if (!flagpago) {
                        if(!modeloCuentas.isReadOnly()){
                            //SI NO HAY ROW SELECCIONADO PAGA TODAS LAS CUENTAS
                            if (modeloCuentas.getMontoPagar() == 0) {
                                // showConfirmDialog returns 0 for YES. Any other answer, including
                                // closing the dialog, aborts before anything is selected.
                                if (JOptionPane.showConfirmDialog(this, "Se abonará a todas las cuentas, ¿Desea continuar?",
                                        "Pago a Cuenta", JOptionPane.YES_NO_OPTION) != 0) {
                                    return;
                                }
                                modeloCuentas.setSelectDataList(true);
                            }
                            flagpago = true;
                            PagoForm pago = new PagoForm(null, true, null);
                            pago.setPago(modeloCuentas);
                            pago.setLocationRelativeTo(null);
                            pago.setVisible(true);

                            if (pago.isOK()) {
                                // The operation, cash and bank movements are saved together with
                                // the account movements that match the mode: supplier account
                                // movements for CUENTAP, customer account movements otherwise.
                                OperacionesJPA cuentajpa = new OperacionesJPA(DBM.getEntityManagerFactory());
                                if(tipo == TipoPago.CUENTAP)
                                    cuentajpa.setSaveData(pago.getOperacion(), pago.getMovCajaList(), pago.getMovBancoList(), pago.getMovCuentaPList());
                                else
                                    cuentajpa.setSaveData(pago.getOperacion(), pago.getMovCajaList(), pago.getMovBancoList(), pago.getMovCuentaCList());
                                if (cuentajpa.saveData()) {
                                    Tools.guardarBitacora(pago.getOperacion().getIdoperacion(), OperacionesCaja.class, pago.getOperacion().getDescripcion());
                                    // Keeping the saved operation in the model lets the IMPRIMIR
                                    // event print its receipt while tab 0 is showing.
                                    modeloCuentas.setOperacion(pago.getOperacion());
                                    boolean limpiar = true;
                                    // Only an operation whose document has a doco offers the
                                    // print-or-continue menu. In every other case the form is
                                    // reset right after saving.
                                    if(pago.getOperacion().getDocumento() != null && pago.getOperacion().getDocumento().getDoco() != null){
                                        limpiar = opcionesCuenta();                                    
                                    }
                                    if (limpiar) {
                                        inicializarDatos();
                                    }                                            
                                }
                            }
                            pago.dispose();
                            flagpago = false;
                        }else{
                            JOptionPane.showMessageDialog(this, "Las Cuentas en pantalla ya fueron operadas.","Pago Cuentas",JOptionPane.INFORMATION_MESSAGE);
                        }
                    }
                }

                @Override
                public void eliminar() {
                    if(!flagpago){            
                        if(modeloCuentas.isSelectDataList()){
                            if (JOptionPane.showConfirmDialog(this, "¿Desea eliminar la cuenta seleccionada?",
                                    "Eliminar Cuenta", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) == 0) {
                                CuentasCreditoJPA cuentacjpa = new CuentasCreditoJPA(DBM.getEntityManagerFactory());
                                if(cuentacjpa.deleteData(modeloCuentas.getSelectDataList())){
                                    String descripcion = "Eliminación de Cuentas, " + txtBusqueda.getText();
                                    Tools.guardarBitacora(null, CuentaClientes.class, descripcion);
                                    inicializarDatos();
                                }
                            }
                        }else if(tabDetPagos.getSelectedRow() >= 0 && JOptionPane.showConfirmDialog(this, "¿Desea eliminar el pago seleccionado?", "Eliminar Pago", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) == 0){
                            OperacionesJPA cuentajpa = new OperacionesJPA(DBM.getEntityManagerFactory());
                            // The view index is converted to a model index, because the payments
                            // table can be sorted.
                            int row = tabDetPagos.convertRowIndexToModel(tabDetPagos.getSelectedRow());
                            OperacionesCaja pago = modeloPagos.getPago(row);
                            // The id and description are captured before annulment, so the log
                            // entry can still use them after annulData succeeds.
                            Integer identidad = pago.getIdoperacion();
                            String descripcion = "Anulación, " + pago.getDescripcion();

                            // The payment's own date is passed, along with the EN_COBRO document
                            // state.
                            cuentajpa.setDeleteData(pago,pago.getFecha(),TipoEstadoDoc.EN_COBRO);

                            if(cuentajpa.annulData()){
                                Tools.guardarBitacora(identidad, OperacionesCaja.class, descripcion);
                                inicializarDatos();
                            }
                        } 
                    }
                }

                @Override
                public void evento(String key) {
                    switch(key.toUpperCase()){
                        case "CARGAR":
                            cargarPago();
                            break;
                        case "EDITAR":
                            // Only payments that carry a bank movement open the document dialog.
                            // Other payments leave EDITAR with no effect.
                            if(tabDetPagos.getSelectedRow() != -1){
                                int row = tabDetPagos.convertRowIndexToModel(tabDetPagos.getSelectedRow());
                                PagosCuenta pago = modeloPagos.getRow(row);
                                if(pago.getMovBanco() != null){
                                    DocPagoForm cheque = new DocPagoForm(null, true);
                                    cheque.setCheque(pago.getMovBanco());
                                    cheque.setLocationRelativeTo(null);
                                    cheque.setVisible(true);
                                    cheque.dispose();
                                }                
                            }
                            break;
                        case "IMPRIMIR":   
                            // On the accounts tab, a saved or loaded operation is printed as a
                            // receipt, and this takes priority over the table report.
                            if(jTabbedPane1.getSelectedIndex() == 0 && modeloCuentas.getOperacion() != null){
                                imprimirRecibo(modeloCuentas.getOperacion()); 
                                break;
                            }

                            if(jTabbedPane1.getSelectedIndex() == 0){
                                try {
                                    DynamicTableReport dtr = new DynamicTableReport();
                                    SimpleDateFormat dateformat = new SimpleDateFormat("dd-MMM-yyyy");
                                    String subtitle = txtBusqueda.getText() + "     Fecha: " + dateformat.format(jdcFecha.getDate());
                                    // The report is built from the live table, so it follows the
                                    // current column layout and filter. The title is made from the
                                    // company name and the party kind, and the subtitle from the
                                    // searched name and the chooser's date.
                                    DynamicReport dr = dtr.buildReport(tabCuentas, Sistema.getInstance().getNombreEmpresa()+" - Estado de Cuenta "+lblBusqueda.getText(), subtitle, new String[]{"Numero", "Dias Restantes"});
                                    JRDataSource ds = new JRTableModelDataSource(dtr.getTableModel());
                                    JasperPrint jp = DynamicJasperHelper.generateJasperPrint(dr, new ClassicLayoutManager(), ds);
                                    JasperViewer.viewReport(jp, false);
                                } catch (Exception ex) {
                                    Logger.getLogger(CorteForm.class.getName()).log(Level.SEVERE, null, ex);
                                }
                                break;
                            }

                            if(jTabbedPane1.getSelectedIndex() == 1){
                                try {
                                    DynamicTableReport dtr = new DynamicTableReport();
                                    SimpleDateFormat dateformat = new SimpleDateFormat("dd-MMM-yyyy");
                                    String subtitle = txtBusqueda.getText() + "     Fecha: " + dateformat.format(jdcFecha.getDate());
                                    DynamicReport dr = dtr.buildReport(tabHistorial, Sistema.getInstance().getNombreEmpresa()+" - Estado de Cuenta "+lblBusqueda.getText(), subtitle, new String[]{"Numero", "Saldo"});
                                    JRDataSource ds = new JRTableModelDataSource(dtr.getTableModel());
                                    JasperPrint jp = DynamicJasperHelper.generateJasperPrint(dr,new ClassicLayoutManager(), ds);
                                    JasperViewer.viewReport(jp, false);
                                } catch (Exception ex) {
                                    Logger.getLogger(CorteForm.class.getName()).log(Level.SEVERE, null, ex);
                                }
                                break;
                            }

                            if(jTabbedPane1.getSelectedIndex() == 2){
                                try {
                                    DynamicTableReport dtr = new DynamicTableReport();
                                    SimpleDateFormat dateformat = new SimpleDateFormat("dd-MMM-yyyy");
                                    String subtitle = txtBusqueda.getText() + "     Fecha: " + dateformat.format(jdcFecha.getDate());
                                    DynamicReport dr = dtr.buildReport(tabDetHistorial, Sistema.getInstance().getNombreEmpresa()+" - Detalle Estado de Cuenta "+lblBusqueda.getText(), subtitle, new String[]{"Numero", "Saldo"});
                                    JRDataSource ds = new JRTableModelDataSource(dtr.getTableModel());
                                    JasperPrint jp = DynamicJasperHelper.generateJasperPrint(dr,new ClassicLayoutManager(), ds);
                                    JasperViewer.viewReport(jp, false);
                                } catch (Exception ex) {
                                    Logger.getLogger(CorteForm.class.getName()).log(Level.SEVERE, null, ex);
                                }
                            }
                            break;                    
                    }
                }

                public DynamicTableModel getModel() {
                    return null;
                }
    
                /**
                 * Receives a model index. A negative row, which means no selection, leaves the
                 * payments table as it was. The account is cast to the supplier or customer entity
                 * according to tipo.
                 */
                private void changeRow(int row){
                    if (row >= 0){           
                        if(tipo == TipoPago.CUENTAP)
                            modeloPagos.cargarDatos((CuentaProveedores) modeloCuentas.getCuenta(row));
                        else
                            modeloPagos.cargarDatos((CuentaClientes) modeloCuentas.getCuenta(row));
                        tabDetPagos.setModel(modeloPagos);
                    }  
                }
                
                /**
                 * Wires the accounts table to the footer and the payments table, and wires the
                 * filter header to the totals. Each listener reads the shared models and flags of
                 * the form instead of holding its own state.
                 */
                private void initListeners() {
                    tabCuentas.getModel().addTableModelListener(new TableModelListener() {
                        @Override
                        public void tableChanged(TableModelEvent e) {
                            // An update to "Este Pago" (model column 11) refreshes footer cell 11
                            // with the model's current amount to pay.
                            if(e.getType() == TableModelEvent.UPDATE)
                                if(e.getColumn() == 11){
                                    double monto = modeloCuentas.getPago();
                                    modeloFooter.setValueAt(monto, 0, 11);
                                }
                        }
                    });
                    
                    // The filter header only raises flagfilter. The rebuild waits for the next
                    // property change of tabCuentas and clears the flag first, so it runs once per
                    // filter update. Example: if a filter leaves 3 of 10 rows visible,
                    // addRowFilter receives the 3 model indices of those rows, and then the four
                    // footer totals are read again from the model.
                    tabCuentas.addPropertyChangeListener(new PropertyChangeListener() {
                        @Override
                        public void propertyChange(PropertyChangeEvent evt) {
                            if(flagfilter){
                                flagfilter = false;
                                modeloCuentas.clearFilterList();
                                for(int i = 0; i < tabCuentas.getRowCount(); i++){
                                    modeloCuentas.addRowFilter(tabCuentas.convertRowIndexToModel(i));
                                }
                                double monto = modeloCuentas.getTotal();
                                modeloFooter.setValueAt(monto, 0, 4);
                                monto = modeloCuentas.getPagos();
                                modeloFooter.setValueAt(monto, 0, 5);
                                monto = modeloCuentas.getEnCobro();
                                modeloFooter.setValueAt(monto, 0, 6);
                                monto = modeloCuentas.getSaldo();
                                modeloFooter.setValueAt(monto, 0, 7);
                            }
                        }
                    });
                    
                    tabCuentas.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
                        @Override
                        public void valueChanged(ListSelectionEvent e) {
                            // Events that are still adjusting, such as a drag selection in
                            // progress, are skipped so payments load once per settled selection.
                            if(!e.getValueIsAdjusting())
                                if(tabCuentas.getSelectedRow()>=0){
                                    // Sorting and filtering change view indices, so the row is
                                    // converted before changeRow looks up the account.
                                    int row = tabCuentas.convertRowIndexToModel(tabCuentas.getSelectedRow());
                                    CuentasForm.this.changeRow(row);
                                }
                        }
                    });
                    
                    tabCuentas.getColumnModel().addColumnModelListener(new TableColumnModelListener() {
                        @Override
                        public void columnAdded(TableColumnModelEvent e) {
                        }

                        @Override
                        public void columnRemoved(TableColumnModelEvent e) {                  
                        }

                        @Override
                        public void columnMoved(TableColumnModelEvent e) {
                        }

                        // Each time the accounts columns are resized, every footer column is
                        // pinned to the width of the accounts column at the same index. Setting
                        // the minimum and the maximum to the same width keeps the footer from
                        // resizing on its own.
                        @Override
                        public void columnMarginChanged(ChangeEvent e) {
                            TableColumnModel tableColumnModel = tabCuentas.getColumnModel();
                            TableColumnModel footerColumnModel = tabFooter.getColumnModel();

                            for(int i = 0; i < tableColumnModel.getColumnCount(); i++){
                                int w = tableColumnModel.getColumn(i).getWidth();
                                footerColumnModel.getColumn(i).setMinWidth(w);
                                footerColumnModel.getColumn(i).setMaxWidth(w);
                            }

                            // doLayout is needed because pinning min and max widths does not by
                            // itself re-lay out the footer's columns.
                            tabFooter.doLayout();
                            tabFooter.repaint();  
                            repaint();
                        }

                        @Override
                        public void columnSelectionChanged(ListSelectionEvent e) {
                        }
                    });
                
                    // A click anywhere on the frame gives focus to the clicked component.
                    addMouseListener(new MouseAdapter() {
                        @Override
                        public void mouseClicked(MouseEvent e) {
                            Component component = e.getComponent();
                            component.requestFocus();
                        }                   
                    });
                    
                    filter.addHeaderObserver(new IFilterHeaderObserver() {
                        @Override
                        public void tableFilterEditorCreated(TableFilterHeader tfh,
                                IFilterEditor ife, TableColumn tc) {
                        }

                        @Override
                        public void tableFilterEditorExcluded(TableFilterHeader tfh,
                            IFilterEditor ife, TableColumn tc) {
                        }

                        @Override
                        public void tableFilterUpdated(TableFilterHeader tfh,
                                IFilterEditor ife, TableColumn tc) {
                            // The flag is consumed by the property change listener of tabCuentas,
                            // which rebuilds the filtered rows and the footer totals.
                            flagfilter = true;
                        }                    
                    });
                }
                
                /**
                 * Opens a payment lookup limited to the current mode. A picked payment replaces
                 * the screen with the accounts of its operation in read-only mode. That blocks
                 * guardar and keeps the operation available for IMPRIMIR. The history tabs are
                 * emptied because they belong to no searched party here.
                 */
                private void cargarPago(){
                    SearchPagosTableModel modelo = new SearchPagosTableModel(tipo);
                    SearchForm busquedaPagos = new SearchForm(modelo, 2, false, true);
                    modelo.cargarDatos();
                    
                    busquedaPagos.setLocationRelativeTo(CuentasForm.this);
                    busquedaPagos.setSize(500, 200);
                    busquedaPagos.setVisible(true);
                    PagosCuenta pagotemp = (PagosCuenta) busquedaPagos.getSelectObject();   
                    
                    if(pagotemp != null){
                        // The form is reset before the operation is loaded, so the footer row
                        // exists and old payments and accounts are gone.
                        inicializarDatos();
                        modeloCuentas.cargarDatos(pagotemp.getOperacion());
                        modeloCuentas.setReadOnly(true);
                        modeloFooter.setValueAt(modeloCuentas.getTotal(), 0, 4);
                        modeloFooter.setValueAt(modeloCuentas.getPagos(), 0, 5);
                        modeloFooter.setValueAt(modeloCuentas.getEnCobro(), 0, 6);
                        modeloFooter.setValueAt(modeloCuentas.getSaldo(), 0, 7);
                        modeloHistorial.clearData();
                        modeloDetHistorial.clearData();
                    }
                    
                    // This lookup is created for each call, unlike the two party lookups, so it is
                    // disposed here whether or not a payment was chosen.
                    busquedaPagos.dispose();
                }
                
                /**
                 * Returns whether guardar should reset the form. The menu returns 1 for
                 * "Imprimir", 2 for "Continuar" and 0 otherwise. Example: 1 prints the receipt and
                 * returns true, 2 returns true without printing, and 0 returns false, which keeps
                 * the paid accounts on screen.
                 */
                private boolean opcionesCuenta() {
                    MenuForm menuform = new MenuForm(null, true);
                    menuform.setLocationRelativeTo(null);
                    LinkedHashMap opcionesMap = new LinkedHashMap();
                    opcionesMap.put("Imprimir", 1);
                    opcionesMap.put("Continuar", 2);

                    menuform.setOpciones(opcionesMap, 300);
                    menuform.setVisible(true);
                    int opcion = menuform.getOpcion();

                    if(opcion == 0)
                        return false;

                    if (opcion == 1) {
                        imprimirRecibo(modeloCuentas.getOperacion());
                    }
                    return true;
                }

                /**
                 * The receipt takes its data from the operation and its template from the
                 * operation's document. USUARIO is the session user's login, or an empty string
                 * when no one is logged in.
                 */
                private void imprimirRecibo(OperacionesCaja operacion) {
                    Map parametros = new HashMap();
                    if (Sesion.getInstance().getUsuario() != null) {
                        parametros.put("USUARIO", Sesion.getInstance().getUsuario().getUsuario());
                    } else {
                        parametros.put("USUARIO", "");
                    }

                    RecibosDS recibosDS = new RecibosDS(operacion);
                    DocoPrint docoprint = new DocoPrint();
                    docoprint.printDoco(operacion.getDocumento(), recibosDS, parametros);
                }
                
                private JLabel lblBusqueda;
                private JTextField txtBusqueda;
                private JDateChooser jdcFecha;
                private JTabbedPane jTabbedPane1;
                private JPanel jPanel1;
                private JScrollPane jScrollPane2;
                private JScrollPane jScrollPane3;
                private JScrollPane jScrollPane4;
                private JScrollPane jScrollPane6;
                private JScrollPane jScrollPane7;
                private JTable tabCuentas;
                private JTable tabDetHistorial;
                private JTable tabDetPagos;
                private JTable tabFooter;
                private JTable tabHistorial;
            
                /**
                 * Attached to each column of the three persisted tables. A change to
                 * preferredWidth marks the layout as modified so it is saved on close; other
                 * column properties are ignored.
                 */
                class ColumnListener implements PropertyChangeListener {
                    
                    public void propertyChange(PropertyChangeEvent e) {
                        if (e.getPropertyName().equals("preferredWidth")) {
                            saveConfig = true;
                        }
                    }
                }
}
