/*
 * Entity for the monedas table with a generated id, a required description and an optional short
 * symbol. The named query sorts currencies by description, and equality and hashing follow only
 * idmoneda, so unsaved currencies compare equal to each other.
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

/**
 * Monedas. descripcion is the plural name of the currency, used in amounts written in words.
 */
@Entity
@Table(name = "monedas")
@XmlRootElement
@NamedQueries({
    // Sorted by description, the name used for the currency.
    @NamedQuery(name = "Monedas.findAll", query = "SELECT m FROM Monedas m ORDER BY m.descripcion")})
public class Monedas implements Serializable {

    private static final long serialVersionUID = 1L;

    // IDENTITY: the database supplies idmoneda on insert.
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Basic(optional = false)
    @DisplayName(displayName = "id", edit = false)
    @Column(name = "idmoneda", nullable = false)
    private Integer idmoneda;

    // Validation stops a null description with this message before the insert reaches the non-null
    // column.
    @NotNull(message = "Se debe especificar una descripción")
    @Basic(optional = false)
    @DisplayName(displayName = "Descripción", edit = true)
    @Column(name = "descripcion", nullable = false, length = 50)
    private String descripcion;

    // Optional symbol, at most 5 characters in the column.
    @DisplayName(displayName = "Símbolo", edit = true)
    @Column(name = "simbolo", nullable = true, length = 5)
    private String simbolo;

    // Empty constructor for JPA; the other one sets only the id.
    public Monedas() { }
    public Monedas(Integer idmoneda) { this.idmoneda = idmoneda; }

    public Integer getIdmoneda() {return idmoneda;}
    public void setIdmoneda(Integer idmoneda) {this.idmoneda = idmoneda;}

    public String getDescripcion() {return descripcion;}
    public void setDescripcion(String descripcion) {this.descripcion = descripcion;}

    public String getSimbolo() {return simbolo;}
    public void setSimbolo(String simbolo) {this.simbolo = simbolo;}

    @Override
    public int hashCode() {
        // Hash is 0 for an unsaved currency.
        return (idmoneda != null ? idmoneda.hashCode() : 0);
    }

    @Override
    public boolean equals(Object object) {
        if (!(object instanceof Monedas)) return false;
        Monedas other = (Monedas) object;
        // Both ids null gives true; exactly one null gives false; otherwise the Integer values are
        // compared.
        return (this.idmoneda != null || other.idmoneda == null) && (this.idmoneda == null || this.idmoneda.equals(other.idmoneda));
    }

    @Override
    public String toString() { return descripcion; }
}
