/*
 * Seeds, once per class, a set of operations on one fixed day: stock entry and exit, cash, credit,
 * consignment and annulled sales, a cheque-paid expense, a quotation, a service order, a purchase
 * order and a part-credit purchase. It then opens ReportesForm through abrir and drives its
 * category and report combos, CARGAR and IMPRIMIR, as a user would. A shared counter gives every
 * saved operation and order its own number. Tests check that every report loads without severe log
 * records, and check sale totals and printed texts, date filtering, opening balances, a payment
 * description, and what a restricted user group may see.
 */
package brimevel.frm;

import static brimevel.Datos.campo;
import static brimevel.Datos.cerrarVisor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import javax.persistence.EntityManager;
import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;

import com.toedter.calendar.JDateChooser;

import net.sf.jasperreports.engine.JRPrintElement;
import net.sf.jasperreports.engine.JRPrintText;
import net.sf.jasperreports.engine.JasperPrint;

import org.junit.BeforeClass;
import org.junit.Test;

import nescer.table.enu.TipoEstado;
import nescer.table.enu.TipoOpcion;

import brimevel.Datos;
import brimevel.Sesion;
import brimevel.Sistema;
import brimevel.TestEnv;
import brimevel.com.DBM;
import brimevel.ctr.CotizacionesJPA;
import brimevel.ctr.OperacionesJPA;
import brimevel.ctr.OrdenesCompraJPA;
import brimevel.ent.*;
import brimevel.enu.TipoAlmacen;
import brimevel.enu.TipoCaja;
import brimevel.enu.TipoDocumento;
import brimevel.enu.TipoEstadoDoc;
import brimevel.enu.TipoEstadoOpe;
import brimevel.enu.TipoGasto;
import brimevel.enu.TipoMovBanco;
import brimevel.enu.TipoOperacion;
import brimevel.enu.TipoResolucion;
import brimevel.enu.TipoUsuario;
import brimevel.spm.TotalesSpanModel;

/**
 * Every report of ReportesList loaded through ReportesForm as the user picks it, on rows dated on
 * a day of their own.
 */
public class ReportesFormTest {

    /**
     * dia is fixed in setUp; numero grows across every operation, quotation and order saved in
     * this class.
     */
    private static Date dia;
    private static long numero = 1;
    private static Almacenes almacen;
    private static Cajas caja;
    private static Clientes cliente;
    private static Proveedores proveedor;
    private static Vendedores vendedor;
    private static Articulos articulo;
    /**
     * Maps each document type to the document created for it in setUp; guardar and the orders look
     * up their document here.
     */
    private static final Map<TipoDocumento, Documentos> documentos = new EnumMap<>(TipoDocumento.class);

