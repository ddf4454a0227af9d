/*
 * Composite key of two Integers, idventa and idnota, embedded in a JPA entity. Both are null after
 * the no-argument constructor, and they are compared and hashed null-safely, so a partly filled
 * key still works in hash-based collections.
 */
package brimevel.epk;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Embeddable;

@Embeddable
public class DevolucionCPK implements Serializable {

    protected Integer idventa;
    private Integer idnota;

    public DevolucionCPK() {
    }

    public DevolucionCPK(Integer idventa, Integer idnota) {
        this.idventa = idventa;
        this.idnota = idnota;
    }

    public Integer getIdventa() {
        return idventa;
    }

    public void setIdventa(Integer idventa) {
        this.idventa = idventa;
    }

    public Integer getIdnota() {
        return idnota;
    }

    public void setIdnota(Integer idnota) {
        this.idnota = idnota;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Example: idventa=3, idnota=4 gives 31+3=34, then 31*34+4=1058. A null field adds 0.
        result = prime * result + (idventa != null ? idventa.hashCode() : 0);
        result = prime * result + ((idnota == null) ? 0 : idnota.hashCode());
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
        // Comparing classes exactly means an instance of a subclass is never equal to a plain
        // DevolucionCPK.
        if (getClass() != obj.getClass()) {
            return false;
        }
        final DevolucionCPK other = (DevolucionCPK) obj;
        if (!Objects.equals(this.idventa, other.idventa)) {
            return false;
        }
        return Objects.equals(this.idnota, other.idnota);
    }

    @Override
    public String toString() {
        return "DevolucionCPK{" + "idventa=" + idventa + ", idnota=" + idnota + '}';
    }

}
