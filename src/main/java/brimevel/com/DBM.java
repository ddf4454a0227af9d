/*
 * Opens the JPA connection for the whole application when the class loads and hands out per-table
 * identifiers for new rows. Class loading runs the private constructor, which checks for the
 * lic.nsr file, builds JDBC settings from that file and the session configuration, and creates one
 * shared EntityManagerFactory. The anonymous DataBaseManager and the static helpers all read that
 * factory at call time, so every controller and query shares it. Id requests go through
 * getIdClass, which reads the highest id in the current terminal's range. The getIdXxx instance
 * methods cache that result and count up locally unless the session is multi-session.
 */
package brimevel.com;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.Persistence;
import javax.persistence.Query;
import javax.swing.JOptionPane;

import nescer.table.mod.JpaController;
import nescer.table.utl.DataBaseManager;
import nescer.tools.utl.GenCod;

import brimevel.Sesion;
import brimevel.Sistema;
import brimevel.ctr.AlmacenesJpaController;
import brimevel.ctr.ArticulosJpaController;
import brimevel.ctr.AsignacionCajasJpaController;
import brimevel.ctr.AsignacionClientesJpaController;
import brimevel.ctr.AsignacionCostosJpaController;
import brimevel.ctr.AsignacionDocsJpaController;
import brimevel.ctr.AsignacionPreciosJpaController;
import brimevel.ctr.BancosJpaController;
import brimevel.ctr.BitacoraJpaController;
import brimevel.ctr.CajasJpaController;
import brimevel.ctr.CategoriasJpaController;
import brimevel.ctr.ClientesJpaController;
import brimevel.ctr.CombosJpaController;
import brimevel.ctr.ComisionesJpaController;
import brimevel.ctr.ComprasJpaController;
import brimevel.ctr.CostosCompraJpaController;
import brimevel.ctr.CostosJpaController;
import brimevel.ctr.CotizacionesJpaController;
import brimevel.ctr.DatosClientesJpaController;
import brimevel.ctr.DatosVariosJpaController;
import brimevel.ctr.DerivadosJpaController;
import brimevel.ctr.DetalleComboJpaController;
import brimevel.ctr.DetalleComisionJpaController;
import brimevel.ctr.DocumentosJpaController;
import brimevel.ctr.DocumentosPagoJpaController;
import brimevel.ctr.EmpresasJpaController;
import brimevel.ctr.EntidadesJpaController;
import brimevel.ctr.FamiliasJpaController;
import brimevel.ctr.GastosJpaController;
import brimevel.ctr.GrupoUsuariosJpaController;
import brimevel.ctr.InsumosJpaController;
import brimevel.ctr.InventarioJpaController;
import brimevel.ctr.LocalidadesJpaController;
import brimevel.ctr.MarcasJpaController;
import brimevel.ctr.MonedasJpaController;
import brimevel.ctr.MovBancoJpaController;
import brimevel.ctr.NotasCreditoCJpaController;
import brimevel.ctr.NotasCreditoPJpaController;
import brimevel.ctr.NotasDebitoCJpaController;
import brimevel.ctr.NotasDebitoPJpaController;
import brimevel.ctr.OrdenesServicioJpaController;
import brimevel.ctr.PermisosJpaController;
import brimevel.ctr.PreciosJpaController;
import brimevel.ctr.ProductosJpaController;
import brimevel.ctr.PropiedadesJpaController;
import brimevel.ctr.ProveedoresJpaController;
import brimevel.ctr.ResolucionesJpaController;
import brimevel.ctr.ServiciosJpaController;
import brimevel.ctr.SubProductosJpaController;
import brimevel.ctr.TerminalesJpaController;
import brimevel.ctr.TiposClientesJpaController;
import brimevel.ctr.UnidadesEntregaJpaController;
import brimevel.ctr.UnidadesJpaController;
import brimevel.ctr.UsuariosDocsJpaController;
import brimevel.ctr.UsuariosJpaController;
import brimevel.ctr.VendedoresJpaController;
import brimevel.ctr.VentasJpaController;
import brimevel.ent.Bitacora;
import brimevel.ent.Cajas;
import brimevel.ent.Clientes;
import brimevel.ent.Cotizaciones;
import brimevel.ent.CuentaClientes;
import brimevel.ent.CuentaProveedores;
import brimevel.ent.Documentos;
import brimevel.ent.DocumentosPago;
import brimevel.ent.OperacionesAlmacen;
import brimevel.ent.OperacionesCaja;
import brimevel.ent.Series;
import brimevel.frm.ActivacionForm;

