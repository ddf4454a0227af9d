/*
 * Drives the warehouse operations in two ways. The forms are filled through their header SpanModel
 * and saved with guardar, while a timer clicks or closes the dialogs they open. OperacionesJPA is
 * also called directly for saves and annulments the forms do not easily reach. Results are checked
 * by querying operations, detail lines and Inventario quantities. A unit and two warehouses are
 * shared by all tests, and a counter gives each test's document a new code. One test swaps DBM's
 * private factory for a proxy that fails every call, and puts the real one back in finally.
 */
package brimevel.frm;

import static brimevel.Datos.almacen;
import static brimevel.Datos.lista;
import static brimevel.Datos.persistir;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JDialog;
import javax.swing.Timer;

import org.junit.BeforeClass;
import org.junit.Test;

import nescer.table.frm.InternalForm;
import nescer.table.spn.SpanModel;

import brimevel.Datos;
import brimevel.TestEnv;
import brimevel.com.DBM;
import brimevel.ctr.OperacionesJPA;
import brimevel.ent.Almacenes;
import brimevel.ent.Articulos;
import brimevel.ent.Combos;
import brimevel.ent.DetalleOperacion;
import brimevel.ent.Documentos;
import brimevel.ent.OperacionesAlmacen;
import brimevel.ent.Productos;
import brimevel.ent.Traspasos;
import brimevel.ent.Unidades;
import brimevel.enu.TipoAlmacen;
import brimevel.enu.TipoDocumento;
import brimevel.enu.TipoEstadoOpe;
import brimevel.enu.TipoOperacion;

/**
 * The warehouse operation forms as the Almacenes menu opens them: each one is filled through its
 * header model as a user types and saved with guardar.
 */
public class OperacionesFormTest {

    /**
     * Both warehouses are of type BODEGA; tienda serves as the destination of transfers.
     */
    static Almacenes bodega, tienda;
    static Unidades unidad;
    /**
     * Raised on each documento call so every document gets its own code within a run.
     */
    private static int docs;

    @BeforeClass
    public static void setUp() throws Exception {
        TestEnv.start();
        // The static fixtures survive while the class stays loaded in one JVM, so a second setUp
        // reuses the persisted ones instead of creating them twice.
        if (unidad != null) {
            return;
        }
        unidad = Datos.unidad("u", "Unidad", 2);
        bodega = almacen("OF Bodega", TipoAlmacen.BODEGA);
        tienda = almacen("OF Tienda", TipoAlmacen.BODEGA);
        persistir(unidad, bodega, tienda);
    }

    static Articulos articulo(String codigo, double costo) {
        return Datos.articulo(codigo, codigo, costo, unidad);
    }

    static Documentos documento(TipoDocumento tipo) {
        // The code is DBM's id prefix for Documentos followed by the counter, so the first call
        // ends in "1" and the next in "2".
        Documentos d = Datos.documento(DBM.getIdClass(Documentos.class) + ++docs, tipo, "OF " + tipo);
        persistir(d);
        return d;
    }

    static SpanModel modelo(InternalForm form, String campo) throws Exception {
        return Datos.campo(form, campo);
    }

    /**
     * Returns 0 when the product has no Inventario row in that warehouse, so "no row" and "zero
     * stock" read the same. If there are several rows, the first is used.
     */
    static double existencia(Almacenes almacen, Productos articulo) {
        EntityManager em = DBM.getEntityManagerFactory().createEntityManager();
        try {
            List<Double> r = em.createQuery("SELECT i.cantidad FROM Inventario i WHERE i.idalmacen = :a AND i.idproducto = :p", Double.class)
                    .setParameter("a", almacen).setParameter("p", articulo).getResultList();
            return r.isEmpty() ? 0 : r.get(0);
        } finally {
            em.close();
        }
    }

    /**
     * Runs the action on the event thread while a timer answers the modal dialogs it opens: the
     * button named boton is clicked where there is one, any other dialog is closed.
     */
    static void conDialogos(String boton, Datos.Accion accion) throws Exception {
        // Fires every 300 ms on the event thread while the action blocks there in a modal dialog.
        // With boton null, boton() never matches, so every dialog is disposed.
        Timer cerrar = new Timer(300, e -> {
            for (Window w : Window.getWindows()) {
                if (w instanceof JDialog && w.isShowing()) {
                    AbstractButton b = boton(w, boton);
                    if (b != null) {
                        b.doClick();
                    } else {
                        w.dispose();
                    }
                }
            }
        });
        cerrar.start();
        try {
            Datos.enEdt(accion);
        } finally {
            cerrar.stop();
        }
    }

