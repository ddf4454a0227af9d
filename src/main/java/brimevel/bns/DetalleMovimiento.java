/*
 * One row of an account movement listing. It holds account, date, client, type, description,
 * operation and movement documents, payment form, number, and income, expense and balance. Every
 * value is stored as the caller sets it; saldo is not computed from ingreso and egreso. The amount
 * getters box primitive fields, so they never return null, while numero, the document fields and
 * formapago start null.
 */
package brimevel.bns;

import java.util.Date;

public class DetalleMovimiento {

    private String cuenta = "";
    private Date fecha;
    private String cliente;
    private String tipo = "";
    private String descripcion;
    private String docoperacion;
    private String docmovimiento;
    private String formapago;
    private Long numero;
    private double ingreso;
    private double egreso;
    private double saldo;

    public DetalleMovimiento() {
        this.fecha = null;
        this.cliente = "";
        this.descripcion = "";
        this.docoperacion = null;
        this.docmovimiento = null;
        this.formapago = null;
        this.numero = null;
        this.ingreso = 0;
        this.egreso = 0;
        this.saldo = 0;
    }

    public String getCuenta() {
        return cuenta;
    }

    public void setCuenta(String cuenta) {
        this.cuenta = cuenta;
    }

    public String getTipo() {
        return tipo;
    }

    public void setTipo(String tipo) {
        this.tipo = tipo;
    }

    public Date getFecha() {
        return fecha;
    }

    public void setFecha(Date fecha) {
        this.fecha = fecha;
    }

    public String getCliente() {
        return cliente;
    }

    public void setCliente(String cliente) {
        this.cliente = cliente;
    }

    public String getDescripcion() {
        return descripcion;
    }

    public void setDescripcion(String descripcion) {
        this.descripcion = descripcion;
    }

    /**
     * getDocumento and setDocumento use the operation document; the movement document goes through
     * getDocumentoMov.
     */
    public String getDocumento() {
        return docoperacion;
    }

    public void setDocumento(String documento) {
        this.docoperacion = documento;
    }

    public String getDocumentoMov() {
        return docmovimiento;
    }

    public void setDocumentoMov(String documento) {
        this.docmovimiento = documento;
    }

    public String getFormaPago() {
        return formapago;
    }

    public void setFormaPago(String formapago) {
        this.formapago = formapago;
    }

    public Long getNumero() {
        return numero;
    }

    /**
     * Takes a primitive long, so once a number is set it cannot be reset to null through this
     * setter.
     */
    public void setNumero(long numero) {
        this.numero = numero;
    }

    public Double getIngreso() {
        return ingreso;
    }

    public void setIngreso(double monto) {
        this.ingreso = monto;
    }

    public Double getEgreso() {
        return egreso;
    }

    public void setEgreso(double monto) {
        this.egreso = monto;
    }

    public Double getSaldo() {
        return saldo;
    }

    public void setSaldo(double saldo) {
        this.saldo = saldo;
    }

}
