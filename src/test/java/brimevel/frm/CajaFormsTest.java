/*
 * Drives the cash desk and bank forms through their table models and guardar methods, then checks
 * the stored records and the balances through Datos.lista and Tools. setUp persists the shared
 * warehouse, article, client, documents, bank entity and account once. Each test makes its own
 * caja through nuevaCaja, so its movements and balance are not mixed with those of other tests.
 * Forms are built and changed on the event thread through Datos.enEdt, and their private models
 * are reached by field name with Datos.campo. Every save goes through responder; cheques and
 * pending sales that the forms need are saved directly with OperacionesJPA.
 */
package brimevel.frm;

import static brimevel.Datos.buscar;
import static brimevel.Datos.campo;
import static brimevel.Datos.lista;
import static brimevel.Datos.persistir;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Container;
import java.awt.Window;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFormattedTextField;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.Timer;
import javax.swing.table.TableModel;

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
import brimevel.ent.Bancos;
import brimevel.ent.Cajas;
import brimevel.ent.ChequesC;
import brimevel.ent.Clientes;
import brimevel.ent.DetalleOperacion;
import brimevel.ent.Documentos;
import brimevel.ent.Entidades;
import brimevel.ent.MovBanco;
import brimevel.ent.MovCaja;
import brimevel.ent.OperacionesCaja;
import brimevel.ent.Ventas;
import brimevel.enu.TipoAlmacen;
import brimevel.enu.TipoCaja;
import brimevel.enu.TipoCorteCaja;
import brimevel.enu.TipoDocumento;
import brimevel.enu.TipoEstadoDoc;
import brimevel.enu.TipoEstadoOpe;
import brimevel.enu.TipoMovBanco;
import brimevel.enu.TipoOperacion;
import brimevel.enu.TipoPago;
import brimevel.spm.CajaVentaSpanModel;
import brimevel.tbm.DocsBancoTableModel;
import brimevel.utl.Tools;

/**
 * The Cajas and Bancos forms as MainForm opens them: the cash desk collecting a pending sale, cash
 * and bank movements, the cash cut and the bank reconciliation. Dialogs are answered by a timer.
 */
public class CajaFormsTest {

    /**
     * Shared by all the tests and persisted once in setUp; only cajas are created per test.
     */
    private static Almacenes almacen;
    private static Articulos articulo;
    private static Clientes cliente;
    private static Documentos docVenta;
    private static Bancos cuenta;
    private static Entidades entidad;

    @BeforeClass
    public static void setUp() throws Exception {
        TestEnv.start();
        almacen = Datos.almacen("Almacen h11", TipoAlmacen.SALA_DE_VENTAS);
        articulo = Datos.articulo("H11A", "Articulo h11", 5D, null);
        cliente = Datos.cliente("Cliente h11");
        docVenta = Datos.documento(TipoDocumento.VENTA, "Factura h11");
        entidad = new Entidades();
        entidad.setDescripcion("Banco h11");
        entidad.setEstado(TipoEstado.HABILITADO);
        cuenta = new Bancos();
        cuenta.setNombreCuenta("Cuenta h11");
        // nanoTime makes the account number differ each time setUp runs against the same database.
        cuenta.setNumero("H11-" + System.nanoTime());
        cuenta.setEntidad(entidad);
        cuenta.setEstado(TipoEstado.HABILITADO);
        // entidad is persisted before cuenta, which points to it; the cut document is persisted
        // but not kept in a field.
        persistir(almacen, articulo, cliente, docVenta, Datos.documento(TipoDocumento.CORTE_CAJA, "Corte h11"), entidad, cuenta);
    }

    private static Cajas nuevaCaja(TipoCaja tipo) {
        Cajas caja = Datos.caja("Caja h11", tipo);
        caja.setDescripcion("Caja h11 " + caja.getIdcaja());
        persistir(caja);
        return caja;
    }

