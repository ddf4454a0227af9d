/*
 * JPA entity for the "movcuentac" table, where each row is a customer-account movement. It holds a
 * date, an amount and a free-text ctype. Its embedded MovCuentaCPK key has three parts: operation
 * id, account id and order. Two @MapsId relations fill the account and operation parts from
 * CuentaClientes and OperacionesCaja. Equality, hashing and toString all go through that key.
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
import javax.validation.constraints.NotNull;
import javax.xml.bind.annotation.XmlRootElement;

import brimevel.epk.MovCuentaCPK;

@Entity
@Table(name = "movcuentac")
@XmlRootElement
@NamedQueries({
    // Orders results by the account relation, so movements of the same account come out grouped.
    @NamedQuery(name = "MovCuentaC.findAll", query = "SELECT m FROM MovCuentaC m ORDER BY m.idcuenta")})
public class MovCuentaC implements Serializable {
    private static final long serialVersionUID = 1L;
    @EmbeddedId
    private MovCuentaCPK idmovcuentapk;
    @NotNull(message = "Se debe especificar una fecha")
    @Basic(optional = false)
    @Column(name = "fecha", nullable = false)
    @Temporal(TemporalType.DATE)
    private Date fecha;
    // @MapsId("idcuenta") makes the CuentaClientes relation supply the idcuenta part of the key.
    @ManyToOne
    @MapsId("idcuenta")
    @JoinColumn(name = "idcuenta")
    private CuentaClientes idcuenta;
    // @MapsId("idoperacion") makes the OperacionesCaja relation supply the idoperacion part of the
    // key.
    @ManyToOne
    @MapsId("idoperacion")
    @JoinColumn(name = "idoperacion")
    private OperacionesCaja idoperacion;
    @NotNull(message = "Debe asignar un monto")
    @Basic(optional = false)
    @Column(name = "monto", nullable = false)
    private Double monto;
    // Free text of up to 50 characters, required before validation passes; it is read and written
    // through getType and setType.
    @NotNull(message = "Debe especificar ctype")
    @Basic(optional = false)
    @Column(name = "ctype", nullable = false, length = 50)
    private String ctype;

    // Creates only an empty key; monto, ctype and fecha stay null until set, and validation
    // rejects a save while they do.
    public MovCuentaC() {
        idmovcuentapk = new MovCuentaCPK();
    }

    // Argument order is operation, account, order, which must match the MovCuentaCPK constructor.
    public MovCuentaC(Integer idoperacion, Integer idcuenta, Short orden) {
        idmovcuentapk = new MovCuentaCPK(idoperacion, idcuenta, orden);
    }

    public MovCuentaCPK getIdmovcuenta() {
        return idmovcuentapk;
    }

    public void setIdmovcuenta(MovCuentaCPK idmovcuenta) {
        this.idmovcuentapk = idmovcuenta;
    }

    public Date getFecha() {
        return fecha;
    }

    public void setFecha(Date fecha) {
        this.fecha = fecha;
    }

    public CuentaClientes getCuenta() {
        return idcuenta;
    }

    public void setCuenta(CuentaClientes cuenta) {
        this.idcuenta = cuenta;
    }

    public OperacionesCaja getOperacion() {
        return idoperacion;
    }

    public void setOperacion(OperacionesCaja operacion) {
        this.idoperacion = operacion;
    }

    public Double getMonto() {
        return monto;
    }

    public void setMonto(Double monto) {
        this.monto = monto;
    }

    // Reads the order from the embedded key, so it depends on idmovcuentapk being non-null.
    public Short getOrden() {
        return idmovcuentapk.getOrden();
    }

    public void setOrden(Short orden) {
        idmovcuentapk.setOrden(orden);
    }

    public String getType() {
        return ctype;
    }

    public void setType(String type) {
        ctype = type;
    }

    // Derived only from the embedded key, giving 0 when it is null, to match equals.
    @Override
    public int hashCode() {
        int hash = 0;
        hash += (idmovcuentapk != null ? idmovcuentapk.hashCode() : 0);
        return hash;
    }

    @Override
    public boolean equals(Object object) {
        // TODO: Warning - this method won't work in the case the id fields are not set
        if (!(object instanceof MovCuentaC)) {
            return false;
        }
        MovCuentaC other = (MovCuentaC) object;
        if ((this.idmovcuentapk == null && other.idmovcuentapk != null) || (this.idmovcuentapk != null && !this.idmovcuentapk.equals(other.idmovcuentapk))) {
            return false;
        }
        return true;
    }

    // Delegates to the key's toString, so it throws NullPointerException if the key was set to
    // null.
    @Override
    public String toString() {
        return idmovcuentapk.toString();
    }

}
