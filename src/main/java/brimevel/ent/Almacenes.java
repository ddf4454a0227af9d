/*
 * Maps one row of the almacenes table to a warehouse record with a description, a type, an owning
 * company and a status, for JPA persistence and XML binding. Type and status are stored as
 * integers and turned into TipoAlmacen and TipoEstado values only in the getters and setters, so
 * callers see enums while the database sees numbers. The DisplayName and DisplayEnum annotations
 * label each column and mark whether it can be edited, and the select flag lives only in memory.
 * Identity rests on the generated id alone.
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
import javax.persistence.Transient;
import javax.validation.constraints.NotNull;
import javax.xml.bind.annotation.XmlRootElement;

import nescer.table.ant.DisplayEnum;
import nescer.table.ant.DisplayName;
import nescer.table.enu.TipoEstado;

import brimevel.enu.TipoAlmacen;

@Entity
@Table(name = "almacenes")
@XmlRootElement
@NamedQueries ({
    // Sorts by description so lists come back in alphabetical order.
    @NamedQuery(name = "Almacenes.findAll", query = "SELECT a FROM Almacenes a ORDER BY a.descripcion")
})
public class Almacenes implements Serializable
{
    private static final long serialVersionUID = 1L;
    
    // Stays null until the database assigns it on insert, because the strategy is IDENTITY.
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Basic(optional = false)
    @DisplayName (displayName = "id", edit = false)
    @Column(name = "idalmacen", nullable = false)
    private Integer idalmacen;
    
    @NotNull(message = "Debe especificar una descripción")
    @Basic(optional = false)
    @DisplayName(displayName = "Descripción", edit = true)
    @Column(name = "descripcion", nullable = false, length = 30)
    private String descripcion;

    // Holds the raw code; read and write it through getTipo and setTipo so it stays a TipoAlmacen
    // value.
    @NotNull(message = "Debe definir un tipo")
    @Basic(optional = false)
    @DisplayName(displayName = "Tipo", edit = true)
    @DisplayEnum(enumClass = TipoAlmacen.class)
    @Column(name = "tipo", nullable = false)
    private Integer tipo;
    
    @DisplayName(displayName = "Empresa", edit = true)
    @JoinColumn(name = "idempresa", referencedColumnName = "idempresa", nullable = true)
    @ManyToOne(optional = false)
    private Empresas idempresa;
    
    @Basic(optional = false)
    @DisplayName(displayName = "Estado", edit = true)
    @DisplayEnum(enumClass = TipoEstado.class)
    @Column(name = "estado", nullable = false)
    private Integer estado;
    
    // Transient, so it is never written to the table and is false on every instance that is loaded
    // or newly built.
    @Transient
    private boolean isselect;

    public Almacenes() { 
    
    }

    public Almacenes(Integer idalmacen) {
        this.idalmacen = idalmacen;
    }

    public Almacenes(Integer idalmacen, String codigo, String descripcion) {
        this.idalmacen = idalmacen;
        this.descripcion = descripcion;
    }
    
    public Integer getIdalmacen() {
        return idalmacen;
    }

    public void setIdalmacen(Integer idalmacen) {
        this.idalmacen = idalmacen;
    }

    public String getDescripcion() {
        return descripcion;
    }

    public void setDescripcion(String descripcion) {
        this.descripcion = descripcion;
    }
    
    // Returns null while no type is stored, otherwise whatever TipoAlmacen.getEnum gives for the
    // stored code.
    public TipoAlmacen getTipo() {
        if(tipo != null) {
            return TipoAlmacen.getEnum(tipo);
        }
        return null;
    }
    
    // Stores tipo.getValue(), so a null argument throws NullPointerException instead of clearing
    // the field.
    public void setTipo(TipoAlmacen tipo) {
        this.tipo = tipo.getValue();
    }
    
    public Empresas getEmpresa() {
        return idempresa;
    }
    
    public void setEmpresa(Empresas empresa)
    {
        idempresa = empresa;
    }
    
    public TipoEstado getEstado() {
        if(estado != null) {
            return TipoEstado.getEnum(estado);
        }
        return null;
    }
    
    // Works like setTipo: the enum's value is what gets saved, and null is not accepted.
    public void setEstado(TipoEstado estado) {
        this.estado = estado.getValue();
    }
    
    public boolean isSelect()
    {
        return isselect;
    }
    
    public void setSelect(boolean value) {
        isselect = value;
    }
    @Override
    public int hashCode() {
        // Hashes only the id, so every instance without an id hashes to 0.
        int hash = 0;
        hash += (idalmacen != null ? idalmacen.hashCode() : 0);
        return hash;
    }

    @Override
    public boolean equals(Object object) {
        // TODO: Warning - this method won't work in the case the id fields are not set
        if (!(object instanceof Almacenes)) {
            return false;
        }
        Almacenes other = (Almacenes) object;
        // Equal when both ids are null or both hold the same value; no other field is compared.
        if ((this.idalmacen == null && other.idalmacen != null) || (this.idalmacen != null && !this.idalmacen.equals(other.idalmacen))) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return descripcion;
    }
    
}
