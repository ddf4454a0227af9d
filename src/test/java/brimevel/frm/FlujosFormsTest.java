/*
 * Opens the operation forms of the supplier and client menus on the event thread, fills their
 * models as a user would, saves them and then checks the database. All tests share fixtures that
 * setUp stores in static fields once per class: a sales-room warehouse, a central caja, a client,
 * a supplier, the article H10A with stock, and one document per operation type. responder runs
 * each toolbar action while a Swing timer answers its dialogs and records their texts in mensajes,
 * which failing assertions print. consultar reads results through a fresh EntityManager, and stock
 * checks compare against a value read just before, since tests share H10A's stock.
 */
package brimevel.frm;

import static brimevel.Datos.buscar;
import static brimevel.Datos.campo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.function.Consumer;

import javax.persistence.EntityManager;
import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.Timer;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.table.TableModel;

import org.junit.BeforeClass;
import org.junit.Test;

import nescer.table.enu.TipoEstado;
import nescer.table.spn.SpanModel;

import brimevel.Datos;
import brimevel.Sistema;
import brimevel.TestEnv;
import brimevel.com.DBM;
import brimevel.ent.Almacenes;
import brimevel.ent.Articulos;
import brimevel.ent.Cajas;
import brimevel.ent.Clientes;
import brimevel.ent.Compras;
import brimevel.ent.CuentaProveedores;
import brimevel.ent.Documentos;
import brimevel.ent.Proveedores;
import brimevel.ent.Unidades;
import brimevel.enu.TipoAlmacen;
import brimevel.enu.TipoCaja;
import brimevel.enu.TipoDocumento;
import brimevel.enu.TipoPrecio;
import brimevel.ctr.OperacionesJPA;
import brimevel.ent.AsignacionPrecios;
import brimevel.ent.Cotizaciones;
import brimevel.ent.DetalleCombo;
import brimevel.ent.DetalleOperacion;
import brimevel.ent.DevolucionC;
import brimevel.ent.Familias;
import brimevel.ent.NotasDebitoC;
import brimevel.ent.NotasDebitoP;
import brimevel.ent.OrdenesCompra;
import brimevel.ent.OrdenesServicio;
import brimevel.ent.Precios;
import brimevel.ent.Productos;
import brimevel.ent.Ventas;
import brimevel.enu.TipoEstadoOpe;
import brimevel.enu.TipoOperacion;
import brimevel.spm.CompraSpanModel;
import brimevel.spm.DevolucionesSpanModel;
import brimevel.spm.OrdenSpanModel;
import brimevel.tbm.CuentasCTableModel;
import brimevel.tbm.CuentasCreditoModel;
import brimevel.tbm.CuentasPTableModel;
import brimevel.utl.Tools;

/**
 * The operation forms of the Proveedores and Clientes menus, built as MainForm.abrir builds them,
 * filled as a user fills them and saved with their toolbar keys; the test answers their dialogs.
 */
public class FlujosFormsTest {

    /**
     * These fixtures are built once in setUp and shared by every test; no test resets them.
     */
    private static Almacenes almacen;
    private static Cajas caja;
    private static Clientes cliente;
    private static Proveedores proveedor;
    private static Articulos articulo;
    private static Documentos docCompra, docVenta, docNota, docOrden, docPedido, docDebitoP, docDebitoC;
    /** Texts of the messages shown while a form worked, to tell why a save did not happen. */
    private static final List<String> mensajes = new ArrayList<>();