/**
 * Clase para el control de las entidades y otras operaciones con la Base de Datos
 */
public class DBM {

    /**
     * Set only inside setEntityManager, which runs during class initialization; every controller
     * built by getJpaController and every EntityManager opened here comes from this one factory.
     */
    private static EntityManagerFactory emf;
    /**
     * Eager creation runs the constructor while the class is being initialized, so loading DBM for
     * any static call already opens the database connection and may show the activation dialog.
     */
    private static DBM instance = new DBM();
    /**
     * These and the id fields below have no initializers, so the values the constructor stores
     * survive static initialization; giving any of them an initializer such as "= 0" would
     * overwrite the constructor's value, because initializers run in textual order after instance
     * is built.
     */
    private static boolean isServer;
    private static String user;
    private static String pass;

    /**
     * Cached last-issued id per table; -1 means not loaded yet, which makes the matching getIdXxx
     * method query the database on its next call.
     */
    private static int idcaja;
    private static int idcliente;
    private static int idcuentac;
    private static int idcuentap;
    private static int idbitacora;
    private static int idcotizacion;
    private static int iddocumento;
    private static int iddocpago;
    private static int idoperacion;
    private static int idoperacioncaja;
    private static int idserie;

    /**
     * Adapter through which the table library reaches this application's factory, controllers and
     * paths; it reads the static emf at each call, so it must not be used before the constructor
     * has assigned emf.
     */
    private static final DataBaseManager dataBaseManager = new DataBaseManager() {
        @Override
        public EntityManagerFactory getEntityManagerFactory() {
            return emf;
        }

        @Override
        public JpaController getJpaController(Class dClass) {
            // Dispatch uses only the simple class name, so any two entity classes with the same
            // simple name would get the same controller. Each call builds a new controller bound
            // to the shared factory.
            switch (dClass.getSimpleName()) {
                case "Almacenes":
                    return new AlmacenesJpaController(emf);
                case "Articulos":
                    return new ArticulosJpaController(emf);
                case "AsignacionCajas":
                    return new AsignacionCajasJpaController(emf);
                case "AsignacionClientes":
                    return new AsignacionClientesJpaController(emf);
                case "AsignacionCostos":
                    return new AsignacionCostosJpaController(emf);
                case "AsignacionDocs":
                    return new AsignacionDocsJpaController(emf);
                case "AsignacionPrecios":
                    return new AsignacionPreciosJpaController(emf);
                case "Bancos":
                    return new BancosJpaController(emf);
                case "Bitacora":
                    return new BitacoraJpaController(emf);
                case "Cajas":
                    return new CajasJpaController(emf);
                case "Categorias":
                    return new CategoriasJpaController(emf);
                case "Clientes":
                    return new ClientesJpaController(emf);
                case "Combos":
                    return new CombosJpaController(emf);
                case "Comisiones":
                    return new ComisionesJpaController(emf);
                case "Compras":
                    return new ComprasJpaController(emf);
                case "Costos":
                    return new CostosJpaController(emf);
                case "CostosCompra":
                    return new CostosCompraJpaController(emf);
                case "Cotizaciones":
                    return new CotizacionesJpaController(emf);
                case "DatosClientes":
                    return new DatosClientesJpaController(emf);
                case "DatosVarios":
                    return new DatosVariosJpaController(emf);
                case "Derivados":
                    return new DerivadosJpaController(emf);
                case "DetalleCombo":
                    return new DetalleComboJpaController(emf);
                case "DetalleComision":
                    return new DetalleComisionJpaController(emf);
                case "Documentos":
                    return new DocumentosJpaController(emf);
                case "DocumentosPago":
                    return new DocumentosPagoJpaController(emf);
                case "Empresas":
                    return new EmpresasJpaController(emf);
                case "Entidades":
                    return new EntidadesJpaController(emf);
                case "Inventario":
                    return new InventarioJpaController(emf);
                case "Familias":
                    return new FamiliasJpaController(emf);
                case "Gastos":
                    return new GastosJpaController(emf);
                case "GrupoUsuarios":
                    return new GrupoUsuariosJpaController(emf);
                case "Insumos":
                    return new InsumosJpaController(emf);
                case "Localidades":
                    return new LocalidadesJpaController(emf);
                case "Marcas":
                    return new MarcasJpaController(emf);
                case "Monedas":
                    return new MonedasJpaController(emf);
                case "MovBanco":
                    return new MovBancoJpaController(emf);
                case "NotasCreditoC":
                    return new NotasCreditoCJpaController(emf);
                case "NotasCreditoP":
                    return new NotasCreditoPJpaController(emf);
                case "NotasDebitoC":
                    return new NotasDebitoCJpaController(emf);
                case "NotasDebitoP":
                    return new NotasDebitoPJpaController(emf);
                case "OrdenesServicio":
                    return new OrdenesServicioJpaController(emf);
                case "Permisos":
                    return new PermisosJpaController(emf);
                case "Precios":
                    return new PreciosJpaController(emf);
                case "Productos":
                    return new ProductosJpaController(emf);
                case "Proveedores":
                    return new ProveedoresJpaController(emf);
                case "Propiedades":
                    return new PropiedadesJpaController(emf);
                case "Resoluciones":
                    return new ResolucionesJpaController(emf);
                case "Servicios":
                    return new ServiciosJpaController(emf);
                case "SubProductos":
                    return new SubProductosJpaController(emf);
                case "Terminales":
                    return new TerminalesJpaController(emf);
                case "TiposClientes":
                    return new TiposClientesJpaController(emf);
                case "Unidades":
                    return new UnidadesJpaController(emf);
                case "UnidadesEntrega":
                    return new UnidadesEntregaJpaController(emf);
                case "Usuarios":
                    return new UsuariosJpaController(emf);
                case "UsuariosDocs":
                    return new UsuariosDocsJpaController(emf);
                case "Vendedores":
                    return new VendedoresJpaController(emf);
                case "Ventas":
                    return new VentasJpaController(emf);
            }

            // Any class not listed above, including entities such as Series or OperacionesCaja,
            // gets null, so callers must check the result.
            return null;
        }

        @Override
        public String getPath() {
            // Current working directory with a trailing separator, so callers can append a file
            // name directly.
            return System.getProperty("user.dir") + System.getProperty("file.separator");
        }

        // Not marked @Override, so it may not be part of the DataBaseManager contract; it just
        // exposes the session's template directory.
        public String getTemplatePath() {
            return Sesion.TEMPLATES_PATH;
        }

    };