    @BeforeClass
    public static void setUp() throws Exception {
        TestEnv.start();
        Calendar c = Calendar.getInstance();
        // clear() zeroes every field, milliseconds included, so dia is midnight of the chosen day
        // with no leftover current time.
        c.clear();
        c.set(2011, Calendar.MARCH, 15);
        dia = c.getTime();
        Empresas empresa = new Empresas();
        empresa.setNombre("Empresa Reportes");
        empresa.setEstado(TipoEstado.HABILITADO);
        almacen = Datos.almacen("Bodega Reportes", TipoAlmacen.SALA_DE_VENTAS);
        almacen.setEmpresa(empresa);
        caja = Datos.caja("Caja Reportes", TipoCaja.CENTRAL);
        cliente = Datos.cliente("Cliente Reportes", "77");
        proveedor = Datos.proveedor("Proveedor Reportes");
        vendedor = new Vendedores();
        vendedor.setNombre("Vendedor Reportes");
        vendedor.setCodigo(7731);
        vendedor.setEnDetalle(TipoOpcion.NO);
        vendedor.setEstado(TipoEstado.HABILITADO);
        Unidades unidad = Datos.unidad("u", "Unidad", 0);
        articulo = Datos.articulo("RPT1", "ARTICULO REPORTES", 10.0, unidad);
        Bitacora bitacora = new Bitacora(DBM.getInstace().getIdBitacora());
        bitacora.setFecha(dia);
        bitacora.setHora(dia);
        bitacora.setDescripcion("Reportes");
        // The resolution of the sales document, the first one below.
        int id = DBM.getIdClass(Documentos.class);
        bitacora.setIdEntidad(id);
        bitacora.setType("Resoluciones");
        Entidades banco = new Entidades();
        banco.setDescripcion("Banco Reportes");
        banco.setEstado(TipoEstado.HABILITADO);
        Bancos cuenta = new Bancos();
        cuenta.setNombreCuenta("Cuenta Reportes");
        cuenta.setNumero("R-1");
        cuenta.setEntidad(banco);
        cuenta.setEstado(TipoEstado.HABILITADO);
        Gastos gasto = new Gastos();
        gasto.setDescripcion("Luz Reportes");
        gasto.setTipo(TipoGasto.OPERACION);
        gasto.setEstado(TipoEstado.HABILITADO);
        List<Object> nuevos = new ArrayList<>(Arrays.asList(empresa, almacen, caja, cliente, proveedor, vendedor, unidad, articulo, bitacora, banco, cuenta, gasto));
        TipoDocumento[] tipos = {TipoDocumento.VENTA, TipoDocumento.VENTA_CREDITO, TipoDocumento.COMPRA, TipoDocumento.INGRESO, TipoDocumento.EGRESO, TipoDocumento.CONSIGNACION,
            TipoDocumento.COTIZACION, TipoDocumento.ORDEN_SERVICIO, TipoDocumento.ORDEN_COMPRA};
        for (TipoDocumento tipo : tipos) {
            Documentos d = new Documentos(id++);
            // For VENTA the document is a Resoluciones on the same id, covering numbers 1 to 100.
            // The setters below then apply to that object.
            if (tipo == TipoDocumento.VENTA) {
                // Sales under a tax resolution, for the SAT reports.
                Resoluciones r = new Resoluciones(d.getIddocumento());
                r.setResolucion("RES-RPT");
                r.setFecha(dia);
                r.setFechaVen(dia);
                r.setNumeroIni(1L);
                r.setNumeroFin(100L);
                r.setPorcentajeMin((short) 10);
                d = r;
            }
            d.setDescripcion(tipo.toString());
            d.setTipo(tipo);
            d.setCorrelativo(1L);
            d.setMaxLines(0);
            d.setEstado(TipoEstado.HABILITADO);
            documentos.put(tipo, d);
            nuevos.add(d);
        }
        // Everything is persisted in one transaction in list order. It is flushed before the stock
        // row for the article in the warehouse, which starts at 0 with cost 10.
        EntityManager em = DBM.getEntityManagerFactory().createEntityManager();
        em.getTransaction().begin();
        for (Object o : nuevos) {
            em.persist(o);
        }
        em.flush();
        Inventario inventario = new Inventario(almacen, articulo, 0.0);
        inventario.setFechaVen(dia);
        inventario.setCosto(10.0);
        em.persist(inventario);
        em.getTransaction().commit();
        em.close();

        // The operations the reports read: an entry of 20 at 10 and an exit of 1. Then a cash sale
        // of 2 × 50 fully paid, a credit sale of 30 with 10 paid, a consignment of 40 with no
        // payment, and a sale of 5 that is annulled below.
        guardar(new OperacionesAlmacen(), TipoOperacion.ENTRADA, TipoDocumento.INGRESO, 20, 10.0, null);
        guardar(new OperacionesAlmacen(), TipoOperacion.SALIDA, TipoDocumento.EGRESO, 1, 10.0, null);
        guardar(venta(100.0), TipoOperacion.SALIDA, TipoDocumento.VENTA, 2, 50.0, 100.0);
        guardar(venta(30.0), TipoOperacion.SALIDA, TipoDocumento.VENTA_CREDITO, 1, 30.0, 10.0);
        guardar(venta(40.0), TipoOperacion.SALIDA, TipoDocumento.CONSIGNACION, 1, 40.0, null);
        Ventas anulada = venta(5.0);
        guardar(anulada, TipoOperacion.SALIDA, TipoDocumento.VENTA, 1, 5.0, 5.0);
        OperacionesJPA jpa = new OperacionesJPA(DBM.getEntityManagerFactory());
        // The sale is annulled on the same day it was made.
        jpa.setDeleteData(anulada, dia);
        assertTrue(jpa.annulData());
        // An expense paid with a cheque.
        MovBanco cheque = new MovBanco();
        cheque.setOrden((short) 0);
        cheque.setCuenta(cuenta);
        cheque.setFecha(dia);
        cheque.setNumero(5L);
        cheque.setTipo(TipoMovBanco.CHEQUE);
        cheque.setIngreso(0.0);
        cheque.setEgreso(20.0);
        cheque.setEstado(TipoEstadoDoc.COBRADO);
        MovGasto movgasto = new MovGasto();
        movgasto.setOrden((short) 0);
        movgasto.setGasto(gasto);
        movgasto.setType("MovBanco");
        jpa = new OperacionesJPA(DBM.getEntityManagerFactory());
        // The cheque expense is saved as a cash operation with an empty cash list, one bank
        // movement and one expense line typed "MovBanco".
        jpa.setSaveData(pago(), new ArrayList<MovCaja>(), new ArrayList<>(Arrays.asList(cheque)), Arrays.asList(movgasto));
        assertTrue(jpa.saveData());
        // A quotation and a service order for the client, a purchase order to the supplier.
        OrdenesServicio servicio = new OrdenesServicio();
        servicio.setFechaEntrega(dia);
        // One loop saves both the quotation and the service order, which the loop also accepts as
        // Cotizaciones. The document is chosen by identity with servicio, and each one's 60 is 2 ×
        // 30.
        for (Cotizaciones pedido : Arrays.asList(new Cotizaciones(), servicio)) {
            pedido.setFecha(dia);
            pedido.setDocumento(documentos.get(pedido == servicio ? TipoDocumento.ORDEN_SERVICIO : TipoDocumento.COTIZACION));
            pedido.setNumero(numero++);
            pedido.setAlmacen(almacen);
            pedido.setCliente(cliente);
            pedido.setMonto(60.0);
            pedido.setDescuento(0.0);
            pedido.setEstado(TipoEstadoOpe.PENDIENTE);
            DetalleCotizacion d = new DetalleCotizacion();
            d.setProducto(articulo);
            d.setCantidad(2.0);
            d.setPrecio(30.0);
            d.setDescuento(0.0);
            assertTrue(new CotizacionesJPA(DBM.getEntityManagerFactory()).saveData(pedido, new ArrayList<>(Arrays.asList(d))));
        }
        OrdenesCompra orden = new OrdenesCompra();
        orden.setFecha(dia);
        orden.setDocumento(documentos.get(TipoDocumento.ORDEN_COMPRA));
        orden.setNumero(numero++);
        orden.setAlmacen(almacen);
        orden.setProveedor(proveedor);
        // The order's 50 is its one line of 5 × 10.
        orden.setMonto(50.0);
        orden.setDescuento(0.0);
        DetalleOrdenCompra d = new DetalleOrdenCompra();
        d.setProducto(articulo);
        d.setCantidad(5.0);
        d.setPrecio(10.0);
        d.setDescuento(0.0);
        orden.setDetalleOrdenList(new ArrayList<>(Arrays.asList(d)));
        assertTrue(new OrdenesCompraJPA(DBM.getEntityManagerFactory()).saveData(orden));
        Compras compra = new Compras();
        compra.setProveedor(proveedor);
        compra.setMonto(250.0);
        // A purchase of 25 at 10 for 250, with 100 in cash, so 150 stays on the supplier's
        // account.
        guardar(compra, TipoOperacion.ENTRADA, TipoDocumento.COMPRA, 25, 10.0, 100.0);
    }

