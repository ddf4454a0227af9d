/*
 * JPA entity for a terminal row in the terminales table. It holds the name, the equipment
 * description, the serial and a required codigodb integer. Two transient fields, idmin and idmax,
 * carry an id range in memory only. Equality and hashing depend on idterminal alone.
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
import javax.persistence.Transient;
import javax.validation.constraints.NotNull;
import javax.xml.bind.annotation.XmlRootElement;

import nescer.table.ant.DisplayName;

@Entity
@Table(name = "terminales")
@XmlRootElement
@NamedQueries({
    @NamedQuery(name = "Terminales.findAll", query = "SELECT t FROM Terminales t ORDER BY t.nombre")})
public class Terminales implements Serializable {
    private static final long serialVersionUID = 1L;

    // No generated-value strategy is declared, so the id must be set before the entity is
    // persisted.
    @Id
    @DisplayName(displayName = "id", edit = false)
    @Basic(optional = false)
    @Column(name = "idterminal", nullable = false)
    private Integer idterminal;

    @NotNull(message = "Se debe especificar un Nombre")
    @DisplayName(displayName = "Nombre de la terminal", edit = true)
    @Basic(optional = false)
    @Column(name = "nombre", nullable = false, length = 50)
    private String nombre;

    @DisplayName(displayName = "Descripción del equipo", edit = true)
    @Basic(optional = false)
    @Column(name = "descripcion", nullable = true, length = 30)
    private String descripcion;

    @DisplayName(displayName = "Número de Serie", edit = false)
    @Basic(optional = false)
    @Column(name = "serial", nullable = true, length = 30)
    private String serial;

    // Required, but it has no DisplayName caption, unlike the fields above.
    @Basic(optional = false)
    @Column(name = "codigodb", nullable = false)
    private Integer codigodb;

    // Transient, so idmin and idmax are never saved or loaded and keep only what the setters put
    // in during this object's life.
    @Transient
    private Integer idmin;
    @Transient
    private Integer idmax;

    public Terminales() {}
    // The parameter idpc fills idterminal.
    public Terminales(Integer idpc) { this.idterminal = idpc;}

    public Integer getIdterminal() {return idterminal;}
    public void setIdterminal(Integer idterminal) {this.idterminal = idterminal;}

    public String getNombre() {return nombre;}
    public void setNombre(String nombre) {this.nombre = nombre;}

    public String getDescripcion() {return descripcion;}
    public void setDescripcion(String descripcion) {this.descripcion = descripcion;}

    public String getSerial() {return serial;}
    public void setSerial(String serial) {this.serial = serial;}

    public Integer getCodigoDB() {return codigodb;}
    public void setCodigoDB(Integer codigodb) {this.codigodb = codigodb;}

    public Integer getIdMin() {return idmin;}
    public void setIdMin(Integer value) {this.idmin = value;}

    public Integer getIdMax() {return idmax;}
    public void setIdMax(Integer value) {this.idmax = value;}

    // Reads the id through the getter, which returns the field, so the result is the same as
    // reading the field directly.
    @Override
    public int hashCode() {
        int hash = 0;
        hash += (getIdterminal() != null ? getIdterminal().hashCode() : 0);
        return hash;
    }

    // The null checks use the getters and the final comparison uses the fields, and both reach the
    // same idterminal. Null ids are equal to each other, and a null id never equals a set one.
    @Override
    public boolean equals(Object object) {
        if (!(object instanceof Terminales)) return false;
        Terminales other = (Terminales) object;
        return (this.getIdterminal() != null || other.getIdterminal() == null) && (this.getIdterminal() == null || this.idterminal.equals(other.idterminal));
    }

    @Override
    public String toString() { return nombre; }

}
