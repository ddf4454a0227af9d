package brimevel;

import java.io.File;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

import nescer.tools.utl.GenCod;

import brimevel.com.Configuracion;
import brimevel.com.DBM;

/**
 * Starts the program's data layer for the tests, behind the licence check: writes config.properties
 * and a test lic.nsr into the tests' working directory, which must be under target/, recreates the test database
 * (system property test.db, default sb_test, with the fork's number) once per JVM, then starts DBM,
 * Sistema and the session as StarBusiness does.
 */
public class TestEnv {

    private static boolean started;

    /** The test database of this JVM. */
    public static String baseDatos() {
        return System.getProperty("test.db", "sb_test") + System.getProperty("test.fork", "");
    }

    public static synchronized void start() throws Exception {
        if (started) {
            return;
        }
        Path dir = Paths.get("").toAbsolutePath();
        boolean enTarget = false;
        for (Path nombre : dir) {
            enTarget |= nombre.toString().equals("target");
        }
        if (!enTarget) {
            throw new IllegalStateException("The tests write lic.nsr and config.properties only under a target/ folder, not in " + dir);
        }
        String db = baseDatos();
        try (Connection cn = DriverManager.getConnection("jdbc:mariadb://localhost:3306/", "root", "");
                Statement st = cn.createStatement()) {
            st.execute("DROP DATABASE IF EXISTS " + db);
            st.execute("CREATE DATABASE " + db);
        }
        Configuracion config = new Configuracion();
        config.setDataBase(db);
        config.save(new File("config.properties"));
        try (PrintWriter lic = new PrintWriter("lic.nsr", "UTF-8")) {
            lic.println("StarBusiness");
            lic.println("Pruebas");
            lic.println("-");
            lic.println(GenCod.Code("STBS:org.mariadb.jdbc.Driver", false));
            lic.println(GenCod.Code("STBS:jdbc:mariadb://HOSTNAME/DATABASE", false));
        }
        Sesion.getInstance().setConfiguracion();
        DBM.getDataBaseManager();
        if (Sistema.getInstance().getCodigoDB() == null) {
            Sistema.getInstance().setDBSincro(1, 20, 10000000);
        }
        if (!Sesion.getInstance().DatosSesion(InetAddress.getLocalHost().getHostName())) {
            throw new IllegalStateException("no session");
        }
        started = true;
    }
}