    private static Ventas venta(double monto) {
        Ventas venta = new Ventas();
        venta.setCliente(cliente);
        venta.setVendedor(vendedor);
        venta.setMonto(monto);
        venta.setMontoSer(0.0);
        return venta;
    }

    /**
     * Each call returns a new OperacionesCaja on the shared register and day, already OPERADO.
     */
    private static OperacionesCaja pago() {
        OperacionesCaja pago = new OperacionesCaja();
        pago.setCaja(caja);
        pago.setFecha(dia);
        pago.setEstado(TipoEstadoOpe.OPERADO);
        return pago;
    }

    /**
     * Saves an operation of one line as the forms do, with the cash paid now (null for none) and
     * the rest of a sale or purchase on credit.
     */
    private static void guardar(OperacionesAlmacen o, TipoOperacion tipo, TipoDocumento doc, double cantidad, double precio, Double efectivo) {
        guardar(o, articulo, almacen, dia, tipo, doc, cantidad, precio, efectivo);
    }

    /** The same for another product, warehouse or day. */
    private static void guardar(OperacionesAlmacen o, Productos producto, Almacenes almacen, Date dia, TipoOperacion tipo, TipoDocumento doc,
            double cantidad, double precio, Double efectivo) {
        o.setAlmacen(almacen);
        o.setFecha(dia);
        o.setTipo(tipo);
        o.setDocumento(documentos.get(doc));
        o.setNumero(numero++);
        DetalleOperacion d = new DetalleOperacion();
        d.setProducto(producto);
        // The quantity goes to entrada or salida by direction and the other side is 0. Cost is
        // always 10.
        d.setEntradaT(tipo == TipoOperacion.ENTRADA ? cantidad : 0);
        d.setSalidaT(tipo == TipoOperacion.SALIDA ? cantidad : 0);
        d.setPrecio(precio);
        d.setCosto(10.0);
        List<DetalleOperacion> detalle = new ArrayList<>(Arrays.asList(d));
        OperacionesJPA jpa = new OperacionesJPA(DBM.getEntityManagerFactory());
        // With no cash amount the operation is saved with only its detail and no payment side.
        if (efectivo == null) {
            jpa.setSaveData(o, detalle);
        } else {
            OperacionesCaja pago = pago();
            MovCaja mov = new MovCaja();
            mov.setOrden((short) 0);
            mov.setCaja(caja);
            mov.setFecha(dia);
            List<MovCaja> movs = new ArrayList<>(Arrays.asList(mov));
            // Only Ventas and Compras may come with a cash amount; any other class fails the cast
            // here.
            double monto = o instanceof Ventas ? ((Ventas) o).getMonto() : ((Compras) o).getMonto();
            if (o instanceof Ventas) {
                mov.setIngreso(efectivo);
                VentasCredito cuenta = null;
                List<MovCuentaC> abonos = null;
                // A sale gets a credit account only when cash falls short. The credit sale of 30
                // with 10 paid gets an account of 30 whose first payment is 10. The cash sale of
                // 100 paid 100 passes a null account and payment list.
                if (efectivo < monto) {
                    cuenta = new VentasCredito();
                    cuenta.setVenta((Ventas) o);
                    cuenta.setCliente(cliente);
                    cuenta.setFechaven(dia);
                    cuenta.setMonto(monto);
                    cuenta.setEstado(TipoEstado.HABILITADO);
                    MovCuentaC abono = new MovCuentaC();
                    abono.setCuenta(cuenta);
                    abono.setOrden((short) 0);
                    abono.setType("MovCaja");
                    abono.setMonto(efectivo);
                    abonos = new ArrayList<>(Arrays.asList(abono));
                }
                jpa.setSaveData(o, detalle, pago, movs, new ArrayList<MovBanco>(), cuenta, abonos);
            } else {
                // A purchase always gets a supplier account for its full amount, with the cash as
                // its first payment, even when the cash covers it.
                mov.setEgreso(efectivo);
                ComprasCredito cuenta = new ComprasCredito();
                cuenta.setCompra((Compras) o);
                cuenta.setProveedor(proveedor);
                cuenta.setFechaven(dia);
                cuenta.setMonto(monto);
                cuenta.setEstado(TipoEstado.HABILITADO);
                MovCuentaP abono = new MovCuentaP();
                abono.setCuenta(cuenta);
                abono.setOrden((short) 0);
                abono.setType("MovCaja");
                abono.setMonto(efectivo);
                jpa.setSaveData(o, detalle, pago, null, movs, new ArrayList<MovBanco>(), cuenta, new ArrayList<>(Arrays.asList(abono)));
            }
        }
        assertTrue(jpa.saveData());
    }

