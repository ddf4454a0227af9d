/*
 * Salesperson entity mapped to vendedores, with a name, a numeric code, an optional commission
 * percentage, optional links to a user and to a commission record, a description, a status and a
 * flag for listing in detail. The status and the detail flag are stored as integers and converted
 * to TipoEstado and TipoOpcion in their accessors. A transient selection flag holds state that is
 * never persisted, and equality and hashing use only the generated id.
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
import nescer.table.enu.TipoOpcion;

@Entity
@Table(name = "vendedores")
@XmlRootElement
@NamedQueries({
        // Lists salespeople ordered by name.
        @NamedQuery(name = "Vendedores.findAll",
                query = "SELECT v FROM Vendedores v ORDER BY v.nombre")})
public class Vendedores implements Serializable {
    private static final long serialVersionUID = 1L;

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)

    @Basic(optional = false)
    @DisplayName(displayName = "id", edit = false)
    @Column(name = "idvendedor", nullable = false)
    private Integer idvendedor;

    @NotNull(message = "Se debe especificar un Nombre")
    @Basic(optional = false)
    @DisplayName(displayName = "Nombre", edit = true)
    @Column(name = "nombre", nullable = false, length = 50)
    private String nombre;

    // Numeric code, kept separate from the generated id.
    @NotNull(message = "Se debe especificar un codigo")
    @Basic(optional = false)
    @DisplayName(displayName = "Codigo", edit = true)
    @Column(name = "codigo", nullable = false)
    private Integer codigo;

    // Commission percentage as a plain number, read and written through getValorComision and
    // setValorComision.
    @Basic(optional = false)
    @DisplayName(displayName = "% Comision", edit = true)
    @Column(name = "comision", nullable = true)
    private Double comision;

    // Optional link to this salesperson's application user account; it may be null.
    @DisplayName(displayName = "Usuario", edit = true)
    @JoinColumn(name = "idusuario", referencedColumnName = "idusuario", nullable = true)
    @ManyToOne(optional = true)
    private Usuarios idusuario;

    @Basic(optional = false)
    @DisplayName(displayName = "Descripcion", edit = true)
    @Column(name = "descripcion", nullable = true, length = 25)
    private String descripcion;

    @Basic(optional = false)
    @DisplayEnum(enumClass = TipoEstado.class)
    @DisplayName(displayName = "Estado", edit = true)
    @Column(name = "estado", nullable = false)
    private Integer estado;

    // Integer code of a TipoOpcion value that tells whether the salesperson is listed in detail.
    @Basic(optional = false)
    @DisplayEnum(enumClass = TipoOpcion.class)
    @DisplayName(displayName = "Listar en Detalle", edit = true)
    @Column(name = "endetalle", nullable = false)
    private Integer endetalle;

    // Optional link to a Comisiones record; its accessors are getComision and setComision, unlike
    // the percentage above.
    @DisplayName(displayName = "Comisiones", edit = true)
    @JoinColumn(name = "idcomision", referencedColumnName = "idcomision", nullable = true)
    @ManyToOne(optional = true)
    private Comisiones idcomision;

    // Not mapped to a column, so it is false whenever the entity is loaded or newly created.
    @Transient
    private boolean isselect;

    public Vendedores() {
    }

    public Vendedores(Integer idvendedor) {
        this.idvendedor = idvendedor;
    }

    public Integer getIdvendedor() {
        return idvendedor;
    }

    public void setIdvendedor(Integer idvendedor) {
        this.idvendedor = idvendedor;
    }

    public String getNombre() {
        return nombre;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    public Integer getCodigo() {
        return codigo;
    }

    public void setCodigo(Integer codigo) {
        this.codigo = codigo;
    }

    // Returns the stored percentage, which may be null since the column is nullable.
    public Double getValorComision() {
        return comision;
    }

    public void setValorComision(Double value) {
        this.comision = value;
    }

    public Comisiones getComision() {
        return idcomision;
    }

    public void setComision(Comisiones comision) {
        this.idcomision = comision;
    }

    public Usuarios getUsuario() {
        return idusuario;
    }

    public void setUsuario(Usuarios usuario) {
        this.idusuario = usuario;
    }

    public String getDescripcion() {
        return descripcion;
    }

    public void setDescripcion(String descrip) {
        this.descripcion = descrip;
    }

    // Null when no status is stored; otherwise TipoEstado.getEnum converts the code.
    public TipoEstado getEstado() {
        if (estado != null)
            return TipoEstado.getEnum(this.estado);
        else
            return null;
    }

    public void setEstado(TipoEstado estado) {
        this.estado = estado.getValue();
    }

    // Null when no option is stored; otherwise TipoOpcion.getEnum maps the code.
    public TipoOpcion getEnDetalle() {
        if (endetalle != null)
            return TipoOpcion.getEnum(this.endetalle);
        else
            return null;
    }

    // Stores only the option's integer code.
    public void setEnDetalle(TipoOpcion opcion) {
        this.endetalle = opcion.getValue();
    }

    public boolean isSelect() {
        return isselect;
    }

    public void setSelect(boolean value) {
        this.isselect = value;
    }

    // The hash uses the id through its getter, or 0 while unsaved, matching equals.
    @Override
    public int hashCode() {
        int hash = 0;
        hash += (this.getIdvendedor() != null ? this.getIdvendedor().hashCode() : 0);
        return hash;
    }

    @Override
    public boolean equals(Object object) {
        // TODO: Warning - this method won't work in the case the id fields are not set
        if (!(object instanceof Vendedores)) {
            return false;
        }
        // Only the id decides equality, so the selection flag and all other fields are ignored.
        Vendedores other = (Vendedores) object;
        if ((this.getIdvendedor() == null && other.getIdvendedor() != null)
                || (this.getIdvendedor() != null && !this.idvendedor.equals(other.idvendedor))) {
            return false;
        }
        return true;
    }

    // Returns the name, the same field that findAll sorts by.
    @Override
    public String toString() {
        return this.nombre;
    }
}