    /**
     * Depth-first search through nested containers; returns the first button whose text equals
     * texto, and returns null if texto is null.
     */
    private static AbstractButton boton(Container c, String texto) {
        for (Component hijo : c.getComponents()) {
            if (hijo instanceof AbstractButton && texto != null && texto.equals(((AbstractButton) hijo).getText())) {
                return (AbstractButton) hijo;
            }
            AbstractButton b = hijo instanceof Container ? boton((Container) hijo, texto) : null;
            if (b != null) {
                return b;
            }
        }
        return null;
    }

    /** Types a document, the warehouse, and code and quantity of each line as a user does. */
    private static OperacionesForm operacion(OperacionesForm form, Documentos doc, Almacenes almacen, Object... lineas) throws Exception {
        // Row 0 column 1 takes the document and row 1 column 1 the warehouse. Row 2 is the entry
        // line: the code goes in column 1 and the quantity in column 4, and each pair commits one
        // line. lineas must alternate article and quantity, because an odd count makes lineas[i +
        // 1] run past the end.
        SpanModel m = modelo(form, "modeloOperacion");
        Datos.enEdt(() -> {
            m.setValueAt(doc, 0, 1);
            m.setValueAt(almacen, 1, 1);
            ((brimevel.spm.OperacionesSpanModel) m).asignarTipoBusqueda("codigo");
            for (int i = 0; i < lineas.length; i += 2) {
                m.setValueAt(((Articulos) lineas[i]).getCodigo(), 2, 1);
                m.setValueAt(lineas[i + 1], 2, 4);
            }
        });
        return form;
    }

    @Test
    public void entradaSumaExistencia() throws Exception {
        Articulos clavo = articulo("OF-CLAVO", 2D), martillo = articulo("OF-MARTILLO", 10D);
        persistir(clavo, martillo);
        Documentos doc = documento(TipoDocumento.INGRESO);
        // Quantities go in as strings, the way a user types them into the cell.
        OperacionesForm form = operacion(Datos.enEdt(() -> new OperacionesForm(TipoOperacion.ENTRADA)), doc, bodega, clavo, "5", martillo, "2");
        conDialogos(null, form::guardar);
        List<OperacionesAlmacen> ops = lista("SELECT o FROM OperacionesAlmacen o WHERE o.iddocumento = :d", OperacionesAlmacen.class, "d", doc);
        // Both lines belong to one operation for this document.
        assertEquals(1, ops.size());
        assertEquals(TipoOperacion.ENTRADA, ops.get(0).getTipo());
        assertEquals(5D, existencia(bodega, clavo), 0);
        assertEquals(2D, existencia(bodega, martillo), 0);
    }

    /** Rebuilding the stock with the database out of reach shows the failure, not "finished". */
    @Test(timeout = 60000)
    public void procesoDeExistenciasSinBaseDeDatosMuestraElError() throws Exception {
        // DBM keeps its factory in a private static field; replacing it makes every
        // createEntityManager call throw.
        Field campoEmf = DBM.class.getDeclaredField("emf");
        campoEmf.setAccessible(true);
        Object emf = campoEmf.get(null);
        // Every method of the proxy throws IllegalStateException with the message the label is
        // expected to show.
        campoEmf.set(null, Proxy.newProxyInstance(EntityManagerFactory.class.getClassLoader(), new Class[]{EntityManagerFactory.class},
                (proxy, metodo, argumentos) -> {
                    throw new IllegalStateException("Sin conexión");
                }));
        try {
            ProcesoForm form = Datos.enEdt(() -> new ProcesoForm(null));
            JButton cerrar = Datos.campo(form, "btnCerrar");
            Datos.enEdt(() -> ((JButton) Datos.campo(form, "btnAceptar")).doClick());
            // btnCerrar being enabled is taken as the end of the process; the timeout bounds the
            // wait.
            while (!Datos.enEdt(cerrar::isEnabled)) {
                Thread.sleep(50);
            }
            assertEquals("Sin conexión", ((JLabel) Datos.campo(form, "jMensaje")).getText());
            Datos.enEdt(form::dispose);
        } finally {
            // Restored in finally, so the other tests get the real factory back even if the
            // assertion fails.
            campoEmf.set(null, emf);
        }
    }

    /** A new article with that stock in the warehouse. */
    static Articulos conExistencia(String codigo, Almacenes almacen, double cantidad) {
        // Both the article's cost and the cost of its starting stock are 3.
        return Datos.conExistencia(articulo(codigo, 3D), almacen, cantidad, 3D);
    }

