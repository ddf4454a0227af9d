/*
 * Keeps application-wide session state in a lazily created singleton: the chosen properties file
 * and its Configuracion, the logged-in user, this computer's terminal and the cash boxes it may
 * use. setConfiguracion must run first, because it picks the properties file through setDataSource
 * and then loads the XML form and user settings; the set and save methods write back to those same
 * files. DatosSesion then finds or registers the terminal by host name, writes a per-terminal .ssn
 * marker file in the Settings folder and loads the cajas. deleteSesion rewrites that marker when
 * the session closes.
 */
package brimevel;

import com.thoughtworks.xstream.XStream;

import java.awt.Color;
import java.awt.HeadlessException;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.persistence.EntityManager;
import javax.persistence.Query;
import javax.swing.JOptionPane;
import javax.swing.border.LineBorder;

import nescer.table.enu.TipoEstado;
import nescer.table.utl.TabSettings;
import nescer.tools.frm.MenuForm;

import brimevel.com.Configuracion;
import brimevel.com.DBM;
import brimevel.ent.Cajas;
import brimevel.ent.Terminales;
import brimevel.ent.Usuarios;
import brimevel.enu.TipoUsuario;

public class Sesion {

    /**
     * Created on the first getInstance call; the private constructor makes every caller share this
     * one object.
     */
    private static Sesion instance = null;
    private Usuarios usuario;
    private Terminales terminal;
    private Configuracion configuracion;
    /**
     * Properties file chosen by setDataSource; every Configuracion load and save in this class
     * reads or writes it.
     */
    private static File file;
    private static String fileName;
    private List<Cajas> cajasList;
    /**
     * Both settings objects are static and are filled by setConfiguracion; usersettings stays null
     * when the Users folder does not exist.
     */
    private static FormSettings formsettings;
    private static UserSettings usersettings;
    /**
     * Every folder path is built under the working directory and ends with the platform separator,
     * except the two templates paths.
     */
    public static final String SETTINGS_PATH = System.getProperty("user.dir") + System.getProperty("file.separator") + "Settings" + System.getProperty("file.separator");
    public static final String SOURCE_PATH = SETTINGS_PATH + "Source" + System.getProperty("file.separator");
    public static final String USERS_PATH = SETTINGS_PATH + "Users" + System.getProperty("file.separator");
    public static final String INFORMES_PATH = SETTINGS_PATH + "Informes" + System.getProperty("file.separator");
    public static final String TEMPLATES_PATH = System.getProperty("user.dir") + System.getProperty("file.separator") + "templates";
    public static final String TEMPLATES_REP_PATH = TEMPLATES_PATH + System.getProperty("file.separator") + "reportes";
    public static final String PRINTERS_PATH = SETTINGS_PATH + "Impresoras" + System.getProperty("file.separator");
    /**
     * Set by setDataSource to a per-login folder under Users when that folder exists, otherwise to
     * a shared folder under Settings.
     */
    private static String printerDocoPath;
    private static String user;
    private boolean isSkin;
    public static final Color TAB_COLOR = new Color(110, 150, 185);
    /**
     * Non-null only after DatosSesion has written this terminal's marker file; deleteSesion checks
     * this to decide whether to write the closing record.
     */
    private BufferedWriter bWriter = null;

    private Sesion() {
    }

    public Usuarios getUsuario() {
        return usuario;
    }

    public void setUsuario(Usuarios aUsuario) {
        usuario = aUsuario;
    }

    public Terminales getTerminal() {
        return terminal;
    }

    /**
     * Gives the terminal a block of maxReg ids inside its database's share of maxReg*maxTer ids.
     * Terminal ids are offset by 100 per database code. Example: codigoDB 2, maxReg 1000, maxTer
     * 20, idterminal 103 gives minval 100, base 20000, idmax (103-100)*1000+20000 = 23000 and
     * idmin 22001.
     */
    public void setTerminal(Terminales terminal) {
        int minval = 100 * (Sistema.getInstance().getCodigoDB() - 1);
        int idmin = Sistema.getInstance().getMaxReg() * Sistema.getInstance().getMaxTer() * (Sistema.getInstance().getCodigoDB() - 1);
        int idmax = ((terminal.getIdterminal() - minval) * Sistema.getInstance().getMaxReg()) + idmin;
        // Overwrites the database base offset with the low end of this terminal's block, so the
        // range spans exactly maxReg ids.
        idmin = (idmax - Sistema.getInstance().getMaxReg()) + 1;
        this.terminal = terminal;
        this.terminal.setIdMin(idmin);
        this.terminal.setIdMax(idmax);
    }

