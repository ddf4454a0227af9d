/*
 * Drives DespachoForm and EntregasForm on the event thread against a real database. Each test
 * saves a sale through OperacionesJPA, fills the form's header and tables as a user would, and
 * saves with its dialogs answered. It then reads the stored rows back with JPQL. The dispatch mode
 * in Sistema is shared state: setUp switches it to POR_ALMACEN for the class and tearDown restores
 * the earlier value. The route test sets RUTEROS only inside its own try block. Helpers such as
 * enEdt, campo, modelo and conDialogos come from the static imports.
 */
package brimevel.frm;

import static brimevel.Datos.*;
import static brimevel.frm.OperacionesFormTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JTable;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import nescer.table.enu.TipoEstado;
import nescer.table.enu.TipoOpcion;

import brimevel.Sistema;
import brimevel.com.DBM;
import brimevel.ctr.OperacionesJPA;
import brimevel.ent.Almacenes;
import brimevel.ent.Articulos;
import brimevel.ent.Clientes;
import brimevel.ent.DetalleDespacho;
import brimevel.ent.DetalleOperacion;
import brimevel.ent.Documentos;
import brimevel.ent.DetalleEntrega;
import brimevel.ent.UnidadesEntrega;
import brimevel.ent.Vendedores;
import brimevel.ent.Ventas;
import brimevel.enu.TipoAlmacen;
import brimevel.enu.TipoDespacho;
import brimevel.enu.TipoDocumento;
import brimevel.enu.TipoEstadoOpe;
import brimevel.enu.TipoOperacion;
import brimevel.tbm.DespachosEsperaTableModel;
import brimevel.tbm.DetalleDespachoTableModel;
import brimevel.tbm.PedidosEsperaTableModel;

/**
 * Despacho by warehouse: a sale leaves its goods pending, and the dispatch form delivers part of
 * them.
 */
public class DespachoFormTest {

    /**
     * Dispatch mode found before the class ran; tearDown puts it back so the switch does not
     * outlive this class.
     */
    private static TipoDespacho antes;

    @BeforeClass
    public static void setUp() throws Exception {
        // The shared setup of the operation form tests runs first, and Sistema is read only after
        // it.
        OperacionesFormTest.setUp();
        antes = Sistema.getInstance().getDespacho();
        // The first two tests need sales listed by warehouse, which is what POR_ALMACEN selects.
        Sistema.getInstance().setDespacho(TipoDespacho.POR_ALMACEN);
    }

    @AfterClass
    public static void tearDown() {
        Sistema.getInstance().setDespacho(antes);
    }

    /** Selects on the event thread, after the filter header has taken the rows F5 loaded. */
    private static void seleccionarPrimero(JTable tabla) throws Exception {
        javax.swing.SwingUtilities.invokeAndWait(() -> tabla.setRowSelectionInterval(0, 0));
    }

    /** A sale of 5 at 10 saved as the sales forms save it. */
    private static Ventas venta(Almacenes almacen, Clientes cliente, Vendedores vendedor, Articulos articulo, TipoEstadoOpe estado) {
        // The amount of 50 is the single line's 5 units at 10 each, and every sale this helper
        // makes has number 1.
        Ventas venta = new Ventas();
        venta.setAlmacen(almacen);
        venta.setFecha(Sistema.getInstance().getDate());
        venta.setTipo(TipoOperacion.SALIDA);
        // OPERADO is passed for finished sales, and EN_SOLICITUD for the route order that still
        // waits to be served.
        venta.setEstado(estado);
        venta.setDocumento(documento(TipoDocumento.VENTA));
        venta.setNumero(1L);
        venta.setCliente(cliente);
        venta.setVendedor(vendedor);
        venta.setMonto(50D);
        venta.setMontoSer(0D);
        DetalleOperacion linea = new DetalleOperacion();
        linea.setProducto(articulo);
        linea.setSalidaT(5D);
        linea.setPrecio(10D);
        linea.setCosto(3D);
        List<DetalleOperacion> lineas = new ArrayList<>();
        lineas.add(linea);
        // The sale goes through OperacionesJPA so it is stored as the app stores sales; assertTrue
        // stops the test when saveData reports failure.
        OperacionesJPA jpa = new OperacionesJPA(DBM.getEntityManagerFactory());
        jpa.setSaveData(venta, lineas);
        assertTrue(jpa.saveData());
        return venta;
    }

