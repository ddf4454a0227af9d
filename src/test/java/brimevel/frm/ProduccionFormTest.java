/*
 * Runs ProduccionForm on the data seeded by OperacionesFormTest.setUp, using helpers statically
 * imported from Datos and OperacionesFormTest. Each test writes the form's span model cell by
 * cell: document, movement type, source and destination warehouses, product and service lines. It
 * then saves and checks that one production yields a pair of Produccion operations, and removes
 * the pair again with eliminar. The first test checks stock and cost at the destination and
 * answers dialogs through conDialogos. The second reaches the saved pair through CARGAR, with a
 * watcher thread answering the windows.
 */
package brimevel.frm;

import static brimevel.Datos.*;
import static brimevel.frm.OperacionesFormTest.*;
import static org.junit.Assert.assertEquals;

import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JTextField;

import org.junit.BeforeClass;
import org.junit.Test;

import nescer.table.enu.TipoEstado;
import nescer.table.frm.SearchForm;
import nescer.table.spn.SpanModel;

import brimevel.bns.InventarioList;
import brimevel.ent.Almacenes;
import brimevel.ent.Articulos;
import brimevel.ent.Derivados;
import brimevel.ent.Documentos;
import brimevel.ent.Produccion;
import brimevel.ent.Servicios;
import brimevel.enu.TipoAlmacen;
import brimevel.enu.TipoDocumento;
import brimevel.enu.TipoMovProduccion;
import brimevel.enu.TipoOperacion;
import brimevel.spm.ProduccionSpanModel;

/**
 * Producción as the menu opens it, in the cost mode the system starts with.
 */
public class ProduccionFormTest {

    @BeforeClass
    public static void setUp() throws Exception {
        // Reuses the shared seeding, so the fixtures the helpers read exist before the form opens.
        OperacionesFormTest.setUp();
    }

    /**
     * Builds a service whose code is also its description. Its cost is what the finished product
     * is expected to absorb, 25 + 15 = 40 in the first test.
     */
    private static Servicios servicio(String codigo, double costo) {
        Servicios s = new Servicios();
        s.setCodigo(codigo);
        s.setDescripcion(codigo);
        s.setCosto(costo);
        s.setUnidad(unidad);
        s.setEstado(TipoEstado.HABILITADO);
        return s;
    }

    @Test
    public void productoTerminadoEntraAlDestinoYSeElimina() throws Exception {
        Almacenes planta = almacen("PF Planta", TipoAlmacen.PRODUCCION);
        Articulos base = articulo("PF-MESA", 50D);
        Servicios corte = servicio("PF-CORTE", 25D), pintura = servicio("PF-PINTURA", 15D);
        persistir(planta, base, corte, pintura);
        Derivados mesa = new Derivados();
        mesa.setCodigo("PF-MESA-P");
        mesa.setDescripcion("PF-MESA-P");
        mesa.setCodBar("PF-MESA-P");
        mesa.setArticulo(base);
        mesa.setCosto(60D);
        mesa.setUnidad(unidad);
        mesa.setEstado(TipoEstado.HABILITADO);
        persistir(mesa);
        Documentos doc = documento(TipoDocumento.TRASPASO);

        ProduccionForm form = enEdt(() -> new ProduccionForm());
        SpanModel m = modelo(form, "modeloOperacion");
        enEdt(() -> {
            // Row 0 holds the document (column 1) and the movement type (column 4). Row 1 holds
            // source (column 1) and destination (column 3), and row 2 the product. Row 4 is the
            // service entry row, written once per service with quantity "1" in column 4.
            m.setValueAt(doc, 0, 1);
            m.setValueAt(TipoMovProduccion.PRODUCTO_TERMINADO, 0, 4);
            m.setValueAt(planta, 1, 1);
            m.setValueAt(bodega, 1, 3);
            m.setValueAt(mesa, 2, 1);
            for (Servicios s : new Servicios[]{corte, pintura}) {
                m.setValueAt(new InventarioList(s, 0D), 4, 1);
                m.setValueAt("1", 4, 4);
            }
        });
        conDialogos(null, form::guardar);

        List<Produccion> ops = lista("SELECT p FROM Produccion p WHERE p.iddocumento = :d ORDER BY p.idoperacion", Produccion.class, "d", doc);
        // One document yields two operations: first the SALIDA from planta (lower id), then the
        // one at bodega.
        assertEquals(2, ops.size());
        assertEquals(TipoOperacion.SALIDA, ops.get(0).getTipo());
        assertEquals(planta, ops.get(0).getAlmacen());
        assertEquals(bodega, ops.get(1).getAlmacen());
        // The finished product enters the destination at the cost of the services spent on it.
        assertEquals(1D, existencia(bodega, mesa), 0);
        assertEquals(40D, lista("SELECT i.costo FROM Inventario i WHERE i.idalmacen = :a AND i.idproducto = :p", Double.class, "a", bodega, "p", mesa).get(0), 0);

        // Loaded as CARGAR loads it (the later side of the pair), eliminar removes both sides and
        // takes the product back out.
        enEdt(() -> ((ProduccionSpanModel) m).setOperacion(ops.get(1)));
        // eliminar is answered "Si"; afterwards no operation remains for the document and the
        // stock at bodega is back to 0.
        conDialogos("Si", form::eliminar);
        assertEquals(0, lista("SELECT p FROM Produccion p WHERE p.iddocumento = :d", Produccion.class, "d", doc).size());
        assertEquals(0D, existencia(bodega, mesa), 0);
    }

