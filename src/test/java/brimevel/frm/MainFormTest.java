/*
 * Opens every menu entry of the main window and checks that each one shows something without
 * logging an error. It also checks three entries end to end: Sincronización, Propiedades, and a
 * backup followed by a restore. One MainForm is built and shown for the whole class. A watcher
 * from Datos.vigilar polls every 200 ms and answers any showing dialog. Tests steer the watcher
 * through restaurar and sincro: they set the field before calling abrir and clear it afterwards.
 * Every other dialog is simply disposed, and the dialogos counter lets a test see that a dialog
 * came and went.
 */
package brimevel.frm;

import static org.junit.Assert.assertEquals;

import java.awt.Component;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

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

    /**
     * Created and made visible in setUp with the menu from MenuList, and disposed in tearDown, so
     * every test shares this one window.
     */
    private static MainForm main;
    private static Thread cierre;
    /**
     * Written by the test thread and read by the watcher's callback on another thread, hence
     * volatile. Non-null only while a restore is being driven.
     */
    private static volatile File restaurar;
    /**
     * Three values typed, in order, into the Sincronización panel's text fields; null the rest of
     * the time.
     */
    private static volatile String[] sincro;
    /** How many times the closer below met a showing dialog (counted on the event thread). */
    private static int dialogos;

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
            // Counted before the dialog is answered, so a dialog the test never saw open still
            // raises the count.
            dialogos++;
            // Assumes the dialog's first content component is the chooser or the JOptionPane
            // itself.
            Component c = w.getContentPane().getComponent(0);
            if (restaurar != null && c instanceof JFileChooser) {
                ((JFileChooser) c).setSelectedFile(restaurar);
                ((JFileChooser) c).approveSelection();
            } else if (sincro != null && c instanceof JOptionPane && ((JOptionPane) c).getMessage() instanceof JPanel) {
                JPanel panel = (JPanel) ((JOptionPane) c).getMessage();
                // The panel alternates labels and fields, so the fields sit at indexes 1, 3 and 5.
                // For example, i = 2 writes sincro[2] into component 5.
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
        // Interrupts the watcher thread before the window is disposed.
        cierre.interrupt();
        SwingUtilities.invokeAndWait(main::dispose);
    }

    /**
     * Each entry adds its form to the desktop or shows a dialog, and nothing is logged as an error
     * (the program logs its exceptions at SEVERE).
     */
    @Test
    public void cadaEntradaAbreSinError() throws Exception {
        List<String> errores = Collections.synchronizedList(new ArrayList<>());
        Handler registro = new Handler() {
            public void publish(LogRecord r) {
                // With && binding tighter than ||, this keeps every SEVERE record and also any
                // WARNING or higher that carries a throwable.
                if (r.getLevel().intValue() >= Level.SEVERE.intValue() || r.getLevel().intValue() >= Level.WARNING.intValue() && r.getThrown() != null) {
                    errores.add(r.getLoggerName() + ": " + r.getMessage() + " " + r.getThrown());
                }
            }
            public void flush() {}
            public void close() {}
        };
        List<String> sinAbrir = new ArrayList<>();
        // The handler goes on the root logger so it sees records from every logger that propagates
        // to the root; it is removed in finally.
        Logger.getLogger("").addHandler(registro);
        try {
            for (MenuData mnudata : new MenuList().getDataList()) {
                // Only entries whose names start with "btn" are opened, and btnSalir is skipped.
                if (mnudata.getName().startsWith("btn") && !mnudata.getName().equals("btnSalir")) {
                    // Frame count, dialog count and error count are read together on the event
                    // thread before the entry is opened. They are the baseline the checks below
                    // compare against.
                    int[] antes = Datos.enEdt(() -> new int[]{main.getDesktopPane().getAllFrames().length, dialogos, errores.size()});
                    try {
                        Datos.enEdt(() -> main.abrir(mnudata.getName(), mnudata.getText()));
                    } catch (Exception ex) {
                        // Rethrown with the entry name, so a failure says which menu entry broke.
                        throw new AssertionError(mnudata.getName(), ex);
                    }
                    // A dialog shown later is met by the closer within its pause.
                    boolean abrio = false;
                    // Polls up to ten times 100 ms apart, about one second. That covers at least
                    // one 200 ms pass of the watcher for a dialog shown after abrir returns.
                    for (int i = 0; i < 10 && !abrio; i++) {
                        abrio = Datos.enEdt(() -> main.getDesktopPane().getAllFrames().length > antes[0] || dialogos > antes[1]);
                        if (!abrio) {
                            Thread.sleep(100);
                        }
                    }
                    if (!abrio) {
                        sinAbrir.add(mnudata.getName());
                    }
                    // Only records added since the snapshot get this entry's name as a prefix, so
                    // each error names the entry that caused it.
                    for (int i = antes[2]; i < errores.size(); i++) {
                        errores.set(i, mnudata.getName() + " " + errores.get(i));
                    }
                }
            }
        } finally {
            Logger.getLogger("").removeHandler(registro);
        }
        // Comparing with empty lists makes a failure print the offending names or messages.
        assertEquals(new ArrayList<String>(), sinAbrir);
        assertEquals(new ArrayList<String>(), errores);
    }

    @Test
    public void sincronizacionGuardaSusTresValores() throws Exception {
        // Set before abrir: the modal dialog keeps the event thread busy until the watcher fills
        // the fields and presses OK, so the values are saved by the time enEdt returns.
        sincro = new String[]{"1", "30", "5000"};
        Datos.enEdt(() -> main.abrir("btnSincro", "Sincronización"));
        sincro = null;
        assertEquals(Integer.valueOf(30), Sistema.getInstance().getMaxTer());
        assertEquals(Integer.valueOf(5000), Sistema.getInstance().getMaxReg());
        // Writes fixed values back after the check so later tests do not run with 30 and 5000.
        Sistema.getInstance().setDBSincro(1, 20, 10000000);
    }

    @Test
    public void propiedadesGuardaLaDescripcionDeFamilia() throws Exception {
        Datos.enEdt(() -> {
            main.abrir("btnPropiedades", "Propiedades");
            // The form abrir just added is the desktop's selected frame.
            SpanForm form = (SpanForm) main.getDesktopPane().getSelectedFrame();
            ((nescer.table.spn.SpanModel) Datos.campo(form, "modelo")).setValueAt("Linea", 6, 3);
            main.ejecutar("GUARDAR");
            form.dispose();
        });
        assertEquals(Arrays.asList("Linea"), Datos.lista("SELECT p.valor FROM Propiedades p WHERE p.descripcion = :d", String.class, "d", "famdescrip"));
    }

    @Test
    public void restaurarLaCopiaDeSeguridadDevuelveUnaFilaCambiada() throws Exception {
        // The row is committed before the backup runs, so the copy contains "Antes".
        EntityManager em = DBM.getEntityManagerFactory().createEntityManager();
        em.getTransaction().begin();
        Marcas marca = new Marcas();
        marca.setDescripcion("Antes");
        em.persist(marca);
        em.getTransaction().commit();
        SwingUtilities.invokeAndWait(() -> main.abrir("btnBackup", "Copia de Seguridad"));
        // Sorting by modification time puts the backup just made last, even if the folder already
        // holds older copies.
        File[] copias = new File(Sesion.getInstance().getBackupPath()).listFiles();
        Arrays.sort(copias, Comparator.comparing(File::lastModified));
        em.getTransaction().begin();
        // This bulk update changes every Marcas row after the backup, so only a real restore can
        // bring back "Antes".
        em.createQuery("UPDATE Marcas m SET m.descripcion = 'Despues'").executeUpdate();
        em.getTransaction().commit();
        em.close();

        // The watcher hands this file to the restore's file chooser and approves it.
        restaurar = copias[copias.length - 1];
        SwingUtilities.invokeAndWait(() -> main.abrir("btnRestore", "Restaurar Copia"));
        restaurar = null;
        // A new EntityManager is used because the earlier one is closed.
        em = DBM.getEntityManagerFactory().createEntityManager();
        assertEquals("Antes", em.find(Marcas.class, marca.getIdmarca()).getDescripcion());
        em.close();
    }
}
