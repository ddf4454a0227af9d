/*
 * Drives the main window's Importar Datos and Exportar Datos forms as a user would and checks the
 * database or the written sheets. setUp stores a company, a warehouse, two debit-note documents
 * and any of the price lists Precio1 to Precio3 still missing. It then shows MainForm and starts a
 * watcher thread. The watcher answers a file chooser with the file in elegir and closes other
 * showing windows, keeping each JOptionPane message in mensajes. Each import test writes an .xls
 * sheet with hoja, runs it through importar, and reads results back with single-value JPQL queries
 * through valor. The export test saves a sale and a purchase with OperacionesJPA and checks every
 * export's folder, messages and report viewer. elegir must be set before the action that opens a
 * chooser and cleared after it, and mensajes is cleared before each action whose messages are
 * compared.
 */
package brimevel.imp;

import static brimevel.Datos.campo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.Query;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import com.toedter.calendar.JDateChooser;

import jxl.Sheet;
import jxl.Workbook;
import jxl.write.Label;
import jxl.write.Number;
import jxl.write.NumberFormats;
import jxl.write.WritableCell;
import jxl.write.WritableCellFormat;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

import net.sf.jasperreports.view.JasperViewer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import nescer.table.enu.TipoEstado;

import brimevel.Datos;
import brimevel.Sistema;
import brimevel.TestEnv;
import brimevel.com.DBM;
import brimevel.ctr.OperacionesJPA;
import brimevel.ent.Almacenes;
import brimevel.ent.Articulos;
import brimevel.ent.AsignacionPrecios;
import brimevel.ent.Clientes;
import brimevel.ent.Compras;
import brimevel.ent.DetalleOperacion;
import brimevel.ent.Documentos;
import brimevel.ent.Empresas;
import brimevel.ent.OperacionesAlmacen;
import brimevel.ent.Precios;
import brimevel.ent.Proveedores;
import brimevel.ent.Ventas;
import brimevel.enu.TipoAlmacen;
import brimevel.enu.TipoDocumento;
import brimevel.enu.TipoOperacion;
import brimevel.enu.TipoPrecio;
import brimevel.frm.MainForm;

/**
 * Importar Datos and Exportar Datos as the user runs them from the main window: the sheet or the
 * folder arrives through the form's file chooser, GUARDAR imports or writes, IMPRIMIR shows the
 * report.
 */
public class ImportExportTest {

    /**
     * Folder for every sheet and export folder the tests write.
     */
    private static final File DIR = new File("target/imp");
    private static MainForm main;
    private static Thread cierre;
    private static Almacenes almacen;
    /**
     * Written by the test thread and read by the watcher thread, hence volatile; null means a
     * chooser is not answered.
     */
    private static volatile File elegir;
    /**
     * The watcher appends while the test thread clears and compares, so the list is synchronized.
     */
    private static final List<String> mensajes = Collections.synchronizedList(new ArrayList<>());

    @BeforeClass
    public static void setUp() throws Exception {
        TestEnv.start();
        DIR.mkdirs();
        Empresas empresa = new Empresas();
        empresa.setNombre("Empresa Imp");
        empresa.setEstado(TipoEstado.HABILITADO);
        // Uses the first warehouse type the enum declares.
        almacen = Datos.almacen("Bodega Imp", TipoAlmacen.values()[0]);
        almacen.setEmpresa(empresa);
        // The two documents get offsets 1 and 2; the export test uses offsets 3 and 4, so all four
        // ids differ.
        List<Object> nuevos = new ArrayList<>(Arrays.asList(empresa, almacen,
                documento(TipoDocumento.NOTA_DEBITO_CL, 1, "Nota Debito"), documento(TipoDocumento.NOTA_DEBITO_PR, 2, "Nota Debito")));
        EntityManager em = DBM.getEntityManagerFactory().createEntityManager();
        for (String nombre : new String[]{"Precio1", "Precio2", "Precio3"}) {
            // A price list is only created when none has that description, so running against a
            // database that already has it adds no duplicate.
            if (em.createQuery("SELECT p FROM Precios p WHERE p.descripcion = :d").setParameter("d", nombre).getResultList().isEmpty()) {
                Precios precio = new Precios();
                precio.setDescripcion(nombre);
                precio.setTipo(TipoPrecio.values()[0]);
                precio.setValor(0.0);
                nuevos.add(precio);
            }
        }
        // Everything collected is persisted in one transaction.
        em.getTransaction().begin();
        for (Object o : nuevos) {
            em.persist(o);
        }
        em.getTransaction().commit();
        em.close();
        // invokeAndWait returns only once the window is built and visible on the event thread.
        SwingUtilities.invokeAndWait(() -> {
            main = new MainForm();
            main.setVisible(true);
        });
        // Answers the file chooser with the file the test picks, and closes every other dialog,
        // keeping its message.
        cierre = Datos.vigilar(100, w -> {
            // Chooser and option dialogs put their panel first in the content pane, which is how
            // the two cases are told apart.
            Component c = w.getContentPane().getComponent(0);
            if (c instanceof JFileChooser && elegir != null) {
                ((JFileChooser) c).setSelectedFile(elegir);
                ((JFileChooser) c).approveSelection();
            } else if (w.isShowing()) {
                if (c instanceof JOptionPane) {
                    mensajes.add(String.valueOf(((JOptionPane) c).getMessage()));
                }
                // Any other showing window is closed, including a chooser while elegir is null.
                w.dispose();
            }
        });
    }

