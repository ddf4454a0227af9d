/*
 * Embeddable composite key that joins an operation id with a data item id. JPA needs it
 * Serializable, and equals and hashCode must agree so that equal pairs locate the same entity.
 */
package brimevel.epk;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Embeddable;

@Embeddable
public class DatosOperacionPK implements Serializable{

    private Integer idoperacion;
    protected Integer iddato;

    public DatosOperacionPK() {}

    public DatosOperacionPK(Integer idoperacion, Integer iddato) {
        this.idoperacion = idoperacion;
        this.iddato = iddato;
    }

    /**
     * getIdcompra and setIdcompra read and write the idoperacion field.
     */
    public Integer getIdcompra() {
        return idoperacion;
    }

    public void setIdcompra(Integer idoperacion) {
        this.idoperacion = idoperacion;
    }

    public Integer getIddato() {
        return iddato;
    }

    public void setIddato(Integer iddato) {
        this.iddato = iddato;
    }

    @Override
    public int hashCode() {
        // Folds iddato first and then idoperacion with 31, counting null as 0. Example:
        // idoperacion 1 and iddato 2 give 31+2=33, then 31*33+1=1024.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((iddato != null) ? iddato : 0);
        result = prime * result + ((idoperacion==null)?0:idoperacion.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        // Matches only the exact same class, comparing both ids with Objects.equals so two nulls
        // match.
        if (this == obj) return true;
        if (obj == null) return false;
        if (getClass() != obj.getClass()) return false;
        DatosOperacionPK other = (DatosOperacionPK) obj;
        if (!Objects.equals(this.idoperacion, other.idoperacion)) {
            return false;
        }
        return Objects.equals(this.iddato, other.iddato);
    }

    @Override
    public String toString() {
        return "DatosOperacionPK{" + "idoperacion=" + idoperacion + ", iddato=" + iddato + '}';
    }


}
