package brimevel.frm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.EntityManager;
import javax.swing.JTable;

import nescer.table.enu.DataState;
import nescer.table.enu.TipoEstado;
import nescer.table.enu.TipoOpcion;
import nescer.table.mod.DynamicTableModel;

import org.junit.BeforeClass;
import org.junit.Test;

import brimevel.Datos;
import brimevel.TestEnv;
import brimevel.com.DBM;
import brimevel.ent.Articulos;
import brimevel.ent.AsignacionPrecios;
import brimevel.ent.DetalleComision;
import brimevel.ent.Familias;
import brimevel.ent.Localidades;
import brimevel.ent.Precios;
import brimevel.ent.Unidades;
import brimevel.ent.Vendedores;
import brimevel.enu.TipoPrecio;
import brimevel.spm.PropiedadesSpanModel;
import brimevel.tbm.DepartamentosTableModel;
import brimevel.tbm.MunicipiosTableModel;

public class TablaFormTest {

    private static MainForm main;

    @BeforeClass
    public static void iniciar() throws Exception {
        TestEnv.start();
        Datos.enEdt(() -> {
            main = new MainForm();
            main.setVisible(true);
        });
    }

    /** The form that the menu entry opens (call on the event thread). */
    private static TablaForm abrir(String entrada) {
        main.abrir(entrada, entrada);
        return (TablaForm) main.getDesktopPane().getSelectedFrame();
    }

    /** The model index of the column with that title. */
    private static int col(JTable tabla, String titulo) {
        return ((DynamicTableModel) tabla.getModel()).findColumn(titulo);
    }

    private static List consultar(String jpql, Object valor) {
        EntityManager em = DBM.getDataBaseManager().getEntityManagerFactory().createEntityManager();
        try {
            return em.createQuery(jpql).setParameter("v", valor).getResultList();
        } finally {
            em.close();
        }
    }

    @Test
    public void entidadGuardaFilaNuevaYCambiada() {
        DynamicTableModel modelo = new DynamicTableModel(Familias.class, DBM.getDataBaseManager());
        TablaForm form = new TablaForm("Familias", modelo);
        int fila = modelo.getRowCount() - 1;
        modelo.setValueAt("F1", fila, modelo.findColumn("Código"));
        modelo.setValueAt("Bebidas", fila, modelo.findColumn("Descripción"));
        form.guardar();
        for (int r = 0; r < modelo.getRowCount(); r++) {
            if ("Bebidas".equals(((Familias) modelo.getRow(r)).getDescripcion())) {
                modelo.setValueAt("Licores", r, modelo.findColumn("Descripción"));
            }
        }
        form.guardar();
        assertEquals(1, consultar("SELECT f FROM Familias f WHERE f.descripcion = :v", "Licores").size());
        assertTrue(consultar("SELECT f FROM Familias f WHERE f.descripcion = :v", "Bebidas").isEmpty());
    }

    /** The blank detail row belongs to the selected (new) master, which is saved first. */
    @Test
    public void maestroGuardaFilaDeDetalle() {
        DepartamentosTableModel maestro = new DepartamentosTableModel();
        MunicipiosTableModel detalle = new MunicipiosTableModel();
        TablaForm form = new TablaForm("Localidades", maestro, detalle, "idlocalidad", "idraiz");
        form.nuevo();
        int fila = maestro.getRowCount() - 1;
        maestro.setValueAt("77", fila, 0);
        maestro.setValueAt("Departamento Prueba", fila, 1);
        int det = detalle.getRowCount() - 1;
        detalle.setValueAt("05", det, 1);
        detalle.setValueAt("Municipio Prueba", det, 2);
        form.guardar();
        List<Localidades> lista = consultar("SELECT l FROM Localidades l WHERE l.codigo = :v", "7705");
        assertEquals(1, lista.size());
        assertEquals("Departamento Prueba", lista.get(0).getIdraiz().getDescripcion());
    }

    @Test
    public void spanGuardaConSave() {
        PropiedadesSpanModel modelo = new PropiedadesSpanModel();
        SpanForm form = new SpanForm("Propiedades", modelo);
        modelo.setValueAt("Empresa Prueba", 0, 1);
        form.guardar();
        assertEquals(1, consultar("SELECT p FROM Propiedades p WHERE p.valor = :v", "Empresa Prueba").size());
    }

