/*
 * Maps one line of a combo in the detallecombo table: a product and the quantity of it that the
 * combo includes. The id is generated by the database, and combo, product and quantity are all
 * required. Equality and hashing use the id only.
 */
package brimevel.ent;

import java.io.Serializable;

import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;
import javax.validation.constraints.NotNull;
import javax.xml.bind.annotation.XmlRootElement;

import nescer.table.ant.DisplayName;

/**
 *
 * Entidad para la tabla detallecombo.
 *
 */
@Entity
@Table(name = "detallecombo")
@XmlRootElement
@NamedQueries({
    // Ordered by the combo association, so lines of the same combo come out together.
    @NamedQuery(name = "DetalleCombo.findAll", query = "SELECT d FROM DetalleCombo d ORDER BY d.idcombo")})
public class DetalleCombo implements Serializable {

    private static final long serialVersionUID = 1L;

    // Null until the insert assigns it.
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Basic(optional = false)
    @DisplayName(displayName = "id", edit = false )
    @Column(name = "iddetalle", nullable = false)
    private Integer iddetalle;

    @NotNull(message = "Debe especificar un Combo")
    @DisplayName(displayName = "Combo", edit = true )
    @JoinColumn(name = "idcombo", referencedColumnName = "idcombo", nullable = false)
    @ManyToOne(optional = false)
    private Combos idcombo;

    // Typed as Productos, so any product subtype can be a line of a combo.
    @NotNull(message = "Debe especificar un Producto")
    @DisplayName(displayName = "Producto", edit = true )
    @JoinColumn(name = "idproducto", referencedColumnName = "idproducto", nullable = false)
    @ManyToOne(optional = false)
    private Productos idproducto;

    // A Double, so fractional quantities are allowed.
    @NotNull(message = "Debe asignar una cantidad")
    @Basic(optional = false)
    @DisplayName(displayName = "Cantidad", edit = true )
    @Column(name = "cantidad", nullable = false)
    private Double cantidad;

    public DetalleCombo() {
    }

    public Integer getIddetalle() {
        return this.iddetalle;
    }

    public void setIddetalle(Integer iddetalle) {
        this.iddetalle = iddetalle;
    }

    public Combos getCombo() {
        return this.idcombo;
    }

    public void setCombo(Combos combo) {
        this.idcombo = combo;
    }

    public Productos getProducto() {
        return this.idproducto;
    }

    public void setProducto(Productos producto) {
        this.idproducto = producto;
    }

    public Double getCantidad() {
        return this.cantidad;
    }

    public void setCantidad(Double cantidad) {
        this.cantidad = cantidad;
    }

    // Id-based, so unsaved lines hash to 0.
    @Override
    public int hashCode() {
        int hash = 0;
        hash += (this.iddetalle != null ? this.iddetalle.hashCode() : 0);
        return hash;
    }

    // Two lines are equal when both ids are null or both are equal; a null id against a set one,
    // in either order, is unequal. Example: ids 5 and 5 give true, while null and 5 give false.
    @Override
    public boolean equals(Object object) {

        if (!(object instanceof DetalleCombo)) {
            return false;
        }
        DetalleCombo other = (DetalleCombo) object;
        return (this.iddetalle != null || other.iddetalle == null) && (this.iddetalle == null || this.iddetalle.equals(other.iddetalle));
    }

    // Returns null rather than a partial label when either association is unset; otherwise it
    // joins the combo and product descriptions with a comma.
    @Override
    public String toString() {

        if (this.idcombo == null || this.idproducto == null) {
            return null;
        }
        return this.idcombo.getDescripcion() + ", " + this.idproducto.getDescripcion();
    }

}