    /**
     * The form as a user with no login opens it, with SAT and expiry dates on, showing the seeded
     * day and warehouse (call on the event thread).
     */
    private static ReportesForm abrir() throws Exception {
        // The current resolution type and expiry setting are saved, switched on for the
        // constructor, and restored in finally even if it throws. The boolean expiry flag maps
        // back to SI or NO.
        TipoResolucion resolucion = Sistema.getInstance().getTipoResolucion();
        boolean fechaVen = Sistema.getInstance().isFechaVen();
        Sistema.getInstance().setTipoResolucion(TipoResolucion.POR_CAJA);
        Sistema.getInstance().setFechaVen(TipoOpcion.SI);
        ReportesForm form;
        try {
            form = new ReportesForm();
        } finally {
            Sistema.getInstance().setTipoResolucion(resolucion);
            Sistema.getInstance().setFechaVen(fechaVen ? TipoOpcion.SI : TipoOpcion.NO);
        }
        ((JDateChooser) campo(form, "jdcFecha1")).setDate(dia);
        ((JDateChooser) campo(form, "jdcFecha2")).setDate(dia);
        ((JComboBox) campo(form, "cmbAlmacen")).setSelectedItem(almacen);
        return form;
    }

    @Test(timeout = 120000)
    public void cadaReporteCargaSinErrores() throws Exception {
        ReportesForm form = Datos.enEdt(ReportesFormTest::abrir);
        JComboBox categorias = (JComboBox) campo(form, "cmbCategoria");
        JComboBox reportes = (JComboBox) campo(form, "cmbReporte");
        JTable tabla = (JTable) campo(form, "tabLista");
        final List<String> errores = new ArrayList<>();
        // Collects every log record at SEVERE or above, with logger name and exception. It is
        // attached to the root logger and removed in finally so it never outlives this test.
        Handler h = new Handler() {
            public void publish(LogRecord r) {
                if (r.getLevel().intValue() >= Level.SEVERE.intValue()) {
                    errores.add(r.getLoggerName() + ": " + r.getThrown());
                }
            }
            public void flush() {}
            public void close() {}
        };
        Logger.getLogger("").addHandler(h);
        // A one-element array, so the lambda can count the reports it visits.
        int[] total = {0};
        List<String> vacios = new ArrayList<>();
        try {
            // As the user picks them, on the event thread.
            SwingUtilities.invokeAndWait(() -> {
                for (int i = 0; i < categorias.getItemCount(); i++) {
                    categorias.setSelectedIndex(i);
                    // The report count is read again for each category.
                    for (int j = 0; j < reportes.getItemCount(); j++) {
                        reportes.setSelectedIndex(j);
                        // antes marks where this report's errors begin, so only they get the
                        // category/report prefix below.
                        int antes = errores.size();
                        String nombre = categorias.getSelectedItem() + "/" + reportes.getSelectedItem();
                        try {
                            form.evento("CARGAR");
                            // Printing reads every cell under its column's class.
                            if (tabla.getRowCount() > 0) {
                                form.evento("IMPRIMIR");
                                cerrarVisor();
                            }
                        } catch (RuntimeException e) {
                            errores.add(e.toString());
                        }
                        for (int k = antes; k < errores.size(); k++) {
                            errores.set(k, nombre + " " + errores.get(k));
                        }
                        if (tabla.getRowCount() == 0) {
                            vacios.add(nombre);
                        }
                        total[0]++;
                    }
                }
            });
        } finally {
            Logger.getLogger("").removeHandler(h);
        }
        // Exactly 53 category/report pairs must be visited.
        assertEquals(53, total[0]);
        assertEquals(new ArrayList<String>(), errores);
        // The seeded rows reach all but prices, serials, adjustments, subproducts and notes.
        assertTrue(vacios.toString(), vacios.size() <= 9);
    }

