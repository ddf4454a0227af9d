/*
 * Application user entity mapped to usuarios, holding a display name, a login name, a password
 * string, a required group and a status. The status is kept as an integer column and converted to
 * and from TipoEstado in the accessors. Identity is the database-generated id, which equals and
 * hashCode use alone, while toString shows the display name.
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

import nescer.table.ant.DisplayEnum;
import nescer.table.ant.DisplayName;
import nescer.table.enu.TipoEstado;

@Entity
@Table(name = "usuarios")
@XmlRootElement
@NamedQueries({
        // Lists users ordered by login name, not by display name.
        @NamedQuery(name = "Usuarios.findAll",
                query = "SELECT u FROM Usuarios u ORDER BY u.usuario")})
public class Usuarios implements Serializable {
    private static final long serialVersionUID = 1L;

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)

    @Basic(optional = false)
    @DisplayName(displayName = "id", edit = false)
    @Column(name = "idusuario", nullable = false)
    private Integer idusuario;

    @NotNull(message = "Se debe especificar un Nombre")
    @Basic(optional = false)
    @DisplayName(displayName = "Nombre", edit = true)
    @Column(name = "nombre", nullable = false, length = 50)
    private String nombre;

    @NotNull(message = "Se debe especificar un Usuario")
    @Basic(optional = false)
    @DisplayName(displayName = "Usuario", edit = true)
    @Column(name = "usuario", nullable = false, length = 30)
    private String usuario;

    // Stored exactly as given to the setter or constructor; the entity applies no transformation,
    // and the column allows up to 100 characters.
    @NotNull(message = "Se debe especificar una Clave")
    @Basic(optional = false)
    @DisplayName(displayName = "Clave", edit = true)
    @Column(name = "clave", nullable = false, length = 100)
    private String clave;

    // Many-to-one link to the user's group; both the mapping and the validation require it.
    @NotNull(message = "Debe asignar un Grupo")
    @JoinColumn(name = "idgrupo", referencedColumnName = "idgrupo", nullable = false)
    @ManyToOne(optional = false)
    private GrupoUsuarios idgrupo;

    // Integer code of a TipoEstado value; the accessors convert it.
    @NotNull(message = "Debe especificar una Estado")
    @Basic(optional = false)
    @DisplayEnum(enumClass = TipoEstado.class)
    @DisplayName(displayName = "Estado", edit = true)
    @Column(name = "estado", nullable = false)
    private Integer estado;

    public Usuarios() {
    }

    public Usuarios(Integer idusuario) {
        this.idusuario = idusuario;
    }

    // Sets every field except the group, which must be assigned with setGrupo before the required
    // group check passes.
    public Usuarios(Integer idusuario, String nombre, String usuario, String clave, TipoEstado estado) {
        this.idusuario = idusuario;
        this.nombre = nombre;
        this.usuario = usuario;
        this.clave = clave;
        this.estado = estado.getValue();
    }

    public Integer getIdusuario() {
        return idusuario;
    }

    public void setIdusuario(Integer idusuario) {
        this.idusuario = idusuario;
    }

    public String getNombre() {
        return nombre;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    public String getUsuario() {
        return usuario;
    }

    public void setUsuario(String usuario) {
        this.usuario = usuario;
    }

    public String getClave() {
        return clave;
    }

    public void setClave(String clave) {
        this.clave = clave;
    }

    // The accessors are named for the group, while the field keeps the column name idgrupo.
    public GrupoUsuarios getGrupo() {
        return idgrupo;
    }

    public void setGrupo(GrupoUsuarios grupo) {
        this.idgrupo = grupo;
    }

    // Null when no status is stored; otherwise TipoEstado.getEnum maps the code back to a
    // constant.
    public TipoEstado getEstado() {
        if (estado != null)
            return TipoEstado.getEnum(this.estado);
        else
            return null;
    }

    public void setEstado(TipoEstado estado) {
        this.estado = estado.getValue();
    }

    // The hash uses only the id, or 0 when it is absent, to agree with equals.
    @Override
    public int hashCode() {
        int hash = 0;
        hash += (idusuario != null ? idusuario.hashCode() : 0);
        return hash;
    }

    @Override
    public boolean equals(Object object) {
        // TODO: Warning - this method won't work in the case the id fields are not set
        if (!(object instanceof Usuarios)) {
            return false;
        }
        // Users with the same id are equal whatever their names, login or password.
        Usuarios other = (Usuarios) object;
        if ((this.idusuario == null && other.idusuario != null)
                || (this.idusuario != null && !this.idusuario.equals(other.idusuario))) {
            return false;
        }
        return true;
    }

    // Returns the display name rather than the login name.
    @Override
    public String toString() {
        return this.nombre;
    }
}
