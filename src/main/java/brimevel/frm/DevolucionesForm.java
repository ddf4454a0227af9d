/*
 * Runs a form for recording returns against an earlier sale. The user types a sale number into the
 * header span table, which loads that sale's lines into the detail table with zero quantities; a
 * footer row shows the total, and a second span table holds extra operation data. Saving builds a
 * customer credit note for the detail total, may ask for serial numbers, stores everything through
 * OperacionesJPA, then may offer printing. Loading a saved return makes all three models
 * read-only, and the toolbar events nuevo, cancelar, guardar, eliminar and evento drive the cycle.
 * Changed detail column widths are saved when the frame closes.
 */
package brimevel.frm;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.persistence.EntityManager;
import javax.persistence.Query;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.event.ChangeEvent;
import javax.swing.event.InternalFrameEvent;
import javax.swing.event.InternalFrameListener;
import javax.swing.event.ListSelectionEvent;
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
import nescer.table.spn.SpanTable;
import nescer.table.utl.FormatCellEditor;
import nescer.table.utl.FormatCellRenderer;
import nescer.table.utl.SpanCellEditor;
import nescer.table.utl.SpanCellRenderer;
import nescer.table.utl.TabSettings;
import nescer.tools.frm.MenuForm;
import nescer.tools.utl.NsrTools;

import brimevel.Sesion;
import brimevel.Sistema;
import brimevel.bns.DocoPrint;
import brimevel.com.DBM;
import brimevel.ctr.OperacionesJPA;
import brimevel.dsm.OperacionesDS;
import brimevel.ent.Articulos;
import brimevel.ent.DatosClientes;
import brimevel.ent.DatosOperacion;
import brimevel.ent.DetalleOperacion;
import brimevel.ent.DevolucionC;
import brimevel.ent.NotasCreditoC;
import brimevel.ent.Series;
import brimevel.ent.Usuarios;
import brimevel.ent.Ventas;
import brimevel.enu.TipoEstadoDoc;
import brimevel.enu.TipoOperacion;
import brimevel.enu.TipoSerie;
import brimevel.spm.DatosVentaSpanModel;
import brimevel.spm.DevolucionesSpanModel;
import brimevel.tbm.DetalleDevolucionTableModel;
import brimevel.tbm.FooterTableModel;
import brimevel.tbm.SearchDevolucionesTableModel;
import brimevel.utl.ImageViewer;
import brimevel.utl.Tools;

/**
 * Internal frame whose toolbar entry points reset, save, delete, load, unlock or print the return
 * shown. The models below are the shared state all of them read and change.
 */
public class DevolucionesForm extends InternalForm {

    /**
     * Detail rows of the return. The footer total and the credit note amount are both taken from
     * its getTotalPrecio.
     */
    private final DetalleDevolucionTableModel modeloDetalle;
    /**
     * Single-row footer with the same column count as the detail, so column widths can be copied
     * one to one.
     */
    private final FooterTableModel modeloFooter;
    /**
     * Header span table for the return document and the sale it refers to. Editing the sale number
     * cell here starts the sale lookup.
     */
    private final SpanTable tabVenta;
    private final SpanTable tabDatosVarios;
    private final DevolucionesSpanModel modeloDevolucion;
    /**
     * Model for the extra operation data rows. Its values become print parameters and its
     * observations become the operation's observations.
     */
    private final DatosVentaSpanModel modeloDatosVarios;
    /**
     * Serial numbers gathered by numerosSerie and handed to the saver. The list is replaced on
     * each save attempt.
     */
    private List<Series> seriesList;
    /**
     * Set by ColumnListener when a detail column's preferred width changes. It is read on close to
     * decide whether to write the column layout.
     */
    private boolean saveConfig;
    
    private JScrollPane jScrollPane2;
    private JScrollPane jScrollPane3;
    private JScrollPane jspDatosVarios;
    private JScrollPane jspDatosVenta;
    private JTable tabDetVenta;
    private JTable tabFooter;
    
    /**
     * Builds the form. initComponents must run first, because it creates the scroll panes and
     * plain JTables that the custom models and span tables are installed into below.
     */
    public DevolucionesForm() {
        initComponents();
                
        modeloDevolucion = new DevolucionesSpanModel();
        tabVenta = new SpanTable(modeloDevolucion);
        // Enter inside the header table is bound to the selectColumnCell action, on key press (the
        // false argument), rather than the default row move.
        tabVenta.getInputMap(JTable.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0, false), "selectColumnCell");
        jspDatosVenta.setViewportView(tabVenta);
        tabVenta.setDefaultRenderer(Object.class, new SpanCellRenderer());
        tabVenta.setDefaultEditor(Object.class, modeloDevolucion.getCellEditor());
                
