/*
 * Starts the application through StarBusiness.main and inspects the windows it opens. Tests run in
 * name order because b creates the user that c logs in with, and each test leaves its database
 * changes behind. esperar polls the open windows for the login or main window. ingresar types
 * credentials on the event thread. entradas collects the menu entry names, which are compared with
 * what the permissions should allow.
 */
package brimevel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Component;
import java.awt.Window;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

import javax.persistence.EntityManager;
import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import nescer.table.enu.TipoEstado;
import nescer.tools.utl.GenCod;

import brimevel.bns.MenuData;
import brimevel.bns.MenuList;
import brimevel.com.DBM;
import brimevel.ent.GrupoUsuarios;
import brimevel.ent.Permisos;
import brimevel.ent.Usuarios;
import brimevel.enu.TipoCaja;
import brimevel.enu.TipoPermiso;
import brimevel.enu.TipoUsuario;
import brimevel.frm.LoginForm;
import brimevel.frm.MainForm;

/**
 * The start as a user runs it, behind the licence check: login, permissions and the main window's
 * menus.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StarBusinessTest {

    /**
     * Runs once before the first test; all three tests share whatever it prepares.
     */
    @BeforeClass
    public static void setUp() throws Exception {
        TestEnv.start();
    }

    /**
     * With no enabled user, the main form should open directly. The wait also accepts a LoginForm,
     * so a login window fails at the cast below instead of after a timeout.
     */
    @Test
    public void a_sinUsuarioHabilitadoNoPideLoginYMuestraTodo() throws Exception {
        EntityManager em = DBM.getEntityManagerFactory().createEntityManager();
        em.getTransaction().begin();
        // Estado is compared and set through getValue, so the bulk update works on the stored raw
        // values, not the enums.
        em.createQuery("UPDATE Usuarios u SET u.estado = :no WHERE u.estado = :si")
                .setParameter("no", TipoEstado.DESHABILITADO.getValue()).setParameter("si", TipoEstado.HABILITADO.getValue()).executeUpdate();
        em.getTransaction().commit();
        em.close();
        StarBusiness.main(new String[0]);
        MainForm main = (MainForm) esperar(w -> w instanceof MainForm || w instanceof LoginForm);
        Set<String> todos = new HashSet<>();
        // Every menu name except the "sep" separator entries is expected, meaning no permission
        // filter applies.
        for (MenuData mnudata : new MenuList().getDataList()) {
            if (!mnudata.getName().equals("sep")) {
                todos.add(mnudata.getName());
            }
        }
        assertEquals(todos, entradas(main));
        SwingUtilities.invokeAndWait(main::dispose);
    }

    @Test
    public void b_loginRechazaClaveErroneaYElMenuMuestraLoPermitido() throws Exception {
        EntityManager em = DBM.getEntityManagerFactory().createEntityManager();
        em.getTransaction().begin();
        // The group is of type USUARIO, so only its MENU permissions and entries open to everyone
        // should show.
        GrupoUsuarios grupo = new GrupoUsuarios(null, "Ventas");
        grupo.setTipo(TipoUsuario.USUARIO);
        em.persist(grupo);
        for (String permiso : new String[]{"btnFamilias", "btnCompras", "btnBackup"}) {
            Permisos p = new Permisos(null, permiso, grupo);
            p.setTipo(TipoPermiso.MENU);
            em.persist(p);
        }
        Usuarios usuario = new Usuarios();
        usuario.setNombre("Ana");
        usuario.setUsuario("ana");
        // The clave is stored as GenCod.Code("clave", false), not as plain text; the test later
        // types "clave".
        usuario.setClave(GenCod.Code("clave", false));
        usuario.setGrupo(grupo);
        usuario.setEstado(TipoEstado.HABILITADO);
        em.persist(usuario);
        em.getTransaction().commit();
        em.close();
        // Clears any user left by the first test, so the assertNull after the wrong clave shows
        // that the failed login set no user.
        Sesion.getInstance().setUsuario(null);

        StarBusiness.main(new String[0]);
        LoginForm login = (LoginForm) esperar(w -> w instanceof LoginForm);
        ingresar(login, "ana", "mala");
        // A wrong clave should show a dialog whose first content child is a JOptionPane.
        Window aviso = esperar(w -> w instanceof JDialog && ((JDialog) w).getContentPane().getComponent(0) instanceof JOptionPane);
        assertTrue(login.isShowing());
        assertFalse(login.isDone());
        assertNull(Sesion.getInstance().getUsuario());
        // Closing the warning on the event thread lets its modal loop return before the second
        // ingresar runs there.
        SwingUtilities.invokeLater(aviso::dispose);
        ingresar(login, "ana", "clave");
        MainForm main = (MainForm) esperar(w -> w instanceof MainForm);

        assertEquals("ana", Sesion.getInstance().getUsuario().getUsuario());
        // Besides the granted btnFamilias, btnCompras and btnBackup, the expected set holds
        // entries the user sees without any permission and the mnuDataBase sub-menu.
        assertEquals(new HashSet<>(Arrays.asList("btnImpresora", "btnUsuario", "btnAcerca", "btnSalir",
                "btnFamilias", "btnCompras", "mnuDataBase", "btnBackup")), entradas(main));
        SwingUtilities.invokeAndWait(main::dispose);
    }

    /** A user who is no administrator, on a terminal with no caja assigned, gets the cajas no terminal holds. */
    @Test
    public void c_usuarioEnTerminalSinCajasRecibeLasCajasLibres() throws Exception {
        // A new caja assigned to no terminal. The test logs in with user ana, created by test b.
        Datos.persistir(Datos.caja("Caja libre", TipoCaja.INDEPENDIENTE));
        Sesion.getInstance().setUsuario(null);
        StarBusiness.main(new String[0]);
        ingresar((LoginForm) esperar(w -> w instanceof LoginForm), "ana", "clave");
        MainForm main = (MainForm) esperar(w -> w instanceof MainForm);
        assertFalse(Sesion.getInstance().getCajas().isEmpty());
        SwingUtilities.invokeAndWait(main::dispose);
    }

    /**
     * Types the user and the clave and presses Aceptar, without waiting for what the dialog shows.
     */
    private static void ingresar(LoginForm login, String usuario, String clave) {
        // Uses invokeLater instead of invokeAndWait because clicking Aceptar may open a modal
        // dialog, which would block the caller. The first text field in component order gets the
        // user, the second the clave.
        SwingUtilities.invokeLater(() -> {
            List<JTextField> campos = Datos.buscar(login, JTextField.class);
            campos.get(0).setText(usuario);
            campos.get(1).setText(clave);
            for (AbstractButton boton : Datos.buscar(login, AbstractButton.class)) {
                if ("Aceptar".equals(boton.getText())) {
                    boton.doClick();
                }
            }
        });
    }

    /**
     * Waits for a new showing window that matches.
     */
    static Window esperar(Predicate<Window> condicion) throws InterruptedException {
        // Polls up to 600 times at 100 ms, about a minute, and returns the first showing window
        // that matches.
        for (int i = 0; i < 600; i++) {
            for (Window w : Window.getWindows()) {
                if (w.isShowing() && condicion.test(w)) {
                    return w;
                }
            }
            Thread.sleep(100);
        }
        // fail throws an AssertionError, so the return below is reached only to satisfy the
        // compiler.
        fail("no window");
        return null;
    }

    /**
     * The names of every entry and sub-menu under the menu bar's groups.
     */
    private static Set<String> entradas(MainForm main) {
        Set<String> nombres = new HashSet<>();
        // The names of the top menus themselves are not added, only what they contain.
        for (int i = 0; i < main.getJMenuBar().getMenuCount(); i++) {
            agregar(main.getJMenuBar().getMenu(i), nombres);
        }
        return nombres;
    }

    private static void agregar(JMenu menu, Set<String> nombres) {
        for (Component c : menu.getMenuComponents()) {
            // JMenu extends JMenuItem, so a sub-menu adds its own name and then its entries
            // through recursion; separators are not JMenuItems and are skipped.
            if (c instanceof JMenuItem) {
                nombres.add(c.getName());
            }
            if (c instanceof JMenu) {
                agregar((JMenu) c, nombres);
            }
        }
    }
}