    /**
     * Constructor de la clase
     */
    private DBM() {
        // All connection setup happens here, so a failure in it surfaces while the class is being
        // initialized.
        setEntityManager();
    }

    /**
     * Builds the JDBC property map in order: license check, credentials, driver and URL from the
     * license file, server detection with an optional schema update, then factory creation and
     * id-cache reset.
     */
    private void setEntityManager() {
        File file;
        file = new File("lic.nsr");
        // Without the license file the modal activation form is shown; the program only continues
        // once activation reports completion, and the file is then read below.
        if (!file.exists()) {
            ActivacionForm activacion = new ActivacionForm(null, true);
            activacion.setLocationRelativeTo(null);
            activacion.setVisible(true);
            // Closing the form without completing activation ends the JVM with status 0, so no
            // factory is ever created.
            if (!activacion.isDone()) {
                System.exit(0);
            }
            activacion.dispose();
        }

        String driver = "";
        String url = "";

        // Fixed defaults are used unless the configuration holds an encoded user or password;
        // those are decoded with GenCod.Deco before use.
        user = "root";
        pass = "";
        Configuracion config = Sesion.getInstance().getConfiguracion();
        if (config.getUser() != null) {
            user = GenCod.Deco(config.getUser(), false);
        }
        if (config.getPass() != null) {
            pass = GenCod.Deco(config.getPass(), false);
        }

        try {
            file = new File("lic.nsr");
            FileReader fileReader = new FileReader(file);
            BufferedReader buffReader = new BufferedReader(fileReader);

            // The first three lines of the license file are skipped; the driver class and URL
            // template are on the fourth and fifth lines.
            buffReader.readLine();
            buffReader.readLine();
            buffReader.readLine();

            // The key must be set before getValor is called, because both values are decoded with
            // it.
            GenCod.setKeyGen("STBS");
            driver = GenCod.getValor(buffReader.readLine());
            url = GenCod.getValor(buffReader.readLine());
            // The URL template carries placeholders: HOSTNAME becomes host:port from the
            // configuration and DATABASE becomes the configured schema name.
            url = url.replaceAll("HOSTNAME", config.getHost() + ":" + config.getPort());
            url = url.replaceAll("DATABASE", config.getDataBase());
            // Any "=UTC" parameter value is replaced by the JVM's default zone ID, for example
            // "=UTC" becomes "=Europe/Madrid" on a machine set to that zone.
            url = url.replaceAll("=UTC", "=" + TimeZone.getDefault().getID());

            // The readers are closed only on the success path; an exception thrown while reading
            // skips these calls.
            buffReader.close();
            fileReader.close();

        } catch (IOException ex) {
            // On a read error the message is shown and setup goes on with driver and url still
            // holding whatever values they had when the error occurred.
            JOptionPane.showMessageDialog(null, ex.getMessage());
        }

        // These standard javax.persistence.jdbc keys override the connection settings of the
        // persistence unit named below.
        Map props = new HashMap();
        props.put("javax.persistence.jdbc.driver", driver);
        props.put("javax.persistence.jdbc.url", url);
        props.put("javax.persistence.jdbc.user", user);
        props.put("javax.persistence.jdbc.password", pass);

        // Reset first so a repeated call cannot keep an earlier true value.
        isServer = false;
        // Only the bit with value 4 of the update flags is tested; for example an update value of
        // 6 gives 6 & 4 = 4 and marks this instance as the server.
        int result = config.getUpdate() & 4;
        // A host of exactly "localhost" also marks the server; only a server instance may trigger
        // schema generation.
        if (config.getHost().equals("localhost") || (result == 4)) {
            isServer = true;

            String version = Sesion.getInstance().getConfiguracion().getVersion();

            // Versions are compared as digit strings with the dots removed; for example a stored
            // "19.10.050" gives "1911071".compareTo("1910050") > 0, so tables are created or
            // extended, while a null version always triggers the update.
            if (version == null || "19.11.071".replace(".", "").compareTo(version.replace(".", "")) > 0) {
                // This property asks the persistence provider to create missing tables and add
                // missing columns when the factory is created.
                props.put("javax.persistence.schema-generation.database.action", "create-or-extend-tables");
                // Stores the fixed version in the session so that, once it is saved, later starts
                // with the same version skip the schema step.
                Sesion.getInstance().setVersion("19.11.071");
            }

        }

        // The factory is built even if reading the license file failed, using the property map as
        // filled so far.
        emf = Persistence.createEntityManagerFactory("StarBusinessPU", props);

        // Every id cache is set to -1 after the factory exists, so the first getIdXxx call for
        // each table queries the database.
        idcaja = -1;
        idcliente = -1;
        idbitacora = -1;
        idcotizacion = -1;
        idcuentac = -1;
        idcuentap = -1;
        iddocpago = -1;
        iddocumento = -1;
        idoperacion = -1;
        idoperacioncaja = -1;
        idserie = -1;
    }