    @AfterClass
    public static void tearDown() throws Exception {
        // The watcher is stopped first so it cannot act on the main window while it is being
        // disposed.
        cierre.interrupt();
        SwingUtilities.invokeAndWait(main::dispose);
    }

    private static Documentos documento(TipoDocumento tipo, int id, String descripcion) {
        // Each offset yields its own document id next to the base id DBM gives for Documentos.
        return Datos.documento(DBM.getIdClass(Documentos.class) + id, tipo, descripcion);
    }

    /**
     * Writes a sheet under target/imp: the first row is the header, cells are split on '|'.
     */
    private static File hoja(String nombre, String... filas) throws Exception {
        return hoja(nombre, filas, new WritableCell[0]);
    }

    /** The same sheet, with the given cells written over the text ones. */
    private static File hoja(String nombre, String[] filas, WritableCell... sobre) throws Exception {
        File f = new File(DIR, nombre);
        WritableWorkbook wb = Workbook.createWorkbook(f);
        WritableSheet ws = wb.createSheet("Hoja1", 0);
        for (int r = 0; r < filas.length; r++) {
            // The limit of -1 keeps trailing empty cells, so "IMPS1|Servicio Uno|||0|20|15|" still
            // yields eight cells.
            String[] celdas = filas[r].split("\\|", -1);
            for (int c = 0; c < celdas.length; c++) {
                ws.addCell(new Label(c, r, celdas[c]));
            }
        }
        // Cells added at a position already holding a label replace it;
        // costoConSeparadorDeMilesSeImporta puts a number at column 8, row 1 this way.
        for (WritableCell celda : sobre) {
            ws.addCell(celda);
        }
        wb.write();
        wb.close();
        return f;
    }

    /**
     * Opens Importar Datos, picks the warehouse, loads the sheet with CARGAR and imports it with
     * GUARDAR, waiting for the import's thread.
     */
    private static void importar(File hoja, boolean conAlmacen) throws Exception {
        // One-element array so the lambda run on the event thread can hand back the opened frame.
        ImportForm[] form = new ImportForm[1];
        SwingUtilities.invokeAndWait(() -> {
            main.abrir("btnImportar", "Importar Datos");
            form[0] = (ImportForm) main.getDesktopPane().getSelectedFrame();
        });
        JComboBox<?> combo = (JComboBox<?>) campo(form[0], "cmbAlmacenes");
        // Without this the combo keeps whatever warehouse it selects on opening; sheets that carry
        // stock pass true.
        if (conAlmacen) {
            Datos.enEdt(() -> {
                for (int i = 0; i < combo.getItemCount(); i++) {
                    // Matched by id, because the combo holds its own loaded Almacenes instances.
                    if (((Almacenes) combo.getItemAt(i)).getIdalmacen().equals(almacen.getIdalmacen())) {
                        combo.setSelectedIndex(i);
                    }
                }
            });
        }
        mensajes.clear();
        elegir = hoja;
        // CARGAR opens the chooser, which the watcher answers with the sheet while elegir is set.
        SwingUtilities.invokeAndWait(() -> main.ejecutar("CARGAR"));
        // Cleared so a later chooser is closed instead of answered.
        elegir = null;
        SwingUtilities.invokeAndWait(() -> main.ejecutar("GUARDAR"));
        Thread task = (Thread) campo(form[0], "task");
        // GUARDAR imports on the form's task thread; the join waits up to 60 s for it to finish.
        task.join(60000);
        // A second GUARDAR does not import the same rows again.
        SwingUtilities.invokeAndWait(() -> main.ejecutar("GUARDAR"));
        SwingUtilities.invokeAndWait(form[0]::dispose);
        // Exactly two messages in this order: the finished import, then the reply to the second
        // GUARDAR. The sheet name labels a failure.
        assertEquals(hoja.getName(), Arrays.asList("Importación Finalizada.", "Hay una importación en proceso."), mensajes);
    }

