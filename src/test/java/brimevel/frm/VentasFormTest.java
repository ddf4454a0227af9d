/*
 * Tests the sales window end to end. Each test builds a VentasForm on the Swing event thread
 * through Datos.enEdt and drives its span and table models the way typing would. It then checks
 * the stored rows, a model, or the printed report. setUp runs once and shares a sales-floor
 * almacen, a central caja and a client, with products A1 and A2 stocked at 10 units each; the
 * stock balances asserted later start from those 10. Dialogs the form raises are closed by
 * Datos.cerrarDialogos or a watcher thread, so that calls such as guardar can return.
 */
package brimevel.frm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import javax.persistence.EntityManager;
import javax.swing.AbstractButton;
import javax.swing.JTextField;

import com.thoughtworks.xstream.XStream;
import com.toedter.calendar.JDateChooser;

import net.sf.jasperreports.engine.JRPrintElement;
import net.sf.jasperreports.engine.JRPrintText;
import net.sf.jasperreports.engine.JasperPrint;

import org.junit.BeforeClass;
import org.junit.Test;

import nescer.table.spn.SpanTable;
import nescer.tools.frm.MenuForm;

import brimevel.Datos;
import brimevel.Sesion;
import brimevel.TestEnv;
import brimevel.bns.PrinterDoco;
import brimevel.com.DBM;
import brimevel.ent.Almacenes;
import brimevel.ent.Cajas;
import brimevel.ent.Clientes;
import brimevel.ent.DetalleOperacion;
import brimevel.ent.Documentos;
import brimevel.ent.Productos;
import brimevel.ent.Unidades;
import brimevel.ent.Ventas;
import brimevel.enu.TipoAlmacen;
import brimevel.enu.TipoCaja;
import brimevel.enu.TipoDocumento;
import brimevel.enu.TipoEstadoC;
import brimevel.spm.FooterVentasSpanModel;
import brimevel.spm.VentaSpanModel;
import brimevel.tbm.DetalleVentaBonoTableModel;
import brimevel.tbm.DetalleVentaTableModel;
import brimevel.tbm.VentasEsperaTableModel;

public class VentasFormTest {

    private static Almacenes almacen;
    private static Cajas caja;
    private static Clientes cliente;

    @BeforeClass
    public static void setUp() throws Exception {
        TestEnv.start();
        almacen = Datos.almacen("Sala", TipoAlmacen.SALA_DE_VENTAS);
        caja = Datos.caja("Central", TipoCaja.CENTRAL);
        cliente = Datos.cliente("Cliente Uno", "123");
        Unidades unidad = Datos.unidad("u", "Unidad", 0);
        Datos.persistir(almacen, caja, cliente, unidad);
        for (String codigo : new String[]{"A1", "A2"}) {
            Datos.conExistencia(Datos.articulo(codigo, "Articulo " + codigo, 5D, unidad), almacen, 10D, 5D);
        }
    }

    /**
     * Row 2 of the sale model is the entry row: column 1 takes the product (a code here), column 4
     * the quantity. The code is set first so the quantity applies to the product just found.
     */
    private static void vender(VentaSpanModel modelo, String codigo, String cantidad) {
        modelo.setValueAt(codigo, 2, 1);
        modelo.setValueAt(cantidad, 2, 4);
    }

    @Test
    public void ventaPendienteEnCajaCentral() throws Exception {
        VentasForm form = Datos.enEdt(() -> new VentasForm());
        // The form's own model is read by field name, so the test changes exactly what the table
        // cells would change.
        VentaSpanModel modelo = Datos.campo(form, "modeloVenta");
        Datos.enEdt(() -> {
            // Column 1 then matches products by code; productoSeBuscaPorDescripcion shows that the
            // default matches by description.
            modelo.asignarTipoBusqueda("codigo");

            // Without a client the sale is refused with a message and nothing is stored.
            vender(modelo, "A1", "1");
            // cerrarDialogos closes the refusal message guardar shows, otherwise guardar would
            // block the event thread.
            Datos.cerrarDialogos(null, form::guardar);
        });
        // ventas() only counts sales of the shared client, so this also holds before any client is
        // set.
        assertEquals(0, ventas().size());

        Datos.enEdt(() -> {
            // nuevo clears the refused attempt, so its A1 line is not carried into the sale that
            // follows.
            form.nuevo();
            // Row 1, column 3 of the sale model holds the client.
            modelo.setValueAt(cliente, 1, 3);
            vender(modelo, "A1", "3");
            vender(modelo, "A2", "2");
            form.guardar();
        });

        List<Ventas> ventas = ventas();
        assertEquals(1, ventas.size());
        EntityManager em = DBM.getEntityManagerFactory().createEntityManager();
        List<DetalleOperacion> detalles = em.createQuery("SELECT d FROM DetalleOperacion d WHERE d.idoperacion = :v ORDER BY d.iddetallepk.orden", DetalleOperacion.class)
                .setParameter("v", ventas.get(0)).getResultList();
        assertEquals(2, detalles.size());
        // Lines come back ordered by orden, so the first line is A1 with its 3 units in salida.
        assertEquals(3D, detalles.get(0).getSalida(), 0);
        List<Double> saldos = em.createQuery("SELECT i.cantidad FROM Inventario i WHERE i.idalmacen = :a ORDER BY i.idproducto.codigo", Double.class)
                .setParameter("a", almacen).getResultList();
        em.close();
        // Balances are ordered by product code: A1 goes from 10 to 10 - 3 = 7, and A2 goes from 10
        // to 10 - 2 = 8.
        assertEquals(7D, saldos.get(0), 0);
        assertEquals(8D, saldos.get(1), 0);

        // The cash desk of the central caja lists it as pending.
        Datos.enEdt(() -> {
            VentasEsperaTableModel espera = new VentasEsperaTableModel();
            // Loads the sales pending for the central caja; the first argument is left null.
            espera.cargarDatos(null, caja);
            assertEquals(1, espera.getRowCount());
            // Column 1 of the pending list is the sale's client.
            assertEquals(cliente, espera.getValueAt(0, 1));
        });
    }

