/*
 * Embeddable composite key that joins a purchase id with a cost id. JPA needs it Serializable,
 * with equals and hashCode kept consistent so that equal pairs map to one entity.
 */
package brimevel.epk;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Embeddable;

@Embeddable
public class CostosCompraPK implements Serializable{

    protected Integer idcompra;
    private Integer idcosto;

    public CostosCompraPK() {}

    /**
     * The arguments come in the order purchase id, then cost id, even though the fields are
     * assigned the other way round.
     */
    public CostosCompraPK(Integer idcompra, Integer idcosto) {
        this.idcosto = idcosto;
        this.idcompra = idcompra;
    }

    public Integer getIdcosto() {
        return idcosto;
    }

    public void setIdcosto(Integer idcosto) {
        this.idcosto = idcosto;
    }

    public Integer getIdcompra() {
        return idcompra;
    }

    public void setIdcompra(Integer idcompra) {
        this.idcompra = idcompra;
    }

    @Override
    public int hashCode() {
        // Folds idcosto first and then idcompra with 31, counting null as 0. Example: idcompra 3
        // and idcosto 4 give 31+4=35, then 31*35+3=1088.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((idcosto != null) ? idcosto : 0);
        result = prime * result + ((idcompra==null)?0:idcompra.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        // The exact class must match, then both ids are compared with Objects.equals, so two nulls
        // count as equal.
        if (this == obj) return true;
        if (obj == null) return false;
        if (getClass() != obj.getClass()) return false;
        CostosCompraPK other = (CostosCompraPK) obj;
        if (!Objects.equals(this.idcompra, other.idcompra)) {
            return false;
        }
        return Objects.equals(this.idcosto, other.idcosto);
    }

    @Override
    public String toString() {
        return "CostosCompraPK{" + "idcompra=" + idcompra + ", idcosto=" + idcosto + '}';
    }

    
}
