/*
 * Drives the users table model against the database set up by TestEnv. Rows are edited by column:
 * 0 is the name, 1 the user, 2 the clave, 3 the group and 4 the estado. Results are read back
 * through a fresh EntityManager. Users created through the usuario helper belong to the group made
 * once in iniciar, and guardados lists only that group's names. As a result, users from the other
 * tests, including those of the separate "Claves" group, do not show up in its results.
 */
package brimevel.tbm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.EntityManager;

import nescer.table.enu.DataState;
import nescer.table.enu.TipoEstado;
import nescer.tools.utl.GenCod;

import org.junit.BeforeClass;
import org.junit.Test;

import brimevel.Datos;
import brimevel.TestEnv;
import brimevel.com.DBM;
import brimevel.ent.GrupoUsuarios;
import brimevel.ent.Usuarios;
import brimevel.enu.TipoUsuario;
import brimevel.spm.UsuarioSpanModel;

public class UsuariosTableModelTest {

    private static GrupoUsuarios grupo;

    @BeforeClass
    public static void iniciar() throws Exception {
        TestEnv.start();
        grupo = new GrupoUsuarios();
        grupo.setDescripcion("Tabla");
        // Any TipoUsuario serves here, so the first constant is taken.
        grupo.setTipo(TipoUsuario.values()[0]);
        DBM.getJpaController(GrupoUsuarios.class).create(grupo);
    }

    private static Usuarios usuario(String usuario) {
        Usuarios u = new Usuarios(null, usuario, usuario, "x", TipoEstado.HABILITADO);
        u.setGrupo(grupo);
        return u;
    }

    private static int fila(UsuariosTableModel modelo, String usuario) {
        // A linear scan on the user column. It returns -1 when no row holds that user.
        for (int r = 0; r < modelo.getRowCount(); r++) {
            if (usuario.equals(modelo.getValueAt(r, 1))) {
                return r;
            }
        }
        return -1;
    }

    private static List<String> guardados() {
        EntityManager em = DBM.getEntityManagerFactory().createEntityManager();
        try {
            // The filter on the group leaves out users made elsewhere. Ordering by name fixes the
            // list order that the assertions compare.
            return em.createQuery("SELECT u.nombre FROM Usuarios u WHERE u.idgrupo = :g ORDER BY u.nombre", String.class)
                    .setParameter("g", grupo).getResultList();
        } finally {
            em.close();
        }
    }

    /** Save deletes the removed row, edits the changed one and creates the typed blank row. */
    @Test
    public void guardaFilasNuevasCambiadasYEliminadas() {
        DBM.getJpaController(Usuarios.class).create(usuario("ana"));
        DBM.getJpaController(Usuarios.class).create(usuario("luis"));
        UsuariosTableModel modelo = new UsuariosTableModel();
        modelo.cargarDatos();
        // The model ends with a blank entry row, which is the last row and is in the EMPTY state.
        int blanca = modelo.getRowCount() - 1;
        assertEquals(DataState.EMPTY, modelo.getState(blanca));
        modelo.setValueAt("Ana María", fila(modelo, "ana"), 0);
        modelo.removeRow(fila(modelo, "luis"));
        // The removed row lies above the blank row, so the blank row moves up by one. For example,
        // with rows ana, luis and blank at 0, 1 and 2, the blank row becomes 1.
        blanca--;
        modelo.setValueAt("Pedro", blanca, 0);
        modelo.setValueAt("pedro", blanca, 1);
        modelo.setValueAt("clave", blanca, 2);
        modelo.setValueAt(grupo, blanca, 3);
        modelo.setValueAt(TipoEstado.HABILITADO, blanca, 4);
        // Filling the blank row appends a fresh EMPTY row at the end.
        assertEquals(DataState.EMPTY, modelo.getState(modelo.getRowCount() - 1));
        assertTrue(modelo.DataValidate());
        modelo.Save();
        assertEquals(List.of("Ana María", "Pedro"), guardados());
        // A second Save with nothing changed leaves the same two rows: nothing is created twice or
        // deleted again.
        modelo.Save();
        assertEquals(List.of("Ana María", "Pedro"), guardados());
    }

    /**
     * A typed clave is stored as a salted hash: it does not decode back and differs between users
     * with the same clave, and the user can still change it by giving the current one.
     */
    @Test
    public void claveSeGuardaComoHashYSeCambiaConLaActual() throws Exception {
        GrupoUsuarios claves = new GrupoUsuarios();
        claves.setDescripcion("Claves");
        claves.setTipo(TipoUsuario.values()[0]);
        DBM.getJpaController(GrupoUsuarios.class).create(claves);
        UsuariosTableModel modelo = new UsuariosTableModel();
        modelo.cargarDatos();
        // The last row is recomputed on each pass, because filling the blank row appends a new
        // one.
        for (String u : new String[]{"marta", "jose"}) {
            int blanca = modelo.getRowCount() - 1;
            modelo.setValueAt(u, blanca, 0);
            modelo.setValueAt(u, blanca, 1);
            modelo.setValueAt("clave", blanca, 2);
            modelo.setValueAt(claves, blanca, 3);
            modelo.setValueAt(TipoEstado.HABILITADO, blanca, 4);
        }
        modelo.Save();
        String marta = clave("marta");
        // The same clave is stored differently for the two users, which shows the salt.
        assertNotEquals(clave("jose"), marta);
        // Deco does not give the typed clave back from the stored value.
        assertNotEquals("clave", GenCod.Deco(marta, false));

        UsuarioSpanModel cambio = new UsuarioSpanModel(Datos.lista("SELECT u FROM Usuarios u WHERE u.usuario = :u", Usuarios.class, "u", "marta").get(0));
        // Rows 1 to 3 of column 1 get the current clave, then the new one twice.
        cambio.setValueAt("clave", 1, 1);
        cambio.setValueAt("nueva", 2, 1);
        cambio.setValueAt("nueva", 3, 1);
        List<String> mensajes = new ArrayList<>();
        Datos.enEdt(() -> Datos.cerrarDialogos(mensajes, cambio::Save));
        // No message was gathered, so Save accepted the current clave and the matching new one.
        assertEquals(List.of(), mensajes);
        // The stored value changed and, like the first one, does not decode to the new clave.
        assertNotEquals(marta, clave("marta"));
        assertNotEquals("nueva", GenCod.Deco(clave("marta"), false));
    }

    private static String clave(String usuario) {
        return Datos.lista("SELECT u.clave FROM Usuarios u WHERE u.usuario = :u", String.class, "u", usuario).get(0);
    }

    /** A blank row given only a name is refused, and the message names the missing group. */
    @Test
    public void validacionRechazaCampoVacio() throws Exception {
        UsuariosTableModel modelo = new UsuariosTableModel();
        modelo.cargarDatos();
        // Only the name column is set, so the group, among other fields, is still empty.
        modelo.setValueAt("Sin grupo", modelo.getRowCount() - 1, 0);
        List<String> mensajes = new ArrayList<>();
        Datos.enEdt(() -> Datos.cerrarDialogos(mensajes, () -> assertFalse(modelo.DataValidate())));
        // The gathered messages are also the failure text, so a failing run shows what was said.
        assertTrue(mensajes.toString(), mensajes.toString().contains("Debe asignar un Grupo"));
    }
}
