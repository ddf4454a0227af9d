/*
 * Opens the "Nuevo Cliente" dialog modally and drives it from a Swing Timer that ticks every 300
 * ms while the test thread waits in invokeAndWait. On each tick, any other showing dialog is
 * treated as the refusal message: its text goes into pasos and it is closed. Otherwise the tick
 * records the cell being edited (once a message has been seen), fills the name through the model
 * and queues a click on Aceptar. The expected trace is: click, refusal recorded, cursor recorded,
 * name set, click, form hidden.
 */
package brimevel.spm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;

import javax.persistence.EntityManager;
import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import org.junit.BeforeClass;
import org.junit.Test;

import nescer.table.frm.DialogSpanForm;

import brimevel.Datos;
import brimevel.TestEnv;
import brimevel.com.DBM;
import brimevel.enu.TipoEstadoC;

/**
 * The "Nuevo Cliente" dialog of a sale (VentaSpanModel.getClienteNit): an empty name is refused with
 * the cursor on the name cell, and once it is given the client is saved.
 */
public class ClienteSpanModelTest {

    @BeforeClass
    public static void setUp() throws Exception {
        TestEnv.start();
    }

    @Test
    public void clienteSinNombreSeRechazaYLuegoSeGuarda() throws Exception {
        ClienteSpanModel modelo = new ClienteSpanModel();
        // Every field except the name is filled, so the refusal expected below comes from the
        // missing name.
        modelo.getCliente().setNit("1234567-9");
        modelo.getCliente().setDireccion("Zona 1");
        modelo.getCliente().setEstado(TipoEstadoC.HABILITADO);
        DialogSpanForm form = Datos.enEdt(() -> new DialogSpanForm("Nuevo Cliente", modelo));
        List<String> pasos = new ArrayList<>();
        // A one-element array, because a lambda cannot assign to a local int.
        int[] ticks = {0};
        Timer timer = new Timer(300, e -> {
            for (Window w : Window.getWindows()) {
                if (w instanceof JDialog && w != form && w.isShowing()) {
                    // The cast assumes the message dialog's first content-pane component is the
                    // JOptionPane.
                    pasos.add(((JOptionPane) ((JDialog) w).getContentPane().getComponent(0)).getMessage().toString());
                    w.dispose();
                    // Only one message is handled per tick; the next tick goes on with the form.
                    return;
                }
            }
            // After 10 ticks the form stops being clicked.
            if (form.isShowing() && ticks[0]++ < 10) {
                JTable tabla = buscar(form, JTable.class);
                if (!pasos.isEmpty()) {
                    // Where the dialog left the cursor after the refusal.
                    pasos.add(tabla.getEditingRow() + "," + tabla.getEditingColumn());
                    // cancelCellEditing discards the open editor without writing its text back, so
                    // the open editor does not overwrite the name set next through the model.
                    tabla.getCellEditor().cancelCellEditing();
                    modelo.setValueAt("Cliente Nuevo", 0, 1);
                }
                // Clicked later, so this tick returns and the timer keeps running during the message.
                SwingUtilities.invokeLater(() -> aceptar(form));
            } else if (form.isShowing()) {
                // Hiding the form ends the modal setVisible, and with it invokeAndWait, so a stuck
                // run fails on the assertions instead of hanging.
                form.setVisible(false);
            }
        });
        timer.start();
        // A modal setVisible(true) blocks until the form hides, while timer events keep running in
        // the dialog's event loop.
        SwingUtilities.invokeAndWait(() -> form.setVisible(true));
        timer.stop();

        assertEquals("[Debe ingresar un Nombre., 0,1]", pasos.toString());
        assertTrue(form.isDone());
        EntityManager em = DBM.getEntityManagerFactory().createEntityManager();
        try {
            // A count of exactly 1 shows that the second Aceptar saved the client once.
            assertEquals(1L, em.createQuery("SELECT COUNT(c) FROM Clientes c WHERE c.nombre = 'Cliente Nuevo'").getSingleResult());
        } finally {
            em.close();
        }
    }

    /** The first component of that class, depth first. */
    private static <T> T buscar(Container c, Class<T> clase) {
        for (Component hijo : c.getComponents()) {
            // A matching child is returned before its own children are searched. A container
            // without a match falls through to the next sibling.
            T t = clase.isInstance(hijo) ? clase.cast(hijo) : hijo instanceof Container ? buscar((Container) hijo, clase) : null;
            if (t != null) {
                return t;
            }
        }
        return null;
    }

    private static void aceptar(Container c) {
        for (Component hijo : c.getComponents()) {
            // Every button labelled Aceptar anywhere below the container is clicked, not only the
            // first one. doClick runs its listeners at once.
            if (hijo instanceof AbstractButton && "Aceptar".equals(((AbstractButton) hijo).getText())) {
                ((AbstractButton) hijo).doClick();
            } else if (hijo instanceof Container) {
                aceptar((Container) hijo);
            }
        }
    }
}