        modeloDatosVarios = new DatosVentaSpanModel();
        tabDatosVarios = new SpanTable(modeloDatosVarios);
        // In the extra data table, Enter moves to the next column cell instead.
        tabDatosVarios.getInputMap(JTable.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "selectNextColumnCell");
        jspDatosVarios.setViewportView(tabDatosVarios);
        tabDatosVarios.setDefaultRenderer(Object.class, new SpanCellRenderer());
        tabDatosVarios.setDefaultEditor(Object.class, new SpanCellEditor());
        
        modeloDetalle = new DetalleDevolucionTableModel();
        // The footer copies the detail's column count so columnMarginChanged can pair column i
        // with column i.
        modeloFooter = new FooterTableModel(modeloDetalle.getColumnCount());
                
        tabFooter.setModel(modeloFooter);
        // Without a header, the footer reads as a totals line under the detail table.
        tabFooter.setTableHeader(null);
        tabFooter.setRowSelectionAllowed(false);
        tabFooter.setColumnSelectionAllowed(false);
        
        FormatCellRenderer render = new FormatCellRenderer(BorderFactory.createEtchedBorder());
        tabFooter.setDefaultRenderer(Double.class, render);
        tabFooter.setDefaultRenderer(String.class, render);
        
        render = new FormatCellRenderer();
        render.setColAlignment(0, 0);
        FormatCellEditor editor = new FormatCellEditor();
        editor.setColAlignment(0, 0);
        // Replaces the placeholder DefaultTableModel set in initComponents. The listeners in
        // initListeners are attached afterwards, so they land on this model.
        tabDetVenta.setModel(modeloDetalle);
        tabDetVenta.setDefaultEditor(String.class, editor);
        tabDetVenta.setDefaultEditor(Double.class, editor);
        tabDetVenta.setDefaultEditor(Integer.class, editor);
        tabDetVenta.setDefaultRenderer(String.class, render);
        tabDetVenta.setDefaultRenderer(Double.class, render);
        tabDetVenta.setDefaultRenderer(Integer.class, render);
                
        //DETALLE VENTA
        inicializarDatos();
        initListeners();
        
        
        // Column widths are loaded first and the width listeners are attached only afterwards.
        // Applying the saved widths therefore does not mark the layout as changed.
        saveConfig = false;
        TabSettings.setPath(Sesion.TEMPLATES_PATH);
        TabSettings.loadColsSet(tabDetVenta, "DetDev");
        for (int i = 0; i < tabDetVenta.getColumnCount(); i++) {
            TableColumn col = tabDetVenta.getColumnModel().getColumn(i);
            col.addPropertyChangeListener(new ColumnListener());
        }
        
