/*
 * Fills compiled JasperReports reports and either previews them or sends them to a named printer,
 * as a PrinterDoco configuration directs. Every public printDoco overload passes what it has to
 * the private printDoco: file name, report path, data source, parameters, printer configuration or
 * JDBC connection. When no PrinterDoco is given, one is looked up by file name through
 * Tools.getPrinterDoco. setPrinter lets the user choose a .jasper or .xdco file and a printer,
 * then writes a PrinterDoco as XStream XML named after the document.
 */
package brimevel.bns;

import com.thoughtworks.xstream.XStream;

import java.awt.print.PrinterJob;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.Connection;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.HashPrintServiceAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.PrintServiceAttributeSet;
import javax.print.attribute.standard.Copies;
import javax.print.attribute.standard.PrinterName;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileNameExtensionFilter;

import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperReport;
import net.sf.jasperreports.engine.export.JRPrintServiceExporter;
import net.sf.jasperreports.engine.util.JRLoader;
import net.sf.jasperreports.export.SimpleExporterInput;
import net.sf.jasperreports.export.SimplePrintServiceExporterConfiguration;
import net.sf.jasperreports.view.JasperViewer;

import brimevel.Sesion;
import brimevel.ent.Documentos;
import brimevel.utl.Tools;

/**
 * @descripcion: Clase que es usada para manejar los archivos .jasper, funciona
 * para ver un informe sin imprimirlo, imprimir un informe mediante su nombre o
 * inicializar la configuracion de las impresoras
 *
 */
public class DocoPrint {

    /**
     * No report path is passed, so the path must come from the printer configuration, and the
     * report is filled from the JDBC connection.
     */
    public void printDoco(String documento, Connection conn, Map<String, Object> parametros) {
        this.printDoco(documento, null, null, parametros, null, conn);
    }

    /**
     * With no report path here, the report file also comes only from the configuration found under
     * the document name.
     */
    public void printDoco(String documento, JRDataSource datasource) {
        this.printDoco(documento, null, datasource, null, null, null);
    }

    public void printDoco(String documento, JRDataSource datasource, Map<String, Object> parametros) {
        this.printDoco(documento, null, datasource, parametros, null, null);
    }

    /**
     * The Documentos entity supplies both the configuration name and a default report path, which
     * the configuration can override.
     */
    public void printDoco(Documentos documento, JRDataSource datasource) {
        this.printDoco(documento.getFileName(), documento.getDoco(), datasource, null, null, null);
    }

    public void printDoco(Documentos documento, JRDataSource datasource, Map<String, Object> parametros) {
        this.printDoco(documento.getFileName(), documento.getDoco(), datasource, parametros, null, null);
    }

    /**
     * An explicit configuration skips the lookup by file name.
     */
    public void printDoco(PrinterDoco printerdoco, JRDataSource datasource, Map<String, Object> parametros) {
        this.printDoco(null, null, datasource, parametros, printerdoco, null);
    }