    @Test(timeout = 120000)
    public void ventasDelDiaSumanSusMontosEImprimen() throws Exception {
        ReportesForm form = Datos.enEdt(ReportesFormTest::abrir);
        JasperPrint jp = Datos.enEdt(() -> {
            // Productos, Almacenes, Proveedores, Clientes.
            ((JComboBox) campo(form, "cmbCategoria")).setSelectedIndex(3);
            ((JComboBox) campo(form, "cmbReporte")).setSelectedItem("Ventas");
            form.evento("CARGAR");
            TotalesSpanModel totales = (TotalesSpanModel) campo(form, "modeloTotales");
            // The cash sale and the credit sale; the annulled one counts 0 and the consignment is
            // another report.
            assertEquals(130.0, totales.getDato3(), 0.001);

            // The printed first page is read back from the viewer that cerrarVisor closes.
            form.evento("IMPRIMIR");
            return cerrarVisor();
        });
        // Every text element is joined with '|', so each assert can look for a whole text ending
        // at a separator.
        StringBuilder textos = new StringBuilder();
        for (JRPrintElement e : jp.getPages().get(0).getElements()) {
            if (e instanceof JRPrintText) {
                textos.append(((JRPrintText) e).getFullText()).append('|');
            }
        }
        assertTrue(textos.toString(), textos.indexOf("Clientes - Ventas, Bodega Reportes|") >= 0);
        assertTrue(textos.toString(), textos.indexOf("Cliente Reportes|") >= 0);
        // 130 = 100 + 30, printed with two decimals.
        assertTrue(textos.toString(), textos.indexOf("130.00|") >= 0);
    }