    @Test
    public void salidaRestaExistenciaYSuAnulacionLaDevuelve() throws Exception {
        Articulos tornillo = conExistencia("OF-TORNILLO", bodega, 10D);
        Documentos doc = documento(TipoDocumento.EGRESO);
        OperacionesForm form = operacion(Datos.enEdt(() -> new OperacionesForm(TipoOperacion.SALIDA)), doc, bodega, tornillo, "4");
        conDialogos(null, form::guardar);
        // 10 in stock minus 4 out leaves 6.
        assertEquals(6D, existencia(bodega, tornillo), 0);

        // The user types the saved number, which loads it, and annuls it.
        Datos.enEdt(() -> modelo(form, "modeloOperacion").setValueAt("1", 0, 2));
        // "Si" is the text of the confirmation button the timer clicks.
        conDialogos("Si", form::eliminar);
        List<OperacionesAlmacen> ops = lista("SELECT o FROM OperacionesAlmacen o WHERE o.iddocumento = :d ORDER BY o.idoperacion", OperacionesAlmacen.class, "d", doc);
        // Annulling keeps the original as ANULADO and adds a compensating ENTRADA, ordered by id
        // after it, which brings the stock back to 10.
        assertEquals(2, ops.size());
        assertEquals(TipoEstadoOpe.ANULADO, ops.get(0).getEstado());
        assertEquals(TipoOperacion.ENTRADA, ops.get(1).getTipo());
        assertEquals(10D, existencia(bodega, tornillo), 0);
    }

    @Test
    public void traspasoMueveExistenciaAlDestino() throws Exception {
        Articulos tuerca = conExistencia("OF-TUERCA", bodega, 10D);
        Documentos doc = documento(TipoDocumento.TRASPASO);
        OperacionesForm form = Datos.enEdt(() -> new OperacionesForm(Traspasos.class));
        // Row 1 column 3 takes the destination warehouse; it is set before operacion fills the
        // rest of the header and the line.
        Datos.enEdt(() -> modelo(form, "modeloOperacion").setValueAt(tienda, 1, 3));
        conDialogos(null, operacion(form, doc, bodega, tuerca, "3")::guardar);
        List<Traspasos> ops = lista("SELECT t FROM Traspasos t WHERE t.iddocumento = :d ORDER BY t.idoperacion", Traspasos.class, "d", doc);
        assertEquals(2, ops.size());
        // A transfer is saved as two linked rows: the first points through getTraslado to the
        // second, which belongs to the destination.
        assertEquals(ops.get(1), ops.get(0).getTraslado());
        assertEquals(tienda, ops.get(1).getAlmacen());
        assertEquals(7D, existencia(bodega, tuerca), 0);
        // 10 - 3 = 7 stays in bodega and 3 arrive in tienda.
        assertEquals(3D, existencia(tienda, tuerca), 0);
    }

    @Test
    public void conciliacionAjustaAlConteoFisico() throws Exception {
        // Starts from 0 so that the entry below sets the book balance to exactly 10.
        Articulos arandela = conExistencia("OF-ARANDELA", bodega, 0D);
        OperacionesForm entrada = operacion(Datos.enEdt(() -> new OperacionesForm(TipoOperacion.ENTRADA)), documento(TipoDocumento.INGRESO), bodega, arandela, "10");
        conDialogos(null, entrada::guardar);
        Documentos doc = documento(TipoDocumento.CONCILIACION);
        // The count of 7 against a balance of 10 books 3 short.
        OperacionesForm form = operacion(Datos.enEdt(() -> new OperacionesForm(TipoOperacion.CONCILIACION)), doc, bodega, arandela, "7");
        conDialogos(null, form::guardar);
        List<DetalleOperacion> detalles = lista("SELECT d FROM DetalleOperacion d WHERE d.idoperacion.iddocumento = :d", DetalleOperacion.class, "d", doc);
        assertEquals(1, detalles.size());
        // The shortfall is booked as an exit of 10 - 7 = 3, and the stock becomes the counted 7.
        assertEquals(3D, detalles.get(0).getSalida(), 0);
        assertEquals(7D, existencia(bodega, arandela), 0);
    }

    /**
     * Builds an unsaved line from the entry and exit quantities and the cost.
     */
    private static DetalleOperacion linea(Articulos articulo, double entrada, double salida, double costo) {
        DetalleOperacion d = new DetalleOperacion();
        d.setProducto(articulo);
        d.setEntradaT(entrada);
        d.setSalidaT(salida);
        d.setCosto(costo);
        return d;
    }

