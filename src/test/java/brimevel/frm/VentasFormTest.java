package brimevel.frm;

import static org.junit.Assert.assertEquals;

import java.util.List;

import javax.persistence.EntityManager;

import org.junit.BeforeClass;
import org.junit.Test;

import brimevel.Datos;
import brimevel.TestEnv;
import brimevel.com.DBM;
import brimevel.ent.Almacenes;
import brimevel.ent.Cajas;
import brimevel.ent.Clientes;
import brimevel.ent.DetalleOperacion;
import brimevel.ent.Unidades;
import brimevel.ent.Ventas;
import brimevel.enu.TipoAlmacen;
import brimevel.enu.TipoCaja;
import brimevel.spm.VentaSpanModel;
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

    private static void vender(VentaSpanModel modelo, String codigo, String cantidad) {
        modelo.setValueAt(codigo, 2, 1);
        modelo.setValueAt(cantidad, 2, 4);
    }

    @Test
    public void ventaPendienteEnCajaCentral() throws Exception {
        VentasForm form = new VentasForm();
        VentaSpanModel modelo = Datos.campo(form, "modeloVenta");
        modelo.asignarTipoBusqueda("codigo");

        // Without a client the sale is refused with a message and nothing is stored.
        vender(modelo, "A1", "1");
        Datos.cerrarDialogos(null, form::guardar);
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