    /**
     * Returns the same adapter instance on every call.
     */
    public static DataBaseManager getDataBaseManager() {
        return dataBaseManager;
    }

    /**
     * Obtiene el EntityManagerFactory para las Entidades
     *
     * @return Retorna el EntityManagerFactory para las Entidades
     */
    public static EntityManagerFactory getEntityManagerFactory() {
        return emf;
    }

    /**
     * Obtiene el JpaController para la entidad
     *
     * @param dClass Entidad
     * @return Retorna el JpaController para la entidad
     */
    public static JpaController getJpaController(Class dClass) {
        // Delegates to the adapter, so a new controller is returned each time, or null for an
        // unlisted class.
        return dataBaseManager.getJpaController(dClass);
    }

    /**
     * Verifica si la instancia es el servidor
     *
     * @return Retorna verdadero si la instancia es el servidor
     */
    public static boolean isServer() {
        // Set only in setEntityManager from the host name and update flags.
        return isServer;
    }

    /**
     * Obtiene el usuario utilizado en la conexión a la BDD
     *
     * @return Retorna el usuario de la conexión a la BDD
     */
    public static String getUser() {
        // Holds the decoded user, or the fixed default when the configuration has none.
        return user;
    }

    /**
     * Obtiene la clave utilizada en la conexión a la BDD
     *
     * @return Retorna la clave de la conexión a la BDD
     */
    public static String getPass() {
        // Holds the decoded password, or the fixed default when the configuration has none.
        return pass;
    }

