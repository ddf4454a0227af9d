/*
 * JPA entity in the series table for one numbered item tied to a single product. It adds an
 * optional cost and an integer state, which is exposed as TipoEstadoSer. Equality and hashing
 * depend only on idserie.
 */
package brimevel.ent;

import java.io.Serializable;

import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;
import javax.validation.constraints.NotNull;
import javax.xml.bind.annotation.XmlRootElement;

import nescer.table.ant.DisplayName;

import brimevel.enu.TipoEstadoSer;

@Entity
@Table(name = "series")
@XmlRootElement
@NamedQueries({
    // numero is a String, so this ordering is by text: "10" sorts before "9".
    @NamedQuery(name = "Series.findAll", query = "SELECT s FROM Series s ORDER BY s.numero")})
public class Series implements Serializable {
    private static final long serialVersionUID = 1L;

    @Id
    @DisplayName(displayName = "id", edit = false)
    @Basic(optional = false)
    @Column(name = "idserie", nullable = false)
    private Integer idserie;

    @NotNull(message = "Debe especificar un Número")
    @DisplayName(displayName = "Número", edit = true)
    @Basic(optional = false)
    @Column(name = "numero", nullable = false, length = 75)
    private String numero;

    // The field is named idproducto but holds the Productos entity itself. It is joined through
    // the idproducto column, must be present, and is reached through getProducto and setProducto.
    @NotNull(message = "Debe asignar un Producto")
    @JoinColumn(name = "idproducto", referencedColumnName = "idproducto", nullable = false)
    @ManyToOne(optional = false)
    private Productos idproducto;

    @DisplayName(displayName = "Costo", edit = true)
    @Basic(optional = false)
    @Column(name = "costo", nullable = true)
    protected Double costo;

    @Basic(optional = false)
    @Column(name = "estado", nullable = false)
    private Integer estado;

    public Integer getIdserie() { return idserie; }
    public void setIdserie(Integer idserie) { this.idserie = idserie; }

    public String getNumero() { return numero; }
    public void setNumero(String numero) { this.numero = numero; }

    public Productos getProducto() { return idproducto; }
    public void setProducto(Productos producto) { this.idproducto = producto; }

    // Returns 0.0 when costo is null, so callers never get null even though the column allows it.
    public Double getCosto() { if ( costo != null ) return costo; return 0.0; }
    public void setCosto(Double costo) { this.costo = costo;  }

    public TipoEstadoSer getEstado() { if ( estado != null ) return TipoEstadoSer.getEnum(estado); return null; }
    // Stores estado.getValue(), so a null argument throws a NullPointerException. getEstado maps a
    // null column back to null.
    public void setEstado(TipoEstadoSer estado) { this.estado = estado.getValue(); }

    // Built only from idserie, so every unsaved instance with a null id hashes to 0.
    @Override
    public int hashCode() {
        int hash = 0;
        hash += (idserie != null ? idserie.hashCode() : 0);
        return hash;
    }

    // Null ids equal each other, a null id never equals a set one, and otherwise the Integer ids
    // are compared.
    @Override
    public boolean equals(Object object) {
        if (!(object instanceof Series)) return false;
        Series other = (Series) object;
        return (this.idserie != null || other.idserie == null) && (this.idserie == null || this.idserie.equals(other.idserie));
    }

    @Override
    public String toString() { return numero; }
    
}
