/*
 * JPA entity for table movcuentap: each row ties one cash operation (OperacionesCaja) to one
 * supplier account (CuentaProveedores) and records its amount, date and ctype. Its identity is an
 * embedded composite key of operation id, account id and an order number. The two many-to-one
 * associations use @MapsId, so their foreign-key columns are shared with parts of that key instead
 * of being mapped twice. The order accessors read and write straight through to the key, and
 * equals and hashCode depend only on the key, so two instances with the same key compare equal
 * whatever their other fields.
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

import brimevel.epk.MovCuentaPPK;

/**
 * The named query findAll orders its results by the idcuenta association rather than by any scalar
 * column.
 */
@Entity
@Table(name = "movcuentap")
@XmlRootElement
@NamedQueries(
        @NamedQuery(name = "MovCuentaP.findAll", query = "SELECT m FROM MovCuentaP m ORDER BY m.idcuenta")
)
public class MovCuentaP implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Both constructors create this key, so getOrden and setOrden work on a new instance; after
     * setIdmovcuenta(null) they would throw NullPointerException.
     */
    @EmbeddedId
    private MovCuentaPPK idmovcuentapk;

    @NotNull(message = "Debe especificar ctype")
    @Basic(optional = false)
    @Column(name = "ctype", nullable = false, length = 50)
    private String ctype;

    @NotNull(message = "Se debe especificar una fecha")
    @Basic(optional = false)
    @Column(name = "fecha", nullable = false)
    @Temporal(TemporalType.DATE)
    private Date fecha;

    @MapsId("idcuenta")
    @JoinColumn(name = "idcuenta")
    @ManyToOne
    private CuentaProveedores idcuenta;   // relacion con la cuenta

    @NotNull(message = "Debe asignar un monto")
    @Basic(optional = false)
    @Column(name = "monto", nullable = false)
    private Double monto;     // monto de la operacion

    @MapsId("idoperacion")
    @JoinColumn(name = "idoperacion")
    @ManyToOne
    private OperacionesCaja idoperacion;  // relacion con la operacion de caja
    
    
    /**
     * The no-argument form is the one JPA uses to build instances when loading rows, and it starts
     * with an empty key so that setOrden can fill the order before persisting.
     */
    public MovCuentaP() {
        this.idmovcuentapk = new MovCuentaPPK();
    }

    public MovCuentaP(Integer idoperacion, Integer idcuenta, Short orden) {
        this.idmovcuentapk = new MovCuentaPPK(idoperacion, idcuenta, orden);
    }

    public MovCuentaPPK getIdmovcuenta() {
        return idmovcuentapk;
    }

    public void setIdmovcuenta(MovCuentaPPK idmovcuenta) {
        this.idmovcuentapk = idmovcuenta;
    }

    public Date getFecha() {
        return fecha;
    }

    public void setFecha(Date fecha) {
        this.fecha = fecha;
    }

    public CuentaProveedores getCuenta() {
        return idcuenta;
    }

    public void setCuenta(CuentaProveedores cuenta) {
        this.idcuenta = cuenta;
    }

    public Double getMonto() {
        return monto;
    }

    public void setMonto(Double monto) {
        this.monto = monto;
    }

    public OperacionesCaja getOperacion() {
        return idoperacion;
    }

    public void setOperacion(OperacionesCaja operacion) {
        this.idoperacion = operacion;
    }

    /**
     * The order lives only in the embedded key; this entity has no separate order field.
     */
    public Short getOrden() {
        return this.idmovcuentapk.getOrden();
    }

    public void setOrden(Short orden) {
        this.idmovcuentapk.setOrden(orden);
    }

    public String getType() {
        return ctype;
    }

    public void setType(String type) {
        this.ctype = type;
    }

    @Override
    public int hashCode() {
        // The hash is the key's hash, or 0 when the key is null, which keeps it consistent with
        // equals.
        int hash = 0;
        hash += (idmovcuentapk != null ? idmovcuentapk.hashCode() : 0);
        return hash;
    }

    @Override
    public boolean equals(Object object) {
        // TODO: Warning - this method won't work in the case the id fields are not set
        if (!(object instanceof MovCuentaP)) {
            return false;
        }
        MovCuentaP other = (MovCuentaP) object;
        // Instances differ only when their keys differ; two instances whose keys are both null
        // compare equal.
        if ((this.idmovcuentapk == null && other.idmovcuentapk != null) || (this.idmovcuentapk != null && !this.idmovcuentapk.equals(other.idmovcuentapk))) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        // The text is exactly the key's own toString.
        return idmovcuentapk.toString();
    }
    
}
