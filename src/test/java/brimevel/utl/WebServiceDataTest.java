/*
 * Creates a second MariaDB database as the remote branch. It copies the structure of three local
 * tables into it and inserts one outgoing transfer: document 4 "Envio WS", operation 30 numbered
 * 7, with one line of 3 units of the local article at cost 4.5. ServicioRemoto serves that
 * database on a free port. Sistema is pointed at the server, saved and reloaded. The test then
 * runs IMPORTAR on an entry form twice: first with number 8, which the remote lacks, then with 7.
 */
package brimevel.utl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import com.sun.net.httpserver.HttpServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import nescer.table.enu.TipoEstado;

import brimevel.Datos;
import brimevel.Sistema;
import brimevel.TestEnv;
import brimevel.ent.Almacenes;
import brimevel.ent.Articulos;
import brimevel.ent.DetalleOperacion;
import brimevel.ent.Documentos;
import brimevel.ent.Unidades;
import brimevel.enu.TipoAlmacen;
import brimevel.enu.TipoDocumento;
import brimevel.enu.TipoOperacion;
import brimevel.frm.OperacionesForm;
import brimevel.spm.OperacionesSpanModel;
import brimevel.tbm.DetalleOperacionTableModel;
import remoto.ServicioRemoto;

/** IMPORTAR in Almacenes > Entrada: an outgoing transfer of the remote branch becomes the entry's lines. */
public class WebServiceDataTest {

    private static HttpServer servidor;
    private static Almacenes almacen;
    private static Documentos documento;
    private static Articulos articulo;

    @BeforeClass
    public static void setUp() throws Exception {
        TestEnv.start();
        almacen = Datos.almacen("Bodega WS", TipoAlmacen.BODEGA);
        // The local document shares only its description with the remote one (ids 9101 and 4).
        // getEgreso is called with that description and a number.
        documento = new Documentos(9101, "Envio WS");
        documento.setCorrelativo(1L);
        documento.setTipo(TipoDocumento.TRASPASO);
        documento.setEstado(TipoEstado.HABILITADO);
        Unidades unidad = Datos.unidad("uw", "Unidad WS", 0);
        articulo = Datos.articulo("WS1", "Articulo WS", 5D, unidad);
        Datos.persistir(almacen, documento, unidad, articulo);

        // The remote branch: a database of its own holding an outgoing transfer (tipo SALIDA).
        String local = TestEnv.baseDatos();
        // The name comes from the local database's name, so each test database gets a remote
        // database of its own.
        String remota = local + "_remoto";
        try (Connection cn = DriverManager.getConnection("jdbc:mariadb://localhost:3306/", "root", "");
                Statement st = cn.createStatement()) {
            // Dropped first so that a database left by an earlier run does not make CREATE fail.
            st.execute("DROP DATABASE IF EXISTS " + remota);
            st.execute("CREATE DATABASE " + remota);
            for (String tabla : new String[]{"documentos", "operacionesalmacen", "detalleoperacion"}) {
                // CREATE TABLE LIKE copies the columns and indexes without the rows, so the remote
                // holds only the rows inserted below.
                st.execute("CREATE TABLE " + remota + "." + tabla + " LIKE " + local + "." + tabla);
            }
            st.execute("INSERT INTO " + remota + ".documentos (iddocumento, descripcion, correlativo, tipo, estado) VALUES (4, 'Envio WS', 8, 5, 1)");
            st.execute("INSERT INTO " + remota + ".operacionesalmacen (idoperacion, fecha, iddocumento, numero, observaciones, idalmacen, tipo, estado, fechacr) "
                    + "VALUES (30, '2026-12-01', 4, 7, 'Envio a sucursal', 2, 2, 1, NOW())");
            try (PreparedStatement ps = cn.prepareStatement("INSERT INTO " + remota + ".detalleoperacion "
                    + "(idoperacion, orden, idproducto, entrada, salida, costo, precio, descuento) VALUES (30, 1, ?, 0, 3, 4.5, 6, 0)")) {
                // The line points at the local article's id, read after it was persisted, so the
                // imported line can be matched to that article.
                ps.setInt(1, articulo.getIdproducto());
                ps.executeUpdate();
            }
        }
        // Port 0 lets the system choose a free port, and the real port is read back from
        // getAddress.
        servidor = ServicioRemoto.iniciar(0, "jdbc:mariadb://localhost:3306/" + remota, "root", "", "wsstarbusiness");
        Sistema.getInstance().setServerRemoto("localhost:" + servidor.getAddress().getPort());
        Sistema.getInstance().saveData();
        // setPropiedades is private: getDeclaredMethod finds it and setAccessible allows the call.
        // This reloads Sistema's properties with the saved remote address.
        Method cargar = Sistema.class.getDeclaredMethod("setPropiedades");
        cargar.setAccessible(true);
        cargar.invoke(Sistema.getInstance());
    }

    @AfterClass
    public static void tearDown() {
        // stop(0) closes the server without waiting for exchanges in progress.
        servidor.stop(0);
    }

    @Test
    public void importarEgresoRemoto() throws Exception {
        OperacionesForm form = Datos.enEdt(() -> new OperacionesForm(TipoOperacion.ENTRADA));
        OperacionesSpanModel modelo = Datos.campo(form, "modeloOperacion");
        DetalleOperacionTableModel detalle = Datos.campo(form, "modeloDetalle");
        Datos.enEdt(() -> {
            modelo.getOperacion().setAlmacen(almacen);
            modelo.setDocumento(documento);

            // An unknown number: nothing is loaded and the user is told.
            modelo.getOperacion().setNumero(8L);
        });
        // Shows directly that the remote has no number 8 before the form is tried.
        assertEquals(null, new WebServiceData().getEgreso("Envio WS", 8L));
        List<String> mensajes = new ArrayList<>();
        Datos.enEdt(() -> {
            Datos.cerrarDialogos(mensajes, () -> form.evento("IMPORTAR"));
            // Only the last gathered message is checked.
            assertEquals("No se encontró Envio WS No. 8", mensajes.get(mensajes.size() - 1));
            // A failed import adds no lines.
            assertEquals(0, detalle.getRowCount());

            modelo.getOperacion().setNumero(7L);
            // Passing null means the messages of the successful import are not kept.
            Datos.cerrarDialogos(null, () -> form.evento("IMPORTAR"));
            assertEquals(1, detalle.getRowCount());
            DetalleOperacion linea = detalle.getRow(0);
            assertEquals(articulo, linea.getProducto());
            // The remote salida of 3 arrives as an entrada of 3, and the cost of 4.5 is kept.
            assertEquals(3D, linea.getEntrada(), 0);
            assertEquals(4.5D, linea.getCosto(), 0);
            // The number and the observaciones come from the remote operation, and the form
            // becomes read-only after the import.
            assertEquals(Long.valueOf(7), modelo.getOperacion().getNumero());
            assertEquals("Envio a sucursal", modelo.getOperacion().getObservaciones());
            assertTrue(modelo.isReadOnly());
        });
    }
}
