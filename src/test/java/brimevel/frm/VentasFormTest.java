package brimevel.frm;

import static org.junit.Assert.assertEquals;

import java.awt.Window;
import java.lang.reflect.Field;
import java.util.List;

import javax.persistence.EntityManager;
import javax.swing.JDialog;
import javax.swing.Timer;

import org.junit.BeforeClass;
import org.junit.Test;

import nescer.table.enu.TipoEstado;

import brimevel.TestEnv;
import brimevel.com.DBM;
import brimevel.ent.Almacenes;
import brimevel.ent.Articulos;
import brimevel.ent.Cajas;
import brimevel.ent.Clientes;
import brimevel.ent.DetalleOperacion;
import brimevel.ent.Inventario;
import brimevel.ent.Unidades;
import brimevel.ent.Ventas;
import brimevel.enu.TipoAlmacen;
import brimevel.enu.TipoCaja;
import brimevel.enu.TipoEstadoC;
import brimevel.spm.VentaSpanModel;
import brimevel.tbm.VentasEsperaTableModel;

public class VentasFormTest {

    private static Almacenes almacen;
    private static Cajas caja;
    private static Clientes cliente;

    @BeforeClass
    public static void setUp() throws Exception {
        TestEnv.start();
        EntityManager em = DBM.getEntityManagerFactory().createEntityManager();
        em.getTransaction().begin();
        almacen = new Almacenes();
        almacen.setDescripcion("Sala");
        almacen.setTipo(TipoAlmacen.SALA_DE_VENTAS);
        almacen.setEstado(TipoEstado.HABILITADO);
        em.persist(almacen);
        caja = new Cajas(DBM.getInstace().getIdCaja());
        caja.setDescripcion("Central");
        caja.setTipo(TipoCaja.CENTRAL);
        caja.setEstado(TipoEstado.HABILITADO);
        em.persist(caja);
        cliente = new Clientes(DBM.getInstace().getIdCliente());
        cliente.setNombre("Cliente Uno");
        cliente.setNit("123");
        cliente.setEstado(TipoEstadoC.HABILITADO);
        em.persist(cliente);
        Unidades unidad = new Unidades();
        unidad.setSimbolo("u");
        unidad.setDescripcion("Unidad");
        unidad.setUnidades(1);
        unidad.setDecimales(0);
        em.persist(unidad);
        for (String codigo : new String[]{"A1", "A2"}) {
            Articulos articulo = new Articulos();
            articulo.setCodigo(codigo);
            articulo.setDescripcion("Articulo " + codigo);
            articulo.setCosto(5D);
            articulo.setUnidad(unidad);
            articulo.setEstado(TipoEstado.HABILITADO);
            em.persist(articulo);
            em.flush();
            Inventario inventario = new Inventario(almacen, articulo, 10D);
            inventario.setCosto(5D);
            em.persist(inventario);
        }
        em.getTransaction().commit();
        em.close();
    }

    private static void vender(VentaSpanModel modelo, String codigo, String cantidad) {
        modelo.setValueAt(codigo, 2, 1);
        modelo.setValueAt(cantidad, 2, 4);
    }

    @Test
    public void ventaPendienteEnCajaCentral() throws Exception {
        VentasForm form = new VentasForm();
        Field campo = VentasForm.class.getDeclaredField("modeloVenta");
        campo.setAccessible(true);
        VentaSpanModel modelo = (VentaSpanModel) campo.get(form);
        modelo.asignarTipoBusqueda("codigo");

        // Without a client the sale is refused with a message and nothing is stored.
        vender(modelo, "A1", "1");
        Timer cerrar = new Timer(200, e -> {
            for (Window w : Window.getWindows()) {
                if (w instanceof JDialog && w.isShowing()) {
                    w.dispose();
                }
            }
        });
        cerrar.start();
        form.guardar();
        cerrar.stop();
        assertEquals(0, ventas().size());

        form.nuevo();
        modelo.setValueAt(cliente, 1, 3);
        vender(modelo, "A1", "3");
        vender(modelo, "A2", "2");
        form.guardar();

        List<Ventas> ventas = ventas();
        assertEquals(1, ventas.size());
        EntityManager em = DBM.getEntityManagerFactory().createEntityManager();
        List<DetalleOperacion> detalles = em.createQuery("SELECT d FROM DetalleOperacion d WHERE d.idoperacion = :v ORDER BY d.iddetallepk.orden", DetalleOperacion.class)
                .setParameter("v", ventas.get(0)).getResultList();
        assertEquals(2, detalles.size());
        assertEquals(3D, detalles.get(0).getSalida(), 0);
        List<Double> saldos = em.createQuery("SELECT i.cantidad FROM Inventario i WHERE i.idalmacen = :a ORDER BY i.idproducto.codigo", Double.class)
                .setParameter("a", almacen).getResultList();
        em.close();
        assertEquals(7D, saldos.get(0), 0);
        assertEquals(8D, saldos.get(1), 0);

        // The cash desk of the central caja lists it as pending.
        VentasEsperaTableModel espera = new VentasEsperaTableModel();
        espera.cargarDatos(null, caja);
        assertEquals(1, espera.getRowCount());
        assertEquals(cliente, espera.getValueAt(0, 1));
    }

    private static List<Ventas> ventas() {
        EntityManager em = DBM.getEntityManagerFactory().createEntityManager();
        try {
            return em.createQuery("SELECT v FROM Ventas v WHERE v.idcliente = :c", Ventas.class).setParameter("c", cliente).getResultList();
        } finally {
            em.close();
        }
    }
}