    @BeforeClass
    public static void setUp() throws Exception {
        TestEnv.start();
        almacen = Datos.almacen("H10 Sala", TipoAlmacen.SALA_DE_VENTAS);
        caja = Datos.caja("H10 Caja", TipoCaja.CENTRAL);
        cliente = Datos.cliente("H10 Cliente", "H10-1");
        proveedor = Datos.proveedor("H10 Proveedor");
        Unidades unidad = Datos.unidad("u", "Unidad H10", 0);
        Datos.persistir(almacen, caja, cliente, proveedor, unidad);
        // H10A starts with stock in the warehouse; purchases and returns add to it, so tests read
        // it before and after rather than expecting a fixed figure.
        articulo = Datos.conExistencia(Datos.articulo("H10A", "Articulo H10", 5D, unidad), almacen, 10D, 5D);
        docCompra = documento(TipoDocumento.COMPRA);
        docVenta = documento(TipoDocumento.VENTA);
        docNota = documento(TipoDocumento.NOTA_CREDITO_CL);
        docOrden = documento(TipoDocumento.ORDEN_SERVICIO);
        docPedido = documento(TipoDocumento.COTIZACION);
        docDebitoP = documento(TipoDocumento.NOTA_DEBITO_PR);
        docDebitoC = documento(TipoDocumento.NOTA_DEBITO_CL);
        // The documents are persisted together once their fields are set.
        Datos.persistir(docCompra, docVenta, docNota, docOrden, docPedido, docDebitoP, docDebitoC);
    }

    /**
     * Each document's description is its type under the H10 prefix, so every type gets a distinct
     * one.
     */
    private static Documentos documento(TipoDocumento tipo) {
        return Datos.documento(tipo, "H10 " + tipo);
    }

    /**
     * Runs a toolbar action on the event thread while a timer answers each dialog it opens: the
     * payment dialog gets the test's caja when the session has none, and is first handed to
     * pagar; every dialog is then accepted with the first of the given buttons it shows (Yes/OK
     * by default).
     */
    private static void responder(Datos.Accion accion, Consumer<JDialog> pagar, String... botones) throws Exception {
        // Buttons passed by the caller come first, so they win over the stock Yes, OK and
        // "Aceptar" texts when a dialog shows several.
        List<String> textos = new ArrayList<>(List.of(botones));
        textos.add(UIManager.getString("OptionPane.yesButtonText"));
        textos.add(UIManager.getString("OptionPane.okButtonText"));
        textos.add("Aceptar");
        // The timer fires on the event thread every 150 ms; a modal dialog keeps dispatching
        // events while it blocks the action, so the timer still runs while the action waits on
        // that dialog.
        Timer timer = new Timer(150, e -> {
            for (Window w : Window.getWindows()) {
                if (!(w instanceof JDialog) || !w.isShowing()) {
                    continue;
                }
                JDialog d = (JDialog) w;
                // Each option pane's message is kept, so a failed assertion can show why a save
                // stopped.
                for (JOptionPane p : buscar(d.getContentPane(), JOptionPane.class)) {
                    mensajes.add(String.valueOf(p.getMessage()));
                }
                // A PagoForm needs a caja: when its list is empty the test's caja is added, then
                // pagar may fill in the payment before an accept button is pressed.
                if (d instanceof PagoForm) {
                    JComboBox cajas = buscar(d.getContentPane(), JComboBox.class).get(0);
                    if (cajas.getItemCount() == 0) {
                        cajas.addItem(caja);
                    }
                    if (pagar != null) {
                        pagar.accept(d);
                    }
                }
                List<AbstractButton> lista = buscar(d.getContentPane(), AbstractButton.class);
                for (String texto : textos) {
                    for (AbstractButton b : lista) {
                        if (texto.equals(b.getText())) {
                            b.doClick();
                            // The return ends this tick after one click, and a dialog that opens
                            // next is answered on a later tick.
                            return;
                        }
                    }
                }
            }
        });
        // Clearing before the timer starts makes mensajes hold only this action's messages.
        mensajes.clear();
        timer.start();
        try {
            Datos.enEdt(accion);
        } finally {
            // Stopping in finally keeps a failed action from leaving a running timer that would
            // click the dialogs of later tests.
            timer.stop();
        }
    }