    /**
     * Obtiene la instancia de la clase
     *
     * @return Retorna la instancia de la clase
     */
    public static DBM getInstace() {
        // Normally never true, because instance is created when the class loads; the check only
        // builds a new DBM if the field were cleared.
        if (instance == null) {
            instance = new DBM();
        }
        return instance;
    }

    /**
     * Obtiene la fecha del servidor de la BDD
     *
     * @return Retorna la fecha del servidor de la BDD
     */
    public static Date getFechaCr() {
        // Opens a short-lived EntityManager that the finally block closes on every path.
        EntityManager em = getEntityManagerFactory().createEntityManager();
        Date date = null;
        try {
            // Native SQL, so the value comes from the database server's clock rather than the
            // local machine.
            Query qr = em.createNativeQuery("SELECT CURRENT_TIMESTAMP");
            Object result = qr.getSingleResult();
            if (result != null) {
                // The cast needs the driver to return a java.util.Date subtype such as
                // java.sql.Timestamp; a different type throws, is logged, and null is returned.
                date = (Date) result;
            }
        } catch (Exception ex) {
            // Any failure is logged and the method returns null, so callers must handle a missing
            // date.
            Logger.getLogger(DBM.class.getName()).log(Level.SEVERE, null, ex);
        } finally {
            em.close();
        }
        return date;
    }

