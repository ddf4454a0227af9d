/*
 * JPA entity for a supplier row in the proveedores table. It maps the identity, code, name, tax
 * number, address, phone and contact columns. The state column is stored as an integer and exposed
 * as a TipoEstado. Equality and hashing depend only on the id, and the display text joins the tax
 * number and the name. The DisplayName and DisplayEnum annotations supply captions, editability
 * and the enum type for each field.
 */
package brimevel.ent;

import java.io.Serializable;

import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.Entity;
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
@Table(name = "proveedores")
@XmlRootElement
@NamedQueries({
    // Loads every supplier sorted by name, the same field that toString ends with.
    @NamedQuery(name = "Proveedores.findAll", query = "SELECT p FROM Proveedores p ORDER BY p.nombre")})
public class Proveedores implements Serializable {
    private static final long serialVersionUID = 1L;

    // No generated-value strategy is declared, so the caller must set idproveedor before the
    // entity is persisted.
    @Id
    @DisplayName(displayName = "id", edit = false)
    @Basic(optional = false)
    @Column(name = "idproveedor", nullable = false)
    private Integer idproveedor;

    @DisplayName(displayName = "Código", edit = true)
    @Basic(optional = false)
    @Column(name = "codigo", nullable = true, length = 20)
    private String codigo;

    // Bean Validation rejects a null name with this message before the non-null column is reached.
    @NotNull(message = "Se debe especificar un nombre")
    @DisplayName(displayName = "Proveedor", edit = true)
    @Basic(optional = false)
    @Column(name = "nombre", nullable = false, length = 75)
    private String nombre;

    @DisplayName(displayName = "NIT", edit = true)
    @Basic(optional = false)
    @Column(name = "nit", nullable = true, length = 15)
    private String nit;

    @DisplayName(displayName = "Dirección", edit = true)
    @Basic(optional = false)
    @Column(name = "direccion", nullable = true, length = 100)
    private String direccion;

    @DisplayName(displayName = "Teléfono", edit = true)
    @Basic(optional = false)
    @Column(name = "telefono", nullable = true, length = 75)
    private String telefono;

    @DisplayName(displayName = "Contacto", edit = true)
    @Basic(optional = false)
    @Column(name = "contacto", nullable = true, length = 50)
    private String contacto;

    // The column holds the enum's integer value, and DisplayEnum names TipoEstado so the value can
    // be shown as an enum.
    @DisplayName(displayName = "Estado", edit = true)
    @DisplayEnum(enumClass = TipoEstado.class)
    @Basic(optional = false)
    @Column(name = "estado", nullable = false)
    private Integer estado;

    public Proveedores() { }
    public Proveedores(Integer idproveedor) { this.idproveedor = idproveedor;}
    public Proveedores(Integer idproveedor, String codigo, String nombre, String nit) {
        this.idproveedor = idproveedor;
        this.codigo = codigo;
        this.nombre = nombre;
        this.nit = nit;
    }

    public Integer getIdproveedor() {return idproveedor;}
    public void setIdproveedor(Integer idproveedor) {this.idproveedor = idproveedor;}

    public String getCodigo() {return codigo;}
    public void setCodigo(String codigo) {this.codigo = codigo;}

    public String getNombre() {return nombre;}
    public void setNombre(String nombre) {this.nombre = nombre;}

    public String getNit() {return nit;}
    public void setNit(String nit) {this.nit = nit;}

    public String getTelefono() {return telefono;}
    public void setTelefono(String telefono) {this.telefono = telefono;}

    public String getDireccion() {return direccion;}
    public void setDireccion(String direccion) {this.direccion = direccion;}

    public String getContacto() {return contacto;}
    public void setContacto(String contacto) {this.contacto = contacto;}

    // Converts the stored code back with TipoEstado.getEnum, and returns null when no state has
    // been set yet.
    public TipoEstado getEstado() { if ( estado != null ) return TipoEstado.getEnum(estado); return null; }
    // Stores estado.getValue(), so passing null throws a NullPointerException instead of clearing
    // the column.
    public void setEstado(TipoEstado estado) {this.estado = estado.getValue();}

    // Built only from idproveedor, so every unsaved instance with a null id hashes to 0.
    @Override
    public int hashCode() {
        int hash = 0;
        hash += (idproveedor != null ? idproveedor.hashCode() : 0);
        return hash;
    }

    // Two null ids are equal, and a null id never equals a set one. For example, ids 5 and 5 give
    // true, null and null give true, and null and 7 give false.
    @Override
    public boolean equals(Object object) {
        if (!(object instanceof Proveedores)) return false;
        Proveedores other = (Proveedores) object;
        return (this.idproveedor != null || other.idproveedor == null) && (this.idproveedor == null || this.idproveedor.equals(other.idproveedor));
    }
    // With nit "123" and nombre "Norte" this gives "123, Norte". With a null nit it gives just
    // "Norte".
    @Override
    public String toString() { return ( nit != null ? nit + ", " : "" )  + nombre; }
}
