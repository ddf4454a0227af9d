/*
 * Drives the payment dialog PagoForm on data seeded once for the class, then saves what it
 * produced through OperacionesJPA and reads the saved rows back with JPA queries. setUp builds one
 * warehouse, cash register, client, supplier, one sale and one purchase document, and two
 * articles. Each payment test builds its own sale or purchase, fills the dialog by writing into
 * its table models and date chooser, clicks Aceptar, then checks isOK and the stored cash
 * movements, credit account or credit-note payment. The last test drives BusquedaForm instead and
 * checks which articles, and what quantity, the search hands back.
 */
package brimevel.frm;

import static brimevel.Datos.buscar;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Container;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import javax.persistence.EntityManager;
import javax.swing.AbstractButton;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.TableModel;

import com.toedter.calendar.JDateChooser;

import org.junit.BeforeClass;
import org.junit.Test;

import nescer.table.enu.TipoEstado;
import nescer.table.spn.SpanModel;

import brimevel.Datos;
import brimevel.Sistema;
import brimevel.TestEnv;
import brimevel.com.DBM;
import brimevel.ctr.OperacionesJPA;
import brimevel.ent.Almacenes;
import brimevel.ent.Articulos;
import brimevel.ent.Cajas;
import brimevel.ent.Clientes;
import brimevel.ent.Compras;
import brimevel.ent.ComprasCredito;
import brimevel.ent.DetalleOperacion;
import brimevel.ent.Documentos;
import brimevel.ent.Empresas;
import brimevel.ent.MovCaja;
import brimevel.ent.MovCuentaP;
import brimevel.ent.NotasCreditoP;
import brimevel.ent.OperacionesAlmacen;
import brimevel.ent.Proveedores;
import brimevel.ent.TarjetasC;
import brimevel.ent.Ventas;
import brimevel.enu.TipoAlmacen;
import brimevel.enu.TipoCaja;
import brimevel.enu.TipoDocumento;
import brimevel.enu.TipoEstadoDoc;
import brimevel.enu.TipoOperacion;
import brimevel.enu.TipoTarjeta;
import brimevel.tbm.NotasCreditoPTableModel;
import brimevel.tbm.SearchArticulosTableModel;
import brimevel.tbm.TarjetasCTableModel;
import brimevel.utl.Tools;

/**
 * The payment dialog as CajaVentaForm and ComprasForm use it, saved through OperacionesJPA, and
 * the article search as ComprasForm reads it.
 */
public class PagoFormTest {

    /**
     * Shared fixtures built once in setUp; each purchase test passes its own number (77, 78, 79)
     * under the same purchase document.
     */
    private static Almacenes almacen;
    private static Cajas caja;
    private static Clientes cliente;
    private static Proveedores proveedor;
    private static Documentos docVenta, docCompra;
    private static Articulos tornillo, tuerca;

    @BeforeClass
    public static void setUp() throws Exception {
        // The environment is started first, because every later step asks DBM for ids or persists
        // through it.
        TestEnv.start();
        Empresas empresa = new Empresas();
        empresa.setNombre("Empresa");
        empresa.setEstado(TipoEstado.HABILITADO);
        // values()[0] takes the first declared warehouse type, whichever it is.
        almacen = Datos.almacen("Central", TipoAlmacen.values()[0]);
        almacen.setEmpresa(empresa);
        caja = new Cajas();
        // Ids for the register and the client come from DBM.getIdClass before anything is
        // persisted; persisting happens all at once at the end of setUp.
        caja.setIdcaja(DBM.getIdClass(Cajas.class));
        caja.setDescripcion("Caja 1");
        caja.setTipo(TipoCaja.values()[0]);
        caja.setEstado(TipoEstado.HABILITADO);
        cliente = new Clientes();
        cliente.setIdcliente(DBM.getIdClass(Clientes.class));
        cliente.setNombre("Cliente");
        proveedor = Datos.proveedor("Proveedor");
        docVenta = documento(TipoDocumento.VENTA, 1);
        docCompra = documento(TipoDocumento.COMPRA, 2);
        tornillo = Datos.articulo("T1", "TORNILLO ACERO", 1.0, null);
        tuerca = Datos.articulo("T2", "TUERCA ACERO", 1.0, null);
        // One call persists all nine entities, with the company listed before the warehouse that
        // points to it.
        Datos.persistir(empresa, almacen, caja, cliente, proveedor, docVenta, docCompra, tornillo, tuerca);
    }