    /**
     * Obtiene id disponible en la tabla
     *
     * @param dclass Entidad
     * @return Retorna id disponible
     */
    public static Integer getIdClass(Class dclass) {
        // Chooses a MAX query for the entity's id column restricted to a range; for most tables
        // the range is the current terminal's idMin..idMax, and the result is one past the highest
        // id found.
        EntityManager em = getEntityManagerFactory().createEntityManager();
        Integer id = null;
        Query qr = null;
        try {
            // Matching is on the simple class name only; Despachos, Entregas and OrdenesCompra are
            // reached through their JPQL names, and any other name falls to default and yields
            // null.
            switch (dclass.getSimpleName()) {
                case "Bitacora":
                    qr = em.createQuery("SELECT MAX(b.idbitacora) FROM Bitacora b WHERE b.idbitacora >= :idmin AND b.idbitacora <= :idmax");
                    break;
                case "Cajas":
                    qr = em.createQuery("SELECT MAX(c.idcaja) FROM Cajas c WHERE c.idcaja >= :idmin AND c.idcaja <= :idmax");
                    break;
                case "Clientes":
                    qr = em.createQuery("SELECT MAX(c.idcliente) FROM Clientes c WHERE c.idcliente >= :idmin AND c.idcliente <= :idmax");
                    break;
                case "Cotizaciones":
                    qr = em.createQuery("SELECT MAX(c.idcotizacion) FROM Cotizaciones c WHERE c.idcotizacion >= :idmin AND c.idcotizacion <= :idmax");
                    break;
                case "CuentaClientes":
                    qr = em.createQuery("SELECT MAX(c.idcuenta) FROM CuentaClientes c WHERE c.idcuenta >= :idmin AND c.idcuenta <= :idmax");
                    break;
                case "CuentaProveedores":
                    qr = em.createQuery("SELECT MAX(c.idcuenta) FROM CuentaProveedores c WHERE c.idcuenta >= :idmin AND c.idcuenta <= :idmax");
                    break;
                case "Despachos":
                    qr = em.createQuery("SELECT MAX(d.iddespacho) FROM Despachos d WHERE d.iddespacho >= :idmin AND d.iddespacho <= :idmax");
                    break;
                case "Documentos":
                    qr = em.createQuery("SELECT MAX(d.iddocumento) FROM Documentos d WHERE d.iddocumento >= :idmin AND d.iddocumento <= :idmax");
                    break;
                case "DocumentosPago":
                    qr = em.createQuery("SELECT MAX(d.iddocpago) FROM DocumentosPago d WHERE d.iddocpago >= :idmin AND d.iddocpago <= :idmax");
                    break;
                case "Entregas":
                    qr = em.createQuery("SELECT MAX(e.identrega) FROM Entregas e WHERE e.identrega BETWEEN :idmin AND :idmax");
                    break;
                case "OperacionesAlmacen":
                    qr = em.createQuery("SELECT MAX(o.idoperacion) FROM OperacionesAlmacen o WHERE o.idoperacion >= :idmin AND o.idoperacion <= :idmax");
                    break;
                case "OperacionesCaja":
                    qr = em.createQuery("SELECT MAX(o.idoperacion) FROM OperacionesCaja o WHERE o.idoperacion >= :idmin AND o.idoperacion <= :idmax");
                    break;
                case "OrdenesCompra":
                    qr = em.createQuery("SELECT MAX(o.idorden) FROM OrdenesCompra o WHERE o.idorden >= :idmin AND o.idorden <= :idmax");
                    break;
                case "Proveedores":
                    qr = em.createQuery("SELECT MAX(p.idproveedor) FROM Proveedores p WHERE p.idproveedor >= :idmin AND p.idproveedor <= :idmax");
                    break;
                case "Series":
                    qr = em.createQuery("SELECT MAX(s.idserie) FROM Series s WHERE s.idserie >= :idmin AND s.idserie <= :idmax");
                    break;
                case "Terminales":
                    // Terminal ids are handled entirely inside this branch; when the maximum
                    // terminal count is above 100 nothing is computed and null is returned.
                    if (Sistema.getInstance().getMaxTer() <= 100) {
                        // Each database code owns a block of 100 ids with the top 50 excluded; for
                        // codigoDB 2 the query looks at ids 101 to 150.
                        int idmin = 100 * (Sistema.getInstance().getCodigoDB() - 1);
                        int idmax = 100 * Sistema.getInstance().getCodigoDB() - 50;
                        qr = em.createQuery("SELECT MAX(t.idterminal) FROM Terminales t WHERE t.codigodb = :codigodb AND t.idterminal > :idmin AND t.idterminal <= :idmax");
                        qr.setParameter("codigodb", Sistema.getInstance().getCodigoDB());
                        qr.setParameter("idmin", idmin);
                        qr.setParameter("idmax", idmax);
                        // The query also filters on codigodb, so terminals of other databases in
                        // the same block do not affect the result.
                        Object result = qr.getSingleResult();
                        if (result != null) {
                            id = ((Integer) result) + 1;
                        } else {
                            // No terminal yet in this block, so the first id is idmin + 1, for
                            // example 101 when codigoDB is 2.
                            id = idmin + 1;
                        }
                        // Caps the id at idmin + maxTer; with codigoDB 2 and maxTer 5, a highest
                        // id of 105 gives 106, which exceeds 105 and becomes null.
                        if (id > idmin + Sistema.getInstance().getMaxTer()) {
                            id = null;
                        }
                    }
                    // Cleared so the shared terminal-range block below does not run again for
                    // terminals.
                    qr = null;
                    break;
                // Unknown classes leave qr null and id null, so null is returned.
                default:
                    break;
            }
            // Common path for every table with a per-terminal range: the query's two named
            // parameters are bound from the terminal currently in the session.
            if (qr != null) {
                // Requires a terminal in the session; without one the call throws, is logged, and
                // null is returned.
                qr.setParameter("idmin", Sesion.getInstance().getTerminal().getIdMin());
                qr.setParameter("idmax", Sesion.getInstance().getTerminal().getIdMax());
                Object result = qr.getSingleResult();
                if (result != null) {
                    // MAX returns Integer here because the id columns are Integer; for example a
                    // highest id of 2047 in the range gives 2048.
                    id = ((Integer) result) + 1;
                } else {
                    // An empty range starts at the terminal's idMin itself, unlike the terminal
                    // branch, which starts at idmin + 1.
                    id = Sesion.getInstance().getTerminal().getIdMin();
                }
            }
        } catch (Exception ex) {
            // Any failure, including a bad cast or missing session data, is logged and the id
            // value reached so far, usually null, is returned.
            Logger.getLogger(DBM.class.getName()).log(Level.SEVERE, null, ex);
        } finally {
            em.close();
        }
        return id;
    }

