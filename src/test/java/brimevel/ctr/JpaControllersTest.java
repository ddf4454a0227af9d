package brimevel.ctr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.persistence.EntityManager;

import nescer.table.enu.TipoEstado;

import org.junit.BeforeClass;
import org.junit.Test;

import brimevel.Sesion;
import brimevel.TestEnv;
import brimevel.com.DBM;
import brimevel.ent.Bitacora;
import brimevel.ent.Clientes;
import brimevel.ent.GrupoUsuarios;
import brimevel.ent.Usuarios;
import brimevel.enu.TipoUsuario;
import brimevel.utl.Tools;

public class JpaControllersTest {

    @BeforeClass
    public static void setUp() throws Exception {
        TestEnv.start();
    }

    private static <T> T find(Class<T> type, Object id) {
        EntityManager em = DBM.getEntityManagerFactory().createEntityManager();
        try {
            return em.find(type, id);
        } finally {
            em.close();
        }
    }

    private static Clientes nuevoCliente(String nombre) {
        Clientes cliente = new Clientes();
        cliente.setNombre(nombre);
        DBM.getJpaController(Clientes.class).create(cliente);
        return cliente;
    }

    @Test
    public void clienteTakesItsIdFromTheTerminalRange() {
        Clientes cliente = nuevoCliente("Juan");
        Integer id = cliente.getIdcliente();
        assertTrue(id >= Sesion.getInstance().getTerminal().getIdMin() && id <= Sesion.getInstance().getTerminal().getIdMax());
        assertEquals(id + 1, (int) nuevoCliente("Ana").getIdcliente());
        cliente.setNombre("Juan Pérez");
        DBM.getJpaController(Clientes.class).edit(cliente);
        assertEquals("Juan Pérez", find(Clientes.class, id).getNombre());
        DBM.getJpaController(Clientes.class).destroy(id);
        assertNull(find(Clientes.class, id));
    }

    @Test
    public void guardarBitacoraWritesARow() {
        GrupoUsuarios grupo = new GrupoUsuarios();
        grupo.setDescripcion("Pruebas");
        grupo.setTipo(TipoUsuario.values()[0]);
        DBM.getJpaController(GrupoUsuarios.class).create(grupo);
        Usuarios usuario = new Usuarios();
        usuario.setNombre("Prueba");
        usuario.setUsuario("prueba");
        usuario.setClave("x");
        usuario.setGrupo(grupo);
        usuario.setEstado(TipoEstado.HABILITADO);
        DBM.getJpaController(Usuarios.class).create(usuario);
        Sesion.getInstance().setUsuario(usuario);
        Tools.guardarBitacora(77, Clientes.class, "Prueba de bitácora");
        EntityManager em = DBM.getEntityManagerFactory().createEntityManager();
        try {
            Bitacora bitacora = em.createQuery("SELECT b FROM Bitacora b WHERE b.identidad = :id AND b.ctype = :type", Bitacora.class)
                    .setParameter("id", 77).setParameter("type", "Clientes").getSingleResult();
            assertEquals("Prueba de bitácora", bitacora.getDescripcion());
            assertEquals("prueba", bitacora.getUsuario().getUsuario());
        } finally {
            em.close();
        }
    }
}