    @Test
    public void despachoEntregaParteDeLaVenta() throws Exception {
        Almacenes sala = almacen("DF Sala", TipoAlmacen.SALA_DE_VENTAS);
        Clientes cliente = cliente("DF Cliente");
        persistir(sala, cliente);
        Articulos silla = conExistencia("DF-SILLA", sala, 10D);
        Ventas venta = venta(sala, cliente, null, silla, TipoEstadoOpe.OPERADO);

        // Forms are built on the event thread, as Swing requires of its components.
        DespachoForm form = enEdt(() -> new DespachoForm());
        nescer.table.spn.SpanModel cabecera = modelo(form, "modeloDespacho");
        DespachosEsperaTableModel espera = (DespachosEsperaTableModel) campo(form, "modeloEspera");
        enEdt(() -> {
            // Putting the warehouse in row 1, column 5 of the header and pressing F5 loads that
            // warehouse's pending sales, and exactly one row, this sale, must appear.
            cabecera.setValueAt(sala, 1, 5);
            form.evento("F5");
            assertEquals(1, espera.getRowCount());
            assertEquals(venta, espera.getDespacho(0).getOperacion());
        });
        // Selecting outside the enEdt block lets the table take the reloaded rows first, and the
        // selection fills the detail model with the sale's line.
        seleccionarPrimero((JTable) campo(form, "tabDespachosEspera"));
        Documentos doc = documento(TipoDocumento.EGRESO);
        enEdt(() -> {
            // The EGRESO document in row 0, column 1 names the dispatch; the detail line starts
            // with all 5 sold units owed, then 2 is typed into column 2 as the quantity to
            // deliver.
            cabecera.setValueAt(doc, 0, 1);
            DetalleDespachoTableModel detalle = (DetalleDespachoTableModel) campo(form, "modeloDetalle");
            assertEquals(5D, detalle.getRow(0).getHaber(), 0);
            detalle.setValueAt("2", 0, 2);
        });
        // Saves while conDialogos answers any dialog the save opens.
        conDialogos(null, form::guardar);

        // Dispatch lines are found through their dispatch's document, so the query only reaches
        // this test's save.
        List<DetalleDespacho> entregas = lista("SELECT d FROM DetalleDespacho d WHERE d.iddespacho.iddocumento = :d", DetalleDespacho.class, "d", doc);
        assertEquals(1, entregas.size());
        assertEquals(2D, entregas.get(0).getHaber(), 0);
        assertEquals(venta, entregas.get(0).getDespacho().getOperacion());
        // Three are still pending in the waiting list.
        enEdt(() -> {
            // Reloading the waiting list shows what is left: 5 sold minus 2 delivered leaves 3
            // units at 10, a pending amount of 30.
            espera.cargarDatos(sala);
            assertEquals(30D, espera.getDespacho(0).getMonto(), 0);
        });
    }

