/*
 * Persists a combo as a subtype of Productos whose row shares the product key through idcombo. Its
 * component lines are DetalleCombo rows, which cascade with it, and its cost is recomputed from
 * those lines on every getCosto call.
 */
package brimevel.ent;

import java.io.Serializable;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.OneToMany;
import javax.persistence.PrimaryKeyJoinColumn;
import javax.persistence.Table;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;

@Entity
@Table(name = "combos")
@PrimaryKeyJoinColumn(name = "idcombo", referencedColumnName = "idproducto")
@XmlRootElement
@NamedQueries({
    @NamedQuery(name = "Combos.findAll", query = "SELECT c FROM Combos c ORDER BY c.descripcion")})
public class Combos extends Productos implements Serializable, Cloneable {

    private static final long serialVersionUID = 1L;

    // mappedBy makes DetalleCombo's idcombo field the owner of the foreign key, so this list is
    // only the inverse side.
    @OneToMany(cascade = CascadeType.ALL, mappedBy = "idcombo")
    private List<DetalleCombo> detalleComboList;

    public Combos() {
    }

    public Combos(Integer idcombo) {
        this.idproducto = idcombo;
    }

    public Combos(Integer idcombo, String codigo, String descripcion) {
        this.idproducto = idcombo;
        this.codigo = codigo;
        this.descripcion = descripcion;
    }


    @Override
    public Double getCosto() {
        // Sums cantidad times component cost, so lines of 2 x 3.5 and 1 x 4.0 give 11.0, and
        // writes the sum into the inherited costo field. With no list it returns null, even though
        // costo has already been reset to 0.0.
        costo = 0.0;

        if (detalleComboList != null) {
            for (DetalleCombo detallec : detalleComboList) {
                costo += detallec.getCantidad() * detallec.getProducto().getCosto();
            }

            return costo;
        }

        return null;
    }

    @XmlTransient
    public List<DetalleCombo> getDetalleComboList() {
        return detalleComboList;
    }

    public void setDetalleComboList(List<DetalleCombo> detallecombolist) {
        this.detalleComboList = detallecombolist;
    }

}
