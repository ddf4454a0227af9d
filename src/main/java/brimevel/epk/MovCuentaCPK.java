/*
 * Three-part composite key of Integer idoperacion, Integer idcuenta and Short orden, embedded in a
 * JPA entity. Every field here, orden included, may be null: the no-argument constructor leaves
 * all three unset and setOrden accepts a boxed Short. For that reason hashing and equality are
 * null-safe for every field. equals checks the fields in declaration order and stops at the first
 * mismatch.
 */
package brimevel.epk;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.Embeddable;

@Embeddable
public class MovCuentaCPK implements Serializable {
    /**
     * Referencia de registro ligado.
     */
    protected Integer idoperacion;
    /**
     * Clave de la cuenta afectada
     */
    protected Integer idcuenta;
    /**
     * Orden del registro contable
     */
    @Basic(optional = false)
    @Column(name = "orden", nullable = false)
    protected Short orden;

    public MovCuentaCPK() {
    }

    public MovCuentaCPK(Integer idoperacion, Integer idcuenta, Short orden) {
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
        // Objects.hash folds the values as 31*h+x, starting from h=1, with nulls counted as 0. For
        // (1, 2, 3) it gives 31+1=32, then 32*31+2=994, then 994*31+3=30817.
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
        // Exact class comparison makes subclass instances unequal to this key.
        if (getClass() != obj.getClass()) {
            return false;
        }
        final MovCuentaCPK other = (MovCuentaCPK) obj;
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
        return "MovCuentaCPK{" + "idoperacion=" + idoperacion + ", idcuenta=" + idcuenta + ", orden=" + orden + '}';
    }

}
