/*
 * Maps one rule of a commission in the detallecomision table: a value tied to a commission and
 * aimed at a product, a family, or neither. Only the commission and the value are required. The id
 * is generated by the database, and equality and hashing rely on it alone.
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
 * Entidad para la tabla detallecomision.
 *
 */
@Entity
@Table(name = "detallecomision")
@XmlRootElement
@NamedQueries({
    // LEFT JOIN keeps rows with no product, such as family-only rules, which an inner join through
    // idproducto would drop; where their null descriptions sort depends on the database.
    @NamedQuery(name = "DetalleComision.findAll", query = "SELECT d FROM DetalleComision d LEFT JOIN d.idproducto p ORDER BY p.descripcion")})
public class DetalleComision implements Serializable {

    private static final long serialVersionUID = 1L;

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Basic(optional = false)
    @DisplayName(displayName = "id", edit = false )
    @Column(name = "iddetalle", nullable = false)
    private Integer iddetalle;

    @NotNull(message = "Debe especificar una Comision")
    @JoinColumn(name = "idcomision", referencedColumnName = "idcomision", nullable = false)
    @ManyToOne(optional = false)
    private Comisiones idcomision;

    // Optional, and set independently of idfamilia.
    @DisplayName(displayName = "Producto", edit = true )
    @JoinColumn(name = "idproducto", referencedColumnName = "idproducto", nullable = true)
    @ManyToOne(optional = true)
    private Productos idproducto;

    @DisplayName(displayName = "Familia", edit = true )
    @JoinColumn(name = "idfamilia", referencedColumnName = "idfamilia", nullable = true)
    @ManyToOne(optional = true)
    private Familias idfamilia;

    // A required number applied by the commission; this class does not say whether it is an amount
    // or a rate.
    @NotNull(message = "Debe asignar un valor")
    @Basic(optional = false)
    @DisplayName(displayName = "Valor Comision", edit = true )
    @Column(name = "valor", nullable = false)
    private Double valor;

    public DetalleComision() {
    }

    public Integer getIddetalle() {
        return this.iddetalle;
    }

    public void setIddetalle(Integer iddetalle) {
        this.iddetalle = iddetalle;
    }

    public Comisiones getComision() {
        return this.idcomision;
    }

    public void setComision(Comisiones comision) {
        this.idcomision = comision;
    }

    public Productos getProducto() {
        return this.idproducto;
    }

    public void setProducto(Productos producto) {
        this.idproducto = producto;
    }

    public Familias getFamilia() {
        return this.idfamilia;
    }

    public void setFamilia(Familias familia) {
        this.idfamilia = familia;
    }

    public Double getValor() {
        return this.valor;
    }

    public void setValor(Double valor) {
        this.valor = valor;
    }

    // Id-based, so an unsaved rule hashes to 0.
    @Override
    public int hashCode() {
        int hash = 0;
        hash += (this.iddetalle != null ? this.iddetalle.hashCode() : 0);
        return hash;
    }

    // Equal when both ids are null or both match; a null id against a set one is unequal, e.g. 7
    // and 7 give true, while null and 7 give false.
    @Override
    public boolean equals(Object object) {
         if (!(object instanceof DetalleComision)) {
            return false;
        }
        DetalleComision other = (DetalleComision) object;
        return (this.iddetalle != null || other.iddetalle == null) && (this.iddetalle == null || this.iddetalle.equals(other.iddetalle));
    }

    // Needs a product, so a rule tied only to a family yields null instead of a label; otherwise
    // it joins the commission and product descriptions with a comma.
    @Override
    public String toString() {
       if (this.idcomision == null || this.idproducto == null) {
            return null;
        }
        return this.idcomision.getDescripcion() + ", " + this.idproducto.getDescripcion();
    }

}