    private static Documentos documento(TipoDocumento tipo, int id) {
        // The id is the next Documentos id plus an offset: from a base N, the sale document gets
        // N+1, the purchase N+2 and the credit note N+3, and the description is the type's text.
        return Datos.documento(DBM.getIdClass(Documentos.class) + id, tipo, tipo.toString());
    }

    /**
     * Builds a one-line detail that is always for tornillo at cost 1.0. The sale passes (0, 1,
     * 100) to sell one at 100, and a purchase passes (5, 0, 50) to bring in five at 50. Wrapping
     * in an ArrayList makes the list resizable, unlike the bare Arrays.asList view.
     */
    private static List<DetalleOperacion> detalle(double entrada, double salida, double precio) {
        DetalleOperacion d = new DetalleOperacion();
        d.setProducto(tornillo);
        d.setEntradaT(entrada);
        d.setSalidaT(salida);
        d.setPrecio(precio);
        d.setCosto(1.0);
        return new ArrayList<>(Arrays.asList(d));
    }

    /**
     * Sets the fields the saves below rely on: the shared warehouse, the system's current date,
     * the direction, the document and the number.
     */
    private static void prepararOperacion(OperacionesAlmacen o, TipoOperacion tipo, Documentos doc, long numero) {
        o.setAlmacen(almacen);
        o.setFecha(Sistema.getInstance().getDate());
        o.setTipo(tipo);
        o.setDocumento(doc);
        o.setNumero(numero);
    }

    /**
     * Returns the model of the first JTable under c whose model is an instance of clase. When none
     * matches, it fails with the class's simple name instead of returning null.
     */
    private static TableModel modelo(Container c, Class<?> clase) {
        for (JTable t : buscar(c, JTable.class)) {
            if (clase.isInstance(t.getModel())) {
                return t.getModel();
            }
        }
        throw new AssertionError(clase.getSimpleName());
    }

    /**
     * Clicks the first button whose text is exactly "Aceptar". If there is none it returns
     * silently, so the failure appears later at the isOK assertion.
     */
    private static void aceptar(Container c) {
        for (AbstractButton b : buscar(c, AbstractButton.class)) {
            if ("Aceptar".equals(b.getText())) {
                b.doClick();
                return;
            }
        }
    }

    @Test(timeout = 60000)
    public void ventaEnEfectivoYTarjetaGuardaSusMovimientosDeCaja() throws Exception {
        Ventas venta = new Ventas();
        prepararOperacion(venta, TipoOperacion.SALIDA, docVenta, 1L);
        venta.setCliente(cliente);
        venta.setMonto(100.0);
        venta.setMontoSer(0.0);
        PagoForm pago = Datos.enEdt(() -> new PagoForm(null, true, caja));
        Datos.enEdt(() -> {
            // The card row is filled column by column: type in 0, number "555" in 1 and amount
            // "40" in 3. On a sale of 100, the asserts below expect the remaining 60 as cash.
            pago.setPago(venta);
            TableModel tarjetas = modelo(pago.getContentPane(), TarjetasCTableModel.class);
            tarjetas.setValueAt(TipoTarjeta.VISA, 0, 0);
            tarjetas.setValueAt("555", 0, 1);
            tarjetas.setValueAt("40", 0, 3);
            aceptar(pago.getContentPane());
        });
        assertTrue(pago.isOK());
        // Cash and card together cover the 100, so no credit account is expected.
        assertNull(pago.getVentaCredito());

        OperacionesJPA jpa = new OperacionesJPA(DBM.getEntityManagerFactory());
        // The dialog's operation, cash and bank movements, credit and account payments go straight
        // into the save, next to a detail that sells one tornillo at 100.
        jpa.setSaveData(venta, detalle(0, 1, 100), pago.getOperacion(), pago.getMovCajaList(), pago.getMovBancoList(),
                pago.getVentaCredito(), pago.getMovCuentaCList());
        assertTrue(jpa.saveData());

        EntityManager em = DBM.getEntityManagerFactory().createEntityManager();
        // Ordering by the orden part of the key puts the cash line first (60, no payment
        // document). The card line comes second (40, a TarjetasC carrying the sale's client).
        List<MovCaja> movs = em.createQuery("SELECT m FROM MovCaja m WHERE m.idoperacion.idoperacion = :id ORDER BY m.idmovcajapk.orden", MovCaja.class)
                .setParameter("id", pago.getOperacion().getIdoperacion()).getResultList();
        assertEquals(2, movs.size());
        assertEquals(60.0, movs.get(0).getIngreso(), 0.001);
        assertNull(movs.get(0).getDocPago());
        assertEquals(40.0, movs.get(1).getIngreso(), 0.001);
        assertTrue(movs.get(1).getDocPago() instanceof TarjetasC);
        assertEquals(cliente, movs.get(1).getDocPago().getCliente());
        em.close();
    }