    private static <T> List<T> consultar(String jpql, Class<T> clase, Object... parametros) {
        // A new EntityManager per query reads what the forms committed rather than entities held
        // by another manager, and it is closed in finally.
        EntityManager em = DBM.getEntityManagerFactory().createEntityManager();
        try {
            javax.persistence.TypedQuery<T> qr = em.createQuery(jpql, clase);
            for (int i = 0; i < parametros.length; i++) {
                // Parameters bind by position: the first argument fills ?1, the second ?2.
                qr.setParameter(i + 1, parametros[i]);
            }
            return qr.getResultList();
        } finally {
            em.close();
        }
    }

    private static double existencia() {
        // Reads H10A's stock in the test warehouse; get(0) throws when no inventory row exists.
        return consultar("SELECT i.cantidad FROM Inventario i WHERE i.idalmacen = ?1 AND i.idproducto = ?2", Double.class,
                almacen, articulo).get(0);
    }

    /** A purchase form under the document and number, from the warehouse and supplier, with 4 of H10A. */
    private static ComprasForm compra(Documentos doc, String numero) throws Exception {
        ComprasForm form = Datos.enEdt(() -> new ComprasForm());
        CompraSpanModel modelo = campo(form, "modeloCompra");
        Datos.enEdt(() -> {
            modelo.setValueAt(doc, 0, 1);
            modelo.setValueAt(numero, 0, 2);
            modelo.setValueAt(almacen, 1, 7);
            modelo.setValueAt(proveedor, 1, 3);
            // Searching by code makes "H10A" typed in row 2, column 1 pick the article by its
            // code, and the 4 in column 4 is the quantity.
            modelo.asignarTipoBusqueda("codigo");
            modelo.setValueAt("H10A", 2, 1);
            modelo.setValueAt("4", 2, 4);
        });
        return form;
    }

    @Test(timeout = 120000)
    public void compraGuardadaSubeLaExistencia() throws Exception {
        ComprasForm form = compra(docCompra, "9001");
        // Stock is read before saving because other tests also change H10A's stock.
        double antes = existencia();
        responder(form::guardar, null);
        List<Compras> compras = consultar("SELECT c FROM Compras c WHERE c.idproveedor = ?1 AND c.numero = 9001", Compras.class, proveedor);
        assertEquals(mensajes.toString(), 1, compras.size());
        // The amount of 20 is the 4 units at 5 each.
        assertEquals(20.0, compras.get(0).getMonto(), 0.001);
        assertEquals(antes + 4, existencia(), 0.001);
    }

    @Test(timeout = 120000)
    public void ordenDeCompraGuardadaConSuMonto() throws Exception {
        Documentos docOrdenCompra = documento(TipoDocumento.ORDEN_COMPRA);
        // The ORDEN_COMPRA document is made here rather than in setUp, and it is persisted before
        // the form uses it.
        Datos.persistir(docOrdenCompra);
        ComprasForm form = compra(docOrdenCompra, "9002");
        responder(form::guardar, null);
        // The same purchase form stores an OrdenesCompra under this document; only its amount is
        // checked here, not stock.
        List<OrdenesCompra> ordenes = consultar("SELECT o FROM OrdenesCompra o WHERE o.idproveedor = ?1 AND o.numero = 9002", OrdenesCompra.class, proveedor);
        assertEquals(mensajes.toString(), 1, ordenes.size());
        assertEquals(20.0, ordenes.get(0).getMonto(), 0.001);
    }

    /**
     * Returns the row showing the account, or -1 when the list lacks it, which lets the payment
     * test prove that a settled account left the list.
     */
    private static int fila(CuentasCreditoModel modelo, Object cuenta) {
        for (int i = 0; i < modelo.getRowCount(); i++) {
            if (cuenta.equals(modelo.getCuenta(i))) {
                return i;
            }
        }
        return -1;
    }

