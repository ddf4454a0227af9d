/*
 * Lets a user pick a compiled JasperReports report from the configured reports folder, choose a
 * date range, and view the filled report inside an internal frame. On construction the folder is
 * scanned for .jasper files, the list is filtered by the logged-in user's group permissions, and
 * the names fill a combo box. That combo box and two date choosers are then placed into the
 * viewer's toolbar. When the frame receives the "cargar" event, the selected report is loaded,
 * fixed parameters are set, any other prompted parameters are asked for through search forms or
 * input boxes, and the report is filled over the JDBC connection of a JPA entity manager. Each
 * fill replaces the viewer, so the toolbar controls are moved onto the new one.
 */
package brimevel.frm;

import com.toedter.calendar.JDateChooser;

import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.io.File;
import java.sql.Connection;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.persistence.EntityManager;
import javax.persistence.Query;
import javax.swing.BoxLayout;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

import nescer.table.frm.InternalForm;
import nescer.table.frm.SearchForm;
import nescer.table.mod.DynamicTableModel;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRParameter;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperReport;
import net.sf.jasperreports.engine.util.JRLoader;
import net.sf.jasperreports.swing.JRViewer;
import net.sf.jasperreports.swing.JRViewerToolbar;

import brimevel.Sesion;
import brimevel.Sistema;
import brimevel.com.DBM;
import brimevel.enu.TipoAlmacen;
import brimevel.enu.TipoPermiso;
import brimevel.tbm.ListAlmacenesTableModel;
import brimevel.tbm.ListEmpresasTableModel;
import brimevel.tbm.ListVendedoresTableModel;

public class InformesForm extends InternalForm {
    
    /**
     * Current viewer; it starts empty and is replaced by a new instance every time a report is
     * filled.
     */
    JRViewer viewer;
    /**
     * Report parameters, rebuilt from scratch for every fill so values from a previous report
     * never carry over.
     */
    Map parametros;
    /**
     * Set by cargarReportes and later used by generarInforme to build the report path, so
     * cargarReportes must run before any report is generated.
     */
    private File reportesDir;
    private JComboBox cmbCategoria;
    private JDateChooser jdcFecha1;
    private JDateChooser jdcFecha2;

    /**
     * Builds the controls, replaces the generated layout with a horizontal BoxLayout holding an
     * empty viewer, then loads the report list, which also places the controls in that viewer's
     * toolbar.
     */
    public InformesForm() {
        
        initComponents();
        setBounds(10, 10, 600, 500);
        viewer = new JRViewer(null);
        Container c = getContentPane();
        c.setLayout(new BoxLayout(c, BoxLayout.LINE_AXIS));
        c.add(viewer);
        cargarReportes();
        
    }
    
    

