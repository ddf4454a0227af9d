/*
 * Embeddable composite key made of a delivery id and a line position, orden, which maps to a
 * non-null column. It is Serializable and compares by both parts, so each line within one delivery
 * is set apart by orden.
 */
package brimevel.epk;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.Embeddable;

@Embeddable
public class DetalleEntregaPK implements Serializable{

    private Integer identrega;
    @Basic(optional = false)
    @Column(name = "orden", nullable = false)
    private Short orden;

    /**
     * orden starts at 0 rather than null, matching its non-null column and letting hashCode unbox
     * it safely on a new key.
     */
    public DetalleEntregaPK() {
        orden = (short)0;
    }

    public DetalleEntregaPK(Integer identrega, short orden) {
        this.identrega = identrega;
        this.orden = orden;
    }

    public Integer getIdentrega() {
        return identrega;
    }

    public void setIdentrega(Integer id) {
        this.identrega = id;
    }

    public Short getOrden() {
        return orden;
    }

    /**
     * Taking a primitive short means this setter never stores null in orden.
     */
    public void setOrden(short orden) {
        this.orden = orden;
    }

    @Override
    public int hashCode() {
        // Adds the unboxed orden, then the delivery id, with null counting as 0. Example:
        // identrega 6 and orden 3 give 31+3=34, then 31*34+6=1060.
        final int prime = 31;
        int result = 1;
        result = prime * result + orden;
        result = prime * result + ((identrega==null)?0:identrega.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        // Equal only for the same exact class, with the delivery id matched by Objects.equals and
        // orden matched too.
        if (this == obj) return true;
        if (obj == null) return false;
        if (getClass() != obj.getClass()) return false;
        DetalleEntregaPK other = (DetalleEntregaPK) obj;
        if (!Objects.equals(this.identrega, other.identrega)) {
            return false;
        }
        return Objects.equals(this.orden, other.orden);
    }

    @Override
    public String toString() {
        return "DetalleEntregaPK{" + "iddespacho=" + identrega + ", orden=" + orden + '}';
    }


}