    /** Anular + Guardar deletes a stored row; an emptied required cell shows the entity's message and is not saved. */
    @Test
    public void entidadBorraLaFilaAnuladaYRechazaLaCeldaVaciada() throws Exception {
        List<String> mensajes = new ArrayList<>();
        Datos.enEdt(() -> {
            TablaForm form = abrir("btnTiposC");
            JTable tabla = Datos.campo(form, "tabDatos");
            Datos.escribir(tabla, tabla.getRowCount() - 1, col(tabla, "Descripción"), "T17 Uno");
            Datos.escribir(tabla, tabla.getRowCount() - 1, col(tabla, "Descripción"), "T17 Dos");
            form.guardar();
            Datos.seleccionar(tabla, col(tabla, "Descripción"), "T17 Uno");
            form.eliminar();
            form.guardar();
            Datos.escribir(tabla, Datos.seleccionar(tabla, col(tabla, "Descripción"), "T17 Dos"), col(tabla, "Descripción"), "");
            Datos.cerrarDialogos(mensajes, form::guardar);
        });
        assertTrue(consultar("SELECT t FROM TiposClientes t WHERE t.descripcion = :v", "T17 Uno").isEmpty());
        assertEquals(1, consultar("SELECT t FROM TiposClientes t WHERE t.descripcion = :v", "T17 Dos").size());
        assertTrue(mensajes.toString(), mensajes.toString().contains("Se debe especificar una descripción"));
    }

    /**
     * A product without prices gets a blank price row; a commission detail with only a family shows
     * again after the save; the read-only seller list has no blank row.
     */
    @Test
    public void detallesMuestranSusFilasNuevasYGuardadas() throws Exception {
        Unidades unidad = Datos.unidad("t17", "Unidad T17", 0);
        Familias familia = new Familias();
        familia.setDescripcion("Familia T17");
        Precios precio = new Precios();
        precio.setDescripcion("Precio T17");
        precio.setTipo(TipoPrecio.DIRECTO);
        precio.setValor(0D);
        Vendedores vendedor = new Vendedores();
        vendedor.setNombre("Vendedor T17");
        vendedor.setCodigo(17);
        vendedor.setEstado(TipoEstado.HABILITADO);
        vendedor.setEnDetalle(TipoOpcion.NO);
        Datos.persistir(unidad, familia, precio, vendedor);
        Datos.persistir(Datos.articulo("T17A", "Articulo T17", 2D, unidad));
        Datos.enEdt(() -> {
            TablaForm form = abrir("btnArticulos");
            JTable tabla = Datos.campo(form, "tabDatos");
            JTable detalle = Datos.campo(form, "tabDetalle");
            Datos.seleccionar(tabla, col(tabla, "Código"), "T17A");
            assertEquals(1, detalle.getRowCount());
            int fila = detalle.convertRowIndexToModel(0);
            detalle.getModel().setValueAt(precio, fila, 1);
            Datos.escribir(detalle, fila, col(detalle, "Precio Venta"), "12.5");
            form.guardar();

            form = abrir("btnComisiones");
            tabla = Datos.campo(form, "tabDatos");
            detalle = Datos.campo(form, "tabDetalle");
            Datos.escribir(tabla, tabla.getRowCount() - 1, col(tabla, "Descripción"), "Comision T17");
            Datos.seleccionar(tabla, col(tabla, "Descripción"), "Comision T17");
            Datos.escribir(detalle, detalle.convertRowIndexToModel(0), col(detalle, "Familia"), familia);
            Datos.escribir(detalle, detalle.convertRowIndexToModel(0), col(detalle, "Valor Comision"), "3");
            form.guardar();
            Datos.seleccionar(tabla, col(tabla, "Descripción"), "Comision T17");
            assertEquals(2, detalle.getRowCount());
            assertEquals(familia, detalle.getModel().getValueAt(detalle.convertRowIndexToModel(0), col(detalle, "Familia")));

            DynamicTableModel vendedores = abrir("btnAsgClientes").getModel();
            assertTrue(vendedores.getState(vendedores.getRowCount() - 1) != DataState.EMPTY);
        });
        List<AsignacionPrecios> precios = consultar("SELECT a FROM AsignacionPrecios a WHERE a.idproducto.codigo = :v", "T17A");
        assertEquals(12.5, precios.get(0).getValor(), 0.001);
        assertEquals(1, consultar("SELECT d FROM DetalleComision d WHERE d.idfamilia.descripcion = :v", "Familia T17").size());
    }
}
