package brimevel.frm;

import static org.junit.Assert.assertEquals;

import java.awt.Component;
import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.Arrays;
import java.util.Comparator;

import javax.persistence.EntityManager;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import brimevel.Datos;
import brimevel.Sesion;
import brimevel.Sistema;
import brimevel.TestEnv;
import brimevel.bns.MenuData;
import brimevel.bns.MenuList;
import brimevel.com.DBM;
import brimevel.ent.Marcas;

/**
 * Every menu entry opens what serves it, through the main window.
 */
public class MainFormTest {

    private static MainForm main;
    private static Thread cierre;
    private static volatile File restaurar;
    private static volatile String[] sincro;

    @BeforeClass
    public static void setUp() throws Exception {
        TestEnv.start();
        SwingUtilities.invokeAndWait(() -> {
            main = new MainForm();
            main.configurarMenu(new MenuList().getDataList());
            main.setVisible(true);
        });
        // Answers each dialog an entry shows by closing it, except the restore's file chooser and
        // the Sincronización dialog while a test sets their answers.
        cierre = Datos.vigilar(200, w -> {
            Component c = w.getContentPane().getComponent(0);
            if (restaurar != null && c instanceof JFileChooser) {
                ((JFileChooser) c).setSelectedFile(restaurar);
                ((JFileChooser) c).approveSelection();
            } else if (sincro != null && c instanceof JOptionPane && ((JOptionPane) c).getMessage() instanceof JPanel) {
                JPanel panel = (JPanel) ((JOptionPane) c).getMessage();
                for (int i = 0; i < 3; i++) {
                    ((JTextField) panel.getComponent(2 * i + 1)).setText(sincro[i]);
                }
                ((JOptionPane) c).setValue(JOptionPane.OK_OPTION);
            } else {
                w.dispose();
            }
        });
    }

    @AfterClass
    public static void tearDown() throws Exception {
        cierre.interrupt();
        SwingUtilities.invokeAndWait(main::dispose);
    }

    @Test
    public void cadaEntradaAbreSinError() throws Exception {
        for (MenuData mnudata : new MenuList().getDataList()) {
            if (mnudata.getName().startsWith("btn") && !mnudata.getName().equals("btnSalir")) {
                try {
                    SwingUtilities.invokeAndWait(() -> main.abrir(mnudata.getName(), mnudata.getText()));
                } catch (InvocationTargetException ex) {
                    throw new AssertionError(mnudata.getName(), ex.getCause());
                }
            }
        }
    }

    @Test
    public void sincronizacionGuardaSusTresValores() throws Exception {
        sincro = new String[]{"1", "30", "5000"};
        Datos.enEdt(() -> main.abrir("btnSincro", "Sincronización"));
        sincro = null;
        assertEquals(Integer.valueOf(30), Sistema.getInstance().getMaxTer());
        assertEquals(Integer.valueOf(5000), Sistema.getInstance().getMaxReg());
        Sistema.getInstance().setDBSincro(1, 20, 10000000);
    }

    @Test
    public void propiedadesGuardaLaDescripcionDeFamilia() throws Exception {
        Datos.enEdt(() -> {
            main.abrir("btnPropiedades", "Propiedades");
            SpanForm form = (SpanForm) main.getDesktopPane().getSelectedFrame();
            ((nescer.table.spn.SpanModel) Datos.campo(form, "modelo")).setValueAt("Linea", 6, 3);
            main.ejecutar("GUARDAR");
            form.dispose();
        });
        assertEquals(Arrays.asList("Linea"), Datos.lista("SELECT p.valor FROM Propiedades p WHERE p.descripcion = :d", String.class, "d", "famdescrip"));
    }

    @Test
    public void restaurarLaCopiaDeSeguridadDevuelveUnaFilaCambiada() throws Exception {
        EntityManager em = DBM.getEntityManagerFactory().createEntityManager();
        em.getTransaction().begin();
        Marcas marca = new Marcas();
        marca.setDescripcion("Antes");
        em.persist(marca);
        em.getTransaction().commit();
        SwingUtilities.invokeAndWait(() -> main.abrir("btnBackup", "Copia de Seguridad"));
        File[] copias = new File(Sesion.getInstance().getBackupPath()).listFiles();
        Arrays.sort(copias, Comparator.comparing(File::lastModified));
        em.getTransaction().begin();
        em.createQuery("UPDATE Marcas m SET m.descripcion = 'Despues'").executeUpdate();
        em.getTransaction().commit();
        em.close();

        restaurar = copias[copias.length - 1];
        SwingUtilities.invokeAndWait(() -> main.abrir("btnRestore", "Restaurar Copia"));
        restaurar = null;
        em = DBM.getEntityManagerFactory().createEntityManager();
        assertEquals("Antes", em.find(Marcas.class, marca.getIdmarca()).getDescripcion());
        em.close();
    }
}
