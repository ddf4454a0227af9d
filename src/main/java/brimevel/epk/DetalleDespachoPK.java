/*
 * Embeddable composite key made of a dispatch id and a line position, orden, which maps to a
 * non-null column. It is Serializable and compares by both parts, so lines of one dispatch differ
 * only in orden.
 */
package brimevel.epk;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.Embeddable;

@Embeddable
public class DetalleDespachoPK implements Serializable{

    private Integer iddespacho;
    @Basic(optional = false)
    @Column(name = "orden", nullable = false)
    private Short orden;

    /**
     * orden defaults to 0 instead of null, in line with its non-null column and the unboxing done
     * in hashCode.
     */
    public DetalleDespachoPK() {
        orden = (short)0;
    }

    public DetalleDespachoPK(Integer iddespacho, short orden) {
        this.iddespacho = iddespacho;
        this.orden = orden;
    }

    public Integer getIddespacho() {
        return iddespacho;
    }

    public void setIddespacho(Integer id) {
        this.iddespacho = id;
    }

    public Short getOrden() {
        return orden;
    }

    /**
     * The primitive short parameter keeps orden from being set to null here.
     */
    public void setOrden(short orden) {
        this.orden = orden;
    }

    @Override
    public int hashCode() {
        // Adds the unboxed orden, then the dispatch id, with null counting as 0. Example:
        // iddespacho 8 and orden 1 give 31+1=32, then 31*32+8=1000.
        final int prime = 31;
        int result = 1;
        result = prime * result + orden;
        result = prime * result + ((iddespacho==null)?0:iddespacho.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        // Equality requires the same exact class, an equal dispatch id under Objects.equals and an
        // equal orden.
        if (this == obj) return true;
        if (obj == null) return false;
        if (getClass() != obj.getClass()) return false;
        DetalleDespachoPK other = (DetalleDespachoPK) obj;
        if (!Objects.equals(this.iddespacho, other.iddespacho)) {
            return false;
        }
        return Objects.equals(this.orden, other.orden);
    }

    @Override
    public String toString() {
        return "DetalleDespachoPK{" + "iddespacho=" + iddespacho + ", orden=" + orden + '}';
    }


}