    /**
     * Obtiene el siguiente id disponible para las operaciones de almacén
     *
     * @return Retorna el siguiente id disponible para las operaciones de
     * almacén
     */
    public Integer getIdOperacion() {
        // In a single session the cached id is bumped without a query; for example after a query
        // returned 500, the next calls give 501 and 502. With multi-session each call queries
        // again so rows saved by other sessions are seen.
        if (idoperacion != -1 && !Sesion.getInstance().isMultiSesion()) {
            idoperacion++;
        } else {
            // Only the MAX query result is used here, so two calls before a row is saved get the
            // same id when multi-session is on.
            idoperacion = getIdClass(OperacionesAlmacen.class);
        }
        return idoperacion;
    }

    /**
     * Obtiene el siguiente id disponible para las operaciones de caja
     *
     * @return Retorna el siguiente id disponible para las operaciones de caja
     */
    public Integer getIdOperacionCaja() {
        // Same caching rule as getIdOperacion, but kept in its own field and read from
        // OperacionesCaja.
        if (idoperacioncaja != -1 && !Sesion.getInstance().isMultiSesion()) {
            idoperacioncaja++;
        } else {
            idoperacioncaja = getIdClass(OperacionesCaja.class);
        }
        return idoperacioncaja;
    }

    /**
     * Obtiene el siguiente id disponible para la bitacora
     *
     * @return Retorna el siguiente id disponible para la bitacora
     */
    public Integer getIdBitacora() {
        // Same caching rule, applied to the log table through its own idbitacora field.
        if (idbitacora != -1 && !Sesion.getInstance().isMultiSesion()) {
            idbitacora++;
        } else {
            idbitacora = getIdClass(Bitacora.class);
        }
        return idbitacora;
    }

