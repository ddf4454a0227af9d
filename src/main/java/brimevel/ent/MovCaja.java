/*
 * JPA entity for the "movcaja" table, where each row is a cash-box movement. It holds a box, a
 * date, a description, income and expense amounts and an optional payment document. Its key is an
 * embedded MovCajaPK of an operation id and an order number, and @MapsId fills the operation part
 * from the OperacionesCaja relation. saldo is never stored and only holds a value callers set.
 * Equality and hashing use only the key.
 */
package brimevel.ent;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.MapsId;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import javax.persistence.Transient;
import javax.validation.constraints.NotNull;
import javax.xml.bind.annotation.XmlRootElement;

import brimevel.epk.MovCajaPK;

@Entity
@Table(name = "movcaja")
@XmlRootElement
@NamedQueries({
    @NamedQuery(name = "MovCaja.findAll", query = "SELECT m FROM MovCaja m")})
public class MovCaja implements Serializable {
    private static final long serialVersionUID = 1L;
    @EmbeddedId
    private MovCajaPK idmovcajapk;
    @NotNull(message = "Se debe especificar una caja")
    @JoinColumn(name = "idcaja", referencedColumnName = "idcaja", nullable = false)
    @ManyToOne(optional = false)
    private Cajas idcaja;
    @NotNull(message = "Se debe especificar una fecha")
    @Basic(optional = false)
    @Column(name = "fecha", nullable = false)
    @Temporal(TemporalType.DATE)
    private Date fecha;
    @Basic(optional = false)
    @Column(name = "descripcion", nullable = true, length = 100)
    private String descripcion;
    // Primitive double, so ingreso and egreso can never be null; they default to 0.0 in every
    // constructor that does not set them.
    @Basic(optional = false)
    @Column(name = "ingreso", nullable = false)
    private double ingreso;
    @Basic(optional = false)
    @Column(name = "egreso", nullable = false)
    private double egreso;
    // @MapsId("idoperacion") lets this relation supply the idoperacion part of the embedded key.
    @ManyToOne
    @MapsId("idoperacion")
    @JoinColumn(name = "idoperacion")
    private OperacionesCaja idoperacion;
    @JoinColumn(name = "iddocpago", referencedColumnName = "iddocpago", nullable = true)
    @ManyToOne(optional = true)
    private DocumentosPago iddocpago;
    // Transient, so it is never persisted; every constructor starts it at 0.0.
    @Transient
    private Double saldo;

    public MovCaja() {
        saldo = 0.00;
        ingreso = 0.00;
        egreso = 0.00;
        idmovcajapk = new MovCajaPK();
    }

    // ingreso and egreso are not assigned here but still read 0.0, because primitive fields
    // default to zero.
    public MovCaja(Integer idoperacion, Short orden) {
        idmovcajapk = new MovCajaPK(idoperacion, orden);
        saldo = 0.00;
    }

    // Lets callers create a keyed movement with its amounts already set, for example ingreso 150.0
    // and egreso 0.0.
    public MovCaja(Integer idoperacion, Short orden, double ingreso, double egreso) {
        saldo = 0.00;
        this.ingreso = ingreso;
        this.egreso = egreso;
        idmovcajapk = new MovCajaPK(idoperacion, orden);
    }

    
    public MovCajaPK getIdmovcaja() {
        return idmovcajapk;
    }

    public void setIdmovcaja(MovCajaPK idmovcaja) {
        this.idmovcajapk = idmovcaja;
    }

    public Cajas getCaja() {
        return idcaja;
    }

    public void setCaja(Cajas caja) {
        this.idcaja = caja;
    }

    public Date getFecha() {
        return fecha;
    }

    public void setFecha(Date fecha) {
        this.fecha = fecha;
    }

    // Autoboxes the primitive field, so the returned Double is never null.
    public Double getIngreso() {
        return ingreso;
    }

    public void setIngreso(double ingreso) {
        this.ingreso = ingreso;
    }

    public Double getEgreso() {
        return egreso;
    }

    public void setEgreso(double egreso) {
        this.egreso = egreso;
    }

    public String getDescripcion() {
        return descripcion;
    }

    public void setDescripcion(String descripcion) {
        this.descripcion = descripcion;
    }

    public OperacionesCaja getOperacion() {
        return idoperacion;
    }

    public void setOperacion(OperacionesCaja operacion) {
        this.idoperacion = operacion;
    }

    public DocumentosPago getDocPago() {
        return iddocpago;
    }

    public void setDocPago(DocumentosPago docpago) {
        this.iddocpago = docpago;
    }

    // Reads the order from the embedded key, so it depends on idmovcajapk being non-null.
    public Short getOrden() {
        return idmovcajapk.getOrden();
    }

    public void setOrden(Short orden) {
        idmovcajapk.setOrden(orden);
    }

    public Double getSaldo() {
        return saldo;
    }

    public void setSaldo(Double value) {
        this.saldo = value;
    }

    // Derived only from the embedded key, giving 0 when it is null, to match equals.
    @Override
    public int hashCode() {
        int hash = 0;
        hash += (idmovcajapk != null ? idmovcajapk.hashCode() : 0);
        return hash;
    }

    @Override
    public boolean equals(Object object) {
        // TODO: Warning - this method won't work in the case the id fields are not set
        if (!(object instanceof MovCaja)) {
            return false;
        }
        MovCaja other = (MovCaja) object;
        if ((this.idmovcajapk == null && other.idmovcajapk != null) || (this.idmovcajapk != null && !this.idmovcajapk.equals(other.idmovcajapk))) {
            return false;
        }
        return true;
    }

    // Returns only the description, which may be null since the column is nullable.
    @Override
    public String toString() {
        return descripcion;
    }

}