    /** A purchase of 250 from the supplier under the number. */
    private static Compras compra(long numero) {
        Compras compra = new Compras();
        // A purchase is an ENTRADA under the purchase document, made for 250 so the tests can
        // split it into cash, credit note and credit.
        prepararOperacion(compra, TipoOperacion.ENTRADA, docCompra, numero);
        compra.setProveedor(proveedor);
        compra.setMonto(250.0);
        return compra;
    }

    /** Types the cash amount into the payment dialog (on the event thread). */
    private static void efectivo(PagoForm pago, String monto) {
        // Cash is row 0, column 1 of whichever table holds a SpanModel, given as text just as a
        // user would type it.
        for (JTable t : buscar(pago.getContentPane(), JTable.class)) {
            if (t.getModel() instanceof SpanModel) {
                t.getModel().setValueAt(monto, 0, 1);
            }
        }
    }

    /** Saves the purchase of 5 with the payment, as ComprasForm does. */
    private static void guardar(Compras compra, PagoForm pago) {
        OperacionesJPA jpa = new OperacionesJPA(DBM.getEntityManagerFactory());
        // Unlike the sale's call, this overload takes an extra null after the operation, then the
        // supplier credit and its payment list.
        jpa.setSaveData(compra, detalle(5, 0, 50), pago.getOperacion(), null, pago.getMovCajaList(), pago.getMovBancoList(),
                pago.getCompraCredito(), pago.getMovCuentaPList());
        assertTrue(jpa.saveData());
    }

    @Test(timeout = 60000)
    public void compraAlCreditoCreaLaCuentaDelProveedorConSuVencimiento() throws Exception {
        Compras compra = compra(77L);
        PagoForm pago = Datos.enEdt(() -> new PagoForm(null, true, caja));
        // The due date is 30 days after the purchase date in milliseconds: 30 × 24 × 3600 × 1000 =
        // 2,592,000,000. The 30L keeps the product in long arithmetic.
        Date vence = new Date(compra.getFecha().getTime() + 30L * 24 * 3600 * 1000);
        Datos.enEdt(() -> {
            pago.setPago(compra);
            // 100 in cash, the rest on credit for 30 days.
            efectivo(pago, "100");
            // The first date chooser found in the dialog receives the due date.
            buscar(pago.getContentPane(), JDateChooser.class).get(0).setDate(vence);
            aceptar(pago.getContentPane());
        });
        assertTrue(pago.isOK());
        guardar(compra, pago);

        EntityManager em = DBM.getEntityManagerFactory().createEntityManager();
        // The credit account is looked up by its purchase; getSingleResult fails if there is none
        // or more than one.
        ComprasCredito cuenta = em.createQuery("SELECT c FROM ComprasCredito c WHERE c.idcompra = :compra", ComprasCredito.class)
                .setParameter("compra", compra).getSingleResult();
        em.close();
        assertEquals(proveedor, cuenta.getProveedor());
        assertEquals(250.0, cuenta.getMonto(), 0.001);
        // Both dates are compared as yyyy-MM-dd strings, so only the day has to match and not the
        // time.
        SimpleDateFormat dia = new SimpleDateFormat("yyyy-MM-dd");
        assertEquals(dia.format(vence), dia.format(cuenta.getFechaven()));
        // The cash paid now is the account's first payment, so 150 stays owed.
        assertEquals(100.0, Tools.getPagosCuenta(cuenta), 0.001);
    }