    private static Object valor(String jpql, Object... parametros) {
        EntityManager em = DBM.getEntityManagerFactory().createEntityManager();
        try {
            Query qr = em.createQuery(jpql);
            for (int i = 0; i < parametros.length; i++) {
                // JPQL positional parameters start at 1, so the i-th argument binds to ?(i+1).
                qr.setParameter(i + 1, parametros[i]);
            }
            // getSingleResult also serves aggregates such as SUM and COUNT.
            return qr.getSingleResult();
        } finally {
            em.close();
        }
    }

    @Test(timeout = 120000)
    public void clientesYSusCuentas() throws Exception {
        importar(hoja("clientes.xls", "codigo|nit|nombre|empresa|direccion|telefono",
                "IMPC1||Cliente Importado|Empresa X|Zona 1|5555"), false);
        // A client imported with an empty nit is stored with the NIT "CF".
        assertEquals("CF", valor("SELECT c.nit FROM Clientes c WHERE c.codigo = ?1", "IMPC1"));
        importar(hoja("cuentasc.xls", "fecha|codigo|nit|nombre|monto|fechaven",
                "01/02/2024|IMPC1|||150.5|01/03/2024", "01/02/2024|IMPC1|||0|"), false);
        // The second row has a monto of 0 and no due date, so the sum stays at 150.5 + 0 = 150.5.
        assertEquals(150.5, (Double) valor("SELECT SUM(n.monto) FROM NotasDebitoC n WHERE n.idcliente.codigo = ?1", "IMPC1"), 0.001);
    }

    @Test(timeout = 120000)
    public void proveedoresYSusCuentas() throws Exception {
        importar(hoja("proveedores.xls", "codigo|nit|nombre|direccion|telefono|contacto",
                "IMPP1|778|Proveedor Importado|||Ana"), false);
        assertEquals("Ana", valor("SELECT p.contacto FROM Proveedores p WHERE p.codigo = ?1", "IMPP1"));
        // The row has an empty codigo and only the NIT 778, yet the note lands on IMPP1, the
        // provider with that NIT.
        importar(hoja("cuentasp.xls", "fecha|codigo|nit|nombre|monto|fechaven",
                "01/02/2024||778||99|"), false);
        assertEquals(99.0, (Double) valor("SELECT SUM(n.monto) FROM NotasDebitoP n WHERE n.idproveedor.codigo = ?1", "IMPP1"), 0.001);
    }

    @Test(timeout = 120000)
    public void articulosConExistenciasSeriesYPrecios() throws Exception {
        // The umedida cell "Caja Imp,12" gives a unit name and its unit count; the second row
        // repeats the code IMPA1.
        importar(hoja("articulos.xls", "codigo|codbar|descripcion|familia|marca|categoria|detalle|serie|costo|precio1|precio2|precio3|umedida|unidades|existencia",
                "IMPA1|111|Articulo Uno|Fam Imp|Marca Imp|Cat Imp||Si|4|10|8|10|Caja Imp,12||5",
                "IMPA1|111|Repetido|||||No|1|2|||||"), true);
        // Stock of 5 in a unit of 12 enters as 5 * 12 = 60.
        assertEquals(60.0, (Double) valor("SELECT SUM(d.entrada) FROM DetalleOperacion d WHERE d.idproducto.codigo = ?1", "IMPA1"), 0.001);
        assertEquals(2L, valor("SELECT COUNT(a) FROM AsignacionPrecios a WHERE a.idproducto.codigo = ?1", "IMPA1"));
        assertEquals(12.0, (Double) valor("SELECT a.idunidad.unidades FROM Articulos a WHERE a.codigo = ?1", "IMPA1"), 0.001);
        // The repeated row is not imported and is listed in result.txt as code and description.
        assertTrue(Files.readAllLines(Paths.get("result.txt")).contains("IMPA1, Repetido"));

        importar(hoja("existencias.xls", "codigo|descripcion|costo|cantidad", "IMPA1|Articulo Uno|4|3"), true);
        // Another 3 of the 12-unit measure: 60 + 3 * 12 = 96.
        assertEquals(96.0, (Double) valor("SELECT SUM(d.entrada) FROM DetalleOperacion d WHERE d.idproducto.codigo = ?1", "IMPA1"), 0.001);
        importar(hoja("mis series.xls", "codigo|descripcion|costo|numeroserie", "IMPA1|Articulo Uno|4|SN-IMP-1", "IMPA1|Articulo Uno|4|SN-IMP-2"), true);
        assertEquals(2L, valor("SELECT COUNT(s) FROM Series s WHERE s.idproducto.codigo = ?1", "IMPA1"));
        // The two serial numbers add one unit each, not twelve: 96 + 2 = 98.
        assertEquals(98.0, (Double) valor("SELECT SUM(d.entrada) FROM DetalleOperacion d WHERE d.idproducto.codigo = ?1", "IMPA1"), 0.001);
        // "precio3" is written in lower case yet lands on the list described as Precio3.
        importar(hoja("precios.xls", "codigo|descripcion|nombreprecio|precio", "IMPA1|Articulo Uno|precio3|9.5"), false);
        assertEquals(9.5, (Double) valor("SELECT a.valor FROM AsignacionPrecios a WHERE a.idproducto.codigo = ?1 AND a.idprecio.descripcion = ?2", "IMPA1", "Precio3"), 0.001);
    }

