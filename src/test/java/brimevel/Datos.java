/*
 * Test helpers that build entity rows, save or query them through a new entity manager each time,
 * and drive the Swing interface from test code. The builders return unsaved objects that the
 * caller passes to persistir; conExistencia is the exception and saves as it goes. enEdt moves
 * work onto the event thread and hands its failure back to the test. escribir, seleccionar and
 * buscar locate and operate table cells and components. cerrarDialogos and vigilar poll the open
 * windows so modal dialogs do not block a test. impresora and cerrarVisor let a report print run
 * and then recover the printed report from its preview window.
 */
package brimevel;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.function.Consumer;

import javax.persistence.EntityManager;
import javax.persistence.TypedQuery;
import javax.print.DocFlavor;
import javax.print.MultiDocPrintService;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.StreamPrintServiceFactory;
import javax.print.attribute.AttributeSet;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import com.toedter.calendar.JDateChooser;

import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.view.JasperViewer;

import nescer.table.enu.TipoEstado;

import brimevel.com.DBM;
import brimevel.ent.Almacenes;
import brimevel.ent.Articulos;
import brimevel.ent.Cajas;
import brimevel.ent.Clientes;
import brimevel.ent.Documentos;
import brimevel.ent.Inventario;
import brimevel.ent.Proveedores;
import brimevel.ent.Unidades;
import brimevel.enu.TipoAlmacen;
import brimevel.enu.TipoCaja;
import brimevel.enu.TipoDocumento;
import brimevel.enu.TipoEstadoC;

/**
 * Rows and dialog answers the tests share.
 */
public class Datos {

    /** An action for the event thread that may throw. */
    public interface Accion {
        /**
         * Unlike Runnable, run may throw a checked exception, so enEdt can hand it to the test
         * unchanged.
         */
        void run() throws Exception;
    }

    /** Runs the action on the event thread and waits for it; what it throws is thrown here. */
    public static void enEdt(Accion accion) throws Exception {
        // Wrapping the action in a Callable that returns null reuses the single waiting and
        // rethrowing path of the generic overload.
        enEdt(() -> {
            accion.run();
            return null;
        });
    }

    /** Runs the call on the event thread (at once when already there), waits for it and returns its result. */
    public static <T> T enEdt(Callable<T> llamada) throws Exception {
        // invokeAndWait throws an Error when called from the event thread itself, so a call
        // already on that thread runs directly.
        if (SwingUtilities.isEventDispatchThread()) {
            return llamada.call();
        }
        // The FutureTask captures the call's result or exception, so invokeAndWait returns
        // normally and the failure is read back through get.
        FutureTask<T> tarea = new FutureTask<>(llamada);
        SwingUtilities.invokeAndWait(tarea);
        try {
            return tarea.get();
        } catch (ExecutionException ex) {
            // get wraps what the call threw in an ExecutionException, and the cause is unwrapped
            // so the test sees its original AssertionError or exception. Errors are rethrown as
            // Error because a cast to Exception would fail on them.
            if (ex.getCause() instanceof Error) {
                throw (Error) ex.getCause();
            }
            // Callable.call throws only Exception subtypes, apart from unchecked Errors handled
            // above, so any other cause fits this cast.
            throw (Exception) ex.getCause();
        }
    }

    /**
     * Saves all the given entities in one transaction on a new manager, commits once at the end,
     * then closes the manager.
     */
    public static void persistir(Object... entidades) {
        EntityManager em = DBM.getEntityManagerFactory().createEntityManager();
        em.getTransaction().begin();
        for (Object o : entidades) {
            em.persist(o);
        }
        em.getTransaction().commit();
        em.close();
    }

    /** The rows of a query whose parameters are given as name, value pairs. */
    public static <T> List<T> lista(String jpql, Class<T> clase, Object... parametros) {
        // Parameters alternate between name and value. For example, lista("SELECT a FROM Articulos
        // a WHERE a.codigo = :c", Articulos.class, "c", "A1") sets c to "A1". An odd count throws
        // ArrayIndexOutOfBoundsException when the last value is read. The manager closes in
        // finally, after getResultList has loaded the rows.
        EntityManager em = DBM.getEntityManagerFactory().createEntityManager();
        try {
            TypedQuery<T> q = em.createQuery(jpql, clase);
            for (int i = 0; i < parametros.length; i += 2) {
                q.setParameter((String) parametros[i], parametros[i + 1]);
            }
            return q.getResultList();
        } finally {
            em.close();
        }
    }

    /**
     * Sets no id, unlike caja, cliente and proveedor, which take theirs from DBM when built.
     */
    public static Almacenes almacen(String descripcion, TipoAlmacen tipo) {
        Almacenes a = new Almacenes();
        a.setDescripcion(descripcion);
        a.setTipo(tipo);
        a.setEstado(TipoEstado.HABILITADO);
        return a;
    }

    public static Cajas caja(String descripcion, TipoCaja tipo) {
        // Each call asks DBM.getInstace().getIdCaja() for the key, whether or not the row is saved
        // later.
        Cajas caja = new Cajas(DBM.getInstace().getIdCaja());
        caja.setDescripcion(descripcion);
        caja.setTipo(tipo);
        caja.setEstado(TipoEstado.HABILITADO);
        return caja;
    }