    /**
     * Runs the action on the event thread while a timer answers "yes" to every option pane and pays
     * a PagoForm in cash.
     */
    private static void responder(Datos.Accion accion) throws Exception {
        // The timer fires on the event thread every 150 ms and scans all windows, handling only
        // dialogs that are showing.
        Timer timer = new Timer(150, e -> {
            for (Window w : Window.getWindows()) {
                if (!(w instanceof JDialog) || !w.isShowing()) {
                    continue;
                }
                // The PagoForm is confirmed by clicking its button whose text is exactly
                // "Aceptar".
                if (w instanceof PagoForm) {
                    for (AbstractButton b : buscar((Container) w, AbstractButton.class)) {
                        if ("Aceptar".equals(b.getText())) {
                            b.doClick();
                        }
                    }
                }
                // Setting a value on a JOptionPane closes the dialog built from it with that
                // answer; YES_OPTION equals OK_OPTION, so plain OK messages close as well.
                for (JOptionPane p : buscar((Container) w, JOptionPane.class)) {
                    p.setValue(JOptionPane.YES_OPTION);
                }
            }
        });
        // A modal dialog opened on the event thread keeps dispatching events, so the timer's ticks
        // still run while guardar waits in it. The timer is stopped in finally so that it cannot
        // answer dialogs of a later test.
        timer.start();
        try {
            Datos.enEdt(accion);
        } finally {
            timer.stop();
        }
    }

    /**
     * A cash or bank movement entered in OperacionCajaForm as the Cajas/Bancos menus open it.
     */
    private static void movimiento(Class<?> clase, TipoPago tipo, Cajas caja, TipoMovBanco tipoMov, double monto) throws Exception {
        // The form is built in one event-thread call and filled in a second one.
        OperacionCajaForm form = Datos.enEdt(() -> new OperacionCajaForm(clase, tipo));
        Datos.enEdt(() -> {
            // Row 1, column 1 takes the caja; row 2, column 1 takes the description, e.g. "INGRESO
            // h11" from the tipo's text.
            SpanModel datos = campo(form, "modeloOperacionCaja");
            datos.setValueAt(caja, 1, 1);
            datos.setValueAt(tipo + " h11", 2, 1);
            // Cash takes its amount in txtEfectivo. A bank movement sets the account, type,
            // beneficiary and amount in modeloMovBanco, with the amount passed as a string in row
            // 2, column 4.
            if (clase == MovCaja.class) {
                ((JFormattedTextField) campo(form, "txtEfectivo")).setValue(monto);
            } else {
                SpanModel banco = campo(form, "modeloMovBanco");
                banco.setValueAt(cuenta, 0, 1);
                banco.setValueAt(tipoMov, 1, 1);
                banco.setValueAt("Beneficiario h11", 2, 1);
                banco.setValueAt(String.valueOf(monto), 2, 4);
            }
        });
        responder(form::guardar);
    }

    @Test(timeout = 60000)
    public void cajaDeVentasCobraUnaVentaPendiente() throws Exception {
        // A central caja has to exist before CajaVentaForm is built; the caja the sale is tied to
        // is then read from the form's model, on the event thread.
        nuevaCaja(TipoCaja.CENTRAL);
        CajaVentaForm form = Datos.enEdt(() -> new CajaVentaForm());
        CajaVentaSpanModel modeloVenta = campo(form, "modeloVenta");
        Cajas caja = Datos.enEdt(() -> modeloVenta.getCaja());

        // The sale VentasForm leaves on a central caja: no document, PENDIENTE, with a pending
        // cash operation of the caja.
        Ventas venta = new Ventas();
        venta.setAlmacen(almacen);
        venta.setCliente(cliente);
        venta.setFecha(Sistema.getInstance().getDate());
        venta.setTipo(TipoOperacion.SALIDA);
        venta.setMonto(50.0);
        venta.setMontoSer(0.0);
        venta.setEstado(TipoEstadoOpe.PENDIENTE);
        DetalleOperacion detalle = new DetalleOperacion();
        detalle.setProducto(articulo);
        detalle.setSalidaT(2.0);
        detalle.setPrecio(25.0);
        detalle.setCosto(5.0);
        OperacionesCaja pendiente = new OperacionesCaja();
        pendiente.setCaja(caja);
        pendiente.setFecha(venta.getFecha());
        pendiente.setEstado(TipoEstadoOpe.PENDIENTE);
        OperacionesJPA jpa = new OperacionesJPA(DBM.getEntityManagerFactory());
        // One call stores the sale, its single detail line of 2 units at 25.0 and the pending cash
        // operation; saveData reports success as true.
        jpa.setSaveData(venta, new ArrayList<>(Arrays.asList(detalle)), pendiente);
        assertTrue(jpa.saveData());

        Datos.enEdt(() -> {
            // F5 comes before modeloEspera is read, and the new sale is expected among the waiting
            // rows afterwards; if the client appears on several rows, the last one is chosen.
            form.evento("F5");
            TableModel espera = campo(form, "modeloEspera");
            int fila = -1;
            for (int i = 0; i < espera.getRowCount(); i++) {
                if (cliente.equals(espera.getValueAt(i, 1))) {
                    fila = i;
                }
            }
            assertTrue(fila >= 0);
            JTable tabla = campo(form, "tabVentasEspera");
            tabla.setRowSelectionInterval(fila, fila);
            // The document goes in row 0, column 1 before saving, and the charged sale must carry
            // it afterwards.
            modeloVenta.setValueAt(docVenta, 0, 1);
        });
        responder(form::guardar);

        Ventas cobrada = lista("SELECT v FROM Ventas v WHERE v.idoperacion = :id", Ventas.class, "id", venta.getIdoperacion()).get(0);
        assertEquals(TipoEstadoOpe.OPERADO, cobrada.getEstado());
        assertEquals(docVenta, cobrada.getDocumento());
        // Numero 1, since docVenta is new in setUp and the other test that picks it saves nothing.
        assertEquals(Long.valueOf(1), cobrada.getNumero());
        List<MovCaja> movs = lista("SELECT m FROM MovCaja m WHERE m.idoperacion = :o", MovCaja.class, "o", cobrada.getOperacionCaja());
        assertEquals(1, movs.size());
        // One movement carries the whole 50.0, that is 2 units × 25.0.
        assertEquals(50.0, movs.get(0).getIngreso(), 0.001);
        // The pending cash operation that tied the sale to its caja is gone.
        assertEquals(0, lista("SELECT o FROM OperacionesCaja o WHERE o.idoperacion = :id", OperacionesCaja.class,
                "id", pendiente.getIdoperacion()).size());
    }