    /**
     * A supplier debit note, as the accounts import makes them.
     */
    private static CuentaProveedores cuentaP(double monto) {
        // The id comes from DBM and also serves as the note's number, so each call makes a
        // distinct note that falls due today.
        NotasDebitoP cuenta = new NotasDebitoP(DBM.getInstace().getIdCuentaP());
        cuenta.setDocumento(docDebitoP);
        cuenta.setNumero((long) cuenta.getIdcuenta());
        cuenta.setFecha(Sistema.getInstance().getDate());
        cuenta.setProveedor(proveedor);
        cuenta.setMonto(monto);
        cuenta.setFechaven(Sistema.getInstance().getDate());
        cuenta.setEstado(TipoEstado.HABILITADO);
        Datos.persistir(cuenta);
        return cuenta;
    }

    /**
     * Takes an instalment of 30 from an account of 100, as typed in "Este Pago".
     */
    private static void abonar(CuentasCreditoModel modelo, Object titular, Object cuenta) throws Exception {
        CuentasForm form = Datos.enEdt(() -> new CuentasForm(modelo));
        Datos.enEdt(() -> {
            // What choosing the holder in the search field loads.
            modelo.cargarDatos(titular);
            // The row is found by content, since other tests' accounts may share the list; 30 in
            // column 11 is the instalment, and the footer's column 11 must total it before saving.
            modelo.setValueAt("30", fila(modelo, cuenta), 11);
            JTable pie = campo(form, "tabFooter");
            assertEquals(30.0, (Double) pie.getValueAt(0, 11), 0.001);
        });
        responder(form::guardar, null);
        // An empty mensajes means no option pane showed during the save.
        assertTrue(mensajes.toString(), mensajes.isEmpty());
    }

    @Test(timeout = 120000)
    public void cuentasPorPagarYPorCobrarTomanUnAbono() throws Exception {
        CuentaProveedores cuentap = cuentaP(100.0);
        // The client note takes its id from DBM and number 1, matching cuentaP on the client side.
        NotasDebitoC cuentac = new NotasDebitoC(DBM.getInstace().getIdCuentaC());
        cuentac.setDocumento(docDebitoC);
        cuentac.setNumero(1L);
        cuentac.setFecha(Sistema.getInstance().getDate());
        cuentac.setCliente(cliente);
        cuentac.setMonto(100.0);
        cuentac.setFechaven(Sistema.getInstance().getDate());
        cuentac.setEstado(TipoEstado.HABILITADO);
        Datos.persistir(cuentac);

        // Each side pays 30 of its 100 through its own table model in the same CuentasForm.
        abonar(new CuentasPTableModel(), proveedor, cuentap);
        assertEquals(30.0, Tools.getPagosCuenta(cuentap), 0.001);
        abonar(new CuentasCTableModel(), cliente, cuentac);
        assertEquals(30.0, Tools.getPagosCuenta(cuentac), 0.001);
    }

    /**
     * One payment of 120 for two checked accounts of 100 and 50 settles the older one and leaves
     * 30 owed on the other; the settled account leaves the list.
     */
    @Test(timeout = 120000)
    public void unPagoSeRepartePorOrdenEntreLasCuentasYRebajaSusSaldos() throws Exception {
        CuentaProveedores primera = cuentaP(100.0);
        CuentaProveedores segunda = cuentaP(50.0);
        CuentasPTableModel modelo = new CuentasPTableModel();
        CuentasForm form = Datos.enEdt(() -> new CuentasForm(modelo));
        Datos.enEdt(() -> {
            modelo.cargarDatos(proveedor);
            // Checking column 12 on both rows selects them for one payment.
            modelo.setValueAt(true, fila(modelo, primera), 12);
            modelo.setValueAt(true, fila(modelo, segunda), 12);
        });
        // pagar runs on every timer tick while the PagoForm is showing; the check leaves the
        // amount alone once it reads 120 instead of writing it again.
        responder(form::guardar, pago -> {
            for (JTable t : buscar(pago.getContentPane(), JTable.class)) {
                if (t.getModel() instanceof SpanModel && !"120".equals(String.valueOf(t.getModel().getValueAt(0, 1)))) {
                    t.getModel().setValueAt("120", 0, 1);
                }
            }
        });
        // The 120 is split in order: 100 settles the first account and the other 20 goes to the
        // second, whose balance in column 7 falls from 50 to 30.
        assertEquals(100.0, Tools.getPagosCuenta(primera), 0.001);
        assertEquals(20.0, Tools.getPagosCuenta(segunda), 0.001);
        Datos.enEdt(() -> {
            modelo.cargarDatos(proveedor);
            // After reloading, the settled account is gone, so fila returns -1.
            assertEquals(-1, fila(modelo, primera));
            assertEquals(30.0, (Double) modelo.getValueAt(fila(modelo, segunda), 7), 0.001);
        });
    }

