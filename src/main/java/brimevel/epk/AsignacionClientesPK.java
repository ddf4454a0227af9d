/*
 * Embeddable key pairing a client id with a seller id. Both parts take part in equality and
 * hashing, so the pair together identifies an assignment.
 */
package brimevel.epk;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Embeddable;

/**
 * Composite key of idcliente and idvendedor; equals and hashCode cover both.
 */
@Embeddable
public class AsignacionClientesPK implements Serializable {

    /**
     * Either part may be null; Objects.equals and Objects.hash accept that.
     */
    private Integer idcliente;
    private Integer idvendedor;

    /**
     * No-argument constructor, which JPA needs to instantiate embeddables.
     */
    public AsignacionClientesPK() {}

    public AsignacionClientesPK(Integer idcliente, Integer idvendedor) {
        this.idcliente = idcliente;
        this.idvendedor = idvendedor;
    }

    public Integer getIdcliente() {
        return idcliente;
    }

    public void setIdcliente(Integer idcliente) {
        this.idcliente = idcliente;
    }

    public Integer getIdvendedor() {
        return idvendedor;
    }

    public void setIdvendedor(Integer idvendedor) {
        this.idvendedor = idvendedor;
    }

    @Override
    public int hashCode() {
        // Objects.hash combines both ids in order, so the pair (1, 2) hashes differently from (2,
        // 1).
        return Objects.hash(idcliente, idvendedor);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        // Uses getClass, so an instance of a subclass never equals this class.
        if (obj == null || getClass() != obj.getClass()) return false;
        AsignacionClientesPK other = (AsignacionClientesPK) obj;
        return Objects.equals(this.idcliente, other.idcliente) && Objects.equals(this.idvendedor, other.idvendedor);
    }

    @Override
    public String toString() {
        // Debug form, such as AsignacionClientesPK{idcliente=3, idvendedor=8}.
        return "AsignacionClientesPK{" + "idcliente=" + idcliente + ", idvendedor=" + idvendedor + '}';
    }
}
