/*
 * Tests the generic JPA controllers that DBM gives out for each entity class, against the test
 * database that TestEnv prepares. Each test creates entities through a controller and then checks
 * the result by reading it back in a fresh EntityManager, so the check sees the stored row rather
 * than the object the test still holds. One test runs an edit on the event thread and collects the
 * messages the refusal shows. Another sets a persisted user on the session before Tools writes a
 * log row.
 */
package brimevel.ctr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.EntityManager;

import nescer.table.enu.TipoEstado;

import org.junit.BeforeClass;
import org.junit.Test;

import brimevel.Datos;
import brimevel.Sesion;
import brimevel.TestEnv;
import brimevel.com.DBM;
import brimevel.ent.Articulos;
import brimevel.ent.Bitacora;
import brimevel.ent.Clientes;
import brimevel.ent.Combos;
import brimevel.ent.Derivados;
import brimevel.ent.GrupoUsuarios;
import brimevel.ent.Productos;
import brimevel.ent.Unidades;
import brimevel.ent.Usuarios;
import brimevel.enu.TipoUsuario;
import brimevel.utl.Tools;

public class JpaControllersTest {

    @BeforeClass
    public static void setUp() throws Exception {
        // TestEnv.start returns at once after its first call in the JVM, so every test class may
        // call it and the database is dropped and recreated only once.
        TestEnv.start();
    }

    /**
     * Each lookup uses its own short-lived EntityManager, closed in finally, so nothing is served
     * from an earlier context; it returns null when no row has the id, which the destroy check
     * relies on.
     */
    private static <T> T find(Class<T> type, Object id) {
        EntityManager em = DBM.getEntityManagerFactory().createEntityManager();
        try {
            return em.find(type, id);
        } finally {
            em.close();
        }
    }

    /**
     * Only the name is set; callers read the generated id from this same instance afterwards, so
     * create has to fill it in on the object passed.
     */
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
        // The id must fall inside the current terminal's inclusive range, from getIdMin to
        // getIdMax, as the session reports it.
        assertTrue(id >= Sesion.getInstance().getTerminal().getIdMin() && id <= Sesion.getInstance().getTerminal().getIdMax());
        // Two creates in a row must take consecutive ids: if Juan got 500, Ana must get 501.
        assertEquals(id + 1, (int) nuevoCliente("Ana").getIdcliente());
        cliente.setNombre("Juan Pérez");
        DBM.getJpaController(Clientes.class).edit(cliente);
        // Read back through find, so the new name has to be in the database after edit, not only
        // on the held object.
        assertEquals("Juan Pérez", find(Clientes.class, id).getNombre());
        DBM.getJpaController(Clientes.class).destroy(id);
        assertNull(find(Clientes.class, id));
    }

    /** An edit that the database refuses, a repeated code here, reaches the caller after its message. */
    @Test
    public void editRefusedReachesTheCaller() throws Exception {
        Unidades unidad = Datos.unidad("ed", "Unidad Edit", 0);
        Datos.persistir(unidad);
        // Each pair holds two products of the same subclass, so the controllers for Articulos,
        // Combos and Derivados each meet their own duplicate code.
        Productos[][] pares = {{new Articulos(), new Articulos()}, {new Combos(), new Combos()}, {new Derivados(), new Derivados()}};
        int n = 0;
        for (Productos[] par : pares) {
            for (Productos p : par) {
                // n runs across all six products, so the codes ED0 to ED5 are distinct at
                // creation; the post-increment leaves each description one ahead of its code, e.g.
                // ED0 with "Edit 1".
                p.setCodigo("ED" + n++);
                p.setDescripcion("Edit " + n);
                p.setCosto(1.0);
                p.setUnidad(unidad);
                p.setEstado(TipoEstado.HABILITADO);
                if (p instanceof Combos) {
                    ((Combos) p).setDetalleComboList(new ArrayList<>());
                }
                // p.getClass() picks the controller for the concrete subclass rather than for
                // Productos.
                DBM.getJpaController(p.getClass()).create(p);
            }
            // Copying the first code onto the second product makes its edit collide with a stored
            // row.
            par[1].setCodigo(par[0].getCodigo());
            List<String> mensajes = new ArrayList<>();
            // A one-element array, because the lambda can only capture effectively final locals;
            // the catch block flips it.
            boolean[] refused = {false};
            // The edit runs on the event thread inside Datos.cerrarDialogos, which is handed the
            // mensajes list that the assertion below expects to hold the refusal text.
            Datos.enEdt(() -> Datos.cerrarDialogos(mensajes, () -> {
                try {
                    DBM.getJpaController(par[1].getClass()).edit(par[1]);
                } catch (RuntimeException ex) {
                    refused[0] = true;
                }
            }));
            // The message names the subclass, so a failure shows which controller let the
            // duplicate through.
            assertTrue(par[1].getClass().getSimpleName(), refused[0]);
            assertTrue(mensajes.toString(), mensajes.toString().contains("Ya existe el Código"));
        }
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
        // 77 becomes the row's identidad and the class becomes its ctype, which the query below
        // matches by the simple name "Clientes".
        Tools.guardarBitacora(77, Clientes.class, "Prueba de bitácora");
        EntityManager em = DBM.getEntityManagerFactory().createEntityManager();
        try {
            // getSingleResult fails if no row, or more than one row, has this id and type.
            Bitacora bitacora = em.createQuery("SELECT b FROM Bitacora b WHERE b.identidad = :id AND b.ctype = :type", Bitacora.class)
                    .setParameter("id", 77).setParameter("type", "Clientes").getSingleResult();
            assertEquals("Prueba de bitácora", bitacora.getDescripcion());
            assertEquals("prueba", bitacora.getUsuario().getUsuario());
        } finally {
            em.close();
        }
    }
}