    @Test(timeout = 120000)
    public void costoConSeparadorDeMilesSeImporta() throws Exception {
        // The cost cell is a number shown as 1,234.50.
        importar(hoja("articulos.xls", new String[]{"codigo|codbar|descripcion|familia|marca|categoria|detalle|serie|costo|precio1|precio2|precio3|umedida|unidades|existencia",
            "IMPA9|119|Articulo Miles|||||No||10|||Caja Imp,12||1"},
            new Number(8, 1, 1234.5, new WritableCellFormat(NumberFormats.THOUSANDS_FLOAT))), true);
        assertEquals(1234.5, (Double) valor("SELECT d.costo FROM DetalleOperacion d WHERE d.idproducto.codigo = ?1", "IMPA9"), 0.001);
    }

    @Test(timeout = 120000)
    public void listasDerivadosInsumosYServicios() throws Exception {
        importar(hoja("articuloslist.xls", "codigo|codbar|descripcion|familia|marca|detalle|costo|precio|nomprecio|umedida|unidades",
                "IMPL1||Lista Uno|Fam Imp|||2|5|Precio1|Docena|12", "IMPL1||Lista Uno|Fam Imp|||2|4|Precio2|Docena|12"), false);
        // Two rows with the same code give one article with two prices: 5 on Precio1 plus 4 on
        // Precio2 = 9.
        assertEquals(9.0, (Double) valor("SELECT SUM(a.valor) FROM AsignacionPrecios a WHERE a.idproducto.codigo = ?1", "IMPL1"), 0.001);
        importar(hoja("derivados.xls", "codigoraiz|articuloraiz|codigo|codbar|descripcion|detalle|costo|precio1|precio2|precio3|umedida|existencia",
                "IMPL1|Lista Uno|IMPD1||Derivado Uno||1|3|||Six Imp,6|7"), true);
        assertEquals("IMPL1", valor("SELECT d.idarticulo.codigo FROM Derivados d WHERE d.codigo = ?1", "IMPD1"));
        // Existencia 7 of a 6-unit measure enters as 7 * 6 = 42.
        assertEquals(42.0, (Double) valor("SELECT SUM(d.entrada) FROM DetalleOperacion d WHERE d.idderivado.codigo = ?1", "IMPD1"), 0.001);
        importar(hoja("derivadoslist.xls", "codigoraiz|articuloraiz|codigo|codbar|descripcion|detalle|costo|precio|nomprecio|umedida|unidades",
                "IMPL1|Lista Uno|IMPD2||Derivado Dos||1|6|precio1|Litro|1"), false);
        assertEquals(6.0, (Double) valor("SELECT a.valor FROM AsignacionPrecios a WHERE a.idproducto.codigo = ?1", "IMPD2"), 0.001);
        importar(hoja("insumos.xls", "codigo|descripcion|familia|detalle|costo|umedida|existencia",
                "IMPI1|Insumo Uno|Fam Imp||3|Unidad|4"), true);
        assertEquals(4.0, (Double) valor("SELECT SUM(d.entrada) FROM DetalleOperacion d WHERE d.idproducto.codigo = ?1", "IMPI1"), 0.001);
        importar(hoja("servicios.xls", "codigo|descripcion|familia|detalle|costo|precio1|precio2|precio3",
                "IMPS1|Servicio Uno|||0|20|15|"), false);
        // precio1 20 plus precio2 15; the empty precio3 adds nothing, giving 35.
        assertEquals(35.0, (Double) valor("SELECT SUM(a.valor) FROM AsignacionPrecios a WHERE a.idproducto.codigo = ?1", "IMPS1"), 0.001);
    }