        // The header layout is loaded under the model's name but is never saved back by this form.
        TabSettings.loadColsSet(tabVenta, modeloDevolucion.getModelName());
        
    }

    /**
     * This method is called from within the constructor to initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is always
     * regenerated by the Form Editor.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        // Generated layout. Row 0 is the header, row 1 the detail, row 2 the footer, and row 3 the
        // extra data. Only the detail has weighty, so it takes any extra height.
        jScrollPane3 = new JScrollPane();
        tabFooter = new JTable();
        jspDatosVenta = new JScrollPane();
        jScrollPane2 = new JScrollPane();
        tabDetVenta = new JTable();
        jspDatosVarios = new JScrollPane();

        setClosable(true);
        setIconifiable(true);
        setMaximizable(true);
        setResizable(true);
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

        jScrollPane3.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_NEVER);
        jScrollPane3.setAutoscrolls(true);
        jScrollPane3.setMaximumSize(new Dimension(32767, 30));
        jScrollPane3.setMinimumSize(new Dimension(23, 30));
        jScrollPane3.setPreferredSize(new Dimension(452, 30));

        // Placeholder model, replaced by FooterTableModel in the constructor.
        tabFooter.setModel(new DefaultTableModel(
            new Object [][] {

            },
            new String [] {
                "Total"
            }
        ));
        tabFooter.setAutoscrolls(false);
        // A fixed 30-pixel height keeps the footer to one row of height 27.
        tabFooter.setMaximumSize(new Dimension(2147483647, 30));
        tabFooter.setMinimumSize(new Dimension(15, 30));
        tabFooter.setPreferredSize(new Dimension(75, 30));
        tabFooter.setRowHeight(27);
        jScrollPane3.setViewportView(tabFooter);

        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(5, 30, 0, 30);
        getContentPane().add(jScrollPane3, gridBagConstraints);

        jspDatosVenta.setMaximumSize(new Dimension(32767, 100));
        jspDatosVenta.setMinimumSize(new Dimension(23, 100));
        jspDatosVenta.setPreferredSize(new Dimension(2, 100));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.ipadx = 1112;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(20, 30, 5, 30);
        getContentPane().add(jspDatosVenta, gridBagConstraints);

        tabDetVenta.setModel(new DefaultTableModel(
            new Object [][] {

            },
            new String [] {
                "Detalle"
            }
        ));
        tabDetVenta.setRowHeight(27);
        tabDetVenta.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                tabDetVentaKeyPressed(evt);
            }
        });
        jScrollPane2.setViewportView(tabDetVenta);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.ipadx = 1112;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new Insets(5, 30, 0, 30);
        getContentPane().add(jScrollPane2, gridBagConstraints);

        jspDatosVarios.setMaximumSize(new Dimension(32767, 70));
        jspDatosVarios.setMinimumSize(new Dimension(23, 70));
        jspDatosVarios.setPreferredSize(new Dimension(2, 70));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.ipadx = 1112;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(10, 30, 20, 30);
        getContentPane().add(jspDatosVarios, gridBagConstraints);

        pack();
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Only the detail table layout is saved, and only if a column's preferred width changed while
     * the frame was open.
     */
    private void formInternalFrameClosed(InternalFrameEvent evt) {//GEN-FIRST:event_formInternalFrameClosed
        if (saveConfig) {
            TabSettings.saveColsSet(tabDetVenta, "DetDev");
        }
    }//GEN-LAST:event_formInternalFrameClosed

    /**
     * Keyboard shortcuts on the detail table. The selected view row and column are converted to
     * model indices before any row is touched.
     */
    private void tabDetVentaKeyPressed(KeyEvent evt) {//GEN-FIRST:event_tabDetVentaKeyPressed
        int row = tabDetVenta.convertRowIndexToModel(tabDetVenta.getSelectedRow());
        int col = tabDetVenta.convertColumnIndexToModel(tabDetVenta.getSelectedColumn());
        // With the units column turned off, every model column after 0 is shifted up by one. This
        // lets the fixed number 3 name the same logical column in both layouts: for example, model
        // column 2 becomes 3 when units are off.
        if (!Sistema.getInstance().isUnidades() && col > 0) {
            col++;
        }  
        // Delete on logical column 3 removes the line, but only while the return is editable.
        if (!modeloDetalle.isReadOnly() && col == 3 && evt.getKeyCode() == KeyEvent.VK_DELETE) {
            modeloDetalle.removeRow(row);
        } else if (evt.getKeyCode() == KeyEvent.VK_UP && tabDetVenta.getSelectedRow() == 0) {
            tabVenta.changeSelection(3, 1, false, false);
            tabVenta.requestFocusInWindow();
        } else if (evt.getKeyCode() == KeyEvent.VK_F7 && row >= 0) {
            String observaciones = modeloDetalle.getRow(row).getObservaciones();
            observaciones = JOptionPane.showInputDialog(this, "Observaciones", observaciones);   
            if (!modeloDetalle.isReadOnly() && observaciones != null) {
                modeloDetalle.getRow(row).setObservaciones(observaciones);
            }
        } else if (evt.getKeyCode() == KeyEvent.VK_F2 && col == 3) {
            DetalleOperacion detalle = modeloDetalle.getDetalleList().get(row);
            String mensaje = "";
            if (detalle.getProducto().getDetalle() != null) {                
                mensaje = detalle.getProducto().getDetalle();
            }
            JOptionPane.showMessageDialog(this, "Detalle: " + mensaje, "Detalle", JOptionPane.INFORMATION_MESSAGE, null);
        } else if (evt.getKeyCode() == KeyEvent.VK_F12 && col == 3) {
            try {
                if (modeloDetalle.getRow(row).getProducto() instanceof Articulos) {
                    Articulos articulo = (Articulos) modeloDetalle.getRow(row).getProducto();
                    int alto = 800;
                    int ancho = 1024;
                    ImageViewer visor; 
                    // When a product image folder is configured, the file is looked up as
                    // folder/code.jpg and shown at 1024x800. Otherwise the article's stored image
                    // is shown at 300x300, or a message appears when it has none.
                    if (Sistema.getInstance().getPathImgPro() != null && !Sistema.getInstance().getPathImgPro().trim().isEmpty()) {                        
                        String archivo = Sistema.getInstance().getPathImgPro() + "/" + articulo.getCodigo() + ".jpg";
                        visor = new ImageViewer(archivo);
                    } else {
                        if (articulo.getImagen() == null) {
                            JOptionPane.showMessageDialog(this, "No hay imagen para mostrar", "Imagen", JOptionPane.INFORMATION_MESSAGE);
                            return;
                        }                       
                        visor = new ImageViewer(new ImageIcon(articulo.getImagen()));  
                        alto = 300;   
                        ancho = 300;
                    }
                    JDialog jdiFondo = new JDialog();            
                    jdiFondo.setSize(ancho, alto);
                    jdiFondo.setPreferredSize(new Dimension(ancho, alto));
                    jdiFondo.add(visor);
                    jdiFondo.pack();
                    jdiFondo.setLocationRelativeTo(null);
                    jdiFondo.setIconImage(new ImageIcon(getClass().getResource("/img/StarBusiness.png")).getImage());
                    // Modal, so setVisible below blocks until the dialog is closed, for example
                    // with Escape.
                    jdiFondo.setModal(true);
                    jdiFondo.getRootPane().registerKeyboardAction(e -> jdiFondo.dispose(), KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
                    jdiFondo.setVisible(true);
                }
            } catch (Exception ex) {
            }
        }         
    }//GEN-LAST:event_tabDetVentaKeyPressed
    
    /**
     * Turns a sale line into a return line. It copies product, derivado and price, uses the given
     * quantity as the entry, and records the quantity sold (salida) as saldo. A null line is
     * ignored. After adding, the table scrolls to the new last row.
     */
    private void agregarDetalle(DetalleOperacion detalle, double cantidad) {  
        if (detalle != null) {
            DetalleOperacion newdetalle = new DetalleOperacion();
            newdetalle.setProducto(detalle.getProducto());
            newdetalle.setDerivado(detalle.getDerivado());
            newdetalle.setEntrada(cantidad);
            newdetalle.setSaldo(detalle.getSalida());
            newdetalle.setPrecio(detalle.getPrecio());    
            modeloDetalle.addRow(newdetalle);            
            int row = tabDetVenta.getRowCount() - 1;            
            Rectangle rect = tabDetVenta.getCellRect(row, 0, true);
            tabDetVenta.scrollRectToVisible(rect);      
        }      
    }  
        
    /**
     * Lets the user pick a saved return for the current document and shows it read-only. If
     * nothing is picked, the form is left as it was.
     */
    private void cargarDevolucion() {
        EntityManager em = null;
        try {
            SearchDevolucionesTableModel modelo = new SearchDevolucionesTableModel();
            SearchForm busqueda = new SearchForm(modelo, 3, false, true);
            // Restricts the search list to returns of the document currently chosen in the header.
            modelo.setDocumento(modeloDevolucion.getDocumento());
            modelo.cargarDatos();

            busqueda.setLocationRelativeTo(this);
            busqueda.setSize(500, 200);
            busqueda.setVisible(true);
            DevolucionC devolucion = (DevolucionC) busqueda.getSelectObject();
            if (devolucion != null) {
                // Clears the form before loading, so old detail rows are not mixed with the loaded
                // ones.
                inicializarDatos();
                modeloDevolucion.setDevolucion(devolucion);
                modeloDatosVarios.cargarDatos(devolucion.getVenta());                
                //CARGAR DETALLE
                em = DBM.getEntityManagerFactory().createEntityManager();
                // Loads the return's own operation lines, ordered by their line order, instead of
                // the sale's lines.
                Query qr = em.createQuery("SELECT d From DetalleOperacion d WHERE d.idoperacion = :operacion ORDER BY d.iddetallepk.orden", DetalleOperacion.class);
                qr.setParameter("operacion", devolucion.getOperacion());
                List<DetalleOperacion> detallelist = qr.getResultList();
                for (DetalleOperacion detalle : detallelist) {                    
                    modeloDetalle.addRow(detalle);                
                }                    
                // Saved returns are locked. EDITAR refuses to unlock them because they have an id.
                setReadOnly(true);                
            }
            busqueda.dispose();
        } catch (Exception ex) {
            Logger.getLogger(DevolucionesForm.class.getName()).log(Level.SEVERE, null, ex);
        } finally {
            // Runs whether or not the query failed, so the entity manager is always closed once
            // created.
            if (em != null) {
                em.close();
            }
        }
    }
    
    /**
     * Resets the form to an empty, editable return. The detail, header, footer and extra data
     * models are cleared.
     */
    private void inicializarDatos() {        
        //LIMPIAR
        modeloDetalle.clearData();
        modeloDevolucion.clearData();
        modeloFooter.clearData();       
        //init Footer
        Object[] objectFooter = new Object[modeloDetalle.getColumnCount()];
        int index;
        for (index = 0; index < modeloDetalle.getColumnCount() - 2; index++) {
            objectFooter[index] = "";
        }
        objectFooter[index] = "TOTAL";
        objectFooter[index + 1] = 0.0;
        modeloFooter.addRow(objectFooter);  
        //Reset Datos Varios
        modeloDatosVarios.clearData();
        // Clearing is always followed by unlocking, so both nuevo and cancelar leave the form
        // editable.
        setReadOnly(false);
    }

    @Override
    public void nuevo() {
        inicializarDatos();
    }

    @Override
    public void cancelar() {
        inicializarDatos();
    }

    /**
     * Saves a new return. It stops with a message when the form is read-only, when no document or
     * sale is chosen, or when serial number entry is not completed. On a failed save nothing is
     * cleared, so the user can retry.
     */
    @Override
    public void guardar() {
        if (!modeloDevolucion.isReadOnly()) {      
            if (modeloDevolucion.getDocumento() == null) {
                JOptionPane.showMessageDialog(this, "Debe seleccionar un Documento.", "Devolución Venta", JOptionPane.INFORMATION_MESSAGE);
                return;
            }  
            if (modeloDevolucion.getDevolucion().getVenta() == null) {
                JOptionPane.showMessageDialog(this, "Debe seleccionar una Venta.", "Devolución Venta", JOptionPane.INFORMATION_MESSAGE);
                return;
            }
            String observaciones = "";
            if (modeloDatosVarios.getObservaciones() != null) {
                observaciones = modeloDatosVarios.getObservaciones().trim();
            }
            // Blank or missing observations default to the word Devolución followed by the sale's
            // string form.
            if (observaciones.isEmpty()) {
                observaciones = "Devolución " + modeloDevolucion.getDevolucion().getVenta();
            }
            modeloDevolucion.getOperacion().setObservaciones(observaciones);
            //NUMEROS SERIE
            if (!numerosSerie()) {   
                return;
            }        
            //NC
            NotasCreditoC nota = new NotasCreditoC();
            nota.setCliente(modeloDevolucion.getDevolucion().getVenta().getCliente());
            nota.setDescripcion("Devolución " + modeloDevolucion.getDevolucion().getVenta());
            nota.setMonto(modeloDetalle.getTotalPrecio());
            nota.setSaldo(nota.getMonto());
            nota.setEstado(TipoEstadoDoc.EN_COBRO);
            modeloDevolucion.getDevolucion().setNotaCliente(nota);   
            //SAVE DEVOLUCION
            OperacionesJPA devolucionjpa = new OperacionesJPA(DBM.getEntityManagerFactory());
            // The operation, its detail lines, the return (carrying the credit note) and the
            // serial list are saved together by one OperacionesJPA call.
            devolucionjpa.setSaveData(modeloDevolucion.getOperacion(), modeloDetalle.getDetalleList(), modeloDevolucion.getDevolucion());
            devolucionjpa.setSeriesList(seriesList);
            if (devolucionjpa.saveData()) {  
                boolean limpiar = true;
                // A document with a print format offers the print/new menu. Choice 0 keeps the
                // form as it is, while any other choice clears it.
                if (modeloDevolucion.getDocumento().getDoco() != null) {
                    limpiar = opcionesVenta(); 
                } 
                if (limpiar) {
                    inicializarDatos();
                }
            }
        } else {
            JOptionPane.showMessageDialog(this, "La Operacion en pantalla es solo de lectura.", "Devolución Venta", JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Deletes a saved return after a Si/No confirmation that defaults to No. Unsaved returns (no
     * id) are ignored without a message.
     */
    @Override
    public void eliminar() {       
        if (modeloDevolucion.getDevolucion().getIddevolucion() != null) {           
            // The sale id and description are captured before deletion so the log entry can still
            // name them afterwards.
            Integer identidad = modeloDevolucion.getDevolucion().getVenta().getIdventa();
            String[] selections = {"Si", "No"};
            String opcion = (String) NsrTools.optionDialog(this, "Confirma que desea ELIMINAR la devolución en pantalla?",
                                                           "Eliminar Devolución", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE,
                                                           selections, selections[1]);
            if (opcion.equalsIgnoreCase("si")) {
                String descripcion = modeloDevolucion.getDevolucion().toString();

                OperacionesJPA anulardev = new OperacionesJPA(DBM.getEntityManagerFactory());
                anulardev.setDeleteData(modeloDevolucion.getDevolucion(), modeloDevolucion.getOperacion().getFecha());
                if (anulardev.deleteData()) {
                    // The log entry is filed against the sale (Ventas), not against the return.
                    Tools.guardarBitacora(identidad, Ventas.class, "Eliminación Devolución, " + descripcion);
                    inicializarDatos();
                } else {
                    JOptionPane.showMessageDialog(this, "No se pudo eliminar la devolución.", "Eliminar Devolución", JOptionPane.ERROR_MESSAGE);
                }
            }
        }     
    }

    /**
     * Dispatches toolbar keys without regard to case. Keys other than CARGAR, EDITAR and IMPRIMIR
     * are ignored.
     */
    @Override
    public void evento(String key) {
        switch (key.toUpperCase()) {
            case "CARGAR":
                cargarDevolucion();
                break;
            case "EDITAR":
                // Only an unsaved return can be unlocked. Saved ones stay read-only.
                if (modeloDevolucion.getDevolucion().getIddevolucion() == null) {
                    setReadOnly(false);
                } else {
                    JOptionPane.showMessageDialog(this, "La devolución en pantalla no se puede editar, es solo de lectura.", "Devolución", JOptionPane.ERROR_MESSAGE);
                }
                break;
            case "IMPRIMIR":
                imprimirDevolucion();
                break;
        }
    }

    public DynamicTableModel getModel() {
        return null;
    }

    /**
     * Shows a modal menu after saving. The LinkedHashMap keeps Imprimir (1) before Nueva operación
     * (2). It returns false only for choice 0, prints for 1, and returns true for any other value.
     */
    private boolean opcionesVenta() {    
        MenuForm menuform = new MenuForm(null, true);
        menuform.setLocationRelativeTo(null);
        LinkedHashMap opcionesMap = new LinkedHashMap();
        opcionesMap.put("Imprimir", 1);
        opcionesMap.put("Nueva operación", 2);
        menuform.setOpciones(opcionesMap, 300);
        menuform.setVisible(true);
        int opcion = menuform.getOpcion();
        menuform.dispose();
        if (opcion == 0) {
            return false;
        } else if (opcion == 1) {
            imprimirDevolucion();
        }
        return true;
    }
    
    /**
     * Prints a saved return with its document's format. Unsaved returns get an error message
     * instead.
     */
    private void imprimirDevolucion() {
        if (modeloDevolucion.getDevolucion().getIddevolucion() != null) {
            OperacionesDS devolucionds = new OperacionesDS(modeloDevolucion.getOperacion());
            DocoPrint docoprint = new DocoPrint();
            // The credit note amount is written out in words with the currency word quetzales, for
            // the TOTAL_EN_LETRAS parameter.
            String enletras = NsrTools.getLetterOfNumber(modeloDevolucion.getDevolucion().getNotaCliente().getMonto(), "quetzales");
            Usuarios usuario = Sesion.getInstance().getUsuario();   
            Map<String, Object> parametros = new HashMap<>();
            parametros.put("CLIENTE", modeloDevolucion.getDevolucion().getVenta().getCliente().getNombre());
            parametros.put("NIT", modeloDevolucion.getDevolucion().getVenta().getCliente().getNit());
            parametros.put("DIRECCION", modeloDevolucion.getDevolucion().getVenta().getCliente().getDireccion());
            parametros.put("TELEFONO", modeloDevolucion.getDevolucion().getVenta().getCliente().getTelefono());
            parametros.put("FECHA", modeloDevolucion.getDevolucion().getOperacion().getFecha());
            parametros.put("DOCUMENTO", modeloDevolucion.getDocumento().getDescripcion());
            parametros.put("NUMERO", modeloDevolucion.getOperacion().getNumero()); 
            parametros.put("DOCVENTA", modeloDevolucion.getDevolucion().getVenta().getDocumento().getDescripcion());
            parametros.put("NUMVENTA", modeloDevolucion.getDevolucion().getVenta().getNumero());
            parametros.put("FECHAVENTA", modeloDevolucion.getDevolucion().getVenta().getFecha());
            parametros.put("TOTAL", modeloDevolucion.getDevolucion().getNotaCliente().getMonto());
            parametros.put("TOTAL_EN_LETRAS", enletras);
            // A missing session user or seller is passed as a null parameter rather than left out.
            if (usuario != null) {
                parametros.put("USUARIO", usuario.getNombre());
            } else {
                parametros.put("USUARIO", null);
            }
            if (modeloDevolucion.getDevolucion().getVenta().getVendedor() != null) {
                parametros.put("VENDEDOR", modeloDevolucion.getDevolucion().getVenta().getVendedor().getNombre());
            } else {
                parametros.put("VENDEDOR", null);
            }  
            parametros.put("OBSERVACIONES", modeloDevolucion.getDevolucion().getOperacion().getObservaciones());
            // Extra operation data, then customer data, are added under their own keys. Because
            // later puts overwrite earlier ones, a customer value wins over an operation value
            // with the same key, and both win over the fixed keys above.
            for (DatosOperacion dato : modeloDatosVarios.getDatosList()) {
                parametros.put(dato.getDato().getKey(), dato.getValor());
            }  
            for (DatosClientes dato : modeloDevolucion.getDatosList()) {
                parametros.put(dato.getDato().getKey(), dato.getValor());
            }  
            docoprint.printDoco(modeloDevolucion.getDocumento(), devolucionds, parametros);
        } else {
            JOptionPane.showMessageDialog(this, "Debe guardar para poder imprimir.", "Imprimir Venta", JOptionPane.ERROR_MESSAGE);
        }
    }
    
    /**
     * Wires the tables together. The header starts the sale lookup, the detail feeds the footer
     * total, and detail column widths are mirrored onto the footer.
     */
    private void initListeners() {
        tabVenta.getModel().addTableModelListener(new TableModelListener() {
            @Override
            public void tableChanged(TableModelEvent e) {
                // Only cell updates are checked, and only the sale number cell (numdocventa)
                // starts a lookup.
                if (e.getType() == TableModelEvent.UPDATE) {                        
                    String dato = modeloDevolucion.getIdDato(e.getFirstRow(), e.getColumn());
                    if (dato.equalsIgnoreCase("numdocventa")) {
                        buscarVenta(); 
                    }
                }
            }
        });        
        tabVenta.addKeyListener(new KeyListener() {
            @Override
            public void keyTyped(KeyEvent e) {
            }

            @Override
            public void keyPressed(KeyEvent e) {
            }

            @Override
            public void keyReleased(KeyEvent e) {  
                // From header row 3, Down moves into the detail's first cell, but only when the
                // detail has rows. F2 there switches the header's search mode.
                if (tabVenta.getSelectedRow() == 3 && tabDetVenta.getRowCount() > 0 && e.getKeyCode() == KeyEvent.VK_DOWN) {
                    tabDetVenta.changeSelection(0, 0, false, false);
                    tabDetVenta.requestFocusInWindow();
                }
                if (tabVenta.getSelectedRow() == 3 && e.getKeyCode() == KeyEvent.VK_F2) {
                    modeloDevolucion.cambiarTipoBusqueda();
                }                   
            }
        });    
        tabDetVenta.getModel().addTableModelListener(new TableModelListener() {
            @Override
            public void tableChanged(TableModelEvent e) {
                // Any change to the detail model, including clears and removals, recomputes the
                // total. It is written to footer column 5, or 6 when units are used, since the
                // units column adds one.
                double total = modeloDetalle.getTotalPrecio();
                int col = 5;
                if (Sistema.getInstance().isUnidades()) { //USARUNIDADES
                    col++;
                }
                modeloFooter.setValueAt(total, 0, col);
            }
        });
        tabDetVenta.getColumnModel().addColumnModelListener(new TableColumnModelListener() {
            @Override
            public void columnAdded(TableColumnModelEvent e) {
            }

            @Override
            public void columnRemoved(TableColumnModelEvent e) {
            }

            @Override
            public void columnMoved(TableColumnModelEvent e) {
            }

            // Sets each footer column's min and max width to the matching detail column's width.
            // This pins the footer cells under their detail columns after every resize.
            @Override
            public void columnMarginChanged(ChangeEvent e) {
                TableColumnModel tableColumnModel = tabDetVenta.getColumnModel();
                TableColumnModel footerColumnModel = tabFooter.getColumnModel();
                for (int i = 0; i < tableColumnModel.getColumnCount(); i++) {
                    int w = tableColumnModel.getColumn(i).getWidth();
                    footerColumnModel.getColumn(i).setMinWidth(w);
                    footerColumnModel.getColumn(i).setMaxWidth(w);
                }
                tabFooter.doLayout();
                tabFooter.repaint();
                repaint();
            }

            @Override
            public void columnSelectionChanged(ListSelectionEvent e) {
            }
        });
        // A click on the frame gives focus to the clicked component.
        addMouseListener(new MouseAdapter() {
            
            @Override
            public void mouseClicked(MouseEvent e) {
                java.awt.Component componente = e.getComponent();
                componente.requestFocus();
            }
        });
    }
    
    /**
     * Locks or unlocks the header, detail and extra data models together. The footer has no
     * editable state here.
     */
    private void setReadOnly(boolean value) {
        modeloDevolucion.setReadOnly(value);
        modeloDetalle.setReadOnly(value);
        modeloDatosVarios.setReadOnly(value);
    }
       
    /**
     * Attached to every detail column in the constructor. Only preferredWidth changes count, so
     * other column property changes do not trigger a save on close.
     */
    class ColumnListener implements PropertyChangeListener {

        @Override
        public void propertyChange(PropertyChangeEvent e) {
            if (e.getPropertyName().equals("preferredWidth")) {
                saveConfig = true;
            }
        }  
    }
    
    /**
     * Called when the sale number cell changes. If the header resolved a sale, each of its lines
     * is appended with a return quantity of 0 and the first detail cell is selected. Otherwise
     * focus goes back to the header so the number can be retyped.
     */
    private void buscarVenta() {
        EntityManager em = null;
        try {
            if (modeloDevolucion.getDevolucion().getVenta() != null) {
                //DETALLE VENTA            
                em = DBM.getEntityManagerFactory().createEntityManager();
                Query qr = em.createQuery("SELECT d FROM DetalleOperacion d WHERE d.idoperacion = :venta ORDER BY d.iddetallepk.orden", DetalleOperacion.class);
                qr.setParameter("venta", modeloDevolucion.getDevolucion().getVenta());
                List<DetalleOperacion> detallelist = qr.getResultList();           
                for (DetalleOperacion detalle : detallelist) {
                    agregarDetalle(detalle, 0);
                }         
                //SELECCIONAR DETALLE
                tabDetVenta.changeSelection(0, 0, false, false);
            } else {
                tabVenta.requestFocusInWindow();
            }
        } catch (Exception ex) {
            Logger.getLogger(DevolucionesForm.class.getName()).log(Level.SEVERE, null, ex);
        } finally {
            if (em != null) {
                em.close();
            }
        }
    }
    
    /**
     * Decides whether saving may go on, given serial numbers. It only asks when series are kept by
     * list and the return's id has no note id. In every other case it returns true with an empty
     * list.
     */
    private boolean numerosSerie() {
        boolean resultado = true;
        seriesList = new ArrayList<>();
        if (Sistema.getInstance().getSeries() == TipoSerie.POR_LISTADO && modeloDevolucion.getDevolucion().getIddevolucion().getIdnota() == null) {
            List<DetalleOperacion> detallelist = modeloDetalle.getDetalleList();
            for (DetalleOperacion detalle : detallelist) {
                if (detalle.getProducto() instanceof Articulos && ((Articulos) detalle.getProducto()).isSerie()) {
                    // One blank Series is added per unit of each serialized article. A line
                    // quantity of 2.0 gives two entries, and intValue truncates, so 2.7 also gives
                    // two.
                    for (int cont = 0; cont < detalle.getCantidad().intValue(); cont++) {
                        Series serie = new Series();
                        serie.setProducto(detalle.getProducto());
                        seriesList.add(serie);
                    }
                }                             
            }
            if (!seriesList.isEmpty()) {
                resultado = false;
                // The series form is opened for an entry (ENTRADA) tied to the sale. Saving
                // continues only if the user completes it (isDone).
                SeriesForm seriesform = new SeriesForm(null, null, TipoOperacion.ENTRADA, modeloDevolucion.getDevolucion().getVenta());
                seriesform.cargarDatos(seriesList);
                seriesform.setLocationRelativeTo(null);
                seriesform.setVisible(true);
                if (seriesform.isDone()) {
                    resultado = true;
                }
                seriesform.dispose();                    
            }                                
        }
        return resultado;
    }
    
}
