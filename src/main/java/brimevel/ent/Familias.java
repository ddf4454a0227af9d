/*
 * Maps the familias table, a catalogue of families with a database-generated id, a code that must
 * be unique and a required description. Instances compare and hash by id, and their string form is
 * just the description.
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
 * The unique constraint covers codigo. The column itself is nullable, so uniqueness only bites
 * between rows that actually carry a code.
 */
@Entity
@Table(name = "familias", uniqueConstraints = {
    @UniqueConstraint(columnNames = {"codigo"})})
@XmlRootElement
@NamedQueries({
    // findAll sorts by descripcion. The other two queries need the :idfamilia or :descripcion
    // parameter bound before they are run.
    @NamedQuery(name = "Familias.findAll", query = "SELECT f FROM Familias f ORDER BY f.descripcion"),
    @NamedQuery(name = "Familias.findByIdfamilia", query = "SELECT f FROM Familias f WHERE f.idfamilia = :idfamilia"),
    @NamedQuery(name = "Familias.findByDescripcion", query = "SELECT f FROM Familias f WHERE f.descripcion = :descripcion")})
public class Familias implements Serializable {

    private static final long serialVersionUID = 1L;

    // The database assigns the id on insert through an identity column, so it is null on a new
    // instance until it has been persisted and flushed.
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Basic(optional = false)
    @DisplayName(displayName = "id", edit = false)
    @Column(name = "idfamilia", nullable = false)
    private Integer idfamilia;

    @Basic(optional = false)
    @DisplayName(displayName = "Código", edit = true)
    @Column(name = "codigo", nullable = true, length = 10)
    private String codigo;

    // @NotNull is checked by Bean Validation before the write, and the message is the text
    // reported when it fails.
    @NotNull(message = "Se debe especificar una descripción")
    @Basic(optional = false)
    @DisplayName(displayName = "Descripción", edit = true)
    @Column(name = "descripcion", nullable = false, length = 50)
    private String descripcion;

    public Familias() {
    }

    public Familias(Integer idfamilia) {
        this.idfamilia = idfamilia;
    }

    public Familias(Integer idfamilia, String codigo, String descripcion) {
        this.idfamilia = idfamilia;
        this.codigo = codigo;
        this.descripcion = descripcion;
    }

    public Integer getIdfamilia() {
        return idfamilia;
    }

    public void setIdfamilia(Integer idfamilia) {
        this.idfamilia = idfamilia;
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

    // Hashing uses only idfamilia. An unsaved family hashes to 0 and changes its hash once the
    // database assigns the id.
    @Override
    public int hashCode() {
        int hash = 0;
        hash += (idfamilia != null ? idfamilia.hashCode() : 0);
        return hash;
    }

    @Override
    public boolean equals(Object object) {
        // TODO: Warning - this method won't work in the case the id fields are not set
        if (!(object instanceof Familias)) {
            return false;
        }
        Familias other = (Familias) object;
        // The check fails when exactly one id is null or when the ids differ. Two unsaved
        // families, both with null ids, therefore compare equal.
        if ((this.idfamilia == null && other.idfamilia != null) || (this.idfamilia != null && !this.idfamilia.equals(other.idfamilia))) {
            return false;
        }
        return true;
    }

    // The description is returned as is, so a family without a description prints as null.
    @Override
    public String toString() {
        return descripcion;
    }

}
