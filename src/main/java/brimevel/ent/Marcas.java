/*
 * Entity for the marcas table: a database-generated id, an optional code of up to 10 characters
 * under a unique constraint, and a required description. Brands are listed by description, and
 * identity depends only on idmarca.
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
import javax.persistence.UniqueConstraint;
import javax.validation.constraints.NotNull;
import javax.xml.bind.annotation.XmlRootElement;

import nescer.table.ant.DisplayName;

/**
 * The unique constraint covers codigo, a nullable column.
 */
@Entity
@Table(name = "marcas", uniqueConstraints = {
    @UniqueConstraint(columnNames = {"codigo"})})
@XmlRootElement
@NamedQueries({
    // Ordered alphabetically by description.
    @NamedQuery(name = "Marcas.findAll", query = "SELECT m FROM Marcas m ORDER BY m.descripcion")})
public class Marcas implements Serializable {

    private static final long serialVersionUID = 1L;

    // The id stays null until the database generates it on insert.
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Basic(optional = false)
    @DisplayName(displayName = "id", edit = false)
    @Column(name = "idmarca", nullable = false)
    private Integer idmarca;

    // Up to 10 characters; editable and optional.
    @DisplayName(displayName = "Código", edit = true)
    @Column(name = "codigo", nullable = true, length = 10)
    private String codigo;

    // Required by validation and by the column definition; the message is the validation error
    // text.
    @NotNull(message = "Se debe especificar una descripción")
    @Basic(optional = false)
    @DisplayName(displayName = "Descripción", edit = true)
    @Column(name = "descripcion", nullable = false, length = 50)
    private String descripcion;

    public Marcas() { }
    public Marcas(Integer idmarca) { this.idmarca = idmarca; }

    public Integer getIdmarca() {return idmarca;}
    public void setIdmarca(Integer idmarca) {this.idmarca = idmarca;}

    public String getCodigo() {return codigo;}
    public void setCodigo(String codigo) {this.codigo = codigo;}

    public String getDescripcion() {return descripcion;}
    public void setDescripcion(String descripcion) {this.descripcion = descripcion;}

    @Override
    public int hashCode() {
        // Returns 0 when idmarca is null.
        return (idmarca != null ? idmarca.hashCode() : 0);
    }

    @Override
    public boolean equals(Object object) {
        if (!(object instanceof Marcas)) return false;
        Marcas other = (Marcas) object;
        // Two unsaved brands are equal; a saved and an unsaved one are not; saved ones match on
        // idmarca.
        return (this.idmarca != null || other.idmarca == null) && (this.idmarca == null || this.idmarca.equals(other.idmarca));
    }

    @Override
    public String toString() { return descripcion; }
}