    @Test(timeout = 120000)
    public void devolucionDeUnaVentaDaNotaDeCreditoYReintegraExistencia() throws Exception {
        Ventas venta = new Ventas();
        venta.setAlmacen(almacen);
        venta.setFecha(Sistema.getInstance().getDate());
        venta.setTipo(TipoOperacion.SALIDA);
        venta.setDocumento(docVenta);
        venta.setNumero(7001L);
        venta.setCliente(cliente);
        venta.setMonto(24.0);
        venta.setMontoSer(0.0);
        venta.setEstado(TipoEstadoOpe.OPERADO);
        DetalleOperacion linea = new DetalleOperacion();
        linea.setProducto(articulo);
        linea.setSalidaT(3.0);
        linea.setPrecio(8.0);
        linea.setCosto(5.0);
        // A sale of 3 at 8, amount 24, is saved directly so the form has a sale to return against.
        OperacionesJPA jpa = new OperacionesJPA(DBM.getEntityManagerFactory());
        jpa.setSaveData(venta, new ArrayList<>(List.of(linea)));
        assertTrue(jpa.saveData());
        // Stock is read after the sale has taken out its 3 units.
        double antes = existencia();

        DevolucionesForm form = Datos.enEdt(() -> new DevolucionesForm());
        DevolucionesSpanModel modelo = campo(form, "modeloDevolucion");
        Datos.enEdt(() -> {
            // The credit-note document goes in row 0, and row 1 names the sale by its document and
            // number 7001, which loads its one line.
            modelo.setValueAt(docNota, 0, 1);
            modelo.setValueAt(docVenta, 1, 1);
            modelo.setValueAt("7001", 1, 2);
            TableModel detalle = campo(form, "modeloDetalle");
            assertEquals(1, detalle.getRowCount());
            // Returning 2 of the 3 sold units gives a note of 2 at 8, 16, and brings stock back up
            // by 2.
            detalle.setValueAt("2", 0, 0);
        });
        responder(form::guardar, null);
        List<DevolucionC> devoluciones = consultar("SELECT d FROM DevolucionC d WHERE d.idventa = ?1", DevolucionC.class, venta);
        assertEquals(mensajes.toString(), 1, devoluciones.size());
        assertEquals(16.0, devoluciones.get(0).getNotaCliente().getMonto(), 0.001);
        assertEquals(antes + 2, existencia(), 0.001);
    }