    /** A derivados sheet laid out as the form's help lists its columns brings its unit and stock. */
    @Test(timeout = 120000)
    public void derivadosComoDiceLaAyuda() throws Exception {
        // The root article the help-built row refers to through codigoraiz.
        Datos.persistir(Datos.articulo("IMPH1", "Raiz Ayuda", 1.0, null));
        mensajes.clear();
        Datos.enEdt(() -> {
            main.abrir("btnImportar", "Importar Datos");
            ((javax.swing.JButton) campo(main.getDesktopPane().getSelectedFrame(), "btnInfo")).doClick();
            main.getDesktopPane().getSelectedFrame().dispose();
        });
        // The info button shows its help in a dialog the watcher closes and records; the text
        // after "derivados.xls: " up to " \n" lists that sheet's columns.
        String ayuda = mensajes.get(0).split("derivados.xls: ")[1];
        List<String> columnas = Arrays.asList(ayuda.substring(0, ayuda.indexOf(" \n")).split(", "));
        List<String> fila = new ArrayList<>();
        for (String columna : columnas) {
            // Only the columns this test fills get values; every other column listed by the help
            // stays empty.
            int i = Arrays.asList("codigoraiz", "codigo", "descripcion", "umedida", "existencia").indexOf(columna);
            fila.add(i < 0 ? "" : new String[]{"IMPH1", "IMPH2", "Derivado Ayuda", "Par Imp,2", "4"}[i]);
        }
        importar(hoja("derivados.xls", String.join("|", columnas), String.join("|", fila)), true);
        // Existencia 4 of the "Par Imp,2" measure enters as 4 * 2 = 8.
        assertEquals(8.0, (Double) valor("SELECT SUM(d.entrada) FROM DetalleOperacion d WHERE d.idderivado.codigo = ?1", "IMPH2"), 0.001);
    }

    private static DetalleOperacion linea(Articulos articulo) {
        // One unit in and one unit out at price 25 and cost 10, so either kind of operation has a
        // line to export.
        DetalleOperacion d = new DetalleOperacion();
        d.setProducto(articulo);
        d.setEntradaT(1.0);
        d.setSalidaT(1.0);
        d.setPrecio(25.0);
        d.setCosto(10.0);
        return d;
    }

    private static void operar(OperacionesAlmacen o, Documentos doc, Articulos articulo) {
        o.setAlmacen(almacen);
        o.setFecha(Sistema.getInstance().getDate());
        // A VENTA document makes a stock exit; any other type, such as COMPRA, makes an entry.
        o.setTipo(doc.getTipo() == TipoDocumento.VENTA ? TipoOperacion.SALIDA : TipoOperacion.ENTRADA);
        o.setDocumento(doc);
        o.setNumero(77L);
        o.setObservaciones("EXP-IMP");
        OperacionesJPA jpa = new OperacionesJPA(DBM.getEntityManagerFactory());
        jpa.setSaveData(o, new ArrayList<>(Arrays.asList(linea(articulo))));
        // saveData reports success; the exports below rely on both operations being stored.
        assertTrue(jpa.saveData());
    }