    /* METODO PRIVADO QUE REALIZA LOS PRINT Y PREVIEW */
    private void printDoco(String filename, String docofile, JRDataSource datasource, Map<String, Object> parametros, PrinterDoco printerdoco, Connection connection) {
        // If no configuration is found, nothing is printed or previewed and no message is shown.
        if (printerdoco == null) {
            printerdoco = Tools.getPrinterDoco(filename);
        }

        // Printers are checked even for preview, so with no printer installed a preview is not
        // shown either.
        PrintService service[] = PrintServiceLookup.lookupPrintServices(null, null);
        if (printerdoco != null && service.length > 0) {
            try {
                /* EL DOCUMENTO CONFIGURADO EN LA IMPRESORA TIENE PRIORIDAD */
                String doco = docofile;
                if (printerdoco.getDoco() != null) {
                    doco = printerdoco.getDoco();
                }

                // The file must hold a compiled, serialized JasperReport; other content fails the
                // cast or raises JRException.
                JasperReport jasperReport = (JasperReport) JRLoader.loadObjectFromFile(doco);
                JasperPrint jasperPrint;

                // Data sources are chosen in priority order: data source, then connection, then
                // parameters alone. parametros may be null in the data-source overloads.
                if (datasource != null) {
                    jasperPrint = JasperFillManager.fillReport(jasperReport, parametros, datasource);
                } else if (connection != null) {
                    jasperPrint = JasperFillManager.fillReport(jasperReport, parametros, connection);
                } else {
                    jasperPrint = JasperFillManager.fillReport(jasperReport, parametros);
                }

                // Passing false as the exit-on-close flag keeps the application running when the
                // viewer window is closed.
                if (printerdoco.isPreview()) {
                    JasperViewer.viewReport(jasperPrint, false);
                } else {
                    PrintRequestAttributeSet printRequestAttributeSet = new HashPrintRequestAttributeSet();
                    PrintServiceAttributeSet printServiceAttributeSet = new HashPrintServiceAttributeSet();
                    // The target printer is chosen by the configured name, and the copy count
                    // comes from the same configuration.
                    printServiceAttributeSet.add(new PrinterName(printerdoco.getImpresora(), null));
                    printRequestAttributeSet.add(new Copies(printerdoco.getCopias()));

                    /* these are the lines that determine the printer */
                    JRPrintServiceExporter exporter = new JRPrintServiceExporter();
                    exporter.setExporterInput(new SimpleExporterInput(jasperPrint));
                    SimplePrintServiceExporterConfiguration configuration = new SimplePrintServiceExporterConfiguration();
                    configuration.setPrintRequestAttributeSet(printRequestAttributeSet);
                    configuration.setPrintServiceAttributeSet(printServiceAttributeSet);
                    // Both dialogs are turned off, so the job goes straight to the printer without
                    // user input.
                    configuration.setDisplayPageDialog(false);
                    configuration.setDisplayPrintDialog(false);
                    exporter.setConfiguration(configuration);
                    exporter.exportReport();
                }
            } catch (JRException ex) {
                // A cause whose message is exactly "Printer is not accepting job." (case ignored)
                // is reported as a switched-off printer. Every other JRException is logged at
                // SEVERE, and non-JRException exceptions propagate.
                if (ex.getCause() != null && "Printer is not accepting job.".equalsIgnoreCase(ex.getCause().getMessage())) {
                    JOptionPane.showMessageDialog(null, "La impresora esta apagada.", "Impresión", JOptionPane.INFORMATION_MESSAGE);
                } else {
                    Logger.getLogger(DocoPrint.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
        } else {
            // The message is shown only when a configuration exists but no print service is
            // installed.
            if (printerdoco != null && service.length == 0) {
                JOptionPane.showMessageDialog(null, "No se ha instalado una impresora.", "Impresión", JOptionPane.INFORMATION_MESSAGE);
            }
        }
    }

    /* METODO QUE SE USA PARA INICIAR LA IMPRESORA A USAR POR EL DOCUMENTO */
    public void setPrinter(String documento) {
        XStream xs = new XStream();
        PrinterJob printerJob = PrinterJob.getPrinterJob();
        String doco = null;

        // Nos aseguramos de seleccionar un .jasper o un xdco
        JFileChooser fileChooser = new JFileChooser();
        // The filter limits the chooser to .jasper and .xdco files.
        fileChooser.setFileFilter(new FileNameExtensionFilter("Archivos de Impresión", "jasper", "xdco"));
        int result = fileChooser.showOpenDialog(null);
        // Cancelling the file chooser returns before any printer dialog, so nothing is written.
        if (result == JFileChooser.APPROVE_OPTION) {
            doco = fileChooser.getSelectedFile().toString();
        } else {
            return;
        }

        // If the print dialog is cancelled nothing is saved; the copy count and printer name are
        // read only after it is accepted.
        if (printerJob.printDialog()) {
            try {
                PrinterDoco printerDoco = new PrinterDoco();
                printerDoco.setCopias(printerJob.getCopies());
                printerDoco.setImpresora(printerJob.getPrintService().getName());
                printerDoco.setDoco(doco);
                // The stream is closed automatically, and an existing configuration for the same
                // document is overwritten.
                try (FileOutputStream out = new FileOutputStream(this.getFile(documento))) {
                    xs.toXML(printerDoco, out);
                }
            } catch (IOException ex) {
                Logger.getLogger(DocoPrint.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
    }

    /**
     * Creates the configuration directory if it is missing.
     */
    private File getFile(String filename) {
        String ruta = Sesion.getInstance().getPrinterDocoPath();
        File file = new File(ruta);
        if (!file.exists()) {
            file.mkdirs();
        }
        filename = filename + ".xml";
        // The path is built by plain concatenation, so the session path must end with a separator;
        // for example "conf/" and "ventas" give "conf/ventas.xml".
        file = new File(ruta + filename);
        return file;
    }
}