    /** A supplier's credit note that pays part of a purchase is listed again from that payment. */
    @Test(timeout = 60000)
    public void notaDeCreditoDelProveedorSeListaDesdeElAbonoQuePago() throws Exception {
        // The note takes its id from DBM.getIdDocPago and gets a third document offset. It starts
        // with 80 both as amount and as balance, so 50 of it can be applied here.
        NotasCreditoP nota = new NotasCreditoP(DBM.getInstace().getIdDocPago());
        nota.setDocumento(documento(TipoDocumento.NOTA_CREDITO_PR, 3));
        nota.setProveedor(proveedor);
        nota.setNumero(9L);
        nota.setFecha(Sistema.getInstance().getDate());
        nota.setMonto(80.0);
        nota.setSaldo(80.0);
        nota.setEstado(TipoEstadoDoc.EN_COBRO);
        Datos.persistir(nota.getDocumento(), nota);
        Compras compra = compra(79L);
        PagoForm pago = Datos.enEdt(() -> new PagoForm(null, true, caja));
        Datos.enEdt(() -> {
            pago.setPago(compra);
            // The due date is the purchase date itself.
            buscar(pago.getContentPane(), JDateChooser.class).get(0).setDate(compra.getFecha());
            TableModel notas = modelo(pago.getContentPane(), NotasCreditoPTableModel.class);
            notas.setValueAt(nota, 0, 0);
            // 50 of the note's 80 is applied through column 2 of the note row.
            notas.setValueAt("50", 0, 2);
            // No cash: the rest stays on credit, which the note pays first.
            efectivo(pago, "0");
            aceptar(pago.getContentPane());
        });
        assertTrue(pago.isOK());
        guardar(compra, pago);

        // The first supplier-account payment of this operation is loaded into a fresh model, which
        // must list the note back in row 0.
        MovCuentaP abono = Datos.lista("SELECT m FROM MovCuentaP m WHERE m.idoperacion = :o", MovCuentaP.class, "o", pago.getOperacion()).get(0);
        NotasCreditoPTableModel modelo = new NotasCreditoPTableModel();
        Datos.enEdt(() -> modelo.cargarDatos(abono));
        assertEquals(1, modelo.getRowCount());
        assertEquals(nota, modelo.getValueAt(0, 0));
    }

    @Test(timeout = 60000)
    public void efectivoAunEnEdicionSeCuentaAlAceptar() throws Exception {
        Compras compra = compra(78L);
        PagoForm pago = Datos.enEdt(() -> new PagoForm(null, true, caja));
        Datos.enEdt(() -> {
            pago.setPago(compra);
            buscar(pago.getContentPane(), JDateChooser.class).get(0).setDate(compra.getFecha());
            // 100 typed in the cash cell, which is still being edited when Aceptar is clicked.
            for (JTable t : buscar(pago.getContentPane(), JTable.class)) {
                if (t.getModel() instanceof SpanModel) {
                    // editCellAt opens the editor and the text is set on the editor component
                    // without stopping the edit. The 100 exists only in the editor when Aceptar
                    // runs, and the purchase records it as a cash egreso.
                    t.editCellAt(0, 1);
                    ((JTextField) t.getEditorComponent()).setText("100");
                }
            }
            aceptar(pago.getContentPane());
        });
        assertTrue(pago.isOK());
        assertEquals(100.0, pago.getMovCajaList().get(0).getEgreso(), 0.001);
    }

    @Test(timeout = 60000)
    public void busquedaDevuelveLosArticulosElegidosConSuCantidad() throws Exception {
        Datos.enEdt(() -> {
            BusquedaForm busqueda = new BusquedaForm(null, TipoOperacion.ENTRADA, null);
            // Both seeded articles contain ACERO, so the single expected row is the one that also
            // matches "tuer".
            busqueda.cargarDatos("acero tuer");
            SearchArticulosTableModel modelo = (SearchArticulosTableModel) modelo(busqueda.getContentPane(), SearchArticulosTableModel.class);
            assertEquals(1, modelo.getRowCount());
            // The quantity cell is found by the column name "Cantidad"; the chosen article comes
            // back with getValorTemp equal to 3.
            modelo.setValueAt("3", 0, modelo.findColumn("Cantidad"));
            aceptar(busqueda.getContentPane());
            assertTrue(busqueda.isDone());
            List<Articulos> elegidos = busqueda.getArticulosList();
            assertEquals(Arrays.asList(tuerca), elegidos);
            assertEquals(3.0, elegidos.get(0).getValorTemp(), 0.001);
            busqueda.dispose();
        });
    }
}