    /**
     * Creates and sizes the combo box and date choosers; the GroupLayout set here is replaced once
     * the constructor switches the content pane to a BoxLayout.
     */
    private void initComponents() {

        cmbCategoria = new JComboBox();
        jdcFecha1 = new JDateChooser();
        jdcFecha2 = new JDateChooser();

        setClosable(true);
        setIconifiable(true);
        setMaximizable(true);
        setResizable(true);
        setFrameIcon(null);

        cmbCategoria.setFont(new java.awt.Font("Tahoma", 1, 12)); // NOI18N
        cmbCategoria.setMinimumSize(new java.awt.Dimension(300, 20));
        cmbCategoria.setPreferredSize(new java.awt.Dimension(300, 20));
        cmbCategoria.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                cmbCategoriaActionPerformed(evt);
            }
        });
        jdcFecha1.setDateFormatString("dd/MMM/yyyy");
        jdcFecha1.setFocusable(false);
        jdcFecha1.setFont(new java.awt.Font("Tahoma", 0, 14)); // NOI18N
        jdcFecha1.setMaximumSize(new java.awt.Dimension(150, 23));
        jdcFecha1.setMinimumSize(new java.awt.Dimension(150, 23));
        jdcFecha1.setPreferredSize(new java.awt.Dimension(150, 23));

        jdcFecha2.setDateFormatString("dd/MMM/yyyy");
        jdcFecha2.setFocusable(false);
        jdcFecha2.setFont(new java.awt.Font("Tahoma", 0, 14)); // NOI18N
        jdcFecha2.setMaximumSize(new java.awt.Dimension(150, 23));
        jdcFecha2.setMinimumSize(new java.awt.Dimension(150, 23));
        jdcFecha2.setPreferredSize(new java.awt.Dimension(150, 23));

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addGap(5, 5, 5)
                        .addComponent(cmbCategoria, javax.swing.GroupLayout.PREFERRED_SIZE, 250, javax.swing.GroupLayout.PREFERRED_SIZE))
                    .addGroup(layout.createSequentialGroup()
                        .addGap(22, 22, 22)
                        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addComponent(jdcFecha2, javax.swing.GroupLayout.PREFERRED_SIZE, 170, javax.swing.GroupLayout.PREFERRED_SIZE)
                            .addComponent(jdcFecha1, javax.swing.GroupLayout.PREFERRED_SIZE, 170, javax.swing.GroupLayout.PREFERRED_SIZE))))
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addGap(247, 247, 247)
                .addComponent(jdcFecha2, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jdcFecha1, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addGap(18, 18, 18)
                .addComponent(cmbCategoria, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addContainerGap(19, Short.MAX_VALUE))
        );

        pack();
    }                       

    private void cmbCategoriaActionPerformed(ActionEvent evt) {                                             

    }   
    
    /**
     * The inherited record operations do nothing here; a report is produced only through evento.
     */
    @Override
    public void nuevo() {
    
    }
    
    @Override
    public void cancelar() {
        
    }
    
    @Override
    public void guardar() {
        
    }
    
    @Override
    public void eliminar() {
        
    }
    
    /**
     * Runs a report only for the key "cargar", compared case-insensitively (so "CARGAR" also
     * matches), and only when the combo box has a selection, since generarInforme builds the file
     * name from it.
     */
    @Override
    public void evento(String key) {
        if(key.toLowerCase().equals("cargar"))
            if(cmbCategoria.getSelectedItem()!=null)
                generarInforme();
    }
    
    /**
     * Not supported: calling it always throws UnsupportedOperationException.
     */
    public DynamicTableModel getModel() {
    
    throw new UnsupportedOperationException("Not supported yet.");
    
   }
    
    
    
    // Adds the report selector and date pickers to the viewer's toolbar
    private void addComponents() {
        // Looks for the toolbar among the viewer's direct children by exact class name; if none
        // matches, nothing is added. Because a Swing component has only one parent, adding the
        // combo box and date choosers to a new viewer's toolbar detaches them from the previous
        // one, and they keep their current selections.
        for (Component component : viewer.getComponents()) {
            if (component.getClass().getCanonicalName()
                    .equals("net.sf.jasperreports.swing.JRViewerToolbar")) {
              
                JRViewerToolbar tool = (JRViewerToolbar) component;
                
                Font font = new Font("Tahoma", 1, 14);                
                
                JLabel lblcmb = new JLabel("      Tipo de Reporte  ");
                lblcmb.setFont(font);
                tool.add(lblcmb);
                tool.add(cmbCategoria);
                               
                JLabel lblfecha1 = new JLabel("      Fecha inicial ");
                tool.add(lblfecha1);
                tool.add(jdcFecha1);
                
                JLabel lblfecha2 = new JLabel(" Fecha final ");
                tool.add(lblfecha2);
                tool.add(jdcFecha2);
            }
        }
    }
    
    /**
     * Fills the report combo box and resets both dates to today, then rebuilds the content pane
     * around the current viewer.
     */
    private void cargarReportes(){
        
        // Stays null when nobody is logged in, which means no filtering: every report in the
        // folder is listed.
        List<String> permisoslist = null;
        
        EntityManager em = DBM.getEntityManagerFactory().createEntityManager();        
        
        try{
            if(Sesion.getInstance().getUsuario()!=null){
                // Permission strings of the report type for the user's group; a report is shown
                // only when its file name without extension equals one of them exactly.
                Query qr = em.createQuery("SELECT p.permiso FROM Permisos p WHERE p.idgrupo = :grupo AND p.tipo = :tipo", String.class);
                qr.setParameter("grupo", Sesion.getInstance().getUsuario().getGrupo());
                qr.setParameter("tipo", TipoPermiso.INFORME.getValue());
            
                permisoslist = qr.getResultList();
            }
            
            // A fresh combo box replaces the one built in initComponents, so the list starts empty
            // each time this runs.
            cmbCategoria = new JComboBox();
            cmbCategoria.setFont(new java.awt.Font("Tahoma", 0, 14));
            reportesDir = new File(Sistema.getInstance().getPathInformes());
            jdcFecha1.setDate(Calendar.getInstance().getTime());
            jdcFecha2.setDate(jdcFecha1.getDate());
            // If the folder does not exist, the combo box stays empty and evento never triggers a
            // report.
            if (reportesDir.exists()) {
                File[] reportes = reportesDir.listFiles();

                for (File archivo : reportes) {
                    // For example, a file "ventas.jasper" is listed as "ventas"; files without
                    // that ending, such as .jrxml sources, are ignored.
                    if (archivo.getName().endsWith("jasper")) {
                        String informe = archivo.getName().replace(".jasper", "");
                        
                        if(permisoslist == null) cmbCategoria.addItem(informe);
                        else{
                            // only reports the user's group has permission for; stop at first match
                            for (int index=0;index<permisoslist.size(); index++){
                                // Setting index to the list size ends the loop after the first
                                // match, so duplicate permission entries still add the report only
                                // once.
                                if(permisoslist.get(index).equals(informe)) {cmbCategoria.addItem(informe); index = permisoslist.size();}
                            }                                        
                        }
                    }
                }
            }
            // Moves the controls into the current viewer's toolbar, then clears the content pane
            // and puts back only the viewer; revalidate makes Swing lay it out again.
            addComponents();
            Container c = getContentPane();
            c.removeAll();
            c.add(viewer);
            this.revalidate();
        }catch (Exception ex) {
            // Any failure, including one in the permission query, is logged and shown to the user;
            // the entity manager is still closed in finally.
            Logger.getLogger(InformesForm.class.getName()).log(Level.SEVERE, null, ex);
            JOptionPane.showMessageDialog(this, "No se pudieron cargar los informes: " + ex, "Error", JOptionPane.ERROR_MESSAGE);
        }finally{
            em.close();
        }
    }
    
    /**
     * Loads the selected compiled report, gathers its parameters, fills it and shows the result in
     * a new viewer.
     */
    private void generarInforme(){
        
        // Created only after all parameter prompts are done, so it can still be null in finally if
        // loading or prompting fails.
        EntityManager em = null;
        
        try {
           
            // For example, folder /rep and selection "ventas" give /rep/ventas.jasper, using the
            // platform's file separator.
            String file = reportesDir.getAbsolutePath() + System.getProperty("file.separator") + cmbCategoria.getSelectedItem().toString() + ".jasper";

            Date fechaini =  jdcFecha1.getDate(); 
            Date fechafin =  jdcFecha2.getDate(); 
            
            // Fixed parameters go in first; USUARIO is set only when a user is logged in, and both
            // dates are passed as the choosers' Date values.
            parametros = new HashMap();
            parametros.put("EMPRESA", Sistema.getInstance().getNombreEmpresa());
            
            if(Sesion.getInstance().getUsuario()!=null){
                parametros.put("USUARIO", Sesion.getInstance().getUsuario().getNombre());
            }
              
            parametros.put("FECHA_INI",fechaini);
            parametros.put("FECHA_FIN",fechafin);
            
            JasperReport jasperReport =  (JasperReport) JRLoader.loadObjectFromFile(file);
           
            JRParameter[] params = jasperReport.getParameters();
             
            
             // Only parameters declared in the report and marked for prompting are handled; the
             // fixed ones and FAMILIAS_LIST are skipped, so no prompt is shown for them here.
             for(JRParameter param : params) {
                 String value = null;
                 
                
                    if(!param.isSystemDefined() && param.isForPrompting() ){
                     switch(param.getName()){
                         case "USUARIO":
                         case "EMPRESA": 
                         case "FECHA_INI":
                         case "FECHA_FIN":
                         case "FAMILIAS_LIST":
                            break;
                        
                         // Each list case opens a search form over a freshly loaded table model
                         // and reads the user's choice as soon as setVisible returns; a readable
                         // list goes under a separate key (here EMPRESAS_LIST) while the id list
                         // is stored under the prompted parameter name.
                         case "EMPRESASID_LIST": 
                             ListEmpresasTableModel modeloem = new ListEmpresasTableModel();
                             SearchForm formem = new SearchForm(modeloem);
                             modeloem.cargarDatos();
                             formem.setLocationRelativeTo(null);
                             formem.setSize(250, 300);
                             formem.setVisible(true);
                             value = modeloem.getEmpresasList();
                             parametros.put("EMPRESAS_LIST", value);
                             value =  modeloem.getEmpresasIdList();
                             formem.dispose();
                             break;
                         case "ALMACENESID_LIST": 
                             ListAlmacenesTableModel modeloal = new ListAlmacenesTableModel();
                             SearchForm formal = new SearchForm(modeloal);
                             modeloal.cargarDatos();
                             formal.setLocationRelativeTo(null);
                             formal.setSize(250, 300);
                             formal.setVisible(true);
                             value = modeloal.getAlmacenesList();
                             parametros.put("ALMACENES_LIST", value);
                             value =  modeloal.getAlmacenesIdList();
                             formal.dispose();
                             break;
                         case "SALAVENTASID_LIST": 
                             // Same as the previous case, but the model is limited to
                             // TipoAlmacen.SALA_DE_VENTAS and the readable list is stored under
                             // SALAVENTAS_LIST.
                             ListAlmacenesTableModel modelosv = new ListAlmacenesTableModel(TipoAlmacen.SALA_DE_VENTAS);
                             SearchForm formsv = new SearchForm(modelosv);
                             modelosv.cargarDatos();
                             formsv.setLocationRelativeTo(null);
                             formsv.setSize(250, 300);
                             formsv.setVisible(true);
                             value = modelosv.getAlmacenesList();
                             parametros.put("SALAVENTAS_LIST", value);
                             value =  modelosv.getAlmacenesIdList();
                             formsv.dispose();
                             break;
                         // Only one value is stored here: the result of getVendedoresList goes
                         // straight under VENDEDORES_LIST, with no separate readable key.
                         case "VENDEDORES_LIST": 
                             ListVendedoresTableModel modelovn = new ListVendedoresTableModel();
                             SearchForm formvn = new SearchForm(modelovn);
                             modelovn.cargarDatos();
                             formvn.setLocationRelativeTo(null);
                             formvn.setSize(300, 400);
                             formvn.setVisible(true);
                             value = modelovn.getVendedoresList();
                             formvn.dispose();
                             break;
                         default:
                             // Any other prompted parameter is asked for as free text, labeled
                             // with the parameter's description; cancelling the dialog returns
                             // null.
                             value  = JOptionPane.showInputDialog(this, param.getDescription(), "Dato Requerido", JOptionPane.INFORMATION_MESSAGE);
                             break;
                     }
                    // Null values are not put, so a cancelled or empty choice leaves the parameter
                    // out of the map.
                    if(value!=null)
                         parametros.put(param.getName(), value);
                 }
            }
             
            // A transaction is begun only if none is active, and the report is filled over the
            // manager's underlying JDBC connection obtained through unwrap.
            em = DBM.getEntityManagerFactory().createEntityManager();
            if (!em.getTransaction().isActive()) {
                em.getTransaction().begin();
            }
            Connection con = em.unwrap(Connection.class);

            JasperPrint jasperPrint = JasperFillManager.fillReport(jasperReport, parametros, con);
            // Filling creates a new viewer, so addComponents moves the combo box and date choosers
            // into its toolbar before it replaces the old viewer in the content pane.
            viewer = new JRViewer(jasperPrint);
            addComponents();
            Container c = getContentPane();
            c.removeAll();
            c.add(viewer);
            this.revalidate();
            
            // Committed only after the report is shown; if anything throws first, the finally
            // block rolls the still-active transaction back.
            em.getTransaction().commit();
        }
        catch (JRException ex) {
            Logger.getLogger(InformesForm.class.getName()).log(Level.SEVERE, null, ex);
            JOptionPane.showMessageDialog(this, "No se pudo generar el informe: " + ex, "Error", JOptionPane.ERROR_MESSAGE);
        } catch (Exception ex) {
            Logger.getLogger(InformesForm.class.getName()).log(Level.SEVERE, null, ex);
            JOptionPane.showMessageDialog(this, "No se pudo generar el informe: " + ex, "Error", JOptionPane.ERROR_MESSAGE);
        }finally{
            // Both checks guard against em being null when the failure happened before it was
            // created.
            if(em!=null && em.getTransaction().isActive()) em.getTransaction().rollback();
            if(em!=null) em.close();
        }
    }                
    
}