    public List<Cajas> getCajas() {
        return cajasList;
    }

    /**
     * Returns a box only when exactly one was loaded; an empty list, a null list or several boxes
     * all give null.
     */
    public Cajas getCaja() {
        if (cajasList != null && cajasList.size() == 1) {
            return cajasList.get(0);
        }
        return null;
    }

    public String getPrinterDocoPath() {
        return printerDocoPath;
    }

    /**
     * Uses the configured backup folder unless it is null or empty, otherwise a Backup folder
     * under the working directory.
     */
    public String getBackupPath() {
        if (configuracion.getBackupPath() != null && !configuracion.getBackupPath().isEmpty()) {
            return configuracion.getBackupPath();
        }
        return System.getProperty("user.dir") + System.getProperty("file.separator") + "Backup" + System.getProperty("file.separator");
    }

    public String getUser() {
        return user;
    }

    public static Sesion getInstance() {
        if (instance == null) {
            instance = new Sesion();
        }
        return instance;
    }

    public Configuracion getConfiguracion() {
        return configuracion;
    }

    /**
     * Order matters: setDataSource picks the file that configuracion.load reads, and the settings
     * loaders run after it.
     */
    public void setConfiguracion() {
        setDataSource();
        configuracion = new Configuracion();
        configuracion.load(file);
        isSkin = true;
        // Only the exact skin value "ninguno" turns skinning off; a missing skin keeps it on.
        if (configuracion.getSkin() != null && configuracion.getSkin().equals("ninguno")) {
            isSkin = false;
        }
        loadFormSettings();
        loadUserSettings();
    }

    public boolean isSkin() {
        return isSkin;
    }

    public boolean isMultiSesion() {
        return configuracion.isMultiSesion();
    }

    public FormSettings getFormSettings() {
        return formsettings;
    }

    /**
     * Creates the Settings folder when it is missing, then reads formconfig.xml, or writes a
     * default one when none exists.
     */
    private void loadFormSettings() {
        String ruta = SETTINGS_PATH;
        File filesf = new File(ruta);
        if (!filesf.exists()) {
            filesf.mkdir();
        }
        filesf = new File(ruta + "formconfig.xml");
        XStream xs = new XStream();
        // XStream must be told the type is allowed before fromXML will rebuild a FormSettings from
        // the file.
        xs.allowTypes(new Class[]{FormSettings.class});

        try {
            if (filesf.exists()) {
                try (FileInputStream fis = new FileInputStream(filesf)) {
                    formsettings = (FormSettings) xs.fromXML(fis);
                }
            } else {
                formsettings = new FormSettings();
                try (FileOutputStream fos = new FileOutputStream(filesf)) {
                    xs.toXML(formsettings, fos);
                }
            }

        } catch (IOException ex) {
            // A read or write failure falls back to default settings without logging, so
            // getFormSettings still returns an object.
            formsettings = new FormSettings();
        }
    }