    @Test(timeout = 120000)
    public void ordenDeServicioGuardadaConSuDetalle() throws Exception {
        OrdenesForm form = Datos.enEdt(() -> new OrdenesForm());
        OrdenSpanModel modelo = campo(form, "modeloOrden");
        Datos.enEdt(() -> {
            modelo.setValueAt(docOrden, 0, 1);
            modelo.setValueAt(almacen, 0, 4);
            modelo.setValueAt(cliente, 1, 3);
            modelo.setValueAt(Sistema.getInstance().getDate(), 1, 7);
            modelo.setValueAt(articulo, 2, 1);
            modelo.setValueAt("2", 2, 4);
            Datos.<JTextArea>campo(form, "txaEquipo").setText("Equipo H10");
        });
        // Passing "Guardar Orden" makes the timer press that button first when a dialog offers it.
        responder(form::guardar, null, "Guardar Orden");
        List<OrdenesServicio> ordenes = consultar("SELECT o FROM OrdenesServicio o WHERE o.idcliente = ?1", OrdenesServicio.class, cliente);
        assertEquals(mensajes.toString(), 1, ordenes.size());
        // A saved service order starts as PENDIENTE, and its line with quantity 2 is stored as a
        // DetalleCotizacion of the order.
        assertEquals(TipoEstadoOpe.PENDIENTE, ordenes.get(0).getEstado());
        assertEquals("Equipo H10", ordenes.get(0).getEquipo());
        List<Double> cantidades = consultar("SELECT d.cantidad FROM DetalleCotizacion d WHERE d.idcotizacion = ?1", Double.class, ordenes.get(0));
        assertEquals(List.of(2.0), cantidades);
    }

    /** An order under that number in the test's warehouse, waiting to be served. */
    private static Cotizaciones pedido(long numero) {
        // The order is built but not persisted; callers set the client, or leave it out, before
        // persisting.
        Cotizaciones pedido = new Cotizaciones(DBM.getInstace().getIdCotizacion());
        pedido.setFecha(new Date(0));
        pedido.setDocumento(docPedido);
        pedido.setNumero(numero);
        pedido.setAlmacen(almacen);
        pedido.setMonto(10.0);
        pedido.setDescuento(0.0);
        pedido.setEstado(TipoEstadoOpe.EN_SOLICITUD);
        return pedido;
    }

    @Test(timeout = 120000)
    public void pedidoEnSolicitudSeMuestraYSeQuitaDeLaLista() throws Exception {
        Cotizaciones pedido = pedido(5001L);
        pedido.setCliente(cliente);
        Datos.persistir(pedido);

        PedidosForm[] form = new PedidosForm[1];
        // The form is built inside responder so dialogs it opens get answered, and the one-slot
        // array lets the lambda hand the form back.
        responder(() -> form[0] = new PedidosForm(), null);
        JTextArea primero = campo(form[0], "txaPedido1");
        // The list fills asynchronously, so the test polls up to 100 times, 100 ms apart, for the
        // order's number.
        for (int i = 0; i < 100 && !primero.getText().contains("No. 5001"); i++) {
            Thread.sleep(100);
        }
        assertTrue(primero.getText(), primero.getText().contains("H10 Cliente"));
        Datos.enEdt(() -> {
            // eliminar takes the order off the list and moves it from EN_SOLICITUD to PENDIENTE.
            form[0].eliminar();
            form[0].dispose();
        });
        assertEquals(TipoEstadoOpe.PENDIENTE, consultar("SELECT c FROM Cotizaciones c WHERE c.idcotizacion = ?1", Cotizaciones.class,
                pedido.getIdcotizacion()).get(0).getEstado());
    }

