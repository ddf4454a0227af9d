/*
 * Feeds a JasperReports report a single row that describes either a credit note or a debit note.
 * Each constructor stores one of the two notes and sets the other to null. Every field lookup then
 * picks its source by testing the credit note for null. next() yields exactly one row, so the
 * engine reads the fields once and stops on the following call.
 */
package brimevel.dsm;

import nescer.tools.utl.NsrTools;

import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRField;

import brimevel.ent.NotasCreditoC;
import brimevel.ent.NotasDebitoC;

public class NotasDS implements JRDataSource {
    private final NotasCreditoC notacredito;
    private final NotasDebitoC  notadebito;
    /**
     * Starts at -1 so that the first next() moves to 0 and reports a row, and the second moves
     * past the single row.
     */
    private int indice = -1;       

    public NotasDS(NotasCreditoC nota) {
        notacredito = nota;
        notadebito  = null;
    }

    public NotasDS(NotasDebitoC nota) {
        notadebito  = nota;
        notacredito = null;
    }
    
    @Override
    public boolean next() throws JRException {
        // Example: the first call turns -1 into 0, and 0 < 1 gives true. The second call turns 0
        // into 1 and gives false, so at most one row is ever produced.
        return ++indice < 1;
    }

    @Override
    public Object getFieldValue(JRField jrf) throws JRException {
        Object valor = null;
        
        // Field names not listed here fall through to default and come back as null.
        switch (jrf.getName()) {
            case "nombre":
                if (notacredito != null) {
                    valor = notacredito.getCliente().getNombre();
                } else {
                    valor = notadebito.getCliente().getNombre();
                } break;
            case "fecha":
                if (notacredito != null) {
                    valor = notacredito.getFecha();
                } else {
                    valor = notadebito.getFecha();
                }
                break;
            case "numero":
                if (notacredito != null) {
                    valor = notacredito.getNumero();
                } else {
                    valor = notadebito.getNumero();
                }
                break;
            case "documento":
                if (notacredito != null) {
                    // The document is turned into text with toString, so the report receives a
                    // string rather than the document object.
                    valor = notacredito.getDocumento().toString();
                } else {
                    valor = notadebito.getDocumento().toString();
                }
                break;
            case "monto":
                if (notacredito != null) {
                    valor = notacredito.getMonto();
                } else {
                    valor = notadebito.getMonto();
                }
                break;
            case "montoenletras":
                if (notacredito != null) {
                    // The amount is converted to double and passed to NsrTools.getLetterOfNumber,
                    // and that call's result becomes the field value.
                    valor = NsrTools.getLetterOfNumber(notacredito.getMonto().doubleValue());
                } else {
                    valor = NsrTools.getLetterOfNumber(notadebito.getMonto().doubleValue());
                }
                break;
            case "descripcion":
                if (notacredito != null) {
                    valor = notacredito.getDescripcion();
                } else {
                    valor = notadebito.getDescripcion();
                }
                break;
            default:
                break;
        }
        return valor;
    }
    
}
