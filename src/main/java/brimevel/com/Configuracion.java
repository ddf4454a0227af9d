package brimevel.com;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import brimevel.Sesion;

/**
 * Clase para obtener la configuracioón del sistema.
 *
 */
public class Configuracion {

    private String host;
    private String port;
    private String dataBase;
    private String dataBMPath;
    private String backupPath;
    private Integer update;
    private String skin;
    private String user = null;
    private String pass = null;
    private String version = null;
    private boolean msesion = false;

    /**
     * Defaults used until load reads a file. The port is kept as text, "3306".
     */
    public Configuracion() {
        port = "3306";
        dataBase = "nsr_starbusiness";
        host = "localhost";
    }

    /**
     * El nombre de la base de datos.
     *
     * @return Nombre de la base de datos.
     */
    public String getDataBase() {
        return dataBase;
    }

    /**
     * Configura el nombre de la base de datos.
     *
     * @param dataBase el valor del nombre de la base de datos.
     */
    public void setDataBase(String dataBase) {
        this.dataBase = dataBase;
    }

    /**
     * La dirección de host de la base de datos.
     *
     * @return El nombre de host valido.
     */
    public String getHost() {
        return host;
    }

    /**
     * Configura el nombre del host o dirección del host del servidor de base de datos.
     *
     * @param host La dirección del servidor o el host valido.
     */
    public void setHost(String host) {
        this.host = host;
    }
    
    /**
     * Obtiene la dirección del archivo dbm.
     *
     * @return La dirección del archivo.
     */
    public String getDBMPath() {
        return dataBMPath;
    }

    /**
     * Configura la direccion del archivo dbm.
     *
     * @param dataBMPath La dirección del archivo válida.
     */
    public void setDBMPath(String dataBMPath) {
        this.dataBMPath = dataBMPath;
    }

    /**
     * Obtiene la direccion donde se guardan el backup.
     *
     * @return La dirección del backup.
     */
    public String getBackupPath() {
        return backupPath;
    }

    /**
     * Configura la direccion donde se guardan el backup.
     *
     * @param path La direccion de la carpeta de backup.
     */
    public void setBackupPath(String path) {
        this.backupPath = path;
    }

    /**
     * Obtiene el valor para la actualización.
     *
     * @return 0 si no debe actualizar por un numero diferente si debe actuailzar.
     */
    public Integer getUpdate() {
        // Callers never receive null. An unset value reads as 0, which means no update.
        if (update != null) {
            return update;
        }
        return 0;
    }

    /**
     * Configura el valor para la actualización.
     *
     * @param update El numero de actualización requerido.
     */
    public void setUpdate(Integer update) {
        this.update = update;
    }

    /**
     * @return the skin
     */
    public String getSkin() {
        return skin;
    }

    /**
     * @param skin the skin to set
     */
    public void setSkin(String skin) {
        this.skin = skin;
    }

    /**
     * @return the user
     */
    public String getUser() {
        return user;
    }

    /**
     * @param user the user to set
     */
    public void setUser(String user) {
        this.user = user;
    }

    /**
     * @return the pass
     */
    public String getPass() {
        return pass;
    }

    /**
     * @param pass the pass to set
     */
    public void setPass(String pass) {
        this.pass = pass;
    }

    /**
     * Obtiene la versión del sistema.
     * @return la versión valida o null.
     */
    public String getVersion() {
        return version;
    }
    
    /**
     * Configura a la clase la version de la aplicación.
     * @param version La versión de la aplicación en curso.
     */
    public void setVersion(String version){
        this.version = version;
    }
    
    /**
     * Obtiene el valor para el puerto del servidor de base de datos.
     * @return El valor para el puerto de conexión al servidor.
     */
    public String getPort(){
        return port;
    }
    
    /**
     * Configura el valor del puerto del servidor de conexión.
     * @param port El valor válido para el puerto.
     */
    public void setPort(String port){
        this.port = port;
    }

    /**
     * Configura la variable para las multiples conexiones a la BD
     * @param value "true" o "false".
     */
    public void setMultiSesion(String value) {
        // Only "true" enables it, in any letter case and with surrounding spaces ignored. Null,
        // empty or any other text gives false, so " TRUE " gives true and "yes" gives false.
        if (value != null && value.trim().toLowerCase().equals("true")) {
            msesion = true;
        }else{
            msesion = false;
        }
    }
    