    /** Guardar on the cash desk with no pending sale chosen saves nothing and throws nothing. */
    @Test(timeout = 60000)
    public void cajaDeVentasSinVentaElegidaNoGuarda() throws Exception {
        nuevaCaja(TipoCaja.CENTRAL);
        // Counts every cash operation in the database, so the check holds only if this guardar
        // saves no operation at all.
        int antes = lista("SELECT o FROM OperacionesCaja o", OperacionesCaja.class).size();
        // Here the form and responder both run inside one enEdt call, so responder's own enEdt is
        // entered from the event thread.
        Datos.enEdt(() -> {
            CajaVentaForm form = new CajaVentaForm();
            ((CajaVentaSpanModel) campo(form, "modeloVenta")).setValueAt(docVenta, 0, 1);
            responder(form::guardar);
        });
        assertEquals(antes, lista("SELECT o FROM OperacionesCaja o", OperacionesCaja.class).size());
    }

    @Test(timeout = 60000)
    public void ingresosYEgresosDeCajaYBanco() throws Exception {
        // A new independent caja starts with no movements, while the shared account is measured
        // against a balance read beforehand.
        Cajas caja = nuevaCaja(TipoCaja.INDEPENDIENTE);
        double saldoBanco = Tools.getSaldoBanco(cuenta, Sistema.getInstance().getDate());
        movimiento(MovCaja.class, TipoPago.INGRESO, caja, null, 100);
        movimiento(MovCaja.class, TipoPago.EGRESO, caja, null, 30);
        movimiento(MovBanco.class, TipoPago.INGRESO, caja, TipoMovBanco.DEPOSITO, 500);
        movimiento(MovBanco.class, TipoPago.EGRESO, caja, TipoMovBanco.CHEQUE, 200);

        // Ordering by egreso is expected to put the 100 income, with no egreso, ahead of the 30
        // expense.
        List<MovCaja> movs = lista("SELECT m FROM MovCaja m WHERE m.idcaja = :c ORDER BY m.egreso", MovCaja.class, "c", caja);
        assertEquals(2, movs.size());
        assertEquals(100.0, movs.get(0).getIngreso(), 0.001);
        assertEquals(30.0, movs.get(1).getEgreso(), 0.001);
        assertEquals("EGRESO h11", movs.get(1).getDescripcion());
        // 100 − 30 = 70.
        assertEquals(70.0, Tools.getSaldoCaja(caja, Sistema.getInstance().getDate()), 0.001);
        List<MovBanco> banco = lista("SELECT m FROM MovBanco m WHERE m.idoperacion.idcaja = :c ORDER BY m.egreso", MovBanco.class, "c", caja);
        assertEquals(2, banco.size());
        // Sorted by egreso, the deposit comes first and is expected COBRADO at once, while the
        // cheque stays EN_COBRO.
        assertEquals(TipoEstadoDoc.COBRADO, banco.get(0).getEstado());
        assertEquals(TipoEstadoDoc.EN_COBRO, banco.get(1).getEstado());
        // 500 − 200 = 300, so the cheque still EN_COBRO already counts against the account.
        assertEquals(300.0, Tools.getSaldoBanco(cuenta, Sistema.getInstance().getDate()) - saldoBanco, 0.001);
    }

