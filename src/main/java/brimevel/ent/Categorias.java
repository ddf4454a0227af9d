/*
 * Entity for the categorias table: an identity-generated id, an optional short code under a unique
 * constraint, and a required description. The named query lists categories by description.
 * Equality and hashing depend only on the id, so two categories that are both unsaved compare
 * equal.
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
 * The unique constraint is declared on codigo, although the column itself accepts null.
 */
@Entity
@Table(name = "categorias", uniqueConstraints = {
    @UniqueConstraint(columnNames = {"codigo"})})
@XmlRootElement
@NamedQueries({
    // Sorted by description, not by code or id.
    @NamedQuery(name = "Categorias.findAll", query = "SELECT c FROM Categorias c ORDER BY c.descripcion")})
public class Categorias implements Serializable {

    private static final long serialVersionUID = 1L;

    // IDENTITY leaves idcategoria null until the database assigns it on insert.
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Basic(optional = false)
    @DisplayName(displayName = "id", edit = false)
    @Column(name = "idcategoria", nullable = false)
    private Integer idcategoria;

    @DisplayName(displayName = "Código", edit = true)
    @Column(name = "codigo", nullable = true, length = 10)
    private String codigo;

    // Required both by bean validation, whose message is the one shown, and by the non-null
    // column.
    @NotNull(message = "Se debe especificar una descripción")
    @Basic(optional = false)
    @DisplayName(displayName = "Descripción", edit = true)
    @Column(name = "descripcion", nullable = false, length = 50)
    private String descripcion;

    public Categorias() { }
    public Categorias(Integer idcategoria) { this.idcategoria = idcategoria; }

    public Integer getIdcategoria() {return idcategoria;}
    public void setIdcategoria(Integer idcategoria) {this.idcategoria = idcategoria;}

    public String getCodigo() {return codigo;}
    public void setCodigo(String codigo) {this.codigo = codigo;}

    public String getDescripcion() {return descripcion;}
    public void setDescripcion(String descripcion) {this.descripcion = descripcion;}

    @Override
    public int hashCode() {
        // An unsaved category, with a null id, hashes to 0.
        return (idcategoria != null ? idcategoria.hashCode() : 0);
    }

    @Override
    public boolean equals(Object object) {
        if (!(object instanceof Categorias)) return false;
        Categorias other = (Categorias) object;
        // Null ids on both sides give true; only one null gives false; otherwise Integer.equals
        // decides.
        return (this.idcategoria != null || other.idcategoria == null) && (this.idcategoria == null || this.idcategoria.equals(other.idcategoria));
    }

    @Override
    public String toString() { return descripcion; }
}