    /**
     * Each export loads with CARGAR from yesterday to tomorrow, writes its sheet into the folder
     * chosen on GUARDAR, which reads back with the test's rows, and shows its report on IMPRIMIR.
     */
    @Test(timeout = 120000)
    public void cadaExportacionEscribeSuHojaEImprime() throws Exception {
        Articulos articulo = Datos.articulo("EXPA1", "Exportado Uno", 10.0, null);
        Clientes cliente = new Clientes();
        // The client is built by hand with an id from DBM; unlike the other rows it gets no help
        // from Datos.
        cliente.setIdcliente(DBM.getIdClass(Clientes.class));
        cliente.setNombre("Cliente Exportado");
        cliente.setNit("EXP-NIT-C");
        Proveedores proveedor = Datos.proveedor("Proveedor Exportado");
        proveedor.setNit("EXP-NIT-P");
        Documentos factura = documento(TipoDocumento.VENTA, 3, "Factura Exp");
        Documentos compra = documento(TipoDocumento.COMPRA, 4, "Compra Exp");
        EntityManager em = DBM.getEntityManagerFactory().createEntityManager();
        em.getTransaction().begin();
        for (Object o : new Object[]{articulo, cliente, proveedor, factura, compra}) {
            em.persist(o);
        }
        AsignacionPrecios asignacion = new AsignacionPrecios();
        asignacion.setProducto(articulo);
        asignacion.setPrecio((Precios) em.createQuery("SELECT p FROM Precios p WHERE p.descripcion = 'Precio1'").getResultList().get(0));
        asignacion.setValor(25.0);
        asignacion.setPredeterminado(true);
        em.getTransaction().commit();
        em.close();
        // The price assignment is created through the JPA controller after the commit, when the
        // article and Precio1 are stored.
        DBM.getJpaController(AsignacionPrecios.class).create(asignacion);
        Ventas venta = new Ventas();
        venta.setCliente(cliente);
        venta.setMonto(25.0);
        venta.setMontoSer(0.0);
        operar(venta, factura, articulo);
        Compras c = new Compras();
        c.setProveedor(proveedor);
        c.setMonto(10.0);
        c.setSerie("A");
        operar(c, compra, articulo);

        // Each case is category, report, and a text the sheet must hold below its header row.
        String[][] casos = {{"Productos", "Articulos", "EXPA1"}, {"Proveedores", "Compras", "Proveedor Exportado"},
            {"Clientes", "Ventas", "Cliente Exportado"}, {"Clientes", "Ventas Rango", "Factura Exp"}};
        for (String[] caso : casos) {
            // One folder per report, so each case counts only its own sheet.
            File carpeta = new File(DIR, "exp " + caso[1]);
            carpeta.mkdirs();
            ExportForm[] form = new ExportForm[1];
            SwingUtilities.invokeAndWait(() -> {
                main.abrir("btnExportar", "Exportar Datos");
                form[0] = (ExportForm) main.getDesktopPane().getSelectedFrame();
            });
            Datos.enEdt(() -> {
                Calendar dia = Calendar.getInstance();
                // Back one day, then forward two, giving yesterday to tomorrow around today's
                // operations.
                dia.add(Calendar.DATE, -1);
                ((JDateChooser) campo(form[0], "jdcFecha1")).setDate(dia.getTime());
                dia.add(Calendar.DATE, 2);
                ((JDateChooser) campo(form[0], "jdcFecha2")).setDate(dia.getTime());
            });
            mensajes.clear();
            elegir = carpeta;
            // Load, save and print run in one event-thread task; the chooser GUARDAR opens is
            // answered by the watcher from its own thread.
            SwingUtilities.invokeAndWait(() -> {
                try {
                    ((JComboBox<?>) campo(form[0], "cmbCategoria")).setSelectedItem(caso[0]);
                    ((JComboBox<?>) campo(form[0], "cmbReporte")).setSelectedItem(caso[1]);
                } catch (Exception ex) {
                    throw new AssertionError(ex);
                }
                main.ejecutar("CARGAR");
                main.ejecutar("GUARDAR");
                main.ejecutar("IMPRIMIR");
            });
            elegir = null;
            // Saving yields the single message "Archivo Guardado."; closed viewers and other
            // windows add none.
            assertEquals(caso[1], Arrays.asList("Archivo Guardado."), mensajes);
            File[] hojas = carpeta.listFiles();
            assertEquals(caso[1], 1, hojas.length);
            // The sheet is named after the report in lower case followed by a space, for example
            // "ventas rango ".
            assertTrue(hojas[0].getName(), hojas[0].getName().startsWith(caso[1].toLowerCase() + " "));
            Sheet hoja = Workbook.getWorkbook(hojas[0]).getSheet(0);
            // A row above 0 means the text was found as data, not in the header.
            assertTrue(caso[1], hoja.findCell(caso[2]) != null && hoja.findCell(caso[2]).getRow() > 0);
            boolean visor = false;
            // IMPRIMIR opens the report in a JasperViewer; finding one showing is the check, and
            // closing it keeps it out of the next case.
            for (Window w : Window.getWindows()) {
                if (w instanceof JasperViewer && w.isShowing()) {
                    visor = true;
                    SwingUtilities.invokeAndWait(w::dispose);
                }
            }
            assertTrue(caso[1], visor);
            SwingUtilities.invokeAndWait(form[0]::dispose);
        }
    }
}
