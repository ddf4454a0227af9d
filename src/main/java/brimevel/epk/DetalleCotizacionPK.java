/*
 * Embeddable composite key made of a quotation id and a line position, orden, which maps to a
 * non-null column. Keys are Serializable and compare by both parts, so one quotation can hold many
 * lines, each set apart by orden.
 */
package brimevel.epk;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.Embeddable;

@Embeddable
public class DetalleCotizacionPK implements Serializable{

    private Integer idcotizacion;
    @Basic(optional = false)
    @Column(name = "orden", nullable = false)
    private Short orden;

    /**
     * orden starts at 0 rather than null, matching its non-null column and letting hashCode unbox
     * it on a freshly built key.
     */
    public DetalleCotizacionPK() {
        orden = (short)0;
    }

    public DetalleCotizacionPK(Integer idcotizacion, short orden) {
        this.idcotizacion = idcotizacion;
        this.orden = orden;
    }

    public Integer getIdcotizacion() {
        return idcotizacion;
    }

    public void setIdcotizacion(Integer id) {
        this.idcotizacion = id;
    }

    public Short getOrden() {
        return orden;
    }

    /**
     * The setter takes a primitive short, so orden cannot be set to null through it.
     */
    public void setOrden(short orden) {
        this.orden = orden;
    }

    @Override
    public int hashCode() {
        // Adds the unboxed orden, then the quotation id, which counts as 0 when null. Example:
        // idcotizacion 10 and orden 2 give 31+2=33, then 31*33+10=1033.
        final int prime = 31;
        int result = 1;
        result = prime * result + orden;
        result = prime * result + ((idcotizacion==null)?0:idcotizacion.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        // Equality needs the exact same class, an equal quotation id under Objects.equals and an
        // equal orden.
        if (this == obj) return true;
        if (obj == null) return false;
        if (getClass() != obj.getClass()) return false;
        DetalleCotizacionPK other = (DetalleCotizacionPK) obj;
        if (!Objects.equals(this.idcotizacion, other.idcotizacion)) {
            return false;
        }
        return Objects.equals(this.orden, other.orden);
    }

    @Override
    public String toString() {
        return "DetalleCotizacionPK{" + "idcotizacion=" + idcotizacion + ", orden=" + orden + '}';
    }


}