    /**
     * Overwrites formconfig.xml with the current static settings object; failures are only logged.
     */
    public void saveFormSettings() {
        String ruta = SETTINGS_PATH;
        File filesf = new File(ruta + "formconfig.xml");
        XStream xs = new XStream();
        try (FileOutputStream fos = new FileOutputStream(filesf)) {
            xs.toXML(formsettings, fos);
        } catch (IOException ex) {
            Logger.getLogger(Sesion.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    public UserSettings getUserSettings() {
        return usersettings;
    }

    /**
     * Does nothing unless the Users folder already exists; when userconfig.xml is missing, a
     * default file is written. An IOException is logged and leaves usersettings as it was.
     */
    private void loadUserSettings() {
        String ruta = USERS_PATH;
        File fileu = new File(ruta);
        if (fileu.exists()) {
            fileu = new File(ruta + "userconfig.xml");
            XStream xs = new XStream();
            xs.allowTypes(new Class[]{UserSettings.class});
            try {
                if (fileu.exists()) {
                    try (FileInputStream fis = new FileInputStream(fileu)) {
                        usersettings = (UserSettings) xs.fromXML(fis);
                    }
                } else {
                    usersettings = new UserSettings();
                    try (FileOutputStream fos = new FileOutputStream(fileu)) {
                        xs.toXML(usersettings, fos);
                    }
                }

            } catch (IOException ex) {
                Logger.getLogger(Sesion.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
    }

    public void saveUserSettings() {
        String ruta = USERS_PATH;
        File fileu = new File(ruta + "userconfig.xml");
        XStream xs = new XStream();
        try (FileOutputStream fos = new FileOutputStream(fileu)) {
            xs.toXML(usersettings, fos);
        } catch (IOException ex) {
            Logger.getLogger(Sesion.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * These setters save to the properties file at once; isSkin is only recomputed by the next
     * setConfiguracion call.
     */
    public void setSkin(String skin) {
        configuracion.setSkin(skin);
        configuracion.save(file);
    }

    public void setVersion(String version) {
        configuracion.setVersion(version);
        configuracion.save(file);
    }

    public void setDBMPath(String path) {
        configuracion.setDBMPath(path);
        configuracion.save(file);
    }

    public String getFileName() {
        return fileName;
    }

    public File getFile() {
        return file;
    }

    /**
     * Static, because it only sets static fields: user, printerDocoPath, fileName and file. It
     * shows a selection dialog when a Source folder exists.
     */
    private static void setDataSource() {
        MenuForm menuform = new MenuForm(null, true);
        menuform.setLocationRelativeTo(null);
        LinkedHashMap opcionesMap = new LinkedHashMap();
        File carpeta = new File(USERS_PATH);
        user = null;
        if (carpeta.exists()) {
            user = System.getProperty("user.name");
            printerDocoPath = USERS_PATH + user + System.getProperty("file.separator") + "PrinterDoco" + System.getProperty("file.separator");
        } else {
            printerDocoPath = SETTINGS_PATH + "PrinterDoco" + System.getProperty("file.separator");
        }
        carpeta = new File(SOURCE_PATH);
        // Default name, kept when there is no Source folder; getFileName returns it for the window
        // title.
        fileName = "StarBusiness";
        if (carpeta.exists()) {
            File[] filelist = carpeta.listFiles();
            for (int index = 0; index < filelist.length; index++) {
                // Each file in Source becomes a menu option named without its .properties suffix,
                // numbered from 1 in listing order.
                String name = filelist[index].getName().replaceAll(".properties", "");
                opcionesMap.put(name, index + 1);
            }
            menuform.setOpciones(opcionesMap, 300);
            menuform.setVisible(true);
            // An option of 0 ends the program before any configuration is loaded.
            if (menuform.getOpcion() == 0) {
                System.exit(0);
            }
            // The chosen option's text names the properties file, so it must match a file in
            // Source.
            fileName = menuform.getTexto();
            file = new File(SOURCE_PATH + fileName + ".properties");
            menuform.dispose();
        } else {
            // Without a Source folder, the program reads config.properties from the working
            // directory.
            file = new File("config.properties");
        }
    }

    /**
     * Returns true only when this computer's terminal is found or created and a session is
     * allowed. It also reloads cajasList, which starts as null on every call.
     */
    public boolean DatosSesion(String nombrepc) {
        boolean flag = false;
        EntityManager em = DBM.getEntityManagerFactory().createEntityManager();
        try {
            cajasList = null;
            // An empty host name skips the lookup, so the method returns false and the caller
            // exits.
            if (nombrepc.length() > 0) {
                // Matches the terminal on host name and database code, so the same computer name
                // can exist in each database.
                Query qr = em.createQuery("SELECT t FROM Terminales t WHERE t.nombre = :nombre AND t.codigodb = :codigodb", Terminales.class);
                qr.setParameter("nombre", nombrepc);
                qr.setParameter("codigodb", Sistema.getInstance().getCodigoDB());
                List<Terminales> resultlist = qr.getResultList();
                if (!resultlist.isEmpty()) {
                    setTerminal(resultlist.get(0));
                    flag = true;
                } else {
                    // When DBM.getIdClass gives null, no terminal is created and the method warns
                    // and returns false.
                    Integer idterminal = DBM.getIdClass(Terminales.class);
                    if (idterminal != null) {
                        Terminales newterminal = new Terminales();
                        newterminal.setNombre(nombrepc);
                        newterminal.setIdterminal(idterminal);
                        newterminal.setCodigoDB(Sistema.getInstance().getCodigoDB());
                        // The new terminal is persisted before setTerminal computes its id range.
                        DBM.getJpaController(Terminales.class).create(newterminal);
                        setTerminal(newterminal);
                        flag = true;
                    } else {

                        JOptionPane.showMessageDialog(null, "NO se pudo agregar esta Terminal al Sistema.", "Aviso", JOptionPane.OK_OPTION);
                    }

                }
            }
            if (flag) {
                // From here on, flag means that the session may start.
                flag = false;
                //crear o verificar archivo sesion
                File filetmp = new File(SETTINGS_PATH + "sesion" + getTerminal().getIdterminal() + ".ssn");
                File carpeta = new File(SETTINGS_PATH);
                // Every .ssn marker in the Settings folder is deleted before this terminal's
                // marker is checked.
                File[] filelist = carpeta.listFiles(new FilenameFilter() {
                    @Override
                    public boolean accept(File dir, String name) {
                        return name.endsWith(".ssn");
                    }
                });
                for (File filedel : filelist) {
                    filedel.delete();
                }
                //si no existe permite a inicio se sesion
                if (!filetmp.exists()) {
                    DateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
                    Date date = new Date();
                    bWriter = new BufferedWriter(new FileWriter(filetmp));
                    bWriter.write("Inicio de Sesion: " + dateFormat.format(date));
                    bWriter.newLine();
                    bWriter.write("Terminal: " + getTerminal().getNombre());
                    bWriter.newLine();
                    if(getUsuario() != null){
                        bWriter.write("Usuario: " + getUsuario().getUsuario());
                    }
                    bWriter.flush();
                    bWriter.close();
                    flag = true;
                } else if (getConfiguracion().isMultiSesion()) {
                    if (JOptionPane.showConfirmDialog(null, "El Sistema tiene una Sesion activa, Desea iniciar otra?", "Aviso", JOptionPane.YES_NO_OPTION) == JOptionPane.OK_OPTION) {
                        flag = true;
                    }
                } else {
                    JOptionPane.showMessageDialog(null, "El Sistema ya tiene una Sesion activa.", "Aviso", JOptionPane.WARNING_MESSAGE);
                }

                if (flag) {

                    // Users who are not administrators get the boxes assigned to this terminal
                    // through AsignacionCajas. A null user or an administrator falls to the else
                    // branch and gets every enabled box.
                    if (usuario != null && (usuario == null || usuario.getGrupo().getTipo() != TipoUsuario.ADMINISTRADOR)) {
                        if (terminal != null) {
                            Query qr = em.createQuery("SELECT a.idcaja FROM AsignacionCajas a WHERE a.idterminal = :terminal GROUP BY a.idcaja", Cajas.class);
                            qr.setParameter("terminal", terminal);
                            cajasList = qr.getResultList();
                        }
                        // With no assignment for this terminal, the fallback is enabled boxes not
                        // assigned to any terminal, ordered by description.
                        if (cajasList == null || cajasList.isEmpty()) {
                            Query qr = em.createQuery("SELECT c FROM Cajas c WHERE c NOT IN (SELECT a.idcaja FROM AsignacionCajas a) AND c.estado = :estado ORDER BY c.descripcion", Cajas.class);
                            qr.setParameter("estado", TipoEstado.HABILITADO.getValue());
                            cajasList = qr.getResultList();
                        }
                    } else {
                        Query qr = em.createQuery("SELECT c FROM Cajas c WHERE c.estado = :estado ORDER BY c.descripcion", Cajas.class);
                        qr.setParameter("estado", TipoEstado.HABILITADO.getValue());
                        cajasList = qr.getResultList();
                    }
                }
                // Tab styling is set whenever a terminal was resolved, even when the session was
                // refused.
                TabSettings.setTabColor(TAB_COLOR);
                TabSettings.setPath(TEMPLATES_PATH);
                TabSettings.setTabBorder(new LineBorder(Color.LIGHT_GRAY));
            }
        } catch (HeadlessException | IOException ex) {
            Logger.getLogger(Sesion.class.getName()).log(Level.SEVERE, null, ex);
        } finally {
            // The EntityManager is closed on every path, including early returns of flag false.
            em.close();
        }
        return flag;
    }
    
    /**
     * Writes a closing record only when DatosSesion created the marker in this run; otherwise
     * nothing happens.
     */
    public void deleteSesion(){
        try {
            if(bWriter != null){
                File filetmp = new File(SETTINGS_PATH + "sesion" + getTerminal().getIdterminal() + ".ssn");
                DateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
                Date date = new Date();
                // FileWriter without append replaces the start record with the closing time,
                // terminal and user.
                bWriter = new BufferedWriter(new FileWriter(filetmp));
                bWriter.write("Cierre de Sesion: " + dateFormat.format(date));
                bWriter.newLine();
                bWriter.write("Terminal: " + getTerminal().getNombre());
                bWriter.newLine();
                if(getUsuario() != null){
                    bWriter.write("Usuario: " + getUsuario().getUsuario());
                }
                bWriter.close();
            }
        } catch (IOException ex) {
            Logger.getLogger(Sesion.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
}
