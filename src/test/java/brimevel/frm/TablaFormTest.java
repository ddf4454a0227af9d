package brimevel.frm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import javax.persistence.EntityManager;

import nescer.table.mod.DynamicTableModel;

import org.junit.BeforeClass;
import org.junit.Test;

import brimevel.TestEnv;
import brimevel.com.DBM;
import brimevel.ent.Familias;
import brimevel.ent.Localidades;
import brimevel.spm.PropiedadesSpanModel;
import brimevel.tbm.DepartamentosTableModel;
import brimevel.tbm.MunicipiosTableModel;

public class TablaFormTest {

    @BeforeClass
    public static void iniciar() throws Exception {
        TestEnv.start();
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
}