    @Test(timeout = 120000)
    public void seriesYNotasDeDebitoImprimen() throws Exception {
        // A serial entered by the seeded ingreso, a debit note to the client and one from the supplier.
        OperacionesAlmacen ingreso = Datos.lista("SELECT o FROM OperacionesAlmacen o WHERE o.iddocumento = :d", OperacionesAlmacen.class,
                "d", documentos.get(TipoDocumento.INGRESO)).get(0);
        // The serial starts in the warehouse and is tied to the seeded ingreso through a MovSerie.
        Series serie = new Series();
        serie.setIdserie(DBM.getInstace().getIdSerie());
        serie.setNumero("SN-RPT");
        serie.setProducto(articulo);
        serie.setEstado(brimevel.enu.TipoEstadoSer.EN_ALMACEN);
        MovSerie mov = new MovSerie();
        mov.setOperacion(ingreso);
        mov.setSerie(serie);
        Documentos docc = Datos.documento(TipoDocumento.NOTA_DEBITO_CL, "ND Cliente"), docp = Datos.documento(TipoDocumento.NOTA_DEBITO_PR, "ND Proveedor");
        // The debit notes take their ids from DBM's client and supplier account counters.
        NotasDebitoC notac = new NotasDebitoC(DBM.getInstace().getIdCuentaC());
        notac.setCliente(cliente);
        notac.setDocumento(docc);
        notac.setNumero(1L);
        notac.setFecha(dia);
        notac.setFechaven(dia);
        notac.setEstado(TipoEstado.HABILITADO);
        NotasDebitoP notap = new NotasDebitoP(DBM.getInstace().getIdCuentaP());
        notap.setProveedor(proveedor);
        notap.setDocumento(docp);
        notap.setNumero(1L);
        notap.setFecha(dia);
        notap.setFechaven(dia);
        notap.setEstado(TipoEstado.HABILITADO);
        Datos.persistir(serie, mov, docc, docp, notac, notap);
        ReportesForm form = Datos.enEdt(ReportesFormTest::abrir);
        // Productos/Numeros de Serie, Clientes/Notas de Debito, Proveedores/Notas de Debito.
        for (int categoria : new int[]{0, 3, 2}) {
            JasperPrint jp = Datos.enEdt(() -> {
                ((JComboBox) campo(form, "cmbCategoria")).setSelectedIndex(categoria);
                ((JComboBox) campo(form, "cmbReporte")).setSelectedItem(categoria == 0 ? "Numeros de Serie" : "Notas de Debito");
                form.evento("CARGAR");
                form.evento("IMPRIMIR");
                return cerrarVisor();
            });
            // Each category only has to produce a printed report; its contents are not checked.
            assertTrue("categoria " + categoria, jp != null);
        }
    }

