/*
 * Entity for the localidades table, a self-referencing list in which each row may point to a
 * parent row through idraiz. Ids are generated by the database, the description is required, and
 * the named query sorts all rows by description alone, mixing parents and children. Equality and
 * hashing use only the id.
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

import nescer.table.ant.DisplayName;

/**
 * Localidades: a departamento has no idraiz; a municipio points to its departamento through idraiz.
 */
@Entity
@Table(name = "localidades")
@XmlRootElement
@NamedQueries({
    // Parents and children come back in one list, ordered only by description.
    @NamedQuery(name = "Localidades.findAll", query = "SELECT l FROM Localidades l ORDER BY l.descripcion")})
public class Localidades implements Serializable {

    private static final long serialVersionUID = 1L;

    // The database assigns the id on insert; it is null before that.
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Basic(optional = false)
    @DisplayName(displayName = "id", edit = false)
    @Column(name = "idlocalidad", nullable = false)
    private Integer idlocalidad;

    @DisplayName(displayName = "Código", edit = true)
    @Column(name = "codigo", nullable = true, length = 10)
    private String codigo;

    // Validation rejects a null description with this message before the insert reaches the
    // non-null column.
    @NotNull(message = "Se debe especificar una descripción")
    @Basic(optional = false)
    @DisplayName(displayName = "Descripción", edit = true)
    @Column(name = "descripcion", nullable = false, length = 50)
    private String descripcion;

    // Self-reference: the join column idraiz points at idlocalidad in the same table. The entity
    // sets no limit on depth, so the two-level shape depends on the data entered.
    @DisplayName(displayName = "Departamento", edit = true)
    @ManyToOne
    @JoinColumn(name = "idraiz", referencedColumnName = "idlocalidad", nullable = true)
    private Localidades idraiz;

    public Localidades() { }
    public Localidades(Integer idlocalidad) { this.idlocalidad = idlocalidad; }

    public Integer getIdlocalidad() {return idlocalidad;}
    public void setIdlocalidad(Integer idlocalidad) {this.idlocalidad = idlocalidad;}

    public String getCodigo() {return codigo;}
    public void setCodigo(String codigo) {this.codigo = codigo;}

    public String getDescripcion() {return descripcion;}
    public void setDescripcion(String descripcion) {this.descripcion = descripcion;}

    // Returns the parent row, or null for a top-level locality.
    public Localidades getIdraiz() {return idraiz;}
    public void setIdraiz(Localidades idraiz) {this.idraiz = idraiz;}

    @Override
    public int hashCode() {
        // All unsaved localities share hash 0.
        return (idlocalidad != null ? idlocalidad.hashCode() : 0);
    }

    @Override
    public boolean equals(Object object) {
        if (!(object instanceof Localidades)) return false;
        Localidades other = (Localidades) object;
        // Null against null gives true, null against a set id gives false; otherwise the ids
        // decide.
        return (this.idlocalidad != null || other.idlocalidad == null) && (this.idlocalidad == null || this.idlocalidad.equals(other.idlocalidad));
    }

    @Override
    public String toString() { return descripcion; }
}
