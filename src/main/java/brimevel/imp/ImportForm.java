/*
 * Imports spreadsheet data into the database. The user loads an .xls file whose name picks the
 * kind of data, and its rows are shown in tabDatos through a table model for that kind; saving
 * then starts a background Task that persists the rows through the DBM JPA controllers.
 * buscarArchivo sets both tipo and the model field of the chosen kind, and Task later reads that
 * same pair, so a file must be loaded before saving does anything. The flag field keeps a second
 * Task from starting, and the warehouse chosen in cmbAlmacenes decides whether stock entry
 * operations are recorded. Families, brands, categories and units are looked up by description and
 * created when missing, with getUnidad building units from their names.
 */
package brimevel.imp;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.persistence.EntityManager;
import javax.persistence.Query;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileNameExtensionFilter;

import nescer.table.enu.TipoEstado;
import nescer.table.frm.InternalForm;
import nescer.table.mod.DynamicTableModel;

import brimevel.com.DBM;
import brimevel.ctr.OperacionesJPA;
import brimevel.ent.Almacenes;
import brimevel.ent.Articulos;
import brimevel.ent.AsignacionPrecios;
import brimevel.ent.Categorias;
import brimevel.ent.Clientes;
import brimevel.ent.Derivados;
import brimevel.ent.DetalleOperacion;
import brimevel.ent.Documentos;
import brimevel.ent.Familias;
import brimevel.ent.Insumos;
import brimevel.ent.Marcas;
import brimevel.ent.NotasDebitoC;
import brimevel.ent.NotasDebitoP;
import brimevel.ent.OperacionesAlmacen;
import brimevel.ent.Precios;
import brimevel.ent.Productos;
import brimevel.ent.Proveedores;
import brimevel.ent.Series;
import brimevel.ent.Servicios;
import brimevel.ent.Unidades;
import brimevel.enu.TipoDocumento;
import brimevel.enu.TipoEstadoOpe;
import brimevel.enu.TipoOperacion;

/**
 * Internal form whose inherited actions map onto the import steps. nuevo and cancelar reload the
 * warehouse list, guardar starts the import of the loaded rows, and evento with the key CARGAR
 * opens the file chooser that loads them.
 */
public class ImportForm extends InternalForm {

    /**
     * Worker thread of the current import. A new Task is created for each accepted guardar call,
     * and the field only keeps the most recent one.
     */
    private Task task;

    /**
     * Table models, one per import kind. buscarArchivo replaces the field of the chosen kind with
     * a fresh model on each load, and each case of Task reads its rows back with getDataList from
     * the field matching tipo, so a model of another kind left over from an earlier load is not
     * read.
     */
    private ImpClientesTM modeloClientes;
    private ImpCuentasCTM modeloCuentasC;
    private ImProveedoresTM modeloProveedores;
    private ImpCuentasPTM modeloCuentasP;
    private ImpArticulosTM modeloArticulos;
    private ImpDerivadosTM modeloDerivados;
    private ImpDerivadosListTM modeloDerivadosList;
    private ImpArticulosListTM modeloArticulosList;
    private ImpInsumosTM modeloInsumos;
    private ImpServiciosTM modeloServicios;
    private ImpExistenciasTM modeloExistencias;
    private ImpSeriesTM modeloSeries;
    private ImpPreciosTM modeloPrecios;

    /**
     * Kind of data currently loaded. NIGUNO falls into the default branch of Task's switch, which
     * imports nothing and goes straight to the finished message. The field is set by buscarArchivo
     * and reset by inicializar.
     */
    private TipoImportacion tipo;

    /**
     * True while an import counts as running. guardar and Task set it, and inicializar and guardar
     * refuse to act while it is true. Task does not clear it; the next .xls pick in buscarArchivo
     * is what sets it back to false.
     */
    private boolean flag;

    /**
     * Creates new form ImportForm
     */
    public ImportForm() {
        // Must run first, because inicializar fills cmbAlmacenes and this call is what creates it.
        initComponents();
        // Starting with flag false lets inicializar pass its in-progress check on this first call.
        flag = false;
        tipo = TipoImportacion.NIGUNO;
        // Queries the warehouses from the database, so building the form needs a working DBM
        // entity manager factory; a failure here is only logged and leaves the combo empty.
        inicializar();
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {
        // Lays the form out in a GridBagLayout. Row 0 holds the title label and the >> button, row
        // 1 holds the warehouse hint, and row 2 holds the progress bar at the left and the
        // warehouse combo in column 3. Row 4 holds the data table, which spans four columns and is
        // the only cell with weight, so it takes all extra space when the form is resized.
        java.awt.GridBagConstraints gridBagConstraints;

        jProgressBar1 = new javax.swing.JProgressBar();
        jScrollPane1 = new javax.swing.JScrollPane();
        tabDatos = new javax.swing.JTable();
        cmbAlmacenes = new javax.swing.JComboBox<>();
        jLabel2 = new javax.swing.JLabel();
        jLabel6 = new javax.swing.JLabel();
        btnInfo = new javax.swing.JButton();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Importar Datos");
        getContentPane().setLayout(new java.awt.GridBagLayout());

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.gridwidth = 2;
        // The internal padding widens the bar beyond its preferred size. The bar keeps
        // JProgressBar's default range of 0 to 100, which matches the percentages Task computes.
        gridBagConstraints.ipadx = 490;
        gridBagConstraints.ipady = 9;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.SOUTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(10, 30, 0, 0);
        getContentPane().add(jProgressBar1, gridBagConstraints);

        // Placeholder model with one empty Datos column. buscarArchivo swaps in the model of the
        // loaded kind, and guardar tests this table's row count, so while the placeholder is shown
        // no import can start.
        tabDatos.setModel(new javax.swing.table.DefaultTableModel(
            new Object [][] {

            },
            new String [] {
                "Datos"
            }
        ));
        jScrollPane1.setViewportView(tabDatos);
        if (tabDatos.getColumnModel().getColumnCount() > 0) {
            tabDatos.getColumnModel().getColumn(0).setHeaderValue("Datos");
        }

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.gridwidth = 4;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        // The large internal padding sets the table's starting size, which pack then uses to size
        // the whole form.
        gridBagConstraints.ipadx = 1112;
        gridBagConstraints.ipady = 464;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(10, 30, 30, 30);
        getContentPane().add(jScrollPane1, gridBagConstraints);

        // The combo holds Almacenes entities added by inicializar, and Task casts the selection
        // back to Almacenes. A null selection skips the stock operation for articles, derivados,
        // supplies and existencias, and it stops a series import before any row is handled.
        cmbAlmacenes.setMinimumSize(new java.awt.Dimension(150, 20));
        cmbAlmacenes.setPreferredSize(new java.awt.Dimension(150, 20));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.ipadx = 100;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHEAST;
        gridBagConstraints.insets = new java.awt.Insets(10, 0, 0, 30);
        getContentPane().add(cmbAlmacenes, gridBagConstraints);

        jLabel2.setFont(new java.awt.Font("Tahoma", 0, 14)); // NOI18N
        jLabel2.setText("Info datos a Importar...");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(10, 30, 0, 0);
        getContentPane().add(jLabel2, gridBagConstraints);

        jLabel6.setFont(new java.awt.Font("Tahoma", 0, 14)); // NOI18N
        jLabel6.setText("Seleccione un almacen si desea importar existencias");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHEAST;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 0, 30);
        getContentPane().add(jLabel6, gridBagConstraints);

        // The >> button shows the column layout help built by datosImportacion.
        btnInfo.setText(">>");
        btnInfo.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnInfoActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(10, 10, 0, 0);
        getContentPane().add(btnInfo, gridBagConstraints);

        // Sizes the frame from the preferred sizes and paddings set above.
        pack();
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Delegates to datosImportacion, which only shows a message and changes no state.
     */
    private void btnInfoActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnInfoActionPerformed
        datosImportacion();
    }//GEN-LAST:event_btnInfoActionPerformed

    /**
     * @param args the command line arguments
     */
    public static void main(String args[]) {
        /* Set the Nimbus look and feel */
        //<editor-fold defaultstate="collapsed" desc=" Look and feel setting code (optional) ">
        try {
            // Switches to Nimbus when it is installed; otherwise the default look and feel stays.
            // The four catches only log, so a failure here does not stop the form from opening.
            for (javax.swing.UIManager.LookAndFeelInfo info : javax.swing.UIManager.getInstalledLookAndFeels()) {
                if ("Nimbus".equals(info.getName())) {
                    javax.swing.UIManager.setLookAndFeel(info.getClassName());
                    break;
                }
            }
        } catch (ClassNotFoundException ex) {
            java.util.logging.Logger.getLogger(ImportForm.class.getName()).log(java.util.logging.Level.SEVERE, null, ex);
        } catch (InstantiationException ex) {
            java.util.logging.Logger.getLogger(ImportForm.class.getName()).log(java.util.logging.Level.SEVERE, null, ex);
        } catch (IllegalAccessException ex) {
            java.util.logging.Logger.getLogger(ImportForm.class.getName()).log(java.util.logging.Level.SEVERE, null, ex);
        } catch (javax.swing.UnsupportedLookAndFeelException ex) {
            java.util.logging.Logger.getLogger(ImportForm.class.getName()).log(java.util.logging.Level.SEVERE, null, ex);
        }
        //</editor-fold>

        /* Create and display the form */
        java.awt.EventQueue.invokeLater(new Runnable() {
            public void run() {
                // Created on the Swing event thread; the constructor already queries the database
                // for the warehouse list.
                new ImportForm().setVisible(true);
            }
        });
    }

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton btnInfo;
    /**
     * Holds Almacenes entities despite the Object type, and like any JComboBox it renders them by
     * their toString.
     */
    private javax.swing.JComboBox<Object> cmbAlmacenes;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JLabel jLabel6;
    private javax.swing.JProgressBar jProgressBar1;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JTable tabDatos;
    // End of variables declaration//GEN-END:variables

    @Override
    public void nuevo() {
        // Reloads the warehouses and resets tipo. While flag is true, inicializar only shows a
        // warning and leaves both the combo and the loaded data untouched.
        inicializar();
    }