    /** The warehouse ledger shows the movements of the chosen days only. */
    @Test(timeout = 60000)
    public void kardexAlmacenSoloMuestraLasFechasElegidas() throws Exception {
        ReportesForm form = Datos.enEdt(ReportesFormTest::abrir);
        int[] filas = Datos.enEdt(() -> {
            JTable tabla = (JTable) campo(form, "tabLista");
            ((JComboBox) campo(form, "cmbCategoria")).setSelectedIndex(1);
            ((JComboBox) campo(form, "cmbReporte")).setSelectedItem("Kardex Almacen");
            form.evento("CARGAR");
            // Rows on the seeded day; the next line moves both dates one day later, where 0 rows
            // are expected.
            int delDia = tabla.getRowCount();
            Calendar c = Calendar.getInstance();
            c.setTime(dia);
            c.add(Calendar.DAY_OF_MONTH, 1);
            ((JDateChooser) campo(form, "jdcFecha1")).setDate(c.getTime());
            ((JDateChooser) campo(form, "jdcFecha2")).setDate(c.getTime());
            form.evento("CARGAR");
            return new int[]{delDia, tabla.getRowCount()};
        });
        assertTrue(filas[0] > 0);
        assertEquals(0, filas[1]);
    }

    /** The subproduct movements open with the stock the product held in every warehouse. */
    @Test(timeout = 60000)
    public void movimientoSubProductosAbreConElSaldoDeTodosLosAlmacenes() throws Exception {
        // antes is 20 days after dia and despues 25 days after it.
        Calendar c = Calendar.getInstance();
        c.setTime(dia);
        c.add(Calendar.DAY_OF_MONTH, 20);
        Date antes = c.getTime();
        c.add(Calendar.DAY_OF_MONTH, 5);
        Date despues = c.getTime();
        Almacenes otro = Datos.almacen("Bodega Sub", TipoAlmacen.SALA_DE_VENTAS);
        SubProductos sub = new SubProductos();
        sub.setCodigo("SUB1");
        sub.setDescripcion("SUBPRODUCTO REPORTES");
        sub.setCosto(1.0);
        sub.setUnidad(articulo.getUnidad());
        sub.setEstado(TipoEstado.HABILITADO);
        Datos.persistir(otro, sub);
        // Entries of 5 into almacen and 3 into otro on antes, then 2 into almacen on despues.
        for (Object[] mov : new Object[][]{{almacen, antes, 5.0}, {otro, antes, 3.0}, {almacen, despues, 2.0}}) {
            guardar(new OperacionesAlmacen(), sub, (Almacenes) mov[0], (Date) mov[1], TipoOperacion.ENTRADA, TipoDocumento.INGRESO, (Double) mov[2], 1.0, null);
        }
        ReportesForm form = Datos.enEdt(ReportesFormTest::abrir);
        Object[] saldos = Datos.enEdt(() -> {
            ((JDateChooser) campo(form, "jdcFecha1")).setDate(despues);
            ((JDateChooser) campo(form, "jdcFecha2")).setDate(despues);
            ((JComboBox) campo(form, "cmbCategoria")).setSelectedIndex(1);
            ((JComboBox) campo(form, "cmbReporte")).setSelectedItem("Movimiento SubProductos");
            form.evento("CARGAR");
            JTable tabla = (JTable) campo(form, "tabLista");
            // Column 7 of the first two rows is the running balance. It opens at 8 = 5 + 3 across
            // both warehouses and reaches 10 = 8 + 2 after the entry on despues.
            return new Object[]{tabla.getModel().getValueAt(0, 7), tabla.getModel().getValueAt(1, 7)};
        });
        assertEquals("8", saldos[0].toString());
        assertEquals("10", saldos[1].toString());
    }