    public static Clientes cliente(String nombre) {
        // This form sets no estado; the two-argument form adds the nit and the enabled state.
        Clientes cliente = new Clientes(DBM.getInstace().getIdCliente());
        cliente.setNombre(nombre);
        return cliente;
    }

    public static Clientes cliente(String nombre, String nit) {
        Clientes cliente = cliente(nombre);
        cliente.setNit(nit);
        cliente.setEstado(TipoEstadoC.HABILITADO);
        return cliente;
    }

    public static Proveedores proveedor(String nombre) {
        // The key comes from DBM.getIdClass with the entity class, not from the instance getters
        // used for cajas, clientes and documentos.
        Proveedores proveedor = new Proveedores(DBM.getIdClass(Proveedores.class));
        proveedor.setNombre(nombre);
        proveedor.setEstado(TipoEstado.HABILITADO);
        return proveedor;
    }

    public static Unidades unidad(String simbolo, String descripcion, int decimales) {
        Unidades unidad = new Unidades();
        unidad.setSimbolo(simbolo);
        unidad.setDescripcion(descripcion);
        // unidades is fixed at 1; only the symbol, description and decimal count vary, as in
        // unidad("kg", "Kilo", 3).
        unidad.setUnidades(1);
        unidad.setDecimales(decimales);
        return unidad;
    }

    public static Articulos articulo(String codigo, String descripcion, double costo, Unidades unidad) {
        Articulos a = new Articulos();
        a.setCodigo(codigo);
        a.setDescripcion(descripcion);
        a.setCosto(costo);
        a.setUnidad(unidad);
        a.setEstado(TipoEstado.HABILITADO);
        return a;
    }

    /** Saves the article, then its stock row in the warehouse at that cost. */
    public static Articulos conExistencia(Articulos articulo, Almacenes almacen, double cantidad, double costo) {
        // The article is saved before its stock row, which refers to it. The warehouse is not
        // persisted here, so the caller saves it beforehand.
        persistir(articulo);
        Inventario inventario = new Inventario(almacen, articulo, cantidad);
        // The stock cost is set apart from the article's own costo, so a test can give the two
        // different values.
        inventario.setCosto(costo);
        persistir(inventario);
        return articulo;
    }

    public static Documentos documento(TipoDocumento tipo, String descripcion) {
        // The id comes from DBM; the overload below takes an explicit id so a test can fix a known
        // document.
        return documento(DBM.getInstace().getIdDocumento(), tipo, descripcion);
    }

    public static Documentos documento(int id, TipoDocumento tipo, String descripcion) {
        Documentos d = new Documentos(id);
        d.setDescripcion(descripcion);
        d.setTipo(tipo);
        // A new document starts at correlativo 1, with maxLines 0, enabled.
        d.setCorrelativo(1L);
        d.setMaxLines(0);
        d.setEstado(TipoEstado.HABILITADO);
        return d;
    }

    @SuppressWarnings("unchecked")
    public static <T> T campo(Object o, String nombre) throws Exception {
        // getDeclaredField looks only in the object's own class, so a field declared in a
        // superclass throws NoSuchFieldException. The result is cast unchecked, so a wrong type
        // fails later with ClassCastException where the caller assigns it.
        Field f = o.getClass().getDeclaredField(nombre);
        f.setAccessible(true);
        return (T) f.get(o);
    }

    /** Types the text, or picks the item or date, in the editor of the cell at that model row and column (on the event thread). */
    public static void escribir(JTable tabla, int fila, int columna, Object valor) {
        // fila and columna are model indexes. They are converted to view indexes so that sorting
        // or moved columns do not edit the wrong cell. editCellAt starts the editor whose
        // component is inspected below.
        tabla.editCellAt(tabla.convertRowIndexToView(fila), tabla.convertColumnIndexToView(columna));
        // The editor's kind decides how the value goes in: a combo box selects the item, a date
        // chooser takes a Date, and any other editor is cast to a text field and gets toString of
        // the value.
        if (tabla.getEditorComponent() instanceof JComboBox) {
            ((JComboBox) tabla.getEditorComponent()).setSelectedItem(valor);
        } else if (tabla.getEditorComponent() instanceof JDateChooser) {
            ((JDateChooser) tabla.getEditorComponent()).setDate((Date) valor);
        } else {
            ((JTextField) tabla.getEditorComponent()).setText(valor.toString());
        }
        // Stopping the edit commits the editor's value to the model; if the editor rejects the
        // value, the cell stays in editing.
        if (tabla.isEditing()) {
            tabla.getCellEditor().stopCellEditing();
        }
    }

    /** Selects the row whose cell in that model column shows the text, and returns its model index. */
    public static int seleccionar(JTable tabla, int columna, String texto) {
        // The comparison uses String.valueOf of the model value, so a null cell matches the text
        // "null". The first matching model row wins.
        for (int r = 0; r < tabla.getModel().getRowCount(); r++) {
            if (texto.equals(String.valueOf(tabla.getModel().getValueAt(r, columna)))) {
                int vista = tabla.convertRowIndexToView(r);
                tabla.setRowSelectionInterval(vista, vista);
                return r;
            }
        }
        // When no row matches, the test fails with the text as the message.
        throw new AssertionError(texto);
    }