    /** A discount typed as -12.5 takes twelve and a half percent off the subtotal. */
    @Test(timeout = 60000)
    public void descuentoPorcentualConDecimales() throws Exception {
        Datos.enEdt(() -> {
            VentasForm form = new VentasForm();
            FooterVentasSpanModel footer = Datos.campo(form, "modeloFooter");
            footer.setSubTotal(200.0);
            // Row 1, column 2 of the footer is the discount cell; the minus sign makes it a
            // percentage, so 200.0 * 12.5 / 100 = 25.0.
            footer.setValueAt("-12.5", 1, 2);
            assertEquals(25.0, footer.getDescuento(), 0.001);
        });
    }

    /** With existencia off, as it ships, the Producto cell finds a product by its description. */
    @Test(timeout = 60000)
    public void productoSeBuscaPorDescripcion() throws Exception {
        Object elegido = Datos.enEdt(() -> {
            VentasForm form = new VentasForm();
            SpanTable tabla = Datos.campo(form, "tabVenta");
            // Opening the editor and then stopping it makes the typed text go through the same
            // path as keyboard entry.
            tabla.editCellAt(2, 1);
            ((JTextField) tabla.getEditorComponent()).setText("articulo a2");
            tabla.getCellEditor().stopCellEditing();
            // The lower-case text "articulo a2" still finds the product described as "Articulo
            // A2".
            return ((VentaSpanModel) Datos.campo(form, "modeloVenta")).getProducto();
        });
        assertTrue(String.valueOf(elegido), elegido != null && "A2".equals(((Productos) elegido).getCodigo()));
    }

    /** The NIT of a disabled client does not put that client on the sale. */
    @Test(timeout = 60000)
    public void nitDeClienteDeshabilitadoNoSeUsa() throws Exception {
        // The client is stored with the state DESHABILITADO, so its NIT exists in the database.
        Clientes baja = Datos.cliente("Cliente Baja", "789");
        baja.setEstado(TipoEstadoC.DESHABILITADO);
        Datos.persistir(baja);
        Object elegido = Datos.enEdt(() -> {
            VentaSpanModel modelo = Datos.campo(new VentasForm(), "modeloVenta");
            // Row 1, column 1 takes a NIT; any message the lookup raises is closed so the call
            // returns.
            Datos.cerrarDialogos(null, () -> modelo.setValueAt("789", 1, 1));
            return modelo.getVenta().getCliente();
        });
        assertTrue(String.valueOf(elegido), elegido == null);
    }