    @Test(timeout = 120000)
    public void cargarListaLaProduccionGuardadaYSeAnula() throws Exception {
        Almacenes planta = almacen("PC Planta", TipoAlmacen.PRODUCCION);
        Articulos silla = articulo("PC-SILLA", 20D);
        Servicios armado = servicio("PC-ARMADO", 5D);
        persistir(planta, silla, armado);
        Documentos doc = documento(TipoDocumento.TRASPASO);
        // The search lists the saved production and its first row is picked; the anulation is
        // confirmed and any other dialog closed.
        Thread vigia = vigilar(200, w -> {
            List<AbstractButton> si = buscar(w, AbstractButton.class);
            si.removeIf(b -> !"Si".equals(b.getText()));
            if (w instanceof SearchForm) {
                buscar(w, JTextField.class).get(0).postActionEvent();
            } else if (si.isEmpty()) {
                w.dispose();
            } else {
                si.get(0).doClick();
            }
        });
        try {
            ProduccionForm form = enEdt(ProduccionForm::new);
            SpanModel m = modelo(form, "modeloOperacion");
            enEdt(() -> {
                m.setValueAt(doc, 0, 1);
                m.setValueAt(TipoMovProduccion.PRODUCTO_TERMINADO, 0, 4);
                m.setValueAt(planta, 1, 1);
                m.setValueAt(bodega, 1, 3);
                m.setValueAt(silla, 2, 1);
                m.setValueAt(new InventarioList(armado, 0D), 4, 1);
                m.setValueAt("1", 4, 4);
                // guardar runs inside the same block as the inputs; any window it opens is left to
                // the watcher.
                form.guardar();
            });
            List<Produccion> ops = lista("SELECT p FROM Produccion p WHERE p.iddocumento = :d ORDER BY p.idoperacion", Produccion.class, "d", doc);
            assertEquals(2, ops.size());
            enEdt(() -> form.evento("CARGAR"));
            // CARGAR must load the later operation of the pair, the same one the first test sets
            // by hand.
            assertEquals(ops.get(1), ((ProduccionSpanModel) m).getOperacion());
            enEdt(form::eliminar);
        } finally {
            // The watcher is interrupted in finally, so it stops even when an assertion fails.
            vigia.interrupt();
        }
        assertEquals(0, lista("SELECT p FROM Produccion p WHERE p.iddocumento = :d", Produccion.class, "d", doc).size());
    }
}
