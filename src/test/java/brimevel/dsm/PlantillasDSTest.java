/*
 * Checks that each compiled Jasper template in the dsm package fills with a value for every field
 * from its data source. setUp inserts a fixed set of rows by plain SQL with ids 901 to 903. Each
 * parameterized run loads the entity its data source expects and wraps that source in Registro,
 * which records the fields that got a non-null value. The run then fills the template and compares
 * the names of the unfilled fields with the expected list. For CorteCajaDS, five subreport sources
 * are also passed as parameters and checked the same way, and tearDown deletes the rows again in
 * reverse order.
 */
package brimevel.dsm;

import static org.junit.Assert.assertEquals;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.imageio.ImageIO;
import javax.persistence.EntityManager;

import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRField;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperReport;
import net.sf.jasperreports.engine.util.JRLoader;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.Parameterized;
import org.junit.runners.Parameterized.Parameters;

import brimevel.TestEnv;
import brimevel.com.DBM;
import brimevel.ent.Compras;
import brimevel.ent.Cotizaciones;
import brimevel.ent.DetalleDespacho;
import brimevel.ent.MovBanco;
import brimevel.ent.NotasCreditoC;
import brimevel.ent.OperacionesCaja;
import brimevel.ent.OrdenesCompra;
import brimevel.ent.TarjetasC;
import brimevel.ent.Ventas;

/**
 * Each shipped template (build output jasper/*.jasper) filled from its data source over stored
 * rows: every field of the template gets a value, but those named as empty for these rows.
 */
@RunWith(Parameterized.class)
public class PlantillasDSTest {

