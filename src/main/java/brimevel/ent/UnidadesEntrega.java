/*
 * Delivery unit entity mapped to unidadesentrega, with a code, a description and a status. The
 * status is persisted as an integer and exposed as TipoEstado. It is converted through getValue on
 * write and through TipoEstado.getEnum on read. The database generates the id, and equality and
 * hashing rely on it alone.
 */
package brimevel.ent;

import java.io.Serializable;

import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;
import javax.validation.constraints.NotNull;
import javax.xml.bind.annotation.XmlRootElement;

import nescer.table.ant.DisplayEnum;
import nescer.table.ant.DisplayName;
import nescer.table.enu.TipoEstado;

@Entity
@Table(name = "unidadesentrega")
@XmlRootElement
@NamedQueries({
        // The only named query lists all delivery units sorted by description.
        @NamedQuery(name = "UnidadesEntrega.findAll",
                query = "SELECT u FROM UnidadesEntrega u ORDER BY u.descripcion")})
public class UnidadesEntrega implements Serializable {
    private static final long serialVersionUID = 1L;

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)

    @Basic(optional = false)
    @DisplayName(displayName = "id", edit = false)
    @Column(name = "idunidad", nullable = false)
    private Integer idunidad;

    // Short code that toString shows first; the column limits it to 10 characters.
    @NotNull(message = "Debe especificar un codigo")
    @Basic(optional = false)
    @DisplayName(displayName = "Código", edit = true)
    @Column(name = "codigo", nullable = false, length = 10)
    private String codigo;

    @NotNull(message = "Debe especificar una descripción")
    @Basic(optional = false)
    @DisplayName(displayName = "Descripción", edit = true)
    @Column(name = "descripcion", nullable = false, length = 25)
    private String descripcion;

    // Integer code of a TipoEstado value, written only through the constructor and setEstado.
    @Basic(optional = false)
    @DisplayName(displayName = "Estado", edit = true)
    @DisplayEnum(enumClass = TipoEstado.class)
    @Column(name = "estado", nullable = false)
    private Integer estado;

    public UnidadesEntrega() {
    }

    public UnidadesEntrega(Integer idunidad) {
        this.idunidad = idunidad;
    }

    // Full constructor; the status enum is reduced to its integer code before it is stored.
    public UnidadesEntrega(Integer idunidad, String codigo, String descripcion, TipoEstado estado) {
        this.idunidad = idunidad;
        this.codigo = codigo;
        this.descripcion = descripcion;
        this.estado = estado.getValue();
    }

    public Integer getIdunidad() {
        return idunidad;
    }

    public void setIdunidad(Integer idunidad) {
        this.idunidad = idunidad;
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

    // Returns null while no status is set; otherwise maps the stored code back to its enum
    // constant.
    public TipoEstado getEstado() {
        if (estado != null)
            return TipoEstado.getEnum(this.estado);
        else
            return null;
    }

    // Stores the enum's integer code; the field keeps no reference to the enum itself.
    public void setEstado(TipoEstado estado) {
        this.estado = estado.getValue();
    }

    // The hash is the id's hash, or 0 with no id, which keeps it in step with equals.
    @Override
    public int hashCode() {
        int hash = 0;
        hash += (idunidad != null ? idunidad.hashCode() : 0);
        return hash;
    }

    @Override
    public boolean equals(Object object) {
        // TODO: Warning - this method won't work in the case the id fields are not set
        if (!(object instanceof UnidadesEntrega)) {
            return false;
        }
        // Only the generated id decides equality; code, description and status are ignored.
        UnidadesEntrega other = (UnidadesEntrega) object;
        if ((this.idunidad == null && other.idunidad != null)
                || (this.idunidad != null && !this.idunidad.equals(other.idunidad))) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        // A code of "CJ" with a description of "Caja" gives "CJ, Caja".
        if (!this.descripcion.isEmpty()) {
            return this.codigo + ", " + this.descripcion;
        }

        return null;
    }
}
