/*
 * Builds one row of a credit or account history: date, document text, number, description, debit
 * (debe), credit (haber) and balance (saldo). Every constructor ends in the nine-argument one.
 * When given an operation and a movement type, it looks up the cash or bank movement and adds
 * payment detail to the description. Rows sort by date, then by operation id. The balance always
 * starts at zero, so code that walks the sorted rows has to fill it in through setSaldo.
 */
package brimevel.bns;

import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.persistence.EntityManager;

import brimevel.com.DBM;
import brimevel.ent.ChequesC;
import brimevel.ent.Documentos;
import brimevel.ent.DocumentosPago;
import brimevel.ent.MovBanco;
import brimevel.ent.MovCaja;
import brimevel.ent.NotasCreditoC;
import brimevel.ent.OperacionesCaja;
import brimevel.ent.TarjetasC;
import brimevel.epk.MovBancoPK;
import brimevel.epk.MovCajaPK;

public class HistorialCredito implements Comparable<HistorialCredito>{

    /**
     * Holds 0 when no operation is given, so every such row ties with the others in compareTo.
     */
    private Integer idoperacion;
    private Date fecha;
    private String documento;
    private String descripcion;    
    private Long numero;
    private double debe;
    private double haber;
    /**
     * Always 0.00 after construction; only setSaldo changes it.
     */
    private double saldo;
    
    public HistorialCredito() {
        // Passes 0.0 for debe and haber because both are unboxed later. A null amount would throw,
        // and the exception would be logged and rethrown.
        this(null, null, null, null, 0.0, 0.0, null, null, null);
    }

    public HistorialCredito(OperacionesCaja operacion, Date fecha, Long numero, Double debe, Double haber, String descripcion) {
        this(operacion, fecha, (Documentos) null, numero, debe, haber, descripcion, null, null);
    }

    public HistorialCredito(OperacionesCaja operacion, Date fecha, Documentos documento, Long numero, Double debe, Double haber, String descripcion) {
        this(operacion, fecha, documento, numero, debe, haber, descripcion, null, null);
    }
    
    /**
     * idcuenta is never read. With no operation, idoperacion is 0 and no movement lookup takes
     * place.
     */
    public HistorialCredito(Integer idcuenta, Date fecha, Documentos documento, Long numero, Double debe, Double haber, String descripcion) {
        this((OperacionesCaja) null, fecha, documento, numero, debe, haber, descripcion, null, null);
    }
    
    /**
     * Opens an EntityManager only to look up the movement named by ctype ("MovCaja" or
     * "MovBanco"), keyed by operation id and orden. It is closed in finally. Any exception is
     * logged and rethrown to the caller.
     */
    public HistorialCredito(OperacionesCaja operacion, Date fecha, Documentos documento, Long numero, Double debe, Double haber, String descripcion, Short orden, String ctype) {
        // Created before the try, so a failure here skips the finally and there is no manager to
        // close.
        EntityManager em = DBM.getEntityManagerFactory().createEntityManager();
        try {            
            idoperacion = 0;
            if (operacion != null)
                idoperacion = operacion.getIdoperacion();
            this.fecha = fecha;
            this.descripcion = descripcion;
            MovBanco movbanco = null;
            DocumentosPago docpago = null;
            // A lookup happens only when both ctype and operation are present; any other ctype
            // value leaves both movement variables null.
            if (ctype != null && operacion != null) {
                if (ctype.equals("MovCaja")) {
                    // em.find returns null when no row matches the key. getDocPago then throws,
                    // and the catch logs the exception and rethrows it as IllegalStateException.
                    MovCaja movcaja = em.find(MovCaja.class, new MovCajaPK(operacion.getIdoperacion(), orden));
                    docpago = movcaja.getDocPago();
                }
                if (ctype.equals("MovBanco")) {
                    movbanco = em.find(MovBanco.class, new MovBancoPK(operacion.getIdoperacion(), orden));
                }
            }
            // A bank movement takes precedence over a payment document, and the cash suffix is the
            // last case. Example: descripcion "Abono" with haber 50 and no movement found becomes
            // "Abono, Efectivo".
            if (movbanco != null)
                this.descripcion = descripcion +", "+movbanco.toString();
            else
            if (docpago != null) {
                String tipopago = "";
                // Any other DocumentosPago subtype leaves tipopago empty, so the description is
                // kept as it is.
                if (docpago instanceof ChequesC)
                    tipopago = ", Cheque "+docpago;
                else if (docpago instanceof NotasCreditoC)
                    tipopago = ", "+docpago;
                else if (docpago instanceof TarjetasC)
                    tipopago = ", "+docpago;
                this.descripcion = descripcion + tipopago;
            } else {
                // The two payment labels are compared ignoring case and never get the cash suffix.
                // Example: "pago de cliente" with haber 100 stays unchanged, and any row with
                // haber 0 stays unchanged too.
                if (haber > 0 && !"Pago a Proveedor".equalsIgnoreCase(descripcion) && !"Pago de Cliente".equalsIgnoreCase(descripcion))
                    this.descripcion = descripcion + ", Efectivo";
            }
            // This uses the document's toString, but setDocumento uses getDescripcion, so the two
            // can store different text for the same document.
            if (documento != null)
                this.documento = documento.toString();
            this.numero = numero;
            this.debe = debe;
            this.haber = haber;
            this.saldo = 0.00;
        } catch (Exception ex) {
            Logger.getLogger(HistorialCredito.class.getName()).log(Level.SEVERE, null, ex);
            throw new IllegalStateException(ex);
        } finally {
            em.close();
        }
    }

    public Date getFecha() {
        return fecha;
    }

    public void setFecha(Date fecha) {
        this.fecha = fecha;
    }

    public String getDescripcion() {
        return descripcion;
    }

    public void setDescripcion(String descripcion) {
        this.descripcion = descripcion;
    }

    public String getDocumento() {
        return documento;
    }

    /**
     * A null argument leaves the current text untouched instead of clearing it.
     */
    public void setDocumento(Documentos documento) {
        if (documento != null)
            this.documento = documento.getDescripcion();
    }

    public Long getNumero() {
        return numero;
    }

    public void setNumero(long numero) {
        this.numero = numero;
    }

    public Double getDebe() {
        return debe;
    }

    public void setDebe(double monto) {
        this.debe = monto;
    }

    public Double getHaber() {
        return haber;
    }

    public void setHaber(double monto) {
        this.haber = monto;
    }

    public Double getSaldo() {
        return saldo;
    }

    public void setSaldo(double saldo) {
        this.saldo = saldo;
    }

    /**
     * Orders rows by fecha and breaks ties with idoperacion. Example: two rows on the same date
     * with ids 7 and 3 sort as 3, then 7. A null fecha on either row throws.
     */
    @Override
    public int compareTo(HistorialCredito object) {
        if (this.fecha.compareTo(object.fecha)==0)
            return this.idoperacion.compareTo(object.idoperacion);
        else
            return this.fecha.compareTo(object.fecha);
    }
}