    /**
     * An SQL date literal, quotes included, spliced into every dated row so that all of them share
     * one day.
     */
    private static final String F = "'2026-12-01'";
    /**
     * Each entry is the text that follows INSERT INTO, and its first word must be the table name
     * because tearDown splits on the first space to find the table. Rows that others point to come
     * first, e.g. unidades, familias, marcas and categorias before productos, and productos before
     * articulos; entries with a bare VALUES list depend on the table's column order.
     */
    private static final String[] FILAS = {
        "unidades VALUES (901, 2, 'Unidad', 'un9', 1)", "familias VALUES (901, 'F9', 'Familia')", "marcas VALUES (901, 'M9', 'Marca')",
        "categorias VALUES (901, 'C9', 'Categoria')", "almacenes (idalmacen, descripcion, estado, tipo) VALUES (901, 'Bodega', 1, 1)",
        "productos VALUES (901, 'Articulos', 'P901', 5, 'Producto', 'Detalle', 1, 901, 901, 901, 901)",
        "articulos (idarticulo, isserie, packs) VALUES (901, 0, 2)",
        "documentos (iddocumento, DTYPE, correlativo, descripcion, estado, tipo) VALUES (901, 'Documentos', 1, 'Doc', 1, 2)",
        "clientes (idcliente, codigo, nit, nombre, estado) VALUES (901, 'C901', '55', 'Cliente', 1)",
        "proveedores (idproveedor, codigo, estado, nit, nombre) VALUES (901, 'PR9', 1, '66', 'Proveedor')",
        "vendedores (idvendedor, codigo, endetalle, estado, nombre) VALUES (901, 9, 0, 1, 'Vendedor')",
        "cajas VALUES (901, 'Caja', 1, 1)", "entidades VALUES (901, 'Banco', 1)", "bancos VALUES (901, 'Cuenta', 1, 'Cuenta', '123', 901)",
        "operacionesalmacen (idoperacion, DTYPE, estado, fecha, numero, observaciones, tipo, idalmacen, iddocumento) VALUES "
                + "(901, 'Ventas', 1, " + F + ", 1, 'obs', 2, 901, 901), (902, 'Compras', 1, " + F + ", 2, 'obs', 1, 901, 901)",
        "ventas (idventa, descuento, monto, montos, idcliente) VALUES (901, 0, 12, 0, 901)",
        "compras (idcompra, descuento, monto, idproveedor) VALUES (902, 0, 12, 901)",
        "detalleoperacion (DTYPE, bono, costo, descuento, entrada, observaciones, precio, salida, orden, idoperacion, idproducto, idvendedor) VALUES "
                + "('DetalleOperacion', 0, 5, 1, 0, 'obs', 6, 2, 1, 901, 901, 901), ('DetalleOperacion', 0, 5, 1, 2, 'obs', 6, 0, 1, 902, 901, 901)",
        "ordenescompra VALUES (901, 0, " + F + ", 12, 1, 'obs', 901, 901, 901)",
        "detalleordencompra VALUES (2, 0, 'obs', 6, 1, 901, 901)",
        "cotizaciones VALUES (901, 'Cotizaciones', 0, 1, " + F + ", 12, 1, 'obs', 901, 901, 901, 901)",
        "detallecotizacion VALUES (2, 0, 'obs', 6, 1, 901, NULL, 901, 901)",
        "despachos (iddespacho, fecha, numero, idcliente, iddocumento) VALUES (901, " + F + ", 1, 901, 901)",
        "detalledespacho VALUES (2, 1, 6, 1, 901, 901)",
        "documentospago (iddocpago, DTYPE, estado, fecha, monto, numero, observaciones, saldo, idcliente) VALUES "
                + "(901, 'NotasCreditoC', 1, " + F + ", 10, 5, 'Nota', 10, 901), (902, 'ChequesC', 1, " + F + ", 20, 8, 'Cheque', 20, 901), "
                + "(903, 'TarjetasC', 1, " + F + ", 30, 9, 'Tarjeta', 30, 901)",
        "notascreditoc VALUES (901, 901)", "chequesc VALUES (902, 901)", "tarjetasc VALUES (903, 1)",
        "operacionescaja VALUES (901, 'Cheque', 1, " + F + ", NOW(), 2, 901, 901), (902, 'Recibo', 1, " + F + ", NOW(), 3, 901, 901), "
                + "(903, 'Corte', 1, " + F + ", NOW(), 4, 901, 901)",
        "movbanco VALUES ('Pago', 50, 1, " + F + ", 0, 'Beneficiario', 77, 2, 1, 901, 901, NULL)",
        "cuentaclientes VALUES (901, 'VentasCredito', 1, " + F + ", 12, 901)", "ventascredito VALUES (901, 901)",
        "movcaja VALUES ('Abono', 0, " + F + ", 12, 1, 902, 901, NULL), ('Cheque', 20, " + F + ", 0, 1, 903, 901, 902), "
                + "('Nota', 10, " + F + ", 0, 2, 903, 901, 901), ('Tarjeta', 30, " + F + ", 0, 3, 903, 901, 903)",
        "movcuentac VALUES ('MovCaja', " + F + ", 12, 1, 901, 902)",
        "arqueocortecaja VALUES (901, 3, 11, 903)"};

    /**
     * Names both the .jasper file and, through the switch, the data source to build.
     */
    private final String plantilla;
    /**
     * Space-separated field names expected to stay empty for these rows; "" means none.
     */
    private final String vacios;

    public PlantillasDSTest(String plantilla, String vacios) {
        this.plantilla = plantilla;
        this.vacios = vacios;
    }

    /**
     * {0} names each run after its template, so a failure report shows which one broke.
     */
    @Parameters(name = "{0}")
    public static Object[][] casos() {
        // Only VentaDS and OperacionesDS expect a field, "series", to stay empty. Any name not
        // matched by the switch falls to its default branch, which builds CorteCajaDS.
        return new Object[][]{{"VentaDS", "series"}, {"OperacionesDS", "series"}, {"OrdenCompraDS", ""}, {"RecibosDS", ""},
            {"CotizacionDS", ""}, {"DespachoDS", ""}, {"NotasDS", ""}, {"ChequesDS", ""}, {"CorteCajaDS", ""}};
    }

    /**
     * Same server and credentials as TestEnv, but opened on the test database, so unqualified
     * table names and DATABASE() resolve there.
     */
    private static Connection conectar() throws Exception {
        return DriverManager.getConnection("jdbc:mariadb://localhost:3306/" + TestEnv.baseDatos(), "root", "");
    }