    @Test(timeout = 60000)
    public void detallePagosDescribeElPagoPorSuCompra() throws Exception {
        ReportesForm form = Datos.enEdt(ReportesFormTest::abrir);
        Object descripcion = Datos.enEdt(() -> {
            ((JComboBox) campo(form, "cmbCategoria")).setSelectedIndex(2);
            ((JComboBox) campo(form, "cmbReporte")).setSelectedItem("Detalle Pagos");
            form.evento("CARGAR");
            return ((JTable) campo(form, "tabLista")).getModel().getValueAt(0, 2);
        });
        // setUp saves only one purchase for this supplier, so the first result is that one.
        Compras compra = Datos.lista("SELECT c FROM Compras c WHERE c.idproveedor = :p", Compras.class, "p", proveedor).get(0);
        assertEquals("COMPRA No." + compra.getNumero(), descripcion);
    }

    @Test(timeout = 60000)
    public void unGrupoVeSoloLosReportesQueTieneYSinCostos() throws Exception {
        GrupoUsuarios grupo = new GrupoUsuarios();
        grupo.setTipo(TipoUsuario.USUARIO);
        // The group is allowed three report codes; a USUARIO-type group is expected to see no cost
        // columns.
        grupo.setReportes("pro8,alm6,cli2");
        Usuarios usuario = new Usuarios();
        usuario.setGrupo(grupo);
        // The session user is reset to null in finally, so other tests open the form with no
        // login.
        Sesion.getInstance().setUsuario(usuario);
        try {
            ReportesForm form = Datos.enEdt(ReportesFormTest::abrir);
            JComboBox categorias = (JComboBox) campo(form, "cmbCategoria");
            JComboBox reportes = (JComboBox) campo(form, "cmbReporte");
            Datos.enEdt(() -> {
                StringBuilder vistos = new StringBuilder();
                for (int i = 0; i < categorias.getItemCount(); i++) {
                    categorias.setSelectedIndex(i);
                    vistos.append(categorias.getSelectedItem()).append(':');
                    for (int j = 0; j < reportes.getItemCount(); j++) {
                        vistos.append(' ').append(reportes.getItemAt(j));
                    }
                    vistos.append(';');
                }
                // Only three categories remain, each with its single allowed report.
                assertEquals("Productos: Existencias, Costos y Precios Netos;Almacenes: Kardex Entradas;Clientes: Ventas;", vistos.toString());
                categorias.setSelectedIndex(0);
                form.evento("CARGAR");
                AbstractTableModel modelo = (AbstractTableModel) ((JTable) campo(form, "tabLista")).getModel();
                // findColumn returns -1 when no column has that name.
                assertEquals(-1, modelo.findColumn("Costo Neto"));
                assertTrue(modelo.findColumn("Existencia") >= 0);
            });
        } finally {
            Sesion.getInstance().setUsuario(null);
        }
    }
}