    /**
     * Cuts the caja's cash and a received cheque into the bank account: less than the system
     * balance answers the shortfall question with an adjustment, so the caja ends at zero.
     */
    @Test(timeout = 60000)
    public void corteDeCajaTrasladaACuentaYAjustaElFaltante() throws Exception {
        Cajas caja = nuevaCaja(TipoCaja.INDEPENDIENTE);
        movimiento(MovCaja.class, TipoPago.INGRESO, caja, null, 100);
        ChequesC cheque = new ChequesC();
        cheque.setEntidad(entidad);
        cheque.setNumero(55L);
        cheque.setFecha(Sistema.getInstance().getDate());
        cheque.setMonto(50.0);
        cheque.setEstado(TipoEstadoDoc.EN_COBRO);
        MovCaja recibido = new MovCaja();
        recibido.setCaja(caja);
        recibido.setFecha(cheque.getFecha());
        recibido.setIngreso(50.0);
        // The received cheque enters the caja as a 50.0 cash movement with the cheque as its
        // payment document; the third argument of setSaveData is null because no bank movement is
        // saved.
        recibido.setDocPago(cheque);
        OperacionesCaja cobro = new OperacionesCaja();
        cobro.setCaja(caja);
        cobro.setFecha(cheque.getFecha());
        cobro.setEstado(TipoEstadoOpe.OPERADO);
        cobro.setDescripcion("Cobro h11");
        OperacionesJPA jpa = new OperacionesJPA(DBM.getEntityManagerFactory());
        jpa.setSaveData(cobro, new ArrayList<>(Arrays.asList(recibido)), null);
        assertTrue(jpa.saveData());
        // A baseline, because the shared account already holds the other tests' movements.
        double saldoBanco = Tools.getSaldoBanco(cuenta, Sistema.getInstance().getDate());

        CorteForm form = Datos.enEdt(() -> new CorteForm());
        SpanModel detalle = campo(form, "modeloDetalle");
        Datos.enEdt(() -> {
            detalle.setValueAt(caja, 0, 1);
            // Row 6, column 1 shows the system balance: 100 cash + 50 cheque = 150. Then column 5
            // of the first cheque row is set to take the cheque into the cut.
            assertEquals(150.0, (Double) detalle.getValueAt(6, 1), 0.001);
            ((TableModel) campo(form, "modeloCheques")).setValueAt(true, 0, 5);
            // Counting 90 against 100 of cash leaves a shortfall of 10.
            detalle.setValueAt("90", 2, 2);
            // The cut goes to cuenta in row 8, column 1, with "77" in row 8, column 3.
            detalle.setValueAt(TipoCorteCaja.TRASLADAR_A_CUENTA, 7, 1);
            detalle.setValueAt(cuenta, 8, 1);
            detalle.setValueAt("77", 8, 3);
        });
        responder(form::guardar);

        // The caja ends at zero: 150 in, and out go 90 cash + 50 cheque to the account + the 10
        // adjustment.
        assertEquals(0.0, Tools.getSaldoCaja(caja, Sistema.getInstance().getDate()), 0.001);
        // 90 cash + 50 cheque = 140 into the account.
        assertEquals(140.0, Tools.getSaldoBanco(cuenta, Sistema.getInstance().getDate()) - saldoBanco, 0.001);
        List<MovCaja> movs = lista("SELECT m FROM MovCaja m WHERE m.idcaja = :c AND m.egreso > 0 ORDER BY m.egreso", MovCaja.class, "c", caja);
        // The three egresos sort as the 10 adjustment, the 50 cheque and the 90 cash.
        assertEquals(3, movs.size());
        assertTrue(movs.get(0).getDescripcion().startsWith("Ajuste por faltante"));
        assertEquals(10.0, movs.get(0).getEgreso(), 0.001);
        assertTrue(Tools.getCorteCaja(caja) != null);
    }

