// Stand-in for the maker's library nescer.print (not served by any registry): only the members brimevel calls.
package nescer.print.utl;

import java.awt.Font;
import java.awt.Graphics;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;

/**
 * Imprime un ticket con el formato de un archivo .xdco, o lo arma como texto si la impresora se
 * llama "texto" (se lee con getTextDoc).
 * <p>
 * Formato .xdco: archivo de texto UTF-8 con las secciones {@code [HEADER]}, {@code [DETAIL]} y
 * {@code [FOOTER]}, cada una seguida de sus lineas. En ellas {@code ${CLAVE}} se cambia por el valor
 * de esa clave del mapa recibido (vacio si falta o es null); {@code ${CLAVE:n}} lo ajusta a n
 * caracteres alineado a la izquierda y {@code ${CLAVE:-n}} a la derecha. Las lineas que empiezan con
 * '#' y las que estan antes de la primera seccion se ignoran. printHeader, printDetail (una vez por
 * linea de detalle) y printFooter agregan su seccion; printFooter envia el ticket a la impresora.
 */
public class Ticket {

    private static final Pattern CLAVE = Pattern.compile("\\$\\{([^}:]+)(?::(-?\\d+))?\\}");
    private final Map<String, StringBuilder> secciones = new HashMap<>();
    private final String impresora;
    private StringBuilder texto = new StringBuilder();

    public Ticket(String docoPath, String printerName) {
        this.impresora = printerName;
        try {
            List<String> lineas = Files.readAllLines(Paths.get(docoPath), StandardCharsets.UTF_8);
            StringBuilder actual = null;
            for (String linea : lineas) {
                if (linea.matches("\\s*\\[(HEADER|DETAIL|FOOTER)\\]\\s*")) {
                    actual = secciones.computeIfAbsent(linea.trim(), k -> new StringBuilder());
                } else if (actual != null && !linea.startsWith("#")) {
                    actual.append(linea).append('\n');
                }
            }
        } catch (IOException ex) {
            throw new UncheckedIOException(ex);
        }
    }

    private void agregar(String seccion, Map valores) {
        StringBuffer sb = new StringBuffer();
        Matcher m = CLAVE.matcher(secciones.getOrDefault(seccion, new StringBuilder()));
        while (m.find()) {
            Object v = valores == null ? null : valores.get(m.group(1));
            String s = v == null ? "" : v.toString();
            int n = m.group(2) == null ? 0 : Integer.parseInt(m.group(2));
            if (n != 0) {
                s = String.format("%" + (-n) + "s", s.length() > Math.abs(n) ? s.substring(0, Math.abs(n)) : s);
            }
            m.appendReplacement(sb, Matcher.quoteReplacement(s));
        }
        m.appendTail(sb);
        texto.append(sb);
    }

    public void printHeader(Map params) {
        agregar("[HEADER]", params);
    }

    public void printDetail(Map fields) {
        agregar("[DETAIL]", fields);
    }

    /**
     * Agrega el pie y, salvo para la impresora "texto", imprime el ticket.
     */
    public void printFooter(Map params) {
        agregar("[FOOTER]", params);
        if (!"texto".equals(impresora)) {
            imprimir();
        }
    }

    private void imprimir() {
        String[] lineas = texto.toString().split("\n", -1);
        try {
            PrinterJob job = PrinterJob.getPrinterJob();
            for (PrintService ps : PrintServiceLookup.lookupPrintServices(null, null)) {
                if (ps.getName().equals(impresora)) {
                    job.setPrintService(ps);
                }
            }
            job.setPrintable((Graphics g, PageFormat pf, int pagina) -> {
                g.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 9));
                int alto = g.getFontMetrics().getHeight();
                int porPagina = Math.max(1, (int) (pf.getImageableHeight() / alto));
                if (pagina * porPagina >= lineas.length) {
                    return Printable.NO_SUCH_PAGE;
                }
                for (int i = 0; i < porPagina && pagina * porPagina + i < lineas.length; i++) {
                    g.drawString(lineas[pagina * porPagina + i], (int) pf.getImageableX(), (int) pf.getImageableY() + alto * (i + 1));
                }
                return Printable.PAGE_EXISTS;
            });
            job.print();
        } catch (PrinterException ex) {
            throw new IllegalStateException("No se pudo imprimir en " + impresora, ex);
        }
    }

    public void setTextDoc(String text) {
        texto = new StringBuilder(text);
    }

    public String getTextDoc() {
        return texto.toString();
    }
}