    /** A credit sale printed from the menu after Guardar shows its due date, days of credit and whole amount in words. */
    @Test(timeout = 60000)
    public void ventaAlCreditoImprimeSuVencimiento() throws Exception {
        Clientes deudor = Datos.cliente("Cliente Credito", "456");
        Documentos doc = Datos.documento(TipoDocumento.VENTA_CREDITO, "Credito");
        // The document prints with the compiled report from the test resources.
        doc.setDoco(VentasFormTest.class.getResource("/jasper/VentaDS.jasper").getFile());
        Unidades unidad = Datos.unidad("c", "Caja", 0);
        Datos.persistir(deudor, doc, unidad);
        Datos.conExistencia(Datos.articulo("C1", "Articulo C1", 5D, unidad), almacen, 10D, 5D);
        // Printing is set to preview, on a print service of the test's own.
        PrinterDoco vista = new PrinterDoco();
        vista.setDoco(doc.getDoco());
        vista.setPreview(true);
        new File(Sesion.getInstance().getPrinterDocoPath()).mkdirs();
        // The print settings are stored as XML under the session's printer path, named after the
        // document's file name, where the print step looks them up.
        new XStream().toXML(vista, new FileOutputStream(Sesion.getInstance().getPrinterDocoPath() + doc.getFileName() + ".xml"));
        Datos.impresora();
        // Due date twelve days from now, worked in long milliseconds: 12 * 24 * 3600 * 1000.
        Date vence = new Date(System.currentTimeMillis() + 12L * 24 * 3600 * 1000);
        // Nothing paid now, due in 12 days; then Imprimir in the menu after the save.
        Thread vigia = Datos.vigilar(200, w -> {
            if (w.isShowing() && w instanceof PagoForm) {
                Datos.buscar(w, SpanTable.class).get(0).setValueAt("0", 0, 1);
                Datos.buscar(w, JDateChooser.class).get(0).setDate(vence);
            }
            for (AbstractButton b : Datos.buscar(w, AbstractButton.class)) {
                if (w.isShowing() && (w instanceof PagoForm && "Aceptar".equals(b.getText()) || w instanceof MenuForm && "Imprimir".equals(b.getText()))) {
                    b.doClick();
                }
            }
        });
        JasperPrint impreso;
        try {
            impreso = Datos.enEdt(() -> {
                VentasForm form = new VentasForm();
                VentaSpanModel modelo = Datos.campo(form, "modeloVenta");
                modelo.asignarTipoBusqueda("codigo");
                // Row 0, column 1 selects the document, which makes this a credit sale.
                modelo.setValueAt(doc, 0, 1);
                modelo.setValueAt(deudor, 1, 3);
                vender(modelo, "C1", "1");
                DetalleVentaTableModel detalle = Datos.campo(form, "modeloDetalle");
                // Overwrites the line's price, so the total in words below is "trescientos sesenta
                // y nueve quetzales con 99/100" for 369.99.
                detalle.setValueAt("369.99", 0, detalle.findColumn("Precio"));
                form.guardar();
                // With preview on, the report opens in a viewer; cerrarVisor closes it and hands
                // back what it showed.
                return Datos.cerrarVisor();
            });
        } finally {
            // Stops the watcher even when the sale fails, so it does not go on clicking in later
            // tests.
            vigia.interrupt();
        }
        StringBuilder textos = new StringBuilder();
        for (JRPrintElement e : impreso.getPages().get(0).getElements()) {
            if (e instanceof JRPrintText) {
                // The text as the page shows it, up to where it was cut.
                JRPrintText t = (JRPrintText) e;
                // Each text is followed by '|', so a label and the value printed after it read as
                // "LABEL|value|".
                textos.append(t.getTextTruncateIndex() == null ? t.getFullText() : t.getFullText().substring(0, t.getTextTruncateIndex())).append('|');
            }
        }
        // Twelve days between today and the due date set by the watcher.
        assertTrue(textos.toString(), textos.indexOf("DIASCREDITO|12|") >= 0);
        assertTrue(textos.toString(), textos.indexOf("TOTAL_EN_LETRAS|trescientos sesenta y nueve quetzales con 99/100|") >= 0);
        assertTrue(textos.toString(), textos.indexOf("FECHAVEN|" + new SimpleDateFormat("dd/MM/yyyy").format(vence) + "|") >= 0);
    }

    /** Typing a bonus on a stored sale line adds it to the quantity the line already sells. */
    @Test
    public void bonificacionSeSumaALaCantidadGuardada() throws Exception {
        Unidades bolsa = Datos.unidad("b", "Bolsa", 0);
        Datos.persistir(bolsa);
        // A stored line comes back with its quantity in salida and nothing else set.
        DetalleOperacion linea = new DetalleOperacion();
        // The product is stocked with 10 units in the shared almacen, like A1 and A2.
        linea.setProducto(Datos.conExistencia(Datos.articulo("B1", "Articulo B1", 5D, bolsa), almacen, 10D, 5D));
        linea.setSalidaT(3D);
        Datos.enEdt(() -> {
            DetalleVentaBonoTableModel bono = new DetalleVentaBonoTableModel(false);
            // Adds the stored line, with 3 units in salida, as the model's only row.
            bono.addRow(linea, false);
            bono.setValueAt("1", 0, bono.findColumn("Bonificacion"));
            // The Cantidad column keeps showing the 3 units typed before the bonus.
            assertEquals(3D, ((Number) bono.getValueAt(0, bono.findColumn("Cantidad"))).doubleValue(), 0);
        });
        // Salida now holds 3 sold plus 1 bonus, that is 4.
        assertEquals(4D, linea.getSalida(), 0);
    }

    private static List<Ventas> ventas() {
        EntityManager em = DBM.getEntityManagerFactory().createEntityManager();
        try {
            // The result list is read before the finally block closes the EntityManager.
            return em.createQuery("SELECT v FROM Ventas v WHERE v.idcliente = :c", Ventas.class).setParameter("c", cliente).getResultList();
        } finally {
            em.close();
        }
    }
}