    /**
     * An issued cheque and a received one deposited in the account are both marked COBRADO, each
     * through its own list.
     */
    @Test(timeout = 60000)
    public void conciliacionMarcaLosChequesCobrados() throws Exception {
        Cajas caja = nuevaCaja(TipoCaja.INDEPENDIENTE);
        movimiento(MovBanco.class, TipoPago.EGRESO, caja, TipoMovBanco.CHEQUE, 120);
        MovBanco emitido = lista("SELECT m FROM MovBanco m WHERE m.idoperacion.idcaja = :c", MovBanco.class, "c", caja).get(0);
        ChequesC recibido = new ChequesC();
        recibido.setEntidad(entidad);
        // The received cheque takes the issued cheque's number, so both lists are searched by one
        // number and the rows are told apart by their amounts, 120 and 130.
        recibido.setNumero(emitido.getNumero());
        recibido.setFecha(Sistema.getInstance().getDate());
        recibido.setMonto(130.0);
        recibido.setEstado(TipoEstadoDoc.EN_COBRO);
        MovBanco deposito = new MovBanco();
        deposito.setCuenta(cuenta);
        deposito.setFecha(recibido.getFecha());
        deposito.setTipo(TipoMovBanco.DEPOSITO);
        deposito.setEstado(TipoEstadoDoc.EN_COBRO);
        deposito.setIngreso(130.0);
        deposito.setDocPago(recibido);
        OperacionesCaja operacion = new OperacionesCaja();
        operacion.setCaja(caja);
        operacion.setFecha(recibido.getFecha());
        operacion.setEstado(TipoEstadoOpe.OPERADO);
        operacion.setDescripcion("Deposito h11");
        OperacionesJPA jpa = new OperacionesJPA(DBM.getEntityManagerFactory());
        // No cash detail this time; the deposit goes in the bank-movement list.
        jpa.setSaveData(operacion, null, new ArrayList<>(Arrays.asList(deposito)));
        assertTrue(jpa.saveData());

        ConciliacionForm form = Datos.enEdt(() -> new ConciliacionForm());
        SpanModel filtro = campo(form, "modeloConciliacion");
        // Each case picks the list type and the amount expected in column 5; column 6 of the
        // chosen row takes the new state.
        for (Object[] caso : new Object[][]{{"Documentos Emitidos", 120.0}, {"Documentos Recibidos", 130.0}}) {
            Datos.enEdt(() -> {
                // The account, the EN_COBRO state in row 1, column 3 and the list type in row 1,
                // column 1 are set again on each pass, before the table is read.
                filtro.setValueAt(cuenta, 0, 1);
                filtro.setValueAt(TipoEstadoDoc.EN_COBRO, 1, 3);
                filtro.setValueAt(caso[0], 1, 1);
                DocsBancoTableModel docs = (DocsBancoTableModel) ((JTable) campo(form, "tabDatos")).getModel();
                int fila = -1;
                for (int i = 0; i < docs.getRowCount(); i++) {
                    if (emitido.getNumero().equals(docs.getValueAt(i, 3)) && caso[1].equals(docs.getValueAt(i, 5))) {
                        fila = i;
                    }
                }
                assertTrue((String) caso[0], fila >= 0);
                docs.setValueAt(TipoEstadoDoc.COBRADO, fila, 6);
            });
            responder(form::guardar);
        }

        // The issued cheque is read back through its movement's key, using its operation's id.
        assertEquals(TipoEstadoDoc.COBRADO, lista("SELECT m FROM MovBanco m WHERE m.idmovbancopk.idoperacion = :o", MovBanco.class,
                "o", emitido.getOperacion().getIdoperacion()).get(0).getEstado());
        // The received cheque is checked on the cheque itself, not on the deposit movement that
        // carried it.
        assertEquals(TipoEstadoDoc.COBRADO, lista("SELECT c FROM ChequesC c WHERE c.iddocpago = :id", ChequesC.class,
                "id", recibido.getIddocpago()).get(0).getEstado());
    }

    /** Bancos > Conciliación prints its list to a preview, also where the title's Verdana is missing. */
    @Test(timeout = 60000)
    public void conciliacionImprime() throws Exception {
        Cajas caja = nuevaCaja(TipoCaja.INDEPENDIENTE);
        // movimiento makes its own enEdt calls, and here it is started from inside one.
        Datos.enEdt(() -> movimiento(MovBanco.class, TipoPago.EGRESO, caja, TipoMovBanco.CHEQUE, 45));
        assertNotNull(Datos.enEdt(() -> {
            ConciliacionForm form = new ConciliacionForm();
            SpanModel filtro = campo(form, "modeloConciliacion");
            filtro.setValueAt(cuenta, 0, 1);
            filtro.setValueAt(TipoEstadoDoc.EN_COBRO, 1, 3);
            filtro.setValueAt("Documentos Emitidos", 1, 1);
            // After IMPRIMIR, Datos.cerrarVisor has to return non-null for the test to pass.
            form.evento("IMPRIMIR");
            return Datos.cerrarVisor();
        }));
    }
}