    /**
     * A refresh that fails (an order without its client) does not stop later ones, and a numpad
     * key pressed while a refresh runs leaves that refresh's guard in place.
     */
    @Test(timeout = 120000)
    public void pedidosSeRefrescanTrasUnFalloYUnaTeclaNoCruzaDosRefrescos() throws Exception {
        Cotizaciones pedido = pedido(5002L);
        Datos.persistir(pedido);
        PedidosForm[] form = new PedidosForm[1];
        // Once the form is open, its java.util.Timer is cancelled so that only the explicit nuevo
        // calls refresh it.
        responder(() -> form[0] = new PedidosForm(), null);
        ((java.util.Timer) campo(form[0], "timer")).cancel();
        JTextArea primero = campo(form[0], "txaPedido1");
        // The first refresh meets the order without a client and fails; after the client is set,
        // the next refresh must still show the order.
        Datos.enEdt(() -> form[0].nuevo());
        pedido.setCliente(cliente);
        DBM.getJpaController(Cotizaciones.class).edit(pedido);
        Datos.enEdt(() -> form[0].nuevo());
        assertTrue(primero.getText(), primero.getText().contains("No. 5002"));

        // Setting flagTimer by reflection puts the form in the state of a refresh that is running.
        java.lang.reflect.Field flag = PedidosForm.class.getDeclaredField("flagTimer");
        flag.setAccessible(true);
        flag.setBoolean(form[0], true);
        pedido.setObservaciones("Sin cebolla");
        DBM.getJpaController(Cotizaciones.class).edit(pedido);
        Datos.enEdt(() -> {
            // A numpad key and a refresh while the flag is set must neither clear the flag nor
            // show the new observations.
            form[0].dispatchEvent(new KeyEvent(form[0], KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_NUMPAD1, KeyEvent.CHAR_UNDEFINED));
            form[0].nuevo();
        });
        assertTrue(flag.getBoolean(form[0]));
        assertTrue(primero.getText(), !primero.getText().contains("Sin cebolla"));
        // With the flag cleared, a refresh, removal and dispose empty the list, and a key reaching
        // the closed form leaves numPad at 0.
        flag.setBoolean(form[0], false);
        Datos.enEdt(() -> {
            form[0].nuevo();
            form[0].eliminar();
            form[0].dispose();
            form[0].dispatchEvent(new KeyEvent(form[0], KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_NUMPAD2, KeyEvent.CHAR_UNDEFINED));
        });
        assertTrue(primero.getText(), primero.getText().isEmpty());
        assertEquals(0, (int) campo(form[0], "numPad"));
    }

    @Test(timeout = 120000)
    public void comboGuardadoConSuDetalle() throws Exception {
        CombosForm form = Datos.enEdt(() -> new CombosForm());
        Datos.enEdt(() -> {
            // The form is loaded and its choice columns are set up before any row is typed.
            form.cargarDatos();
            form.setComboBox(1, Familias.class, "Familia");
            form.setComboBox(1, TipoEstado.class, "Estado");
            form.setComboBox(2, Precios.class, "Descripción");
            form.setComboBox(3, Productos.class, "Descripción");
        });
        TableModel datos = campo(form, "modeloDatos");
        JTable tabDatos = campo(form, "tabDatos");
        // The last row is the blank one in which a new combo is typed.
        int fila = Datos.enEdt(() -> datos.getRowCount()) - 1;
        // Separate invokeAndWait calls let each edit's queued events run before the next step: the
        // row is typed, then selected by its view index, which fills the detail table.
        SwingUtilities.invokeAndWait(() -> {
            datos.setValueAt("H10C", fila, 0);
            datos.setValueAt("Combo H10", fila, 1);
        });
        SwingUtilities.invokeAndWait(() -> {
            int vista = tabDatos.convertRowIndexToView(fila);
            tabDatos.setRowSelectionInterval(vista, vista);
        });
        TableModel detalle = campo(form, "modeloDetalle");
        SwingUtilities.invokeAndWait(() -> {
            // Two units of H10A in the detail make the combo's cost 10, at 5 each.
            detalle.setValueAt("H10A", 0, 0);
            detalle.setValueAt("2", 0, 2);
        });
        // The table shows the combo's cost, which the combo works out from its detail.
        assertEquals(10.0, (Double) Datos.enEdt(() -> datos.getValueAt(fila, 4)), 0.001);
        responder(form::guardar, null);
        // Lines are found through the combo's code, so only this test's H10C lines count.
        List<DetalleCombo> lineas = consultar("SELECT d FROM DetalleCombo d WHERE d.idcombo.codigo = 'H10C'", DetalleCombo.class);
        assertEquals(mensajes.toString(), 1, lineas.size());
        assertEquals(articulo, lineas.get(0).getProducto());
        assertEquals(2.0, lineas.get(0).getCantidad(), 0.001);
    }

