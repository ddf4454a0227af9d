/*
 * Holds one payment on an account for display. It keeps the cash operation alongside its own date,
 * payment form, state, amount, name and bank movement, which are set separately. The getters that
 * read the operation need setOperacion to have been called first.
 */
package brimevel.bns;

import java.util.Date;

import brimevel.ent.MovBanco;
import brimevel.ent.OperacionesCaja;

public class PagosCuenta{

    private OperacionesCaja operacion = null;
    private Date fecha;
    private String formapago;
    private String estado;
    /**
     * Amount and name start as 0.0 and "" so their getters return non-null values before any
     * setter runs.
     */
    private Double monto = 0.0;
    private String nombre = "";
    private MovBanco movbanco;


    public PagosCuenta() {
        formapago = null;
        estado = null;
        movbanco = null;
    }

    public OperacionesCaja getOperacion() {
        return operacion;
    }

    public void setOperacion(OperacionesCaja pago) {
        this.operacion = pago;
    }

    /**
     * Reads the operation's date, which is separate from the fecha field; throws when no operation
     * is set.
     */
    public Date getFechaOperacion() {
        return operacion.getFecha();
    }

    /**
     * Example: document description "Factura" and numero 15 give "Factura No. 15"; returns "" when
     * the operation has no document.
     */
    public String getDocumento() {
        if (operacion.getDocumento() != null)
            return operacion.getDocumento().getDescripcion() +" No. "+operacion.getNumero();
        else
            return "";
    }

    public String getNombre() {
        return nombre;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    public Date getFecha() {
        return fecha;
    }

    public void setFecha(Date fecha) {
        this.fecha = fecha;
    }

    public Double getMonto() {
        return monto;
    }

    public void setMonto(Double monto) {
        this.monto = monto;
    }

    public String getFormaPago() {
        return formapago;
    }

    public void setFormaPago(String formapago) {
        this.formapago = formapago;
    }

    public MovBanco getMovBanco() {
        return movbanco;
    }

    public void setMovBanco(MovBanco movbanco) {
        this.movbanco = movbanco;
    }

    public String getEstado() {
        return estado;
    }

    public void setEstado(String estado) {
        this.estado = estado;
    }
}
