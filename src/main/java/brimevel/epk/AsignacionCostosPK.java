/*
 * Embeddable composite key that pairs a cost id with a product id. JPA requires it to be
 * Serializable, and equals and hashCode must agree so that two key objects holding the same pair
 * resolve to the same entity.
 */
package brimevel.epk;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Embeddable;

@Embeddable
public class AsignacionCostosPK implements Serializable{
    private Integer idcosto;
    protected Integer idproducto;

    public AsignacionCostosPK() {}

    public AsignacionCostosPK(Integer idcosto, Integer idproducto) {
        this.idcosto = idcosto;
        this.idproducto = idproducto;
    }

    public Integer getIdcosto() {
        return idcosto;
    }

    public void setIdcosto(Integer idcosto) {
        this.idcosto = idcosto;
    }

    public Integer getIdproducto() {
        return idproducto;
    }

    public void setIdproducto(Integer idproducto) {
        this.idproducto = idproducto;
    }

    @Override
    public int hashCode() {
        // Folds both ids with the multiplier 31, counting null as 0. idproducto adds its plain int
        // value, which is what Integer.hashCode returns, so equal keys hash alike. Example:
        // idcosto 5 and idproducto 7 give 31*1+7=38, then 31*38+5=1183.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((idproducto != null) ? idproducto : 0);
        result = prime * result + ((idcosto==null)?0:idcosto.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        // The exact-class check keeps subclasses from ever equalling this key. Objects.equals
        // treats two null ids as equal.
        if (this == obj) return true;
        if (obj == null) return false;
        if (getClass() != obj.getClass()) return false;
        AsignacionCostosPK other = (AsignacionCostosPK) obj;
        if (!Objects.equals(this.idcosto, other.idcosto)) {
            return false;
        }
        return Objects.equals(this.idproducto, other.idproducto);
    }

    @Override
    public String toString() {
        return "AsignacionCostosPK{" + "idcosto=" + idcosto + ", idproduto=" + idproducto + '}';
    }
}
