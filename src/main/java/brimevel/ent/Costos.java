/*
 * Maps a row of the costos table, with a generated key, a description of at most 30 characters and
 * a kind stored as an integer. The kind is exposed as a TipoCosto: getTipo converts the stored
 * number with TipoCosto.getEnum, and setTipo stores getValue, so the column holds that enum's
 * numbers. Equality and hash rest on the key alone.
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

import brimevel.enu.TipoCosto;

@Entity
@Table(name = "costos")
@XmlRootElement
@NamedQueries({
    @NamedQuery(name = "Costos.findAll", query = "SELECT c FROM Costos c ORDER BY c.descripcion")})
public class Costos implements Serializable {

    private static final long serialVersionUID = 1L;

    // With IDENTITY generation, idcosto stays null until the row is inserted.
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Basic(optional = false)
    @DisplayName(displayName = "id", edit = false)
    @Column(name = "idcosto", nullable = false)
    private Integer idcosto;

    @NotNull(message = "Debe especificar una descripción")
    @Basic(optional = false)
    @DisplayName(displayName = "Descripción", edit = true)
    @Column(name = "descripcion", nullable = false, length = 30)
    private String descripcion;

    @NotNull(message = "Debe seleccionar un tipo")
    @Basic(optional = false)
    @DisplayName(displayName = "Tipo", edit = true)
    @DisplayEnum(enumClass = TipoCosto.class)
    @Column(name = "tipo", nullable = false)
    private Integer tipo;

    public Costos() {
    }

    public Costos(Integer idcosto) {
        this.idcosto = idcosto;
    }

    public Costos(Integer idcosto, String codigo, String descripcion) {
        this.idcosto = idcosto;
        this.descripcion = descripcion;
    }

    public Integer getIdcosto() {
        return idcosto;
    }

    public void setIdcosto(Integer idcosto) {
        this.idcosto = idcosto;
    }

    public String getDescripcion() {
        return descripcion;
    }

    public void setDescripcion(String descripcion) {
        this.descripcion = descripcion;
    }

    public TipoCosto getTipo() {

        // A null column value gives a null TipoCosto and is never passed to getEnum.
        if (tipo != null) {
            return TipoCosto.getEnum(tipo);
        }

        return null;
    }

    public void setTipo(TipoCosto tipo) {
        // tipo must be non-null, because its value is read here.
        this.tipo = tipo.getValue();
    }

    @Override
    public int hashCode() {
        // Hashes only the key, so every unsaved instance hashes to 0.
        int hash = 0;
        hash += (idcosto != null ? idcosto.hashCode() : 0);
        return hash;
    }

    @Override
    public boolean equals(Object object) {
        // TODO: Warning - this method won't work in the case the id fields are not set
        if (!(object instanceof Costos)) {
            return false;
        }
        Costos other = (Costos) object;
        // Instances with null keys compare equal to each other.
        if ((this.idcosto == null && other.idcosto != null) || (this.idcosto != null && !this.idcosto.equals(other.idcosto))) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        // Prints the description, or null when it is unset.
        return descripcion;
    }

}