    /**
     * Obtiene el valor de multiples conexiones a la BD
     * @return true o false.
     */
    public boolean isMultiSesion() {
        return msesion;
    }


    /**
     * Carga los atributos de la clase en base a las propiedades del archivo.
     *
     * @param file El archivo de configuración si el archivo no existe lo crea.
     */
    public void load(File file) {
        Properties prop = new Properties();
        InputStream fis = null;
        InputStreamReader isr;
        // Set before the try so update is 0 whenever the file is absent or cannot be read. A
        // loaded file then replaces this value.
        this.setUpdate(0);
        try {
            if (file.exists()) {
                fis = new FileInputStream(file);
                // Read as UTF-8 to match the encoding save writes with, so non-ASCII values such
                // as paths are read back as written.
                isr = new InputStreamReader(fis, "UTF-8");
                prop.load(isr);
                // Each key missing from the file yields null here, which replaces the constructor
                // defaults for host, database and port.
                this.setHost(prop.getProperty("host"));
                this.setDataBase(prop.getProperty("database"));
                this.setPort(prop.getProperty("port"));
                this.setPass(prop.getProperty("pass"));
                this.setUser(prop.getProperty("user"));
                this.setSkin(prop.getProperty("skin"));
                this.setVersion(prop.getProperty("version"));
                this.setDBMPath(prop.getProperty("dbm_path"));
                this.setBackupPath(prop.getProperty("backup_path"));
                if (prop.getProperty("update") != null) {
                    this.setUpdate(Integer.parseInt(prop.getProperty("update")));
                }
                this.setMultiSesion(prop.getProperty("multi_sesion"));
                fis.close();
                isr.close();
            }else{ 
                //Si no existe el archivo
                this.save(file);
            }
        }catch (IOException ex) {
            // Read errors are only logged. Fields set before the failure keep their new values and
            // the rest keep their previous ones.
            Logger.getLogger(Sesion.class.getName()).log(Level.SEVERE, null, ex);
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException ex) {
                    Logger.getLogger(Sesion.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
        }
    }

      /**
     * Guarda las propiedades de la clase en base a las propiedades del archivo.
     *
     * @param file El archivo de configuración si el archivo no existe lo crea.
     */
    public void save(File file) {
        OutputStream fos = null;
        OutputStreamWriter osw;
        try {
            fos = new FileOutputStream(file);
            // Written as UTF-8 because load reads the file with that encoding.
            osw = new OutputStreamWriter(fos, "UTF-8");
            Properties prop = new Properties();
            // Properties rejects null values, so host, database and port must be non-null when
            // saving. The optional keys below are written only when set.
            prop.setProperty("host", this.getHost());
            prop.setProperty("database", this.getDataBase());
            prop.setProperty("port", this.getPort());
            if (this.getUpdate() != null) {
                prop.setProperty("update", this.getUpdate().toString());
            }
            if (this.getVersion() != null) {
                prop.setProperty("version", this.getVersion());
            }
            if (this.getBackupPath() != null) {
                prop.setProperty("backup_path", this.getBackupPath());
            }
            if (this.getDBMPath() != null) {
                prop.setProperty("dbm_path", this.getDBMPath());
            }
            if (this.getSkin() != null) {
                prop.setProperty("skin", this.getSkin());
            }
            if (this.getUser() != null) {
                prop.setProperty("user", this.getUser());
            }
            if (this.getPass() != null) {
                prop.setProperty("pass", this.getPass());
            }
            prop.setProperty("multi_sesion", String.valueOf(this.isMultiSesion()));
            // store writes the given comment and a timestamp comment line before the key=value
            // pairs.
            prop.store(osw, "Propiedades del Sistema");
            fos.close();
            osw.close();
        } catch (FileNotFoundException ex) {
            Logger.getLogger(Sesion.class.getName()).log(Level.SEVERE, null, ex);
        } catch (IOException ex) {
            Logger.getLogger(Sesion.class.getName()).log(Level.SEVERE, null, ex);
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException ex) {
                    Logger.getLogger(Sesion.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
        }
    }
}
