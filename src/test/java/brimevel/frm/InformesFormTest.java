/*
 * Checks that a compiled report placed in the reports folder runs against the database with the
 * value typed at its prompt. It persists a client with a known NIT and writes a one-parameter
 * report that selects client names by NIT. It compiles that report next to its source, opens
 * InformesForm and picks the report by name. A timer answers the NIT prompt while "cargar" runs.
 * The filled print is then read back from the viewer, and its only text must be that client's
 * name.
 */
package brimevel.frm;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.PrintWriter;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.Timer;

import net.sf.jasperreports.engine.JRPrintElement;
import net.sf.jasperreports.engine.JRPrintText;
import net.sf.jasperreports.engine.JasperCompileManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.swing.JRViewer;

import org.junit.Test;

import brimevel.Datos;
import brimevel.Sistema;
import brimevel.TestEnv;
import brimevel.ent.Clientes;

/**
 * A user's compiled report from the reports folder, run with the value it prompts for.
 */
public class InformesFormTest {

    /**
     * Looks the field up on the class passed in, not on o's runtime class, because
     * getDeclaredField searches only that one class. This is how a field declared on JRViewer is
     * reached through form.viewer.
     */
    private static Object campo(Object o, Class<?> c, String nombre) throws Exception {
        Field f = c.getDeclaredField(nombre);
        f.setAccessible(true);
        return f.get(o);
    }

    /**
     * The prompt is modal, so if nothing answered it, the event-thread call would never return;
     * the timeout ends the test in that case.
     */
    @Test(timeout = 60000)
    public void informeDelUsuarioPideSuParametroYLlenaConLaBase() throws Exception {
        TestEnv.start();
        Clientes cliente = Datos.cliente("Cliente Informe");
        cliente.setNit("INF-991");
        Datos.persistir(cliente);

        // Settings/Informes under the tests' working directory unless pathinformes says otherwise.
        File dir = new File(Sistema.getInstance().getPathInformes());
        // The reports folder may not exist yet in a fresh working directory, and PrintWriter
        // cannot create the parent directories itself.
        dir.mkdirs();
        File jrxml = new File(dir, "ClientePorNit.jrxml");
        try (PrintWriter w = new PrintWriter(jrxml, "UTF-8")) {
            // The report has one String parameter, NIT, used in the query, and one detail band
            // with a single text field per row. One matching client therefore yields exactly one
            // text element on the first page.
            w.println("<jasperReport xmlns=\"http://jasperreports.sourceforge.net/jasperreports\" name=\"ClientePorNit\""
                    + " pageWidth=\"300\" pageHeight=\"100\" columnWidth=\"300\" leftMargin=\"0\" rightMargin=\"0\" topMargin=\"0\" bottomMargin=\"0\">"
                    + "<parameter name=\"NIT\" class=\"java.lang.String\"><parameterDescription>NIT</parameterDescription></parameter>"
                    + "<queryString>SELECT nombre FROM clientes WHERE nit = $P{NIT}</queryString>"
                    + "<field name=\"nombre\" class=\"java.lang.String\"/>"
                    + "<detail><band height=\"20\"><textField><reportElement x=\"0\" y=\"0\" width=\"300\" height=\"20\"/>"
                    + "<textFieldExpression>$F{nombre}</textFieldExpression></textField></band></detail></jasperReport>");
        }
        // The compiled .jasper is written before the form is constructed, under the same base name
        // that is then selected in cmbCategoria.
        JasperCompileManager.compileReportToFile(jrxml.getPath(), new File(dir, "ClientePorNit.jasper").getPath());

        InformesForm form = Datos.enEdt(() -> new InformesForm());
        JComboBox informes = (JComboBox) campo(form, InformesForm.class, "cmbCategoria");
        Datos.enEdt(() -> informes.setSelectedItem("ClientePorNit"));
        // Answers the prompt for NIT.
        Timer respuesta = new Timer(200, e -> {
            for (java.awt.Window w : java.awt.Window.getWindows()) {
                if (w instanceof JDialog && w.isShowing()) {
                    JOptionPane pane = (JOptionPane) ((JDialog) w).getContentPane().getComponent(0);
                    pane.setInputValue("INF-991");
                    pane.setValue(JOptionPane.OK_OPTION);
                }
            }
        });
        respuesta.start();
        try {
            Datos.enEdt(() -> form.evento("cargar"));
        } finally {
            // Stopping in finally keeps the timer from answering dialogs after this test, even
            // when cargar throws.
            respuesta.stop();
        }
        // viewerContext is private in JRViewer, so the JasperPrint is fetched by reflection from
        // the object it holds.
        Object controlador = campo(form.viewer, JRViewer.class, "viewerContext");
        JasperPrint jp = (JasperPrint) controlador.getClass().getMethod("getJasperPrint").invoke(controlador);
        List<String> textos = new ArrayList<>();
        for (JRPrintElement e : jp.getPages().get(0).getElements()) {
            // The cast holds because the report's only element is a text field.
            textos.add(((JRPrintText) e).getFullText());
        }
        // One persisted client with NIT "INF-991" gives a one-item list holding its name.
        assertEquals("[Cliente Informe]", textos.toString());
        Datos.enEdt(form::dispose);
    }
}