    @BeforeClass
    public static void setUp() throws Exception {
        TestEnv.start();
        // A failing INSERT throws out of setUp, and JUnit then runs none of the tests in the
        // class.
        try (Connection cn = conectar(); Statement st = cn.createStatement()) {
            for (String fila : FILAS) {
                st.execute("INSERT INTO " + fila);
            }
            // The image column gets a real one-pixel PNG, bound as bytes instead of being written
            // into the SQL text, so a template that reads the image gets one it can decode.
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB), "png", png);
            try (PreparedStatement ps = cn.prepareStatement("UPDATE articulos SET imagen = ? WHERE idarticulo = 901")) {
                ps.setBytes(1, png.toByteArray());
                ps.executeUpdate();
            }
        }
    }

    /** Takes the rows out again, last table first, so other tests see none of them. */
    @AfterClass
    public static void tearDown() throws Exception {
        // clave finds a primary-key column whose name starts with "id" in the given table of the
        // connected database.
        try (Connection cn = conectar();
                PreparedStatement clave = cn.prepareStatement("SELECT column_name FROM information_schema.key_column_usage "
                        + "WHERE table_schema = DATABASE() AND table_name = ? AND constraint_name = 'PRIMARY' AND column_name LIKE 'id%'");
                Statement st = cn.createStatement()) {
            // Walking FILAS backwards deletes rows before the rows they point to.
            for (int i = FILAS.length - 1; i >= 0; i--) {
                // E.g. "almacenes (idalmacen, descripcion, estado, tipo) VALUES ..." gives
                // "almacenes".
                String tabla = FILAS[i].split(" ")[0];
                clave.setString(1, tabla);
                try (ResultSet rs = clave.executeQuery()) {
                    rs.next();
                    // 901 to 903 is the span of ids that FILAS assigns to any one key column.
                    st.execute("DELETE FROM " + tabla + " WHERE " + rs.getString(1) + " BETWEEN 901 AND 903");
                }
            }
        }
    }

    /** Passes the rows on and notes each field that gets a value. */
    private static class Registro implements JRDataSource {
        /**
         * fuente is the wrapped source; halladas holds, in sorted order, the name of each field
         * that got a non-null value on at least one row.
         */
        private final JRDataSource fuente;
        private final Set<String> halladas = new TreeSet<>();

        Registro(JRDataSource fuente) {
            this.fuente = fuente;
        }

        @Override
        public boolean next() throws JRException {
            // Passes through unchanged, so the fill sees exactly the rows of the wrapped source.
            return fuente.next();
        }

        @Override
        public Object getFieldValue(JRField campo) throws JRException {
            Object valor = fuente.getFieldValue(campo);
            // A field counts as filled once any row gives it a value; a field that is null on
            // every row stays out of the set.
            if (valor != null) {
                halladas.add(campo.getName());
            }
            return valor;
        }

        /** Fields of the named template that got no value. */
        Set<String> vacios(String plantilla) throws JRException {
            // The declared fields minus the ones found: a template declaring fecha, numero and
            // series, where only fecha and numero got values, gives {series}.
            Set<String> campos = new TreeSet<>();
            for (JRField campo : cargar(plantilla).getFields()) {
                campos.add(campo.getName());
            }
            campos.removeAll(halladas);
            return campos;
        }
    }

    private static JasperReport cargar(String plantilla) throws JRException {
        // Resolves /jasper/<name>.jasper on the test classpath and loads it by its file path, so
        // the compiled template must sit there as a plain file.
        return (JasperReport) JRLoader.loadObjectFromFile(PlantillasDSTest.class.getResource("/jasper/" + plantilla + ".jasper").getFile());
    }

    private static Set<String> conjunto(String nombres) {
        // An empty string gives an empty set, since "".split(" ") would give {""}, one empty name.
        return new TreeSet<>(Arrays.asList(nombres.isEmpty() ? new String[0] : nombres.split(" ")));
    }

    @Test
    public void llenaCadaCampo() throws Exception {
        // This manager only loads the starting entity; it is closed before the fill begins.
        EntityManager em = DBM.getEntityManagerFactory().createEntityManager();
        Map<String, Object> parametros = new HashMap<>();
        Map<String, Registro> subinformes = new HashMap<>();
        JRDataSource fuente;
        // Each case starts from ids set in FILAS: sale 901, purchase 902, order 901, receipt
        // operation 902, quotation 901, credit note 901.
        switch (plantilla) {
            case "VentaDS": fuente = new VentaDS(em.find(Ventas.class, 901)); break;
            case "OperacionesDS": fuente = new OperacionesDS(em.find(Compras.class, 902)); break;
            case "OrdenCompraDS": fuente = new OrdenCompraDS(em.find(OrdenesCompra.class, 901)); break;
            case "RecibosDS": fuente = new RecibosDS(em.find(OperacionesCaja.class, 902)); break;
            case "CotizacionDS": fuente = new CotizacionDS(em.find(Cotizaciones.class, 901)); break;
            case "DespachoDS":
                // DespachoDS takes the detail rows of dispatch 901, not the dispatch itself.
                fuente = new DespachoDS(em.createQuery("SELECT d FROM DetalleDespacho d WHERE d.iddespacho.iddespacho = 901", DetalleDespacho.class).getResultList());
                break;
            case "NotasDS": fuente = new NotasDS(em.find(NotasCreditoC.class, 901)); break;
            case "ChequesDS":
                // ChequesDS takes the one bank movement of cash operation 901; getSingleResult
                // fails unless exactly one exists.
                fuente = new ChequesDS(em.createQuery("SELECT m FROM MovBanco m WHERE m.idoperacion.idoperacion = 901", MovBanco.class).getSingleResult());
                break;
            default:
                // The default branch covers CorteCajaDS, built on the cut operation 903.
                OperacionesCaja corte = em.find(OperacionesCaja.class, 903);
                fuente = new CorteCajaDS(corte);
                // Keys are the subreport's template name, optionally followed by a space and its
                // expected empty fields. Both DocPagoCorteCajaDS entries share a template, so
                // their second words keep the keys apart and also give the field each run expects
                // empty: "tipo" for notes, "documento" for cards.
                subinformes.put("ArqueoCorteCajaDS", new Registro(new ArqueoCorteCajaDS(corte)));
                subinformes.put("ChequesCorteCajaDS", new Registro(new ChequesCorteCajaDS(corte)));
                subinformes.put("DocPagoCorteCajaDS tipo", new Registro(new DocPagoCorteCajaDS(corte, NotasCreditoC.class)));
                subinformes.put("DocPagoCorteCajaDS documento", new Registro(new DocPagoCorteCajaDS(corte, TarjetasC.class)));
                subinformes.put("DepositosCorteCajaDS", new Registro(new DepositosCorteCajaDS(corte)));
                // The same Registro objects reach the template as parameters and stay in the map,
                // so their counts can be read after the fill.
                parametros.put("ARQUEO_DATASOURCE", subinformes.get("ArqueoCorteCajaDS"));
                parametros.put("CHEQUES_DATASOURCE", subinformes.get("ChequesCorteCajaDS"));
                parametros.put("NOTAS_DATASOURCE", subinformes.get("DocPagoCorteCajaDS tipo"));
                parametros.put("TARJETAS_DATASOURCE", subinformes.get("DocPagoCorteCajaDS documento"));
                parametros.put("DEPOSITOS_DATASOURCE", subinformes.get("DepositosCorteCajaDS"));
        }
        em.close();
        Registro registro = new Registro(fuente);
        // The main template fills over Registro, so every field value passes through its count
        // before the report gets it.
        JasperPrint impresion = JasperFillManager.fillReport(cargar(plantilla), parametros, registro);
        assertEquals(1, impresion.getPages().size());
        assertEquals(conjunto(vacios), registro.vacios(plantilla));
        for (Map.Entry<String, Registro> sub : subinformes.entrySet()) {
            // Limit 2 splits "DocPagoCorteCajaDS tipo" into the template and "tipo"; a key with no
            // space gives one element and so an empty expected set.
            String[] nombre = sub.getKey().split(" ", 2);
            assertEquals(sub.getKey(), conjunto(nombre.length > 1 ? nombre[1] : ""), sub.getValue().vacios(nombre[0]));
        }
    }
}