    /**
     * Obtiene el siguiente id disponible para las cajas
     *
     * @return Retorna el siguiente id disponible para las cajas
     */
    public Integer getIdCaja() {
        // Same caching rule, applied to cash registers through their own idcaja field.
        if (idcaja != -1 && !Sesion.getInstance().isMultiSesion()) {
            idcaja++;
        } else {
            idcaja = getIdClass(Cajas.class);
        }
        return idcaja;
    }

    /**
     * Obtiene el siguiente id disponible para los clientes
     *
     * @return Retorna el siguiente id disponible para los clientes
     */
    public Integer getIdCliente() {
        // Same caching rule; the first call, or any call in multi-session mode, reads the client
        // table within the terminal's range.
        if (idcliente != -1 && !Sesion.getInstance().isMultiSesion()) {
            idcliente++;
        } else {
            idcliente = getIdClass(Clientes.class);
        }
        return idcliente;
    }

    /**
     * Obtiene el siguiente id disponible para las cotizaciones
     *
     * @return Retorna el siguiente id disponible para las cotizaciones
     */
    public Integer getIdCotizacion() {
        // Same caching rule, applied to quotations through their own idcotizacion field.
        if (idcotizacion != -1 && !Sesion.getInstance().isMultiSesion()) {
            idcotizacion++;
        } else {
            idcotizacion = getIdClass(Cotizaciones.class);
        }
        return idcotizacion;
    }

    /**
     * Obtiene el siguiente id disponible para las cuentas de los clientes
     *
     * @return Retorna el siguiente id disponible para las cuentas de los
     * clientes
     */
    public Integer getIdCuentaC() {
        // Same caching rule; the id comes from the idcuenta column of CuentaClientes.
        if (idcuentac != -1 && !Sesion.getInstance().isMultiSesion()) {
            idcuentac++;
        } else {
            idcuentac = getIdClass(CuentaClientes.class);
        }
        return idcuentac;
    }

    /**
     * Obtiene el siguiente id disponible para las cuentas de los proveedores
     *
     * @return Retorna el siguiente id disponible para las cuentas de los
     * proveedores
     */
    public Integer getIdCuentaP() {
        // Same caching rule; it shares the idcuenta column name but reads CuentaProveedores and
        // keeps its own counter.
        if (idcuentap != -1 && !Sesion.getInstance().isMultiSesion()) {
            idcuentap++;
        } else {
            idcuentap = getIdClass(CuentaProveedores.class);
        }
        return idcuentap;
    }

    /**
     * Obtiene el siguiente id disponible para los documentos
     *
     * @return Retorna el siguiente id disponible para los documentos
     */
    public Integer getIdDocumento() {
        // Same caching rule, applied to documents through their own iddocumento field.
        if (iddocumento != -1 && !Sesion.getInstance().isMultiSesion()) {
            iddocumento++;
        } else {
            iddocumento = getIdClass(Documentos.class);
        }
        return iddocumento;
    }

    /**
     * Obtiene el siguiente id disponible para los documentos de pagos
     *
     * @return Retorna el siguiente id disponible para los documentos de pagos
     */
    public Integer getIdDocPago() {
        // Same caching rule; the value comes from the iddocpago column of DocumentosPago.
        if (iddocpago != -1 && !Sesion.getInstance().isMultiSesion()) {
            iddocpago++;
        } else {
            iddocpago = getIdClass(DocumentosPago.class);
        }
        return iddocpago;
    }

    /**
     * Obtiene el siguiente id disponible para las series
     *
     * @return Retorna el siguiente id disponible para las series
     */
    public Integer getIdSerie() {
        // Same caching rule, applied to series through their own idserie field, reset to -1 when
        // the connection is set up.
        if (idserie != -1 && !Sesion.getInstance().isMultiSesion()) {
            idserie++;
        } else {
            idserie = getIdClass(Series.class);
        }
        return idserie;
    }
}