    /**
     * Saves the operation in bodega with the system date through OperacionesJPA, with cost
     * updating on or off. It fails the test if saveData returns false, and returns o so that fecha
     * can later be passed to setDeleteData.
     */
    private static OperacionesAlmacen guardada(OperacionesAlmacen o, TipoOperacion tipo, boolean costos, DetalleOperacion... lineas) {
        o.setAlmacen(bodega);
        o.setFecha(brimevel.Sistema.getInstance().getDate());
        o.setTipo(tipo);
        OperacionesJPA jpa = new OperacionesJPA(DBM.getEntityManagerFactory());
        jpa.setSaveData(o, new ArrayList<>(Arrays.asList(lineas)));
        jpa.setUpdateCostos(costos);
        assertTrue(jpa.saveData());
        return o;
    }

    /**
     * Two lines of one product both reach its stock row; with cost updating on, an entry leaves
     * the last line's cost on the stock row and the product, and a product with no row yet gets
     * one at the line cost.
     */
    @Test
    public void entradaAcumulaLineasYActualizaCostos() {
        Articulos perno = conExistencia("OF-PERNO", bodega, 10D), remache = articulo("OF-REMACHE", 1D);
        persistir(remache);
        guardada(new OperacionesAlmacen(), TipoOperacion.ENTRADA, true, linea(perno, 3, 0, 4D), linea(perno, 2, 0, 6D), linea(remache, 4, 0, 2D));
        // The two lines for perno add up: 10 + 3 + 2 = 15. Remache had no row and gets one holding
        // 4.
        assertEquals(15D, existencia(bodega, perno), 0);
        assertEquals(4D, existencia(bodega, remache), 0);
        // Ordered by product code, OF-PERNO before OF-REMACHE. Perno keeps its last line's cost, 6
        // rather than 4, and remache's new row takes its line cost, 2.
        assertEquals(Arrays.asList(6D, 2D), lista("SELECT i.costo FROM Inventario i WHERE i.idalmacen = :a AND (i.idproducto = :p OR i.idproducto = :r) ORDER BY i.idproducto.codigo",
                Double.class, "a", bodega, "p", perno, "r", remache));
        assertEquals(6D, lista("SELECT p.costo FROM Productos p WHERE p = :p", Double.class, "p", perno).get(0), 0);
    }

    /** Annulling a transfer takes the goods back out of the destination and into the origin. */
    @Test
    public void anularTraspasoDevuelveAmbosAlmacenes() {
        Articulos broca = conExistencia("OF-BROCA", bodega, 10D);
        Traspasos traspaso = new Traspasos();
        // The paired Traspasos becomes the destination-side row when the transfer is saved.
        traspaso.setTraslado(new Traspasos());
        traspaso.setAlmacenDestino(tienda);
        guardada(traspaso, TipoOperacion.SALIDA, false, linea(broca, 0, 4, 3D));
        // The exit of 4 from bodega arrives in tienda.
        assertEquals(4D, existencia(tienda, broca), 0);
        OperacionesJPA jpa = new OperacionesJPA(DBM.getEntityManagerFactory());
        jpa.setDeleteData(traspaso, traspaso.getFecha());
        assertTrue(jpa.annulData());
        assertEquals(10D, existencia(bodega, broca), 0);
        // After annulment bodega is back to 10, and tienda reads 0 whether its row holds zero or
        // is gone.
        assertEquals(0D, existencia(tienda, broca), 0);
    }

    /** Annulling an exit with a combo line gives back the article but leaves the combo without stock. */
    @Test
    public void anularSalidaConComboNoLeDaExistenciaAlCombo() {
        Articulos lija = conExistencia("OF-LIJA", bodega, 10D);
        Combos kit = new Combos();
        kit.setCodigo("OF-KIT");
        kit.setDescripcion("OF-KIT");
        kit.setCosto(3D);
        kit.setUnidad(unidad);
        kit.setEstado(nescer.table.enu.TipoEstado.HABILITADO);
        persistir(kit);
        DetalleOperacion combo = new DetalleOperacion();
        combo.setProducto(kit);
        // The combo line has only an exit quantity, with no cost set.
        combo.setSalidaT(2D);
        OperacionesAlmacen salida = guardada(new OperacionesAlmacen(), TipoOperacion.SALIDA, false, linea(lija, 0, 4, 3D), combo);
        OperacionesJPA jpa = new OperacionesJPA(DBM.getEntityManagerFactory());
        jpa.setDeleteData(salida, salida.getFecha());
        assertTrue(jpa.annulData());
        assertEquals(10D, existencia(bodega, lija), 0);
        // No Inventario row exists for the combo in any warehouse, neither from the exit nor from
        // its annulment.
        assertEquals(0, lista("SELECT i FROM Inventario i WHERE i.idproducto = :p", brimevel.ent.Inventario.class, "p", kit).size());
    }
}
