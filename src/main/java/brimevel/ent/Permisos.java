/*
 * A JPA entity for the permisos table, where each row is a described permission that belongs to
 * one required user group and carries a type code. The type is stored as an integer column and
 * reaches callers only as a TipoPermiso value, through getTipo and setTipo. The field annotations
 * serve two readers: the persistence provider, and the nescer DisplayName/DisplayEnum display
 * metadata. equals and hashCode rest only on the generated id.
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

import brimevel.enu.TipoPermiso;

/**
 * The findAll named query returns every permission sorted alphabetically by its description.
 */
@Entity
@Table(name = "permisos")
@XmlRootElement
@NamedQueries({@NamedQuery(name = "Permisos.findAll", query = "SELECT p FROM Permisos p ORDER BY p.permiso")})
public class Permisos implements Serializable {
    private static final long serialVersionUID = 1L;

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Basic(optional = false)
    @DisplayName(displayName = "id", edit = false)
    @Column(name = "idpermiso", nullable = false)
    private Integer idpermiso;

    @NotNull(message = "Debe especificar una descripción")
    @Basic(optional = false)
    @DisplayName(displayName = "Descripción del permiso", edit = true)
    @Column(name = "permiso", nullable = false, length = 50)
    private String permiso;

    @JoinColumn(name = "idgrupo", referencedColumnName = "idgrupo", nullable = false)    
    @ManyToOne(optional = false)
    private GrupoUsuarios idgrupo;

    @NotNull(message = "Se debe especificar un tipo de permiso")
    @Basic(optional = false)
    @DisplayEnum(enumClass = TipoPermiso.class)
    @DisplayName(displayName = "Tipo Permiso", edit = true)
    @Column(name = "tipo", nullable = false, columnDefinition = "int not null default 1")
    private Integer tipo;

    // Not persisted. It is a per-instance selection flag that starts false on every new or loaded
    // object, and its value is gone whenever the entity is loaded again.
    @Transient
    private boolean select = false;

    // Only this constructor creates an empty group up front, so getGrupo() is non-null on a fresh
    // instance. The id-only constructor leaves the group null.
    public Permisos() {
        this.idgrupo = new GrupoUsuarios();
    }

    public Permisos(Integer idpermiso) {
        this.idpermiso = idpermiso;
    }

    public Permisos(Integer idpermiso, String descripcion, GrupoUsuarios grupo) {
        this.idpermiso = idpermiso;
        this.permiso = descripcion;
        this.idgrupo = grupo;
    }

    public Integer getIdpermiso() {
        return idpermiso;
    }

    public void setIdpermiso(Integer idpermiso) {
        this.idpermiso = idpermiso;
    }

    public String getPermiso() {
        return permiso;
    }

    public void setPermiso(String permiso) {
        this.permiso = permiso;
    }

    public GrupoUsuarios getGrupo() {
        return idgrupo;
    }

    public void setGrupo(GrupoUsuarios grupo) {
        this.idgrupo = grupo;
    }
    
    // Turns the stored code back into an enum through TipoPermiso.getEnum, and returns null while
    // no type is set.
    public TipoPermiso getTipo() {
        if (tipo != null) return TipoPermiso.getEnum(tipo);
        return null;
    }

    // Stores the enum's numeric code. The argument must not be null, because getValue is called on
    // it.
    public void setTipo(TipoPermiso tipo) {
        this.tipo = tipo.getValue();
    }

    public boolean isSelect() {
        return select;
    }
    
    public void setSelect(boolean value) {
        this.select = value;
    }

    @Override
    public int hashCode() {
        // Hashes the id alone, so every unsaved instance hashes to 0, and the hash changes once
        // the identity column assigns an id.
        int hash = 0;
        hash += (idpermiso != null ? idpermiso.hashCode() : 0);
        return hash;
    }

    @Override
    public boolean equals(Object object) {
        // TODO: Warning - this method won't work in the case the id fields are not set
        if (!(object instanceof Permisos)) {
            return false;
        }
        Permisos other = (Permisos) object;
        if ((this.idpermiso == null && other.idpermiso != null) || (this.idpermiso != null && !this.idpermiso.equals(other.idpermiso))) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return permiso;
    }
}
