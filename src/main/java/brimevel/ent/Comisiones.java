/*
 * Maps a row of the comisiones table, with a database-generated key and a required description
 * that also serves as its text form. Identity is by key alone.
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
@Table(name = "comisiones")
@XmlRootElement
@NamedQueries({
    @NamedQuery(name = "Comisiones.findAll", query = "SELECT c FROM Comisiones c ORDER BY c.descripcion")})
public class Comisiones implements Serializable {

    private static final long serialVersionUID = 1L;

    // With IDENTITY generation, idcomision stays null until the row is inserted, so new instances
    // have no key before persist.
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Basic(optional = false)
    @Column(name = "idcomision", nullable = false)
    protected Integer idcomision;

    @NotNull(message = "Debe definir un tipo")
    @Basic(optional = false)
    @DisplayName(displayName = "Descripción", edit = true)
    @Column(name = "descripcion", nullable = false, length = 50)
    private String descripcion;

    public Comisiones() {
    }

    public Comisiones(Integer idcomision) {
        this.idcomision = idcomision;
    }

    public Comisiones(Integer idcomision, String descripcion) {
        this.idcomision = idcomision;
        this.descripcion = descripcion;
    }

    public Integer getIdcomision() {
        return idcomision;
    }

    public void setIdcomision(Integer idcomision) {
        this.idcomision = idcomision;
    }

    public String getDescripcion() {
        return descripcion;
    }

    public void setDescripcion(String descrip) {
        this.descripcion = descrip;
    }

    @Override
    public int hashCode() {
        // Hashes only the key, so every unsaved instance hashes to 0, and the hash changes once
        // the database assigns an id.
        int hash = 0;
        hash += (idcomision != null ? idcomision.hashCode() : 0);
        return hash;
    }

    @Override
    public boolean equals(Object object) {
        // TODO: Warning - this method won't work in the case the id fields are not set
        if (!(object instanceof Comisiones)) {
            return false;
        }
        Comisiones other = (Comisiones) object;
        // Two instances with null ids compare equal, because false is returned only for a
        // null-versus-non-null pair or for differing ids.
        if ((this.idcomision == null && other.idcomision != null) || (this.idcomision != null && !this.idcomision.equals(other.idcomision))) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        // Returns descripcion as is, so an instance without one prints as null.
        return descripcion;
    }

}
