/*
 * Composite key of an Integer idoperacion and a Short orden, embedded in a JPA entity. Here orden
 * is a boxed Short in both the constructor and the setter, and the no-argument constructor leaves
 * it null, so hashCode guards both fields against null. equals and hashCode both use the two
 * fields, as JPA requires of key classes.
 */
package brimevel.epk;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.Embeddable;

@Embeddable
public class MovGastoPK implements Serializable {
    
    protected Integer idoperacion;
    @Basic(optional = false)
    @Column(name = "orden", nullable = false)
    protected Short orden;
    
    public MovGastoPK() {
    }
    
    public MovGastoPK(Integer idoperacion, Short orden) {
        this.idoperacion = idoperacion;
        this.orden = orden;
    }

    public Integer getIdoperacion() {
        return idoperacion;
    }

    public void setIdoperacion(Integer idoperacion) {
        this.idoperacion = idoperacion;
    }

    public Short getOrden() {
        return orden;
    }

    public void setOrden(Short orden) {
        this.orden = orden;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // orden is hashed first. Example: orden=1, idoperacion=10 gives 31+1=32, then
        // 31*32+10=1002.
        result = prime * result + ((orden == null) ? 0 : orden.hashCode());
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
        // Only an exact class match can be equal, so subclasses are rejected.
        if (getClass() != obj.getClass()) {
            return false;
        }
        final MovGastoPK other = (MovGastoPK) obj;
        if (!Objects.equals(this.idoperacion, other.idoperacion)) {
            return false;
        }
        return Objects.equals(this.orden, other.orden);
    }

    @Override
    public String toString() {
        return "MovGastoPK{" + "idoperacion=" + idoperacion + ", orden=" + orden + '}';
    }
    
}
