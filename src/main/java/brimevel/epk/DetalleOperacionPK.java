/*
 * Embeddable composite key made of an operation id and a line position, orden, which maps to a
 * non-null column. Both fields are protected, unlike the private ones in the sibling keys, and
 * keys compare by both parts.
 */
package brimevel.epk;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.Embeddable;

@Embeddable
public class DetalleOperacionPK implements Serializable{
    protected Integer idoperacion;
    @Basic(optional = false)
    @Column(name = "orden", nullable = false)
    protected Short orden;

    /**
     * orden defaults to 0 instead of null, in line with its non-null column and the unboxing in
     * hashCode.
     */
    public DetalleOperacionPK() {
        orden = (short)0;
    }

    public DetalleOperacionPK(Integer idoperacion, short orden) {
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

    /**
     * Because the parameter is a primitive short, this setter cannot leave orden null.
     */
    public void setOrden(short orden) {
        this.orden = orden;
    }

    @Override
    public int hashCode() {
        // Adds the unboxed orden, then the operation id, with null counting as 0. Example:
        // idoperacion 12 and orden 5 give 31+5=36, then 31*36+12=1128.
        final int prime = 31;
        int result = 1;
        result = prime * result + orden;
        result = prime * result + ((idoperacion==null)?0:idoperacion.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        // Requires the exact same class, an equal operation id under Objects.equals and an equal
        // orden.
        if (this == obj) return true;
        if (obj == null) return false;
        if (getClass() != obj.getClass()) return false;
        DetalleOperacionPK other = (DetalleOperacionPK) obj;
        if (!Objects.equals(this.idoperacion, other.idoperacion)) {
            return false;
        }
        return Objects.equals(this.orden, other.orden);
    }

    @Override
    public String toString() {
        return "DetalleOperacionPK{" + "idoperacion=" + idoperacion + ", orden=" + orden + '}';
    }
    
}
