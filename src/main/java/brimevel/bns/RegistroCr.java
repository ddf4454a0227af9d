/*
 * Associates an operation id with two dates, fecha and fechacr. Equality and hashing depend only
 * on idoperacion, so two records for the same operation with different dates compare equal and
 * collapse into one entry in a hash-based set or map.
 */
package brimevel.bns;

import java.util.Date;

public class RegistroCr {

    private Date fecha;
    private Date fechacr;
    private Integer idoperacion;

    public RegistroCr() {
        fecha = null;
        fechacr = null;
        idoperacion = null;
    }

    /**
     * The argument order is id, fecha, then fechacr, which differs from the order in which the
     * fields are declared.
     */
    public RegistroCr(Integer idoperacion, Date fecha, Date fechacr) {
        this.fecha = fecha;
        this.fechacr = fechacr;
        this.idoperacion = idoperacion;
    }

    public Integer getIdoperacion() {
        return idoperacion;
    }

    public void setIdoperacion(Integer idoperacion) {
        this.idoperacion = idoperacion;
    }

    public Date getFecha() {
        return fecha;
    }

    public void setFecha(Date fecha) {
        this.fecha = fecha;
    }
    public Date getFechaCr() {
        return fechacr;
    }

    public void setFechaCr(Date fecha) {
        this.fechacr = fecha;
    }

    @Override
    public int hashCode() {
        int hash = 0;
        // Only the id feeds the hash, and a null id hashes to 0.
        hash += (idoperacion != null ? idoperacion.hashCode() : 0);
        return hash;
    }

    @Override
    public boolean equals(Object object) {
        // TODO: Warning - this method won't work in the case the id fields are not set
        if (!(object instanceof RegistroCr)) {
            return false;
        }
        RegistroCr other = (RegistroCr) object;
        // Two records whose ids are both null are equal.
        if ((this.idoperacion == null && other.idoperacion != null) || (this.idoperacion != null && !this.idoperacion.equals(other.idoperacion))) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        // Prints the id followed by the Date's default text, which is "null" when the date is
        // unset.
        return idoperacion + ", " + fecha;
    }
}
