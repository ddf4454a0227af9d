/*
 * A JPA entity for the productos table and the root of a JOINED inheritance hierarchy, where
 * subclass columns live in their own tables keyed by the same id. A product has a unique code, a
 * description, a required cost and a state code read as TipoEstado. It has optional links to a
 * family, brand, category and unit. getUnidad falls back to the Sistema unit when none is linked,
 * and valortemp holds a working number that is never saved. Equality and hashing use only the id,
 * and clone yields a shallow copy.
 */
package brimevel.ent;

import java.io.Serializable;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;
import javax.persistence.Transient;
import javax.persistence.UniqueConstraint;
import javax.validation.constraints.NotNull;
import javax.xml.bind.annotation.XmlRootElement;

import nescer.table.ant.DisplayEnum;
import nescer.table.ant.DisplayName;
import nescer.table.enu.TipoEstado;

import brimevel.Sistema;

/**
 * With JOINED, loading a subclass joins productos with that subclass's table on idproducto. The
 * mapping also declares codigo as a unique column in the table definition.
 */
@Entity
@Table(name = "productos", uniqueConstraints = @UniqueConstraint(columnNames = "codigo"))
@Inheritance(strategy = InheritanceType.JOINED)
@XmlRootElement
@NamedQueries({
    @NamedQuery(name = "Productos.findAll", query = "SELECT p FROM Productos p ORDER BY p.descripcion")})
public class Productos implements Serializable, Cloneable {
    private static final long serialVersionUID = 1L;
    
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Basic(optional = false)
    @DisplayName(displayName = "id", edit = false)
    @Column(name = "idproducto", nullable = false)
    protected Integer idproducto;
    
    @NotNull(message = "Se debe especificar un código")
    @Basic(optional = false)
    @DisplayName(displayName = "Código", edit = true)
    @Column(name = "codigo", nullable = false, length = 40)
    protected String codigo;
    
    @NotNull(message = "Se debe especificar una descripción")
    @Basic(optional = false)
    @DisplayName(displayName = "Descripción", edit = true)
    @Column(name = "descripcion", nullable = false, length = 100)
    protected String descripcion;
    
    @Basic(optional = false)
    @DisplayName(displayName = "Detalle", edit = true)
    @Column(name = "detalle", nullable = true, length = 200)
    protected String detalle;
    
    @DisplayName(displayName = "Familia", edit = true)
    @JoinColumn(name = "idfamilia", referencedColumnName = "idfamilia", nullable = true)
    @ManyToOne    
    protected Familias idfamilia;
    
    @DisplayName(displayName = "Marca", edit = true)
    @JoinColumn(name = "idmarca", referencedColumnName = "idmarca", nullable = true)
    @ManyToOne
    private Marcas idmarca;
    
    @DisplayName(displayName = "Categoria", edit = true)
    @JoinColumn(name = "idcategoria", referencedColumnName = "idcategoria", nullable = true)
    @ManyToOne
    private Categorias idcategoria;
    
    @NotNull(message = "Se debe especificar un costo")
    @Basic(optional = false)
    @DisplayName(displayName = "Costo", edit = true)
    @Column(name = "costo", nullable = false)
    protected Double costo;
    
    @DisplayName(displayName = "Unidad de Medida", edit = true)
    @JoinColumn(name = "idunidad", referencedColumnName = "idunidad", nullable = true)
    @ManyToOne
    private Unidades idunidad;
    
    // Holds the TipoEstado code, read and written only through getEstado and setEstado.
    @Basic(optional = false)
    @DisplayName(displayName = "Estado", edit = true)
    @DisplayEnum(enumClass = TipoEstado.class)
    @Column(name = "estado", nullable = false)
    protected Integer estado;

    // Not saved with the row. Only the no-argument constructor starts it at 0.0; the other
    // constructors leave it null.
    @Transient
    protected Double valortemp;
    
    public Productos() {
        valortemp = 0.00;
    }

    public Productos(Integer idproducto) {
        this.idproducto = idproducto;
    }
    
    public Productos(Integer idproducto, String codigo, String descripcion) {
        this.idproducto = idproducto;
        this.codigo = codigo;
        this.descripcion = descripcion;
    }

    public Integer getIdproducto() {
        return idproducto;
    }

    public void setIdproducto(Integer idproducto) {
        this.idproducto = idproducto;
    }

    public String getCodigo() {
        return codigo;
    }

    public void setCodigo(String codigo) {
        this.codigo = codigo;
    }

    public String getDescripcion() {
        return descripcion;
    }

    public void setDescripcion(String descripcion) {
        this.descripcion = descripcion;
    }

    public String getDetalle() {
        return detalle;
    }

    public void setDetalle(String detalle) {
        this.detalle = detalle;
    }
    
    public Familias getFamilia() {
        return idfamilia;
    }
    
    public void setFamilia(Familias familia) {
        idfamilia = familia;
    }

    public Marcas getMarca() {
        return idmarca;
    }

    public void setMarca(Marcas marca) {
        idmarca = marca;
    }

    public Categorias getCategoria() {
        return idcategoria;
    }

    public void setCategoria(Categorias categoria) {
        idcategoria = categoria;
    }

    public TipoEstado getEstado() {
        if (estado != null) return TipoEstado.getEnum(estado);
        return null;
    }

    public void setEstado(TipoEstado estado) {
        this.estado = estado.getValue();
    }
    
    public Unidades getUnidad() {
        // Returns the product's own unit, or Sistema.getInstance().getUnidad() when none is
        // linked. So setUnidad(null) makes this getter report the shared unit rather than null.
        if (idunidad != null) return idunidad;
        return Sistema.getInstance().getUnidad();
    }

    public void setUnidad(Unidades unidad) {
        this.idunidad = unidad;
    }

    public Double getCosto() {
        return costo;
    }

    public void setCosto(Double costo) {
        this.costo = costo;
    }

    public Double getValorTemp() {
        return valortemp;
    }

    public void setValorTemp(Double value) {
        this.valortemp = value;
    }

    public Double getPacks() {
        // Returns null for the base class. The method is not final, so subclasses can override it.
        return null;
    }
    
    public boolean isSerie() {
        // Returns false for the base class and, like getPacks, can be overridden.
        return false;
    }

    @Override
    public int hashCode() {
        int hash = 0;
        // Only the id feeds the hash, so any unsaved product, of any subclass, hashes to 0.
        hash += (idproducto != null ? idproducto.hashCode() : 0);
        return hash;
    }

    @Override
    public boolean equals(Object object) {
        // TODO: Warning - this method won't work in the case the id fields are not set
        if (!(object instanceof Productos)) {
            return false;
        }
        Productos other = (Productos) object;
        if ((this.idproducto == null && other.idproducto != null) || (this.idproducto != null && !this.idproducto.equals(other.idproducto))) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return descripcion;
    }
    
    @Override
    public Object clone() {
        // Object.clone makes a shallow copy of the runtime class. The copy shares the same
        // Familias, Marcas, Categorias and Unidades objects and keeps the same id, so it equals
        // the original. Because the class implements Cloneable, the catch branch logs and leaves
        // null only if clone support is refused.
        Object obj = null;
        try {
            obj = super.clone();
        } catch (CloneNotSupportedException ex) {
            Logger.getLogger(Productos.class.getName()).log(Level.SEVERE, null, ex);
        }
        return obj;
    }
}
