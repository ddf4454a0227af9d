/*
 * Composite key of Integer idoperacion, Integer idcuenta and Short orden for a JPA entity. It has
 * the same shape as MovCuentaCPK but is a separate type, so, given the exact class check in
 * equals, a key of one type never equals a key of the other. All three fields start null under the
 * no-argument constructor, and every setter takes a boxed value, so equals and hashCode handle
 * nulls field by field.
 */
package brimevel.epk;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.Embeddable;

@Embeddable
public class MovCuentaPPK implements Serializable {
    /**
     * Referencia de la operación ligada.
     */
    protected Integer idoperacion;
    /**
     * Clave de cuenta a utilizar
     */
    protected Integer idcuenta;
    /**
     * Orden del registro.
     */
    @Basic(optional = false)
    @Column(name = "orden", nullable = false)
    protected Short orden;

    public MovCuentaPPK() {
    }

    public MovCuentaPPK(Integer idoperacion, Integer idcuenta, Short orden) {
        this.idoperacion = idoperacion;
        this.idcuenta = idcuenta;
        this.orden = orden;
    }

    public Integer getIdoperacion() {
        return idoperacion;
    }

    public void setIdoperacion(Integer idoperacion) {
        this.idoperacion = idoperacion;
    }

    public Integer getIdcuenta() {
        return idcuenta;
    }

    public void setIdcuenta(Integer idcuenta) {
        this.idcuenta = idcuenta;
    }

    public Short getOrden() {
        return orden;
    }

    public void setOrden(Short orden) {
        this.orden = orden;
    }

    @Override
    public int hashCode() {
        // Objects.hash runs over (idoperacion, idcuenta, orden). For (4, 0, 2) it gives 31+4=35,
        // then 35*31+0=1085, then 1085*31+2=33637. Nulls hash as 0.
        return Objects.hash(idoperacion, idcuenta, orden);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        // Fields are compared in declaration order, and the method returns false at the first
        // mismatch through null-safe Objects.equals.
        final MovCuentaPPK other = (MovCuentaPPK) obj;
        if (!Objects.equals(this.idoperacion, other.idoperacion)) {
            return false;
        }
        if (!Objects.equals(this.idcuenta, other.idcuenta)) {
            return false;
        }
        return Objects.equals(this.orden, other.orden);
    }

    @Override
    public String toString() {
        return "MovCuentaPPK{" + "idoperacion=" + idoperacion + ", idcuenta=" + idcuenta + ", orden=" + orden + '}';
    }

}
