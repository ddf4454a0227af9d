/*
 * Composite key embedded in a JPA entity, pairing an Integer idorden with a Short orden sequence
 * value. The persistence provider creates instances through the no-argument constructor and
 * compares keys via equals and hashCode, so both methods use the same two fields. Serializable and
 * a public no-argument constructor are what JPA requires of such key classes.
 */
package brimevel.epk;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.Embeddable;

@Embeddable
public class DetalleOrdenCompraPK implements Serializable {

    private Integer idorden;

    @Basic(optional = false)
    @Column(name = "orden", nullable = false)
    private Short orden;

    /**
     * Starts orden at 0 so the field is never null. The other constructor and setOrden take a
     * primitive short, and hashCode unboxes orden with no null check.
     */
    public DetalleOrdenCompraPK() {
        this.orden = 0;
    }

    public DetalleOrdenCompraPK(Integer idorden, short orden) {
        this.idorden = idorden;
        this.orden = orden;
    }

    public Integer getOrdenCompra() {
        return idorden;
    }

    public void setOrdenCompra(Integer id) {
        this.idorden = id;
    }

    public Short getOrden() {
        return orden;
    }

    public void setOrden(short orden) {
        this.orden = orden;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Example: idorden=5, orden=2 gives 31*1+2=33, then 31*33+5=1028.
        result = prime * result + orden;
        result = prime * result + ((idorden == null) ? 0 : idorden.hashCode());
        return result;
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
        final DetalleOrdenCompraPK other = (DetalleOrdenCompraPK) obj;
        if (!Objects.equals(this.idorden, other.idorden)) {
            return false;
        }
        return Objects.equals(this.orden, other.orden);
    }

    @Override
    public String toString() {
        return "DetalleOrdenCompraPK{" + "idorden=" + idorden + ", orden=" + orden + '}';
    }

}