    /**
     * Two new combos typed before one Guardar keep a price each; deleting a detail line leaves the
     * combo's cost to the remaining lines.
     */
    @Test(timeout = 120000)
    public void combosNuevosGuardanSusPreciosYElCostoSigueAlDetalle() throws Exception {
        // H17B, priced at 3, and a DIRECTO price valued 0 are new data, and H17B shares H10A's
        // unit.
        Articulos otro = Datos.articulo("H17B", "Articulo H17", 3D, articulo.getUnidad());
        Precios precio = new Precios();
        precio.setDescripcion("Precio H17");
        precio.setTipo(TipoPrecio.DIRECTO);
        precio.setValor(0D);
        Datos.persistir(otro, precio);
        Datos.enEdt(() -> {
            // The form is opened through MainForm.abrir and taken from the desktop's selected
            // frame, the path a menu click takes.
            MainForm main = new MainForm();
            main.setVisible(true);
            main.abrir("btnCombos", "Combos");
            CombosForm form = (CombosForm) main.getDesktopPane().getSelectedFrame();
            JTable datos = campo(form, "tabDatos");
            JTable precios = campo(form, "tabPrecios");
            JTable detalle = campo(form, "tabDetalle");
            // Each entry holds a code, a price value, then detail codes: H17C1 gets H10A and H17B,
            // H17C2 only H10A, and both are typed before one save.
            for (String[] combo : new String[][]{{"H17C1", "20", "H10A", "H17B"}, {"H17C2", "30", "H10A"}}) {
                int fila = datos.getModel().getRowCount() - 1;
                Datos.escribir(datos, fila, 0, combo[0]);
                Datos.escribir(datos, fila, 1, "Combo " + combo[0]);
                Datos.seleccionar(datos, 0, combo[0]);
                // The price row is the first shown row, mapped to its model index; the Precios
                // goes in column 1 and its value in column 3.
                Datos.escribir(precios, precios.convertRowIndexToModel(0), 1, precio);
                Datos.escribir(precios, precios.convertRowIndexToModel(0), 3, combo[1]);
                for (int i = 2; i < combo.length; i++) {
                    Datos.escribir(detalle, detalle.getModel().getRowCount() - 1, 0, combo[i]);
                }
                // The table shows the cost, which the combo works out from its detail.
                datos.getModel().getValueAt(fila, 4);
            }
            // The save runs with its dialogs closed and their texts added to mensajes.
            Datos.cerrarDialogos(mensajes, form::guardar);
            Datos.seleccionar(datos, 0, "H17C1");
            Datos.seleccionar(detalle, 0, "H17B");
            // Focus events are delivered by hand to the detail table before eliminar, as a click
            // on it would deliver them.
            for (FocusListener l : detalle.getFocusListeners()) {
                l.focusGained(new FocusEvent(detalle, FocusEvent.FOCUS_GAINED));
            }
            form.eliminar();
            Datos.cerrarDialogos(mensajes, form::guardar);
            main.dispose();
        });
        for (String[] combo : new String[][]{{"H17C1", "20"}, {"H17C2", "30"}}) {
            // Each combo must end with exactly one price, carrying the value typed for it.
            List<AsignacionPrecios> lista = consultar("SELECT a FROM AsignacionPrecios a WHERE a.idproducto.codigo = ?1", AsignacionPrecios.class, combo[0]);
            assertEquals(mensajes.toString(), 1, lista.size());
            assertEquals(Double.parseDouble(combo[1]), lista.get(0).getValor(), 0.001);
        }
        assertEquals(1, consultar("SELECT d FROM DetalleCombo d WHERE d.idcombo.codigo = 'H17C1'", DetalleCombo.class).size());
        // With H17B's line deleted, one line remains and the cost falls to H10A's 5.
        assertEquals(5.0, consultar("SELECT c.costo FROM Combos c WHERE c.codigo = 'H17C1'", Double.class).get(0), 0.001);
    }
}
