/*
 * JPA entity in tiposclientes for a client type, made of a database-generated id and a required
 * description. The list query sorts by description, and toString returns it. Equality and hashing
 * use only the id.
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

import nescer.table.ant.DisplayName;

@Entity
@Table(name = "tiposclientes")
@XmlRootElement
@NamedQueries({
    @NamedQuery(name = "TiposClientes.findAll", query = "SELECT t FROM TiposClientes t ORDER BY t.descripcion")})
public class TiposClientes implements Serializable {
    private static final long serialVersionUID = 1L;

    // IDENTITY means the database assigns idtipo on insert, so the field stays null until the
    // entity is persisted.
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @DisplayName(displayName = "id", edit = false)
    @Basic(optional = false)
    @Column(name = "idtipo", nullable = false)
    private Integer idtipo;

    @NotNull(message = "Se debe especificar una descripción")
    @DisplayName(displayName = "Descripción", edit = true)
    @Basic(optional = false)
    @Column(name = "descripcion", nullable = false, length = 30)
    private String descripcion;


    public TiposClientes() { }
    public TiposClientes(Integer idtipo) { this.idtipo = idtipo; }
    public TiposClientes(Integer idtipo, String descripcion) {
        this.idtipo = idtipo;
        this.descripcion = descripcion;
    }

    public Integer getIdtipo() { return idtipo; }
    public void setIdtipo(Integer idtipo) { this.idtipo = idtipo;}

    public String getDescripcion() { return descripcion; }
    public void setDescripcion(String descripcion) { this.descripcion = descripcion; }

    // Gives 0 before the insert and the id's hash after it, so the hash of an instance changes
    // once it is saved.
    @Override
    public int hashCode() {
        int hash = 0;
        hash += (idtipo != null ? idtipo.hashCode() : 0);
        return hash;
    }

    // This is the same rule as in the other entities, written as one negation. For example, null
    // with null gives true, null with 3 gives false, and 3 with 3 gives true.
    @Override
    public boolean equals(Object object) {
        if (!(object instanceof TiposClientes)) return false;
        TiposClientes other = (TiposClientes) object;
        return !(this.idtipo == null && other.idtipo != null || this.idtipo != null && !this.idtipo.equals(other.idtipo));
    }

    @Override
    public String toString() { return descripcion; }
    
}
