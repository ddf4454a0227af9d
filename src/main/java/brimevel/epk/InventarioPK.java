/*
 * Embeddable key combining a warehouse id and a product id. Equality and hashing use both, so a
 * row is identified by the pair, not by either id alone.
 */
package brimevel.epk;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Embeddable;

/**
 * Composite key of idalmacen and idproducto; equals and hashCode cover both.
 */
@Embeddable
public class InventarioPK implements Serializable {

    /**
     * The two parts, either of which may be null before assignment.
     */
    private Integer idalmacen;
    private Integer idproducto;

    /**
     * Empty constructor needed by JPA for the embeddable.
     */
    public InventarioPK() {}

    public InventarioPK(Integer idalmacen, Integer idproducto) {
        this.idalmacen = idalmacen;
        this.idproducto = idproducto;
    }

    public Integer getIdalmacen() {
        return idalmacen;
    }

    public void setIdalmacen(Integer idalmacen) {
        this.idalmacen = idalmacen;
    }

    public Integer getIdproducto() {
        return idproducto;
    }

    public void setIdproducto(Integer idproducto) {
        this.idproducto = idproducto;
    }

    @Override
    public int hashCode() {
        // Order matters: (4, 9) and (9, 4) are different keys.
        return Objects.hash(idalmacen, idproducto);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        // A null argument or a different runtime class gives false.
        if (obj == null || getClass() != obj.getClass()) return false;
        InventarioPK other = (InventarioPK) obj;
        return Objects.equals(this.idalmacen, other.idalmacen) && Objects.equals(this.idproducto, other.idproducto);
    }

    @Override
    public String toString() {
        // Readable form for logs, such as InventarioPK{idalmacen=1, idproducto=20}.
        return "InventarioPK{" + "idalmacen=" + idalmacen + ", idproducto=" + idproducto + '}';
    }
}
