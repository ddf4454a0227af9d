/*
 * Maps the grupousuarios table: user groups with a generated id, a description, a user type stored
 * as an integer code and a reportes string of up to 100 characters. The type is exposed as
 * TipoUsuario through getEnum and getValue. A transient list of Permisos can be attached for
 * in-memory use and is never persisted. Equality and hashing rest on the id.
 */
package brimevel.ent;

import java.io.Serializable;
import java.util.List;

import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;
import javax.persistence.Transient;
import javax.validation.constraints.NotNull;
import javax.xml.bind.annotation.XmlRootElement;

import nescer.table.ant.DisplayEnum;
import nescer.table.ant.DisplayName;

import brimevel.enu.TipoUsuario;

@Entity
@Table(name = "grupousuarios")
@XmlRootElement
@NamedQueries({
    @NamedQuery(name = "GrupoUsuarios.findAll", query = "SELECT p FROM GrupoUsuarios p ORDER BY p.descripcion")})
public class GrupoUsuarios implements Serializable {

    private static final long serialVersionUID = 1L;
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Basic(optional = false)
    @DisplayName(displayName = "id", edit = false)
    @Column(name = "idgrupo", nullable = false)
    private Integer idgrupo;
    @NotNull(message = "Debe especificar una descripción")
    @Basic(optional = false)
    @DisplayName(displayName = "Descripción del grupo", edit = true)
    @Column(name = "descripcion", nullable = false, length = 30)
    private String descripcion;
    // The column definition defaults the type to 2 in the database, but @NotNull is checked on the
    // entity first, so a value must still be set in Java before saving.
    @NotNull(message = "Se debe especificar un tipo de usuario")
    @Basic(optional = false)
    @DisplayEnum(enumClass = TipoUsuario.class)
    @DisplayName(displayName = "Tipo Usuario", edit = true)
    @Column(name = "tipo", nullable = false, columnDefinition = "int not null default 2")
    private Integer tipo;
    @Basic(optional = false)
    @Column(name = "reportes", nullable = true, length = 100)
    private String reportes;

    // This list is transient and starts as null, so JPA never loads or saves it. It holds whatever
    // setPermisosList was given, and getPermisosList returns null until then.
    @Transient
    List<Permisos> permisosList = null;

    public GrupoUsuarios() {
    }

    public GrupoUsuarios(Integer idgrupo) {
        this.idgrupo = idgrupo;
    }

    public GrupoUsuarios(Integer idgrupo, String descripcion) {
        this.idgrupo = idgrupo;
        this.descripcion = descripcion;
    }

    public Integer getIdgrupo() {
        return idgrupo;
    }

    public void setIdgrupo(Integer idgrupo) {
        this.idgrupo = idgrupo;
    }

    public String getDescripcion() {
        return descripcion;
    }

    public void setDescripcion(String descripcion) {
        this.descripcion = descripcion;
    }

    public String getReportes() {
        return reportes;
    }

    public void setReportes(String nombre) {
        this.reportes = nombre;
    }

    // A stored null gives null, and any other code is resolved by TipoUsuario.getEnum.
    public TipoUsuario getTipo() {
        if (tipo != null) {
            return TipoUsuario.getEnum(tipo);
        }
        return null;
    }

    // Passing null throws NullPointerException, because getValue is called on the argument.
    public void setTipo(TipoUsuario tipo) {
        this.tipo = tipo.getValue();
    }

    public List<Permisos> getPermisosList() {
        return permisosList;
    }

    public void setPermisosList(List<Permisos> list) {
        this.permisosList = list;
    }

    // Only idgrupo feeds the hash, and an unsaved group hashes to 0.
    @Override
    public int hashCode() {
        int hash = 0;
        hash += (idgrupo != null ? idgrupo.hashCode() : 0);
        return hash;
    }

    @Override
    public boolean equals(Object object) {
        // TODO: Warning - this method won't work in the case the id fields are not set
        if (!(object instanceof GrupoUsuarios)) {
            return false;
        }
        GrupoUsuarios other = (GrupoUsuarios) object;
        // Groups are equal when their ids match, and also when neither has an id yet.
        if ((this.idgrupo == null && other.idgrupo != null) || (this.idgrupo != null && !this.idgrupo.equals(other.idgrupo))) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return descripcion;
    }

}
