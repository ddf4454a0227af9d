/*
 * Composite key pairing an Integer idoperacion with a Short orden, embedded in a JPA entity. The
 * two-argument constructor and setOrden take a primitive short, and the no-argument constructor
 * sets orden to 0, so orden stays non-null. hashCode relies on this when it unboxes the field.
 * Equality and hashing both use the two fields.
 */
package brimevel.epk;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.Embeddable;

@Embeddable
public class MovBancoPK implements Serializable {

    protected Integer idoperacion;

    @Basic(optional = false)
    @Column(name = "orden", nullable = false)
    protected Short orden;

    public MovBancoPK() {
        this.orden = 0;
    }

    public MovBancoPK(Integer idoperacion, short orden) {
        this.idoperacion = idoperacion;
        this.orden = orden;
    }

    public Integer getIdoperacion() {
        return idoperacion;
    }

    public void setIdoperacion(Integer id) {
        this.idoperacion = id;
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
        // Example: idoperacion=7, orden=1 gives 31+1=32, then 31*32+7=999.
        result = prime * result + orden;
        result = prime * result + ((idoperacion == null) ? 0 : idoperacion.hashCode());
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
        // An exact class match keeps subclass instances from equaling this key.
        if (getClass() != obj.getClass()) {
            return false;
        }
        final MovBancoPK other = (MovBancoPK) obj;
        if (!Objects.equals(this.idoperacion, other.idoperacion)) {
            return false;
        }
        return Objects.equals(this.orden, other.orden);
    }

    @Override
    public String toString() {
        return "MovBancoPK{" + "idoperacion=" + idoperacion + ", orden=" + orden + '}';
    }

}