    @Override
    public void cancelar() {
        // Same reset as nuevo, with the same in-progress warning.
        inicializar();
    }

    @Override
    public void guardar() {
        // An import needs rows in the table, so an empty table is ignored silently. flag is tested
        // and set on the calling thread before the Task starts, which makes a second click while
        // flag is true show only the warning.
        if (tabDatos.getRowCount() > 0) {
            if (!flag) {
                flag = true;
                // Each run gets a new thread object, because a Java Thread can only be started
                // once.
                task = new Task();
                task.start();
            } else {
                JOptionPane.showMessageDialog(null, "Hay una importación en proceso.", "Importación", JOptionPane.WARNING_MESSAGE);
            }
        }
    }

    @Override
    public void eliminar() {

    }

    @Override
    public void evento(String key) {
        // The key is upper-cased, so CARGAR matches in any case; any other key does nothing.
        switch (key.toUpperCase()) {
            case "CARGAR":
                buscarArchivo();
                break;
        }
    }

    /**
     * Always throws UnsupportedOperationException, so callers of the inherited getModel cannot use
     * it on this form.
     */
    public DynamicTableModel getModel() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    private void buscarArchivo() {
        // The filter only narrows what the dialog lists; the name checks below still decide which
        // files are accepted and how they are read.
        JFileChooser fileChooser = new JFileChooser();
        FileNameExtensionFilter filter = new FileNameExtensionFilter("Archivos Excel", "xls");
        fileChooser.setFileFilter(filter);
        fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);