    /** Every component of that class under c, depth first. */
    public static <T> List<T> buscar(Container c, Class<T> clase) {
        // Recurses into every container, including ones that match, so nested matches are found
        // too. A parent comes before its children, and children keep component order.
        List<T> lista = new ArrayList<>();
        for (Component hijo : c.getComponents()) {
            if (clase.isInstance(hijo)) {
                lista.add(clase.cast(hijo));
            }
            if (hijo instanceof Container) {
                lista.addAll(buscar((Container) hijo, clase));
            }
        }
        return lista;
    }

    /**
     * Runs the action while a timer closes every dialog it shows, adding the message of each
     * option pane to mensajes (when not null).
     */
    public static void cerrarDialogos(List<String> mensajes, Runnable accion) {
        // The timer fires on the event thread every 200 ms. A modal dialog runs a nested event
        // loop, so the timer still fires while accion waits inside one.
        Timer cerrar = new Timer(200, e -> {
            for (Window w : Window.getWindows()) {
                if (w instanceof JDialog && w.isShowing()) {
                    // An option pane dialog holds its JOptionPane as the first child of the
                    // content pane. A showing dialog with an empty content pane throws here.
                    Component c = ((JDialog) w).getContentPane().getComponent(0);
                    if (mensajes != null && c instanceof JOptionPane) {
                        mensajes.add(String.valueOf(((JOptionPane) c).getMessage()));
                    }
                    w.dispose();
                }
            }
        });
        // The timer starts before accion because a modal dialog shown by the action blocks until
        // it is closed.
        cerrar.start();
        try {
            accion.run();
        } finally {
            // Stopping in finally keeps a failed action from leaving a timer that closes the
            // dialogs of later tests.
            cerrar.stop();
        }
    }

    /**
     * Starts a daemon thread that hands each showing dialog to respuesta on the event thread,
     * every pausa milliseconds, until interrupted.
     */
    public static Thread vigilar(long pausa, Consumer<JDialog> respuesta) {
        // The windows are listed off the event thread, but each dialog reaches respuesta through
        // invokeLater. A dialog that stays showing is handed over again every round, so respuesta
        // must cope with repeats.
        Thread vigia = new Thread(() -> {
            while (!Thread.currentThread().isInterrupted()) {
                for (Window w : Window.getWindows()) {
                    if (w instanceof JDialog && w.isShowing()) {
                        SwingUtilities.invokeLater(() -> respuesta.accept((JDialog) w));
                    }
                }
                try {
                    Thread.sleep(pausa);
                } catch (InterruptedException ex) {
                    // An interrupt during sleep ends the thread here; an interrupt during a scan
                    // ends it at the next loop check.
                    return;
                }
            }
        });
        // Daemon, so a watcher that is never interrupted does not keep the JVM alive.
        vigia.setDaemon(true);
        vigia.start();
        return vigia;
    }

    /**
     * Gives this JVM a print service (PostScript to nowhere), since DocoPrint refuses even a
     * preview on a machine with no printer installed.
     */
    public static void impresora() {
        // Takes the first PostScript stream factory found; with none available, [0] throws
        // ArrayIndexOutOfBoundsException. Anything printed goes to a null stream and is discarded.
        PrintService[] ps = {StreamPrintServiceFactory.lookupStreamPrintServiceFactories(null, "application/postscript")[0]
                .getPrintService(OutputStream.nullOutputStream())};
        // The registered lookup offers this single service for every flavor and as the default,
        // and offers no multi-document services.
        PrintServiceLookup.registerServiceProvider(new PrintServiceLookup() {
            public PrintService[] getPrintServices(DocFlavor flavor, AttributeSet atributos) {
                return ps;
            }
            public PrintService[] getPrintServices() {
                return ps;
            }
            public MultiDocPrintService[] getMultiDocPrintServices(DocFlavor[] flavors, AttributeSet atributos) {
                return new MultiDocPrintService[0];
            }
            public PrintService getDefaultPrintService() {
                return ps[0];
            }
        });
    }

    /**
     * Closes the report preview that printing opened and returns what it showed, or null if none
     * opened.
     */
    public static JasperPrint cerrarVisor() {
        // The first displayable JasperViewer is disposed before its report is read, since the
        // report is still held in the viewer's fields.
        for (Frame f : Frame.getFrames()) {
            if (f instanceof JasperViewer && f.isDisplayable()) {
                f.dispose();
                try {
                    // Reads the private fields viewer and then viewerContext by reflection, and
                    // calls getJasperPrint on the result. Any reflection failure becomes an
                    // IllegalStateException.
                    Object controlador = campo(campo(f, "viewer"), "viewerContext");
                    return (JasperPrint) controlador.getClass().getMethod("getJasperPrint").invoke(controlador);
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return null;
    }
}