    /** Goods handed back at the dispatch re-enter the warehouse and give the client a credit note. */
    @Test
    public void devolucionEnDespachoReingresaYAbonaNotaDeCredito() throws Exception {
        Almacenes sala = almacen("DF Sala 2", TipoAlmacen.SALA_DE_VENTAS);
        Clientes cliente = cliente("DF Cliente 2");
        persistir(sala, cliente);
        Articulos mesa = conExistencia("DF-MESA", sala, 10D);
        venta(sala, cliente, null, mesa, TipoEstadoOpe.OPERADO);
        // The credit-note document must exist before saving, since the return issues a
        // NotasCreditoC; the returned value is not kept.
        documento(TipoDocumento.NOTA_CREDITO_CL);

        DespachoForm form = enEdt(() -> new DespachoForm());
        nescer.table.spn.SpanModel cabecera = modelo(form, "modeloDespacho");
        enEdt(() -> {
            cabecera.setValueAt(sala, 1, 5);
            form.evento("F5");
        });
        seleccionarPrimero((JTable) campo(form, "tabDespachosEspera"));
        Documentos doc = documento(TipoDocumento.EGRESO);
        enEdt(() -> {
            // A negative quantity, -1, marks goods handed back instead of delivered.
            cabecera.setValueAt(doc, 0, 1);
            ((DetalleDespachoTableModel) campo(form, "modeloDetalle")).setValueAt("-1", 0, 2);
        });
        // This save passes "Aceptar" to conDialogos, unlike the delivery test, which passes null.
        conDialogos("Aceptar", form::guardar);

        // The return is stored on the debe side as -1, and the credit note is worth the 1 unit at
        // the sale's price of 10.
        assertEquals(-1D, lista("SELECT d.debe FROM DetalleDespacho d WHERE d.iddespacho.iddocumento = :d", Double.class, "d", doc).get(0), 0);
        assertEquals(10D, lista("SELECT n.monto FROM NotasCreditoC n WHERE n.idcliente = :c", Double.class, "c", cliente).get(0), 0);
        // The sale took 5 out; the return puts 1 back.
        assertEquals(6D, existencia(sala, mesa), 0);
    }

    @Test
    public void entregaDeRuteroLlevaLosPedidosSeleccionados() throws Exception {
        // Route mode applies to this test only; the finally block sets POR_ALMACEN back whether or
        // not an assertion fails.
        Sistema.getInstance().setDespacho(TipoDespacho.RUTEROS);
        try {
            Almacenes ruta = almacen("EF Ruta", TipoAlmacen.BODEGA);
            Clientes cliente = cliente("EF Cliente");
            // A route order needs a seller and a delivery unit, and both are persisted together
            // with the warehouse and client.
            Vendedores vendedor = new Vendedores();
            vendedor.setNombre("EF Vendedor");
            vendedor.setCodigo(9412);
            vendedor.setEnDetalle(TipoOpcion.NO);
            vendedor.setEstado(TipoEstado.HABILITADO);
            UnidadesEntrega camion = new UnidadesEntrega();
            camion.setCodigo("EF1");
            camion.setDescripcion("EF Camion");
            camion.setEstado(TipoEstado.HABILITADO);
            persistir(ruta, cliente, vendedor, camion);
            // The order is saved as EN_SOLICITUD, the state in which the route form lists it as
            // waiting.
            Ventas pedido = venta(ruta, cliente, vendedor, conExistencia("EF-CAJA", ruta, 10D), TipoEstadoOpe.EN_SOLICITUD);

            EntregasForm form = enEdt(() -> new EntregasForm());
            nescer.table.spn.SpanModel cabecera = modelo(form, "modeloEntrega");
            Documentos doc = documento(TipoDocumento.DESPACHO);
            enEdt(() -> {
                // Document, unit and warehouse go into header cells before F5 loads the waiting
                // orders; true in column 6 then checks the single order for this delivery.
                cabecera.setValueAt(doc, 0, 1);
                cabecera.setValueAt(camion, 1, 3);
                cabecera.setValueAt(ruta, 1, 6);
                form.evento("F5");
                PedidosEsperaTableModel pedidos = (PedidosEsperaTableModel) campo(form, "modeloPedidosEsp");
                assertEquals(1, pedidos.getRowCount());
                pedidos.setValueAt(true, 0, 6);
            });
            conDialogos(null, form::guardar);

            // After saving, one delivery line ties the truck to the order, and the order has moved
            // from EN_SOLICITUD to PENDIENTE.
            List<DetalleEntrega> entregas = lista("SELECT d FROM DetalleEntrega d WHERE d.identrega.iddocumento = :d", DetalleEntrega.class, "d", doc);
            assertEquals(1, entregas.size());
            assertEquals(camion, entregas.get(0).getEntrega().getUnidad());
            assertEquals(pedido, entregas.get(0).getVenta());
            assertEquals(TipoEstadoOpe.PENDIENTE, lista("SELECT v FROM Ventas v WHERE v = :v", Ventas.class, "v", pedido).get(0).getEstado());
        } finally {
            Sistema.getInstance().setDespacho(TipoDespacho.POR_ALMACEN);
        }
    }
}