        if (fileChooser.showOpenDialog(null) == JFileChooser.APPROVE_OPTION) {
            File file = fileChooser.getSelectedFile();
            // The lowercase name is used for the exact matches and for existencias. The extension
            // test and the series and precios tests use the name as typed, so those three are
            // case-sensitive. Example: Clientes.xls passes the extension test and matches
            // clientes.xls, while Clientes.XLS is rejected, and Series.xls falls through to the
            // invalid-name message.
            String filename = file.getName().toLowerCase();

            if (!file.getName().endsWith("xls")) {
                JOptionPane.showMessageDialog(null, "Seleccione un archivo excel(xls)...", "Error", JOptionPane.ERROR_MESSAGE);
            } else {
                // Exact names are tested first and in this order, so a name such as
                // existencias_series.xls is read as EXISTENCIAS. Each branch builds a fresh model,
                // attaches it to the table, loads the file into it and only then sets tipo.
                if (filename.equals("clientes.xls")) {
                    modeloClientes = new ImpClientesTM();
                    tabDatos.setModel(modeloClientes);
                    modeloClientes.cargarDatos(file);
                    tipo = TipoImportacion.CLIENTES;
                } else if (filename.equals("cuentasc.xls")) {
                    modeloCuentasC = new ImpCuentasCTM();
                    tabDatos.setModel(modeloCuentasC);
                    modeloCuentasC.cargarDatos(file);
                    tipo = TipoImportacion.CUENTASC;
                } else if (filename.equals("articulos.xls")) {
                    modeloArticulos = new ImpArticulosTM();
                    tabDatos.setModel(modeloArticulos);
                    modeloArticulos.cargarDatos(file);
                    tipo = TipoImportacion.ARTICULOS;
                } else if (filename.equals("articuloslist.xls")) {
                    modeloArticulosList = new ImpArticulosListTM();
                    tabDatos.setModel(modeloArticulosList);
                    modeloArticulosList.cargarDatos(file);
                    tipo = TipoImportacion.ARTICULOSLIST;
                } else if (filename.equals("derivados.xls")) {
                    modeloDerivados = new ImpDerivadosTM();
                    tabDatos.setModel(modeloDerivados);
                    modeloDerivados.cargarDatos(file);
                    tipo = TipoImportacion.DERIVADOS;
                } else if (filename.equals("derivadoslist.xls")) {
                    modeloDerivadosList = new ImpDerivadosListTM();
                    tabDatos.setModel(modeloDerivadosList);
                    modeloDerivadosList.cargarDatos(file);
                    tipo = TipoImportacion.DERIVADOSLIST;
                } else if (filename.equals("insumos.xls")) {
                    modeloInsumos = new ImpInsumosTM();
                    tabDatos.setModel(modeloInsumos);
                    modeloInsumos.cargarDatos(file);
                    tipo = TipoImportacion.INSUMOS;
                } else if (filename.equals("servicios.xls")) {
                    modeloServicios = new ImpServiciosTM();
                    tabDatos.setModel(modeloServicios);
                    modeloServicios.cargarDatos(file);
                    tipo = TipoImportacion.SERVICIOS;
                } else if (filename.equals("proveedores.xls")) {
                    modeloProveedores = new ImProveedoresTM();
                    tabDatos.setModel(modeloProveedores);
                    modeloProveedores.cargarDatos(file);
                    tipo = TipoImportacion.PROVEEDORES;
                } else if (filename.equals("cuentasp.xls")) {
                    modeloCuentasP = new ImpCuentasPTM();
                    tabDatos.setModel(modeloCuentasP);
                    modeloCuentasP.cargarDatos(file);
                    tipo = TipoImportacion.CUENTASP;
                } else if (filename.contains("existencias")) {
                    modeloExistencias = new ImpExistenciasTM();
                    tabDatos.setModel(modeloExistencias);
                    modeloExistencias.cargarDatos(file);
                    tipo = TipoImportacion.EXISTENCIAS;
                } else if (file.getName().contains("series")) {
                    modeloSeries = new ImpSeriesTM();
                    tabDatos.setModel(modeloSeries);
                    modeloSeries.cargarDatos(file);
                    tipo = TipoImportacion.SERIES;
                } else if (file.getName().contains("precios")) {
                    modeloPrecios = new ImpPreciosTM();
                    tabDatos.setModel(modeloPrecios);
                    modeloPrecios.cargarDatos(file);
                    tipo = TipoImportacion.PRECIOS;
                } else {
                    // On an unrecognised name, tipo is reset so nothing is imported, while the
                    // table keeps whatever the previous file set.
                    tipo = TipoImportacion.NIGUNO;
                    JOptionPane.showMessageDialog(null, "Debe seleccionar un nombre de archivo válido.", "Error", JOptionPane.ERROR_MESSAGE);
                }
                // Any .xls pick, recognised or not, clears flag and empties the bar, and this is
                // what allows the next guardar to start a Task after a previous import.
                flag = false;
                jProgressBar1.setValue(0);
            }
        }
    }

    /**
     * Reloads the warehouse combo in descripcion order and clears its selection, so the stock
     * operations in Task only happen when the user picks a warehouse after each reset. The query
     * runs before removeAllItems, so if it fails the combo keeps its old items. Any exception is
     * logged, and the entity manager is closed either way.
     */
    private void inicializar() {
        EntityManager em = null;

        try {
            if (!flag) {
                em = DBM.getEntityManagerFactory().createEntityManager();
                Query qr = em.createQuery("SELECT a FROM Almacenes a ORDER BY a.descripcion", Almacenes.class);
                List<Almacenes> almaceneslist = qr.getResultList();
                cmbAlmacenes.removeAllItems();
                for (Almacenes almacen : almaceneslist) {
                    cmbAlmacenes.addItem(almacen);
                }
                // No warehouse is selected by default; in Task a null selection skips the stock
                // entry, or stops a series import.
                cmbAlmacenes.setSelectedItem(null);
                flag = false;
                tipo = TipoImportacion.NIGUNO;
            } else {
                JOptionPane.showMessageDialog(null, "Hay una importación en proceso.", "Importación", JOptionPane.WARNING_MESSAGE);
            }
        } catch (Exception ex) {
            Logger.getLogger(ImportForm.class.getName()).log(Level.SEVERE, null, ex);
        } finally {
            if (em != null) {
                em.close();
            }
        }
    }

    /**
     * Shows the expected column order of each accepted file name. The file names listed are the
     * ones buscarArchivo recognises; the text itself is only shown to the user and drives no
     * parsing here.
     */
    private void datosImportacion() {
        String datos = "articulos.xls: codigo, codbar, descripcion, familia, marca, categoria, detalle, serie(Si, No), costo, precio1, precio2, precio3, umedida, unidades/packs, existencia \n"
                + "articuloslist.xls: codigo, codbar, descripcion, familia, marca, detalle, costo, precio, nomprecio, umedida, unidades \n"
                + "derivados.xls: codigoraiz, articuloraiz, codigo, codbar, descripcion, detalle, costo, precio1, precio2, precio3, umedida, existencia \n"
                + "derivadoslist.xls: codigoraiz, articuloraiz, codigo, codbar, descripcion, detalle, costo, precio, nomprecio, umedida, unidades \n"
                + "servicios.xls: codigo, descripcion, familia, detalle, costo, precio1, precio2, precio3 \n"
                + "insumos.xls: codigo, descripcion, familia, detalle, costo, umedida, existencia \n"
                + "clientes.xls: codigo, nit, nombre, empresa, direccion, telefono \n"
                + "cuentasc.xls: fecha, codigo, nit, nombre, monto, fechaven \n"
                + "proveedores.xls: codigo, nit, nombre, direccion, telefono, contacto \n"
                + "cuentasp.xls: fecha, codigo, nit, nombre, monto, fechaven \n"
                + "existencias.xls: codigo, descripcion, costo, cantidad \n"
                + "series.xls: codigo, descripcion, costo, numeroserie \n"
                + "precios.xls: codigo, descripcion, nombreprecio, precio";

        JOptionPane.showMessageDialog(this, datos, "Datos de Importación", JOptionPane.INFORMATION_MESSAGE);
    }

    /**
     * Worker thread that persists the rows of the current model according to tipo. Progress goes
     * to the bar through SwingUtilities.invokeLater, one posted update per handled row. A case may
     * stop early with return after showing a message, which skips the final notice but still
     * closes the entity manager in finally. Rows created before such a stop are not undone here.
     */
    private class Task extends Thread {

        public Task() {

        }

        @Override
        public void run() {
            // Rows handled so far. It is divided by the list size held as a double to get a
            // percentage; for example, 3 of 8 rows gives 37.5, which the int cast turns into 37.
            int count = 0;
            // Set again here, although guardar already set it before starting the thread.
            flag = true;
            // Resets the bar and turns on its percentage text on the event thread, before any row
            // is handled.
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    jProgressBar1.setValue(0);
                    jProgressBar1.setStringPainted(true);
                }
            });
            // One entity manager serves every lookup query of this run and is closed in the
            // finally block. The writes go through the DBM JPA controllers and OperacionesJPA, not
            // through this manager.
            EntityManager em = DBM.getEntityManagerFactory().createEntityManager();

            try {
                switch (tipo) {
                    case CLIENTES: {
                        List<Clientes> clientesList = modeloClientes.getDataList();
                        double total = clientesList.size();
                        for (Clientes cliente : clientesList) {
                            // Rows that already carry an idcliente are skipped, so only clients
                            // without an id are created. Skipped rows still count toward progress.
                            if (cliente.getIdcliente() == null) {
                                DBM.getJpaController(Clientes.class).create(cliente);
                            }
                            count++;
                            final int value = (int) ((count / total) * 100);
                            // Posted to the event thread because Swing components must only be
                            // changed there. value is final so the Runnable can capture it; the
                            // same pattern repeats in every case below.
                            SwingUtilities.invokeLater(new Runnable() {
                                @Override
                                public void run() {
                                    jProgressBar1.setValue(value);
                                }
                            });
                        }
                        break;
                    }
                    case CUENTASC: {
                        List<NotasDebitoC> cuentasclist = modeloCuentasC.getDataList();
                        Documentos documento = null;
                        double total = cuentasclist.size();
                        // Client notes need the enabled debit-note document for clients, and the
                        // first one found is used. Without one, the import stops before any note
                        // is created.
                        Query qr = em.createQuery("SELECT d FROM Documentos d WHERE d.tipo = :tipo AND d.estado = :estado", Documentos.class);
                        qr.setParameter("tipo", TipoDocumento.NOTA_DEBITO_CL.getValue());
                        qr.setParameter("estado", TipoEstado.HABILITADO.getValue());
                        List<Documentos> documentoslist = qr.getResultList();
                        if (!documentoslist.isEmpty()) {
                            documento = documentoslist.get(0);
                        }
                        if (documento == null) {
                            JOptionPane.showMessageDialog(null, "Debe crear el documento Nota de Debito.", "Importación de Cuentas", JOptionPane.ERROR_MESSAGE);
                            return;
                        }
                        for (NotasDebitoC nota : cuentasclist) {
                            // Notes with a zero or negative amount are skipped, but they still
                            // advance the progress bar.
                            if (nota.getMonto() > 0) {
                                // The client is found by code when the row has one, otherwise by
                                // nit, otherwise by name. When several clients match, the first
                                // returned row is used.
                                if (!nota.getCliente().getCodigo().isEmpty()) {
                                    qr = em.createQuery("SELECT c FROM Clientes c WHERE c.codigo = :codigo", Clientes.class);
                                    qr.setParameter("codigo", nota.getCliente().getCodigo());
                                } else if (!nota.getCliente().getNit().isEmpty()) {
                                    qr = em.createQuery("SELECT c FROM Clientes c WHERE c.nit = :nit", Clientes.class);
                                    qr.setParameter("nit", nota.getCliente().getNit());
                                } else {
                                    qr = em.createQuery("SELECT c FROM Clientes c WHERE c.nombre = :nombre", Clientes.class);
                                    qr.setParameter("nombre", nota.getCliente().getNombre());
                                }

                                Clientes cliente = null;
                                List<Clientes> clienteslist = qr.getResultList();
                                if (!clienteslist.isEmpty()) {
                                    cliente = clienteslist.get(0);
                                }
                                // An unknown client stops the import. The document is saved first,
                                // so the correlativo reached by the notes already created is kept.
                                if (cliente == null) {
                                    JOptionPane.showMessageDialog(null, "El cliente " + nota.getCliente().getNombre() + " no se encuentra en el Sistema.", "Importación de Cuentas", JOptionPane.ERROR_MESSAGE);
                                    DBM.getJpaController(Documentos.class).edit(documento);
                                    return;
                                }
                                nota.setDocumento(documento);
                                // The note number comes from the document's running correlativo,
                                // which is raised in memory after each created note and saved after
                                // the loop or when an unknown client stops it. Example: correlativo
                                // 100 and three positive notes give numbers 100, 101 and 102, and
                                // 103 is stored.
                                nota.setNumero(documento.getCorrelativo());
                                nota.setDescripcion("IMPORTACION DE DATOS, SALDO ANTERIOR");
                                nota.setCliente(cliente);

                                DBM.getJpaController(NotasDebitoC.class).create(nota);
                                documento.setCorrelativo(documento.getCorrelativo() + 1L);
                            }
                            count++;
                            final int value = (int) ((count / total) * 100);
                            SwingUtilities.invokeLater(new Runnable() {
                                @Override
                                public void run() {
                                    jProgressBar1.setValue(value);
                                }
                            });
                        }
                        // Stores the final correlativo after every note has been handled.
                        DBM.getJpaController(Documentos.class).edit(documento);
                        break;
                    }
                    // Creates the articles whose code is not yet in the database and lists the
                    // other codes in result.txt. The file is written to the working directory and
                    // replaced on each run.
                    case ARTICULOS: {
                        FileWriter archivo = null;
                        PrintWriter pw = null;
                        // This try only catches file errors; other exceptions reach the outer
                        // handler. The finally closes the writer in every case, including the
                        // early return when Precio1 is missing.
                        try {
                            archivo = new FileWriter("result.txt");
                            pw = new PrintWriter(archivo);
                            pw.println("Codigos existentes:");
                            // Each row is a DetalleOperacion. Its producto is the Articulos to
                            // create, its precio, descuento and valorTemp become the Precio1,
                            // Precio2 and Precio3 values, and its costo and entrada feed the
                            // opening stock.
                            List<DetalleOperacion> detalleList = modeloArticulos.getDataList();
                            // Collects the stock lines for the single entry operation saved after
                            // the loop.
                            List<DetalleOperacion> detalleOperacion = new ArrayList<>();
                            double total = detalleList.size();
                            Precios precio1 = null;
                            Precios precio2 = null;
                            Precios precio3 = null;
                            // Taken once, so the stock operation is dated when this run started,
                            // not when the rows finish.
                            Date fecha = Calendar.getInstance().getTime();
                            // Read from the combo when the case starts; picking another warehouse
                            // during the run does not change it.
                            Almacenes almacen = (Almacenes) cmbAlmacenes.getSelectedItem();
                            String descrip = "Precio1";
                            // The three price lists are found by the exact descriptions Precio1,
                            // Precio2 and Precio3. One query is reused, with a new parameter set
                            // before each execution.
                            Query qr = em.createQuery("SELECT p FROM Precios p WHERE p.descripcion = :descrip", Precios.class);
                            qr.setParameter("descrip", descrip);
                            List<Precios> precioslist = qr.getResultList();
                            if (!precioslist.isEmpty()) {
                                precio1 = precioslist.get(0);
                            }
                            descrip = "Precio2";
                            qr.setParameter("descrip", descrip);
                            precioslist = qr.getResultList();
                            if (!precioslist.isEmpty()) {
                                precio2 = precioslist.get(0);
                            }
                            descrip = "Precio3";
                            qr.setParameter("descrip", descrip);
                            precioslist = qr.getResultList();
                            if (!precioslist.isEmpty()) {
                                precio3 = precioslist.get(0);
                            }
                            // This gate requires precio1, which the default assignment below
                            // always uses.
                            if (precio1 == null) {
                                JOptionPane.showMessageDialog(null, "Debe Crear al menos un Precio (Precio1)", "Importación de Datos", JOptionPane.INFORMATION_MESSAGE);
                                return;
                            }
                            for (final DetalleOperacion detalle : detalleList) {
                                Articulos articulo = (Articulos) detalle.getProducto();
                                // Only the id is selected. An empty result means the code is new.
                                // Any match sends the row to result.txt, and nothing of that row
                                // is saved, including its stock.
                                qr = em.createQuery("SELECT a.idproducto FROM Articulos a WHERE a.codigo = :codigo");
                                qr.setParameter("codigo", detalle.getProducto().getCodigo());
                                List<Integer> resultlist = qr.getResultList();

                                if (resultlist.isEmpty()) {
                                    Familias familia;
                                    Marcas marca;
                                    Categorias categoria;
                                    Unidades unidad;
                                    // A new article is enabled, and then its family, brand and
                                    // category are resolved by description. An empty description
                                    // gives null, an existing row with that description is reused
                                    // (the first match), and otherwise a new row is created with
                                    // that description.
                                    articulo.setEstado(TipoEstado.HABILITADO);
                                    descrip = articulo.getFamilia().getDescripcion();
                                    if (descrip.isEmpty()) {
                                        familia = null;
                                    } else {
                                        qr = em.createQuery("SELECT f FROM Familias f WHERE f.descripcion = :descrip", Familias.class);
                                        qr.setParameter("descrip", descrip);
                                        List<Familias> familiaslist = qr.getResultList();
                                        if (!familiaslist.isEmpty()) {
                                            familia = familiaslist.get(0);
                                        } else {
                                            familia = new Familias();
                                            familia.setDescripcion(descrip);
                                            DBM.getJpaController(Familias.class).create(familia);
                                        }
                                    }
                                    articulo.setFamilia(familia);
                                    descrip = articulo.getMarca().getDescripcion();
                                    if (descrip.isEmpty()) {
                                        marca = null;
                                    } else {
                                        qr = em.createQuery("SELECT m FROM Marcas m WHERE m.descripcion = :descrip", Marcas.class);
                                        qr.setParameter("descrip", descrip);
                                        List<Marcas> marcaslist = qr.getResultList();
                                        if (!marcaslist.isEmpty()) {
                                            marca = marcaslist.get(0);
                                        } else {
                                            marca = new Marcas();
                                            marca.setDescripcion(descrip);
                                            DBM.getJpaController(Marcas.class).create(marca);
                                        }
                                    }
                                    articulo.setMarca(marca);
                                    descrip = articulo.getCategoria().getDescripcion();
                                    if (descrip.isEmpty()) {
                                        categoria = null;
                                    } else {
                                        qr = em.createQuery("SELECT c FROM Categorias c WHERE c.descripcion = :descrip", Categorias.class);
                                        qr.setParameter("descrip", descrip);
                                        List<Categorias> catlist = qr.getResultList();
                                        if (!catlist.isEmpty()) {
                                            categoria = catlist.get(0);
                                        } else {
                                            categoria = new Categorias();
                                            categoria.setDescripcion(descrip);
                                            DBM.getJpaController(Categorias.class).create(categoria);
                                        }
                                    }
                                    articulo.setCategoria(categoria);
                                    descrip = articulo.getUnidad().getDescripcion();
                                    if (descrip.isEmpty()) {
                                        unidad = null;
                                    } else {
                                        // Units match on both description and unit count, so a
                                        // Caja of 12 and a Caja of 24 are separate units. An empty
                                        // unit name leaves the article without a unit.
                                        qr = em.createQuery("SELECT u FROM Unidades u WHERE u.descripcion = :descrip AND u.unidades = :unidades", Unidades.class);
                                        qr.setParameter("descrip", descrip);
                                        qr.setParameter("unidades", articulo.getUnidad().getUnidades());
                                        List<Unidades> unidadeslist = qr.getResultList();
                                        if (!unidadeslist.isEmpty()) {
                                            unidad = unidadeslist.get(0);
                                        } else if (articulo.getUnidad().getSimbolo() != null) {
                                            unidad = articulo.getUnidad();
                                            DBM.getJpaController(Unidades.class).create(unidad);
                                        } else {
                                            // Otherwise getUnidad builds the unit from the name.
                                            // Nothing is saved when it returns null, as it does
                                            // for unidad and unidades, and the article then has no
                                            // unit.
                                            unidad = getUnidad(descrip);
                                            if (unidad != null) {
                                                DBM.getJpaController(Unidades.class).create(unidad);
                                            }
                                        }
                                    }
                                    articulo.setUnidad(unidad);

                                    // An empty detalle is stored as null rather than as an empty
                                    // string.
                                    if (articulo.getDetalle().isEmpty()) {
                                        articulo.setDetalle(null);
                                    }
                                    // The article is created before its price assignments and its
                                    // stock line, which both refer to it.
                                    DBM.getJpaController(Articulos.class).create(articulo);
                                    // Precio1 always gets the row's precio and is the only default
                                    // price.
                                    AsignacionPrecios asgprecios = new AsignacionPrecios();
                                    asgprecios.setPrecio(precio1);
                                    asgprecios.setProducto(articulo);
                                    asgprecios.setValor(detalle.getPrecio());
                                    asgprecios.setPredeterminado(true);
                                    DBM.getJpaController(AsignacionPrecios.class).create(asgprecios);

                                    // A second or third price is added only when it is positive
                                    // and different from precio. Example: precio 10, descuento 8
                                    // and valorTemp 10 give a Precio1 of 10 and a Precio2 of 8,
                                    // with no Precio3.
                                    if (detalle.getDescuento() > 0 && !Objects.equals(detalle.getPrecio(), detalle.getDescuento())) {
                                        asgprecios = new AsignacionPrecios();
                                        asgprecios.setPrecio(precio2);
                                        asgprecios.setProducto(articulo);
                                        asgprecios.setValor(detalle.getDescuento());
                                        asgprecios.setPredeterminado(false);
                                        DBM.getJpaController(AsignacionPrecios.class).create(asgprecios);
                                    }
                                    if (detalle.getValorTemp() > 0 && !Objects.equals(detalle.getPrecio(), detalle.getValorTemp())) {
                                        asgprecios = new AsignacionPrecios();
                                        asgprecios.setPrecio(precio3);
                                        asgprecios.setProducto(articulo);
                                        asgprecios.setValor(detalle.getValorTemp());
                                        asgprecios.setPredeterminado(false);
                                        DBM.getJpaController(AsignacionPrecios.class).create(asgprecios);
                                    }
                                    // Only positive quantities make a stock line. The line carries
                                    // the row's costo and the row's entrada, set through
                                    // setEntradaT.
                                    if (detalle.getEntrada() > 0) {
                                        DetalleOperacion detalleope = new DetalleOperacion();
                                        detalleope.setProducto(articulo);
                                        detalleope.setCosto(detalle.getCosto());
                                        detalleope.setEntradaT(detalle.getEntrada());
                                        detalleOperacion.add(detalleope);
                                    }
                                } else {
                                    // A code that already exists is reported by code and
                                    // description, and the row is not imported.
                                    pw.println(detalle.getProducto().getCodigo() + ", " + detalle.getProducto().getDescripcion());
                                }

                                count++;
                                final int value = (int) ((count / total) * 100);
                                SwingUtilities.invokeLater(new Runnable() {
                                    @Override
                                    public void run() {
                                        jProgressBar1.setValue(value);
                                    }
                                });
                            }
                            // With a warehouse selected, all stock lines go into one entry
                            // operation marked OPERADO, which OperacionesJPA saves even when the
                            // list is empty. Without a warehouse, the articles and prices are
                            // still created but no stock is recorded.
                            if (almacen != null) {
                                OperacionesAlmacen operacion = new OperacionesAlmacen();
                                operacion.setAlmacen(almacen);
                                operacion.setFecha(fecha);
                                operacion.setObservaciones("INVENTARIO INICIAL, IMPORTACION DE DATOS");
                                operacion.setTipo(TipoOperacion.ENTRADA);
                                operacion.setEstado(TipoEstadoOpe.OPERADO);

                                OperacionesJPA operacionjpa = new OperacionesJPA(DBM.getEntityManagerFactory());
                                operacionjpa.setSaveData(operacion, detalleOperacion);
                                operacionjpa.saveData();
                            }
                        } catch (IOException ex) {
                            Logger.getLogger(ImportForm.class.getName()).log(Level.SEVERE, null, ex);
                        } finally {
                            try {
                                if (archivo != null) {
                                    archivo.close();
                                }
                            } catch (IOException ex) {
                                Logger.getLogger(ImportForm.class.getName()).log(Level.SEVERE, null, ex);
                            }
                        }
                        break;
                    }
                    // Imports one row per article and price. Consecutive rows with the same code
                    // belong to one article, and each row adds one price assignment named by the
                    // row's observaciones. Example: rows A/precio1, A/precio2 and B/precio1 create
                    // articles A and B and three assignments. Rows of one article must be
                    // adjacent, because a code seen again after a different one starts a new
                    // article.
                    case ARTICULOSLIST: {
                        List<DetalleOperacion> detalleList = modeloArticulosList.getDataList();
                        double total = detalleList.size();
                        Articulos articulo = null;
                        Precios precio1 = null;
                        Precios precio2 = null;
                        Precios precio3 = null;
                        Precios precio4 = null;
                        Precios precio5 = null;
                        String codigo = "";
                        // The lists precio1 to precio5 are picked by lowercased description. Other
                        // lists are ignored, and only precio1 is required before the rows are
                        // read.
                        Query qr = em.createQuery("SELECT p FROM Precios p ORDER BY p.descripcion", Precios.class);
                        List<Precios> precioslist = qr.getResultList();
                        for (Precios precio : precioslist) {
                            switch (precio.getDescripcion().toLowerCase()) {
                                case "precio1":
                                    precio1 = precio;
                                    break;
                                case "precio2":
                                    precio2 = precio;
                                    break;
                                case "precio3":
                                    precio3 = precio;
                                    break;
                                case "precio4":
                                    precio4 = precio;
                                    break;
                                case "precio5":
                                    precio5 = precio;
                                    break;
                            }
                        }
                        // Without precio1 nothing is imported. A row that later names a missing
                        // list stops the import at that row.
                        if (precio1 == null) {
                            JOptionPane.showMessageDialog(null, "Debe Crear los Precios.", "Importación de Datos", JOptionPane.INFORMATION_MESSAGE);
                            return;
                        }
                        for (final DetalleOperacion detalle : detalleList) {
                            if (!codigo.equals(detalle.getProducto().getCodigo())) {
                                // a new article is built from the row data; the row object itself is not persisted
                                Articulos artdetalle = (Articulos) detalle.getProducto();
                                // Only the code, barcode, description, detail and the row's costo
                                // are copied into the new article; family, brand and unit are
                                // resolved below.
                                articulo = new Articulos();
                                articulo.setCodigo(artdetalle.getCodigo());
                                articulo.setCodBar(artdetalle.getCodBar());
                                articulo.setDescripcion(artdetalle.getDescripcion());
                                articulo.setDetalle(artdetalle.getDetalle());
                                articulo.setCosto(detalle.getCosto());
                                articulo.setEstado(TipoEstado.HABILITADO);
                                Familias familia;
                                Marcas marca;
                                Unidades unidad;
                                String descrip = artdetalle.getFamilia().getDescripcion();
                                if (descrip.isEmpty()) {
                                    familia = null;
                                } else {
                                    qr = em.createQuery("SELECT f FROM Familias f WHERE f.descripcion = :descrip", Familias.class);
                                    qr.setParameter("descrip", descrip);
                                    List<Familias> familiaslist = qr.getResultList();
                                    if (!familiaslist.isEmpty()) {
                                        familia = familiaslist.get(0);
                                    } else {
                                        familia = new Familias();
                                        familia.setDescripcion(descrip);
                                        DBM.getJpaController(Familias.class).create(familia);
                                    }
                                }
                                articulo.setFamilia(familia);
                                descrip = artdetalle.getMarca().getDescripcion();
                                if (descrip.isEmpty()) {
                                    marca = null;
                                } else {
                                    qr = em.createQuery("SELECT m FROM Marcas m WHERE m.descripcion = :descrip", Marcas.class);
                                    qr.setParameter("descrip", descrip);
                                    List<Marcas> marcaslist = qr.getResultList();
                                    if (!marcaslist.isEmpty()) {
                                        marca = marcaslist.get(0);
                                    } else {
                                        marca = new Marcas();
                                        marca.setDescripcion(descrip);
                                        DBM.getJpaController(Marcas.class).create(marca);
                                    }
                                }
                                articulo.setMarca(marca);

                                // The unit is optional here. When present, it is matched on
                                // description and unit count.
                                if (artdetalle.getUnidad() != null) {
                                    descrip = artdetalle.getUnidad().getDescripcion();
                                    qr = em.createQuery("SELECT u FROM Unidades u WHERE u.descripcion = :descrip AND u.unidades = :unidades", Unidades.class);
                                    qr.setParameter("descrip", descrip);
                                    qr.setParameter("unidades", artdetalle.getUnidad().getUnidades());
                                    List<Unidades> unidadeslist = qr.getResultList();

                                    if (!unidadeslist.isEmpty()) {
                                        unidad = unidadeslist.get(0);
                                    } else {
                                        // A unit built by getUnidad takes the row's unit count in
                                        // place of the one getUnidad chose. Example: a docena row
                                        // with 6 units saves a docena unit of 6 rather than 12.
                                        unidad = getUnidad(descrip);
                                        if (unidad != null) {
                                            unidad.setUnidades(artdetalle.getUnidad().getUnidades());
                                            DBM.getJpaController(Unidades.class).create(unidad);
                                        }
                                    }
                                    articulo.setUnidad(unidad);
                                }
                                DBM.getJpaController(Articulos.class).create(articulo);
                            }
                            // Only precio1 becomes the default. A name outside precio1 to precio5,
                            // or a name whose list does not exist, leaves the price null and stops
                            // the import with a dialog; the article of that row has already been
                            // created by then.
                            AsignacionPrecios asgprecios = new AsignacionPrecios();
                            asgprecios.setPredeterminado(false);
                            switch (detalle.getObservaciones().toLowerCase()) {
                                case "precio1":
                                    asgprecios.setPrecio(precio1);
                                    asgprecios.setPredeterminado(true);
                                    break;
                                case "precio2":
                                    asgprecios.setPrecio(precio2);
                                    break;
                                case "precio3":
                                    asgprecios.setPrecio(precio3);
                                    break;
                                case "precio4":
                                    asgprecios.setPrecio(precio4);
                                    break;
                                case "precio5":
                                    asgprecios.setPrecio(precio5);
                                    break;
                            }
                            if (asgprecios.getPrecio() == null) {
                                JOptionPane.showConfirmDialog(null, "Debe crear el precio: " + detalle.getObservaciones(), "Importación de Articulos", JOptionPane.OK_CANCEL_OPTION);
                                return;
                            }
                            asgprecios.setProducto(articulo);
                            asgprecios.setValor(detalle.getPrecio());
                            DBM.getJpaController(AsignacionPrecios.class).create(asgprecios);
                            // Remembered after a successful assignment, so the next row with the
                            // same code adds its price to this same article.
                            codigo = detalle.getProducto().getCodigo();

                            count++;
                            final int value = (int) ((count / total) * 100);
                            SwingUtilities.invokeLater(new Runnable() {
                                @Override
                                public void run() {
                                    jProgressBar1.setValue(value);
                                }
                            });
                        }
                        break;
                    }
                    // Each row creates one derived product of an existing article. It follows the
                    // same three-price rule as ARTICULOS and adds an optional stock line.
                    case DERIVADOS: {
                        List<DetalleOperacion> detalleList = modeloDerivados.getDataList();
                        List<DetalleOperacion> detalleOperacion = new ArrayList<>();
                        double total = detalleList.size();
                        Precios precio1 = null;
                        Precios precio2 = null;
                        Precios precio3 = null;
                        Date fecha = Calendar.getInstance().getTime();
                        Almacenes almacen = (Almacenes) cmbAlmacenes.getSelectedItem();
                        String descrip = "Precio1";
                        Query qr = em.createQuery("SELECT p FROM Precios p WHERE p.descripcion = :descrip", Precios.class);
                        qr.setParameter("descrip", descrip);
                        List<Precios> precioslist = qr.getResultList();
                        if (!precioslist.isEmpty()) {
                            precio1 = precioslist.get(0);
                        }
                        descrip = "Precio2";
                        qr.setParameter("descrip", descrip);
                        precioslist = qr.getResultList();
                        if (!precioslist.isEmpty()) {
                            precio2 = precioslist.get(0);
                        }
                        descrip = "Precio3";
                        qr.setParameter("descrip", descrip);
                        precioslist = qr.getResultList();
                        if (!precioslist.isEmpty()) {
                            precio3 = precioslist.get(0);
                        }
                        if (precio1 == null) {
                            JOptionPane.showMessageDialog(null, "Debe Crear al menos un Precio (Precio1)", "Importación de Datos", JOptionPane.INFORMATION_MESSAGE);
                            return;
                        }
                        for (final DetalleOperacion detalle : detalleList) {
                            // The row's own derivado object is saved after it is enabled and given
                            // the row's costo.
                            Derivados derivado = detalle.getDerivado();
                            Unidades unidad;
                            derivado.setEstado(TipoEstado.HABILITADO);
                            derivado.setCosto(detalle.getCosto());
                            // The root article is found by the row's producto code. A missing root
                            // stops the import with a message; derivados created before that row
                            // remain.
                            qr = em.createQuery("SELECT a FROM Articulos a WHERE a.codigo = :codigo", Articulos.class);
                            qr.setParameter("codigo", detalle.getProducto().getCodigo());
                            List<Articulos> articuloslist = qr.getResultList();
                            if (!articuloslist.isEmpty()) {
                                derivado.setArticulo(articuloslist.get(0));
                            } else {
                                JOptionPane.showMessageDialog(null, "Código raiz no encontrado: " + detalle.getProducto().getCodigo() + ", debe sincronizar Articulos.", "Importación de Derivados", JOptionPane.ERROR_MESSAGE);
                                return;
                            }

                            // Units are resolved as for articles: first by description plus unit
                            // count, then the row's unit if it has a symbol, then getUnidad.
                            descrip = derivado.getUnidad().getDescripcion();
                            if (descrip.isEmpty()) {
                                unidad = null;
                            } else {
                                qr = em.createQuery("SELECT u FROM Unidades u WHERE u.descripcion = :descrip AND u.unidades = :unidades", Unidades.class);
                                qr.setParameter("descrip", descrip);
                                qr.setParameter("unidades", derivado.getUnidad().getUnidades());
                                List<Unidades> unidadeslist = qr.getResultList();
                                if (!unidadeslist.isEmpty()) {
                                    unidad = unidadeslist.get(0);
                                } else if (derivado.getUnidad().getSimbolo() != null) {
                                    unidad = derivado.getUnidad();
                                    DBM.getJpaController(Unidades.class).create(unidad);
                                } else {
                                    unidad = getUnidad(descrip);
                                    if (unidad != null) DBM.getJpaController(Unidades.class).create(unidad);

                                }
                            }
                            derivado.setUnidad(unidad);
                            if (derivado.getDetalle().isEmpty()) {
                                derivado.setDetalle(null);
                            }
                            DBM.getJpaController(Derivados.class).create(derivado);
                            AsignacionPrecios asgprecios = new AsignacionPrecios();
                            asgprecios.setPrecio(precio1);
                            asgprecios.setProducto(derivado);
                            asgprecios.setValor(detalle.getPrecio());
                            asgprecios.setPredeterminado(true);
                            DBM.getJpaController(AsignacionPrecios.class).create(asgprecios);

                            if (detalle.getDescuento() > 0 && !Objects.equals(detalle.getPrecio(), detalle.getDescuento())) {
                                asgprecios = new AsignacionPrecios();
                                asgprecios.setPrecio(precio2);
                                asgprecios.setProducto(derivado);
                                asgprecios.setValor(detalle.getDescuento());
                                asgprecios.setPredeterminado(false);
                                DBM.getJpaController(AsignacionPrecios.class).create(asgprecios);
                            }
                            if (detalle.getValorTemp() > 0 && !Objects.equals(detalle.getPrecio(), detalle.getValorTemp())) {
                                asgprecios = new AsignacionPrecios();
                                asgprecios.setPrecio(precio3);
                                asgprecios.setProducto(derivado);
                                asgprecios.setValor(detalle.getValorTemp());
                                asgprecios.setPredeterminado(false);
                                DBM.getJpaController(AsignacionPrecios.class).create(asgprecios);
                            }
                            // The stock line names the root article as its producto and also
                            // carries the derivado.
                            if (detalle.getEntrada() > 0) {
                                DetalleOperacion detalleope = new DetalleOperacion();
                                detalleope.setProducto(derivado.getArticulo());
                                detalleope.setDerivado(derivado);
                                detalleope.setCosto(detalle.getCosto());
                                detalleope.setEntradaT(detalle.getEntrada());
                                detalleOperacion.add(detalleope);
                            }
                            count++;
                            final int value = (int) ((count / total) * 100);
                            SwingUtilities.invokeLater(new Runnable() {
                                @Override
                                public void run() {
                                    jProgressBar1.setValue(value);
                                }
                            });
                        }

                        // Saves the same single entry operation as for articles, and only when a
                        // warehouse is selected.
                        if (almacen != null) {
                            OperacionesAlmacen operacion = new OperacionesAlmacen();
                            operacion.setAlmacen(almacen);
                            operacion.setFecha(fecha);
                            operacion.setObservaciones("INVENTARIO INICIAL, IMPORTACION DE DATOS");
                            operacion.setTipo(TipoOperacion.ENTRADA);
                            operacion.setEstado(TipoEstadoOpe.OPERADO);

                            OperacionesJPA operacionjpa = new OperacionesJPA(DBM.getEntityManagerFactory());
                            operacionjpa.setSaveData(operacion, detalleOperacion);
                            operacionjpa.saveData();
                        }
                        break;
                    }
                    // Uses the same grouping as ARTICULOSLIST, but keyed on the derivado code. The
                    // first row of each group saves the row's own derivado after linking it to its
                    // root article.
                    case DERIVADOSLIST: {
                        List<DetalleOperacion> detalleList = modeloDerivadosList.getDataList();
                        double total = detalleList.size();
                        Derivados derivado = null;
                        Precios precio1 = null;
                        Precios precio2 = null;
                        Precios precio3 = null;
                        Precios precio4 = null;
                        Precios precio5 = null;
                        String codigo = "";

                        Query qr = em.createQuery("SELECT p FROM Precios p ORDER BY p.descripcion", Precios.class);
                        List<Precios> precioslist = qr.getResultList();
                        for (Precios precio : precioslist) {
                            switch (precio.getDescripcion().toLowerCase()) {
                                case "precio1":
                                    precio1 = precio;
                                    break;
                                case "precio2":
                                    precio2 = precio;
                                    break;
                                case "precio3":
                                    precio3 = precio;
                                    break;
                                case "precio4":
                                    precio4 = precio;
                                    break;
                                case "precio5":
                                    precio5 = precio;
                                    break;
                            }
                        }
                        // Same precio1 requirement as ARTICULOSLIST; a missing list named by a
                        // later row stops the import at that row.
                        if (precio1 == null) {
                            JOptionPane.showMessageDialog(null, "Debe Crear los Precios.", "Importación de Datos", JOptionPane.INFORMATION_MESSAGE);
                            return;
                        }

                        for (final DetalleOperacion detalle : detalleList) {
                            if (!codigo.equals(detalle.getDerivado().getCodigo())) {
                                // At the start of a group, the row's derivado becomes the saved
                                // object that this row and the following rows with the same code
                                // attach their prices to.
                                derivado = detalle.getDerivado();

                                derivado.setEstado(TipoEstado.HABILITADO);
                                derivado.setCosto(detalle.getCosto());

                                // The root article is looked up once per group, by the row's
                                // producto code; a missing root stops the import.
                                qr = em.createQuery("SELECT a FROM Articulos a WHERE a.codigo = :codigo", Articulos.class);
                                qr.setParameter("codigo", detalle.getProducto().getCodigo());
                                List<Articulos> articuloslist = qr.getResultList();
                                if (!articuloslist.isEmpty()) {
                                    derivado.setArticulo(articuloslist.get(0));
                                } else {
                                    JOptionPane.showMessageDialog(null, "Código raiz no encontrado: " + detalle.getProducto().getCodigo() + ", debe sincronizar Articulos.", "Importación de Derivados", JOptionPane.ERROR_MESSAGE);
                                    return;
                                }

                                String descrip = derivado.getUnidad().getDescripcion();
                                Unidades unidad;
                                if (descrip.isEmpty()) {
                                    unidad = null;
                                } else {
                                    // Here units match on description only, so the first unit with
                                    // that name is reused whatever its unit count. A new unit from
                                    // getUnidad takes the derivado's unit count.
                                    qr = em.createQuery("SELECT u FROM Unidades u WHERE u.descripcion = :descrip", Unidades.class);
                                    qr.setParameter("descrip", descrip);
                                    List<Unidades> unidadeslist = qr.getResultList();

                                    if (!unidadeslist.isEmpty()) {
                                        unidad = unidadeslist.get(0);
                                    } else {
                                        unidad = getUnidad(descrip);
                                        if (unidad != null) {
                                            unidad.setUnidades(derivado.getUnidad().getUnidades());
                                            DBM.getJpaController(Unidades.class).create(unidad);
                                        }
                                    }
                                }
                                derivado.setUnidad(unidad);
                                if (derivado.getDetalle().isEmpty()) {
                                    derivado.setDetalle(null);
                                }
                                DBM.getJpaController(Derivados.class).create(derivado);
                            }
                            // Price assignment follows the same rules as ARTICULOSLIST: only
                            // precio1 is the default, and an unknown name stops the import.
                            AsignacionPrecios asgprecios = new AsignacionPrecios();
                            asgprecios.setPredeterminado(false);
                            switch (detalle.getObservaciones().toLowerCase()) {
                                case "precio1":
                                    asgprecios.setPrecio(precio1);
                                    asgprecios.setPredeterminado(true);
                                    break;
                                case "precio2":
                                    asgprecios.setPrecio(precio2);
                                    break;
                                case "precio3":
                                    asgprecios.setPrecio(precio3);
                                    break;
                                case "precio4":
                                    asgprecios.setPrecio(precio4);
                                    break;
                                case "precio5":
                                    asgprecios.setPrecio(precio5);
                                    break;
                            }
                            if (asgprecios.getPrecio() == null) {
                                JOptionPane.showConfirmDialog(null, "Debe crear el precio: " + detalle.getObservaciones(), "Importación de Articulos", JOptionPane.OK_CANCEL_OPTION);
                                return;
                            }
                            asgprecios.setProducto(derivado);
                            asgprecios.setValor(detalle.getPrecio());
                            DBM.getJpaController(AsignacionPrecios.class).create(asgprecios);
                            codigo = detalle.getDerivado().getCodigo();

                            count++;
                            final int value = (int) ((count / total) * 100);
                            SwingUtilities.invokeLater(new Runnable() {
                                @Override
                                public void run() {
                                    jProgressBar1.setValue(value);
                                }
                            });
                        }
                        break;
                    }
                    // Supplies carry no prices. Each row saves its Insumos with the row's costo
                    // and with a family and unit resolved by description, and adds a stock line
                    // when entrada is positive.
                    case INSUMOS: {
                        List<DetalleOperacion> detalleList = modeloInsumos.getDataList();
                        List<DetalleOperacion> detalleOperacion = new ArrayList<>();
                        double total = detalleList.size();
                        Date fecha = Calendar.getInstance().getTime();
                        Almacenes almacen = (Almacenes) cmbAlmacenes.getSelectedItem();
                        for (final DetalleOperacion detalle : detalleList) {
                            // The row's own Insumos object is enabled, given the row's costo and
                            // saved below.
                            Insumos insumo = (Insumos) detalle.getProducto();
                            Familias familia;
                            Unidades unidad;
                            Query qr;
                            insumo.setEstado(TipoEstado.HABILITADO);
                            insumo.setCosto(detalle.getCosto());
                            String descrip = insumo.getFamilia().getDescripcion();
                            if (descrip.isEmpty()) {
                                familia = null;
                            } else {
                                qr = em.createQuery("SELECT f FROM Familias f WHERE f.descripcion = :descrip", Familias.class);
                                qr.setParameter("descrip", descrip);
                                List<Familias> familiaslist = qr.getResultList();
                                if (!familiaslist.isEmpty()) {
                                    familia = familiaslist.get(0);
                                } else {
                                    familia = new Familias();
                                    familia.setDescripcion(descrip);
                                    DBM.getJpaController(Familias.class).create(familia);
                                }
                            }
                            insumo.setFamilia(familia);
                            descrip = insumo.getUnidad().getDescripcion();
                            if (descrip.isEmpty()) {
                                unidad = null;
                            } else {
                                // Units match on description only. When none exists, getUnidad
                                // builds one, and nothing is saved for unidad or unidades.
                                qr = em.createQuery("SELECT u FROM Unidades u WHERE u.descripcion = :descrip", Unidades.class);
                                qr.setParameter("descrip", descrip);
                                List<Unidades> unidadeslist = qr.getResultList();
                                if (!unidadeslist.isEmpty()) {
                                    unidad = unidadeslist.get(0);
                                } else {
                                    unidad = getUnidad(descrip);
                                    if (unidad != null) DBM.getJpaController(Unidades.class).create(unidad);
                                }
                            }
                            insumo.setUnidad(unidad);
                            if (insumo.getDetalle().isEmpty()) {
                                insumo.setDetalle(null);
                            }
                            DBM.getJpaController(Insumos.class).create(insumo);
                            if (detalle.getEntrada() > 0) {
                                DetalleOperacion detalleope = new DetalleOperacion();
                                detalleope.setProducto(insumo);
                                detalleope.setCosto(detalle.getCosto());
                                // For supplies, the quantity is set with setEntrada, whereas the
                                // article and derivado lines use setEntradaT.
                                detalleope.setEntrada(detalle.getEntrada());
                                detalleOperacion.add(detalleope);
                            }
                            count++;
                            final int value = (int) ((count / total) * 100);
                            SwingUtilities.invokeLater(new Runnable() {
                                @Override
                                public void run() {
                                    jProgressBar1.setValue(value);
                                }
                            });
                        }
                        if (almacen != null) {
                            OperacionesAlmacen operacion = new OperacionesAlmacen();
                            operacion.setAlmacen(almacen);
                            operacion.setFecha(fecha);
                            operacion.setObservaciones("INVENTARIO INICIAL, IMPORTACION DE DATOS");
                            operacion.setTipo(TipoOperacion.ENTRADA);
                            operacion.setEstado(TipoEstadoOpe.OPERADO);

                            OperacionesJPA operacionjpa = new OperacionesJPA(DBM.getEntityManagerFactory());
                            operacionjpa.setSaveData(operacion, detalleOperacion);
                            operacionjpa.saveData();
                        }
                        break;
                    }
                    // Services get a family and the three prices as articles do, but no unit and
                    // no stock line, so the warehouse selection plays no part here.
                    case SERVICIOS: {
                        List<DetalleOperacion> detalleList = modeloServicios.getDataList();
                        double total = detalleList.size();
                        Precios precio1 = null;
                        Precios precio2 = null;
                        Precios precio3 = null;
                        String descrip = "Precio1";
                        Query qr = em.createQuery("SELECT p FROM Precios p WHERE p.descripcion = :descrip", Precios.class);
                        qr.setParameter("descrip", descrip);
                        List<Precios> precioslist = qr.getResultList();
                        if (!precioslist.isEmpty()) {
                            precio1 = precioslist.get(0);
                        }
                        descrip = "Precio2";
                        qr.setParameter("descrip", descrip);
                        precioslist = qr.getResultList();
                        if (!precioslist.isEmpty()) {
                            precio2 = precioslist.get(0);
                        }
                        descrip = "Precio3";
                        qr.setParameter("descrip", descrip);
                        precioslist = qr.getResultList();
                        if (!precioslist.isEmpty()) {
                            precio3 = precioslist.get(0);
                        }
                        // Same Precio1 requirement as for articles; Precio2 and Precio3 are only
                        // looked up.
                        if (precio1 == null) {
                            JOptionPane.showMessageDialog(null, "Debe Crear al menos un Precio (Precio1)", "Importación de Datos", JOptionPane.INFORMATION_MESSAGE);
                            return;
                        }
                        for (final DetalleOperacion detalle : detalleList) {
                            // The row's own Servicios object is enabled, given a family and saved;
                            // its detalle turns into null when empty.
                            Servicios servicio = (Servicios) detalle.getProducto();
                            Familias familia;
                            servicio.setEstado(TipoEstado.HABILITADO);
                            descrip = servicio.getFamilia().getDescripcion();
                            if (descrip.isEmpty()) {
                                familia = null;
                            } else {
                                qr = em.createQuery("SELECT f FROM Familias f WHERE f.descripcion = :descrip", Familias.class);
                                qr.setParameter("descrip", descrip);
                                List<Familias> familiaslist = qr.getResultList();
                                if (!familiaslist.isEmpty()) {
                                    familia = familiaslist.get(0);
                                } else {
                                    familia = new Familias();
                                    familia.setDescripcion(descrip);
                                    DBM.getJpaController(Familias.class).create(familia);
                                }
                            }
                            servicio.setFamilia(familia);
                            if (servicio.getDetalle().isEmpty()) {
                                servicio.setDetalle(null);
                            }
                            DBM.getJpaController(Servicios.class).create(servicio);
                            AsignacionPrecios asgprecios = new AsignacionPrecios();
                            asgprecios.setPrecio(precio1);
                            asgprecios.setProducto(servicio);
                            asgprecios.setValor(detalle.getPrecio());
                            asgprecios.setPredeterminado(true);
                            DBM.getJpaController(AsignacionPrecios.class).create(asgprecios);

                            if (detalle.getDescuento() > 0 && !Objects.equals(detalle.getPrecio(), detalle.getDescuento())) {
                                asgprecios = new AsignacionPrecios();
                                asgprecios.setPrecio(precio2);
                                asgprecios.setProducto(servicio);
                                asgprecios.setValor(detalle.getDescuento());
                                asgprecios.setPredeterminado(false);
                                DBM.getJpaController(AsignacionPrecios.class).create(asgprecios);
                            }
                            if (detalle.getValorTemp() > 0 && !Objects.equals(detalle.getPrecio(), detalle.getValorTemp())) {
                                asgprecios = new AsignacionPrecios();
                                asgprecios.setPrecio(precio3);
                                asgprecios.setProducto(servicio);
                                asgprecios.setValor(detalle.getValorTemp());
                                asgprecios.setPredeterminado(false);
                                DBM.getJpaController(AsignacionPrecios.class).create(asgprecios);
                            }

                            count++;
                            final int value = (int) ((count / total) * 100);
                            SwingUtilities.invokeLater(new Runnable() {
                                @Override
                                public void run() {
                                    jProgressBar1.setValue(value);
                                }
                            });
                        }
                        break;
                    }
                    // Suppliers follow the client rule.
                    case PROVEEDORES: {
                        List<Proveedores> proveedoreslist = modeloProveedores.getDataList();
                        double total = proveedoreslist.size();
                        for (Proveedores proveedor : proveedoreslist) {
                            // Only rows without an idproveedor are created; the other rows still
                            // advance the progress bar.
                            if (proveedor.getIdproveedor() == null) {
                                DBM.getJpaController(Proveedores.class).create(proveedor);
                            }
                            count++;
                            final int value = (int) ((count / total) * 100);
                            SwingUtilities.invokeLater(new Runnable() {
                                @Override
                                public void run() {
                                    jProgressBar1.setValue(value);
                                }
                            });
                        }
                        break;
                    }
                    // Mirrors CUENTASC for suppliers, using the enabled supplier debit-note
                    // document and NotasDebitoP.
                    case CUENTASP: {
                        List<NotasDebitoP> cuentasplist = modeloCuentasP.getDataList();
                        Documentos documento = null;
                        double total = cuentasplist.size();
                        // Uses the first enabled document of the supplier debit-note type. Without
                        // one, the import stops before any note is created.
                        Query qr = em.createQuery("SELECT d FROM Documentos d WHERE d.tipo = :tipo AND d.estado = :estado", Documentos.class);
                        qr.setParameter("tipo", TipoDocumento.NOTA_DEBITO_PR.getValue());
                        qr.setParameter("estado", TipoEstado.HABILITADO.getValue());
                        List<Documentos> documentoplist = qr.getResultList();
                        if (!documentoplist.isEmpty()) {
                            documento = documentoplist.get(0);
                        }
                        if (documento == null) {
                            JOptionPane.showMessageDialog(null, "Debe crear el documento Nota de Debito.", "Importación de Cuentas", JOptionPane.ERROR_MESSAGE);
                            return;
                        }
                        for (NotasDebitoP nota : cuentasplist) {
                            if (nota.getMonto() > 0) {
                                // The supplier is looked up by code, then by nit, then by name,
                                // and the first match is used.
                                if (!nota.getProveedor().getCodigo().isEmpty()) {
                                    qr = em.createQuery("SELECT p FROM Proveedores p WHERE p.codigo = :codigo", Proveedores.class);
                                    qr.setParameter("codigo", nota.getProveedor().getCodigo());
                                } else if (!nota.getProveedor().getNit().isEmpty()) {
                                    qr = em.createQuery("SELECT p FROM Proveedores p WHERE p.nit = :nit", Proveedores.class);
                                    qr.setParameter("nit", nota.getProveedor().getNit());
                                } else {
                                    qr = em.createQuery("SELECT p FROM Proveedores p WHERE p.nombre = :nombre", Proveedores.class);
                                    qr.setParameter("nombre", nota.getProveedor().getNombre());
                                }
                                Proveedores proveedor = null;
                                List<Proveedores> resultlist = qr.getResultList();
                                if (!resultlist.isEmpty()) {
                                    proveedor = resultlist.get(0);
                                }
                                // An unknown supplier stops the import, after the correlativo
                                // reached so far has been saved.
                                if (proveedor == null) {
                                    JOptionPane.showMessageDialog(null, "El proveedor " + nota.getProveedor().getNombre() + " no se encuentra en el Sistema.", "Importación de Cuentas", JOptionPane.ERROR_MESSAGE);
                                    DBM.getJpaController(Documentos.class).edit(documento);
                                    return;
                                }
                                nota.setDocumento(documento);
                                // Numbering follows the same correlativo rule as the client notes,
                                // saved after the loop or when an unknown supplier stops it.
                                nota.setNumero(documento.getCorrelativo());
                                nota.setDescripcion("IMPORTACION DE DATOS, SALDO ANTERIOR");
                                nota.setProveedor(proveedor);
                                DBM.getJpaController(NotasDebitoP.class).create(nota);
                                // The correlativo is raised in memory here and stored by the edit
                                // after the loop.
                                documento.setCorrelativo(documento.getCorrelativo() + 1L);
                            }
                            count++;
                            final int value = (int) ((count / total) * 100);
                            SwingUtilities.invokeLater(new Runnable() {
                                @Override
                                public void run() {
                                    jProgressBar1.setValue(value);
                                }
                            });
                        }
                        DBM.getJpaController(Documentos.class).edit(documento);

                        break;
                    }
                    // Adds opening stock for articles already in the system. Rows whose producto
                    // is not an Articulos are skipped entirely but still count toward progress.
                    case EXISTENCIAS: {
                        List<DetalleOperacion> detalleList = modeloExistencias.getDataList();
                        List<DetalleOperacion> detalleOperacion = new ArrayList<>();
                        double total = detalleList.size();
                        Date fecha = Calendar.getInstance().getTime();
                        // Read once when the case starts; picking another warehouse during the run
                        // does not affect it.
                        Almacenes almacen = (Almacenes) cmbAlmacenes.getSelectedItem();
                        for (final DetalleOperacion detalle : detalleList) {
                            // An article with a zero cost takes the row's costo and is saved
                            // before its stock line is built. Articles that already have a cost
                            // keep it at this step.
                            if (detalle.getProducto() instanceof Articulos && detalle.getProducto().getCosto().doubleValue() == 0.0) {
                                ((Articulos) detalle.getProducto()).setCosto(detalle.getCosto());
                                DBM.getJpaController(Articulos.class).edit(detalle.getProducto());
                            }
                            // entrada only gates the line; the quantity comes from the row's
                            // cantidad. A row with entrada 0 adds no stock.
                            if (detalle.getProducto() instanceof Articulos && detalle.getEntrada() > 0) {
                                DetalleOperacion detalleope = new DetalleOperacion();
                                detalleope.setProducto(detalle.getProducto());
                                detalleope.setCosto(detalle.getCosto());
                                detalleope.setEntrada(detalle.getCantidad().doubleValue());
                                detalleOperacion.add(detalleope);
                            }
                            count++;
                            final int value = (int) ((count / total) * 100);
                            SwingUtilities.invokeLater(new Runnable() {
                                @Override
                                public void run() {
                                    jProgressBar1.setValue(value);
                                }
                            });
                        }
                        // With a warehouse, one entry operation with the collected lines is saved;
                        // without one, only the zero-cost updates above persist.
                        if (almacen != null) {
                            OperacionesAlmacen operacion = new OperacionesAlmacen();
                            operacion.setAlmacen(almacen);
                            operacion.setFecha(fecha);
                            operacion.setObservaciones("INVENTARIO INICIAL, IMPORTACION DE DATOS");
                            operacion.setTipo(TipoOperacion.ENTRADA);
                            operacion.setEstado(TipoEstadoOpe.OPERADO);
                            OperacionesJPA operacionjpa = new OperacionesJPA(DBM.getEntityManagerFactory());
                            operacionjpa.setSaveData(operacion, detalleOperacion);
                            // Only this kind asks OperacionesJPA to update costs while saving the
                            // operation.
                            operacionjpa.setUpdateCostos(true);
                            operacionjpa.saveData();
                        }
                        break;
                    }
                    // Serial numbers need a warehouse. They are grouped by consecutive product
                    // code into one stock line per found product, and all serial rows are handed
                    // to OperacionesJPA together with the entry operation.
                    case SERIES: {
                        List<Series> serieslist = modeloSeries.getDataList();
                        List<DetalleOperacion> detallelist = new ArrayList<>();
                        double total = serieslist.size();
                        String codigo = "";
                        Date fecha = Calendar.getInstance().getTime();
                        Productos producto = null;
                        DetalleOperacion detalleope = null;
                        Almacenes almacen = (Almacenes) cmbAlmacenes.getSelectedItem();
                        // Without a warehouse the import stops before reading any serial.
                        if (almacen == null) {
                            JOptionPane.showMessageDialog(null, "Debe Seleccionar un Almacen.", "Aviso", JOptionPane.INFORMATION_MESSAGE);
                            return;
                        }
                        for (final Series serie : serieslist) {
                            // A new code resets producto and the stock line, then looks the
                            // product up by code across Productos. An unknown code leaves both
                            // null for its whole group.
                            if (!codigo.equals(serie.getProducto().getCodigo())) {
                                producto = null;
                                detalleope = null;
                                Query qr = em.createQuery("SELECT p FROM Productos p WHERE p.codigo = :codigo", Productos.class);
                                qr.setParameter("codigo", serie.getProducto().getCodigo());
                                List<Productos> productoslist = qr.getResultList();
                                if (!productoslist.isEmpty()) {
                                    producto = productoslist.get(0);
                                    detalleope = new DetalleOperacion();
                                    detalleope.setProducto(producto);
                                    detalleope.setCosto(producto.getCosto());
                                    detallelist.add(detalleope);
                                }
                            }
                            // Each serial of a found product raises its line's entry, reading the
                            // current value through getEntrada and adding one.
                            if (detalleope != null) {
                                detalleope.setEntradaT(detalleope.getEntrada() + 1.0);
                            }
                            // Rows of a found product are relinked to the stored product. Rows of
                            // an unknown code keep the product read from the file, add no stock
                            // and still stay in serieslist.
                            if (producto != null) {
                                serie.setProducto(producto);
                            }
                            // The code is taken after relinking, so the next row is compared
                            // against it.
                            codigo = serie.getProducto().getCodigo();
                            count++;
                            final int value = (int) ((count / total) * 100);
                            SwingUtilities.invokeLater(new Runnable() {
                                @Override
                                public void run() {
                                    jProgressBar1.setValue(value);
                                }
                            });
                        }
                        // Always saved here, because the warehouse was checked before the loop.
                        OperacionesAlmacen operacion = new OperacionesAlmacen();
                        operacion.setAlmacen(almacen);
                        operacion.setFecha(fecha);
                        operacion.setObservaciones("INVENTARIO INICIAL, IMPORTACION DE SERIES");
                        operacion.setTipo(TipoOperacion.ENTRADA);
                        operacion.setEstado(TipoEstadoOpe.OPERADO);
                        OperacionesJPA operacionjpa = new OperacionesJPA(DBM.getEntityManagerFactory());
                        operacionjpa.setSaveData(operacion, detallelist);
                        operacionjpa.setSeriesList(serieslist);
                        operacionjpa.saveData();
                        break;
                    }
                    // Adds price assignments to existing products. The product is found by code,
                    // and an assignment is created only when none exists yet for that product and
                    // price list.
                    case PRECIOS: {
                        List<AsignacionPrecios> detalleList2 = modeloPrecios.getDataList();
                        double total = detalleList2.size();
                        for (final AsignacionPrecios asignacion : detalleList2) {
                            // The search runs over Productos, so any stored product with that code
                            // can receive the price.
                            Query qr = em.createQuery("SELECT p FROM Productos p WHERE p.codigo = :codigo", Productos.class);
                            qr.setParameter("codigo", asignacion.getProducto().getCodigo());
                            List<Productos> productoslist = qr.getResultList();
                            if (!productoslist.isEmpty()) {
                                Productos producto = productoslist.get(0);
                                asignacion.setProducto(producto);

                                // The pair check lets the same file be loaded again without
                                // duplicate assignments; existing pairs keep their old values.
                                qr = em.createQuery("SELECT a FROM AsignacionPrecios a WHERE a.idproducto = :producto AND a.idprecio = :precio", AsignacionPrecios.class);
                                qr.setParameter("producto", asignacion.getProducto());
                                qr.setParameter("precio", asignacion.getPrecio());
                                List<AsignacionPrecios> asignacionlist = qr.getResultList();
                                if (asignacionlist.isEmpty()) {
                                    DBM.getJpaController(AsignacionPrecios.class).create(asignacion);
                                }

                            } else {
                                // An unknown product stops the import, and the rows saved before
                                // it stay.
                                JOptionPane.showMessageDialog(null, "No existe el Producto: " + asignacion.getProducto().getDescripcion(), "Aviso", JOptionPane.WARNING_MESSAGE);
                                return;
                            }
                            count++;
                            final int value = (int) ((count / total) * 100);
                            SwingUtilities.invokeLater(new Runnable() {
                                @Override
                                public void run() {
                                    jProgressBar1.setValue(value);
                                }
                            });
                        }
                        break;
                    }
                    // NIGUNO imports nothing but still reaches the finished message.
                    default:
                        break;
                }
                // Shown only when the switch completes, so every early return inside a case skips
                // it.
                JOptionPane.showMessageDialog(null, "Importación Finalizada.", "Aviso", JOptionPane.INFORMATION_MESSAGE);
            } catch (Exception ex) {
                // Any exception ends the import, is logged and reported to the user, and the
                // finished message is not shown.
                Logger.getLogger(ImportForm.class.getName()).log(Level.SEVERE, null, ex);
                JOptionPane.showMessageDialog(null, "Error en la importación: " + ex.getMessage(), "Importación", JOptionPane.ERROR_MESSAGE);
            } finally {
                // Closes the lookup entity manager on every path, including early returns and
                // exceptions.
                em.close();
            }
        }
    }

    /**
     * Builds an unsaved unit from a name, and callers persist it themselves. Known names get a
     * fixed symbol, number of decimals and unit count. unidad and unidades give null, so callers
     * save no unit. An empty name also gives null. Any other name gets a symbol made from the
     * name, 0 decimals and a count of 1.
     */
    private Unidades getUnidad(String descrip) {
        if (descrip.isEmpty()) {
            return null;
        }
        Unidades unidad = new Unidades();
        // The description keeps the name exactly as passed, in its original case; only the symbol
        // is derived from it.
        unidad.setDescripcion(descrip);
        switch (descrip.toLowerCase()) {
            // Cases compare the lowercased name, so Docena and DOCENA both match. The unit count
            // set here is 12 for docena, 25 for arroba, 100 for quintal, 0.25, 0.125 and 0.0625
            // for the fractions, and 1 for the other named units.
            case "docena":
                unidad.setSimbolo("Doc");
                unidad.setDecimales(1);
                unidad.setUnidades(12.0);
                break;
            case "litro":
            case "litros":
                unidad.setSimbolo("Lt");
                unidad.setDecimales(2);
                unidad.setUnidades(1.0);
                break;
            case "galon":
            case "galones":
                unidad.setSimbolo("Gal");
                unidad.setDecimales(2);
                unidad.setUnidades(1.0);
                break;
            case "1/4":
                unidad.setSimbolo("1/4");
                unidad.setDecimales(2);
                unidad.setUnidades(0.25);
                break;
            case "1/8":
                unidad.setSimbolo("1/8");
                unidad.setDecimales(3);
                unidad.setUnidades(0.125);
                break;
            case "1/16":
                unidad.setSimbolo("1/16");
                unidad.setDecimales(4);
                unidad.setUnidades(0.0625);
                break;
            case "onza":
            case "onzas":
                unidad.setSimbolo("Oz");
                unidad.setDecimales(2);
                unidad.setUnidades(1.0);
                break;
            case "libra":
            case "libras":
                unidad.setSimbolo("Lb");
                unidad.setDecimales(2);
                unidad.setUnidades(1.0);
                break;
            case "arroba":
                unidad.setSimbolo("@");
                unidad.setDecimales(1);
                unidad.setUnidades(25.0);
                break;
            case "quintal":
                unidad.setSimbolo("qq");
                unidad.setDecimales(1);
                unidad.setUnidades(100.0);
                break;
            case "metro":
            case "metros":
                unidad.setSimbolo("Mt");
                unidad.setDecimales(2);
                unidad.setUnidades(1.0);
                break;
            case "pie":
            case "pies":
                unidad.setSimbolo("Pie");
                unidad.setDecimales(2);
                unidad.setUnidades(1.0);
                break;
            case "yarda":
            case "yardas":
                unidad.setSimbolo("Yrd");
                unidad.setDecimales(2);
                unidad.setUnidades(1.0);
                break;
            case "cubeta":
                unidad.setSimbolo("Cub");
                unidad.setDecimales(2);
                unidad.setUnidades(1.0);
                break;
            case "unidad":
            case "unidades":
                // Returning null here makes every caller skip creating a unit, so the product is
                // saved with no unit.
                unidad = null;
                break;
            default:
                // The default symbol is the lowercased name with quintal and arroba shortened, cut
                // to ten characters. Examples: Medio Quintal becomes medio qq, and Caja grande de
                // 24 becomes caja grand.
                descrip = descrip.toLowerCase().replace("quintal", "qq");
                descrip = descrip.toLowerCase().replace("arroba", "@");

                if (descrip.length() > 10) {
                    descrip = descrip.substring(0, 10);
                }
                unidad.setSimbolo(descrip);
                unidad.setDecimales(0);
                unidad.setUnidades(1.0);
                break;
        }
        return unidad;
    }
}
