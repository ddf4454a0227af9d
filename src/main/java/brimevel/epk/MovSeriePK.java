/*
 * Composite key of two Integers, idoperacion and idserie, embedded in a JPA entity. The
 * no-argument constructor leaves both null. hashCode and equals treat null as a valid value, so
 * two keys with the same nulls in the same places are equal.
 */
package brimevel.epk;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Embeddable;

@Embeddable
public class MovSeriePK implements Serializable {

    protected Integer idoperacion;
    protected Integer idserie;

    public MovSeriePK() {
    }

    public MovSeriePK(Integer idoperacion, Integer idserie) {
        this.idoperacion = idoperacion;
        this.idserie = idserie;
    }

    public Integer getIdoperacion() {
        return idoperacion;
    }

    public void setIdoperacion(Integer idoperacion) {
        this.idoperacion = idoperacion;
    }

    public Integer getIdserie() {
        return idserie;
    }

    public void setIdserie(Integer idserie) {
        this.idserie = idserie;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Example: idoperacion=2, idserie=9 gives 31+2=33, then 31*33+9=1032.
        result = prime * result + ((idoperacion == null) ? 0 : idoperacion.hashCode());
        result = prime * result + ((idserie == null) ? 0 : idserie.hashCode());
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
        // Requiring the same class keeps subclass instances from matching, which keeps equals
        // symmetric.
        if (getClass() != obj.getClass()) {
            return false;
        }
        final MovSeriePK other = (MovSeriePK) obj;
        if (!Objects.equals(this.idoperacion, other.idoperacion)) {
            return false;
        }
        return Objects.equals(this.idserie, other.idserie);
    }

    @Override
    public String toString() {
        return "MovSeriePK{" + "idoperacion=" + idoperacion + ", idserie=" + idserie + '}';
    }

}
