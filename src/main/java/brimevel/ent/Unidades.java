/*
 * Measurement unit entity mapped to the unidades table, holding a symbol, a description, a numeric
 * quantity and a count of decimals. The database generates the identity column, and equality and
 * hashing use only that id, so rows compare by key rather than by content. The quantity and
 * decimals columns are typed Double and Short, while their accessors work with double and int.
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
@Table(name = "unidades")
@XmlRootElement
@NamedQueries({
        // findAll sorts by description; the other two queries match an exact id or an exact
        // description.
        @NamedQuery(name = "Unidades.findAll",
                query = "SELECT u FROM Unidades u ORDER BY u.descripcion"),
        @NamedQuery(name = "Unidades.findByIdunidad",
                query = "SELECT u FROM Unidades u WHERE u.idunidad = :idunidad"),
        @NamedQuery(name = "Unidades.findByDescripcion",
                query = "SELECT u FROM Unidades u WHERE u.descripcion = :descripcion")})
public class Unidades implements Serializable {
    private static final long serialVersionUID = 1L;

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)

    @Basic(optional = false)
    @DisplayName(displayName = "id", edit = false)
    @Column(name = "idunidad", nullable = false)
    private Integer idunidad;

    @NotNull(message = "Debe definir una simbolo")
    @Basic(optional = false)
    @DisplayName(displayName = "Simbolo", edit = true)
    @Column(name = "simbolo", nullable = false, length = 10)
    private String simbolo;

    @NotNull(message = "Debe especificar una descripción")
    @Basic(optional = false)
    @DisplayName(displayName = "Descripción", edit = true)
    @Column(name = "descripcion", nullable = false, length = 25)
    private String descripcion;

    // Quantity attached to the unit; toString prints it after the description.
    @NotNull(message = "Debe especificar las unidades")
    @Basic(optional = false)
    @DisplayName(displayName = "Unidades", edit = true)
    @Column(name = "unidades", nullable = false)
    private Double unidades;

    // Stored as Short; the getter widens it to int and the setter narrows it back.
    @NotNull(message = "Deben especificar la cantidad de decimales")
    @Basic(optional = false)
    @DisplayName(displayName = "Decimales", edit = true)
    @Column(name = "decimales", nullable = false)
    private Short decimales;

    public Unidades() {
    }

    public Unidades(Integer idunidad) {
        this.idunidad = idunidad;
    }

    // Full constructor; the primitive quantity and decimals are boxed into the Double and Short
    // fields.
    public Unidades(Integer idunidad, String simbolo, String descripcion, double unidades, short decimales) {
        this.idunidad = idunidad;
        this.simbolo = simbolo;
        this.descripcion = descripcion;
        this.unidades = unidades;
        this.decimales = decimales;
    }

    public Integer getIdunidad() {
        return idunidad;
    }

    public void setIdunidad(Integer idunidad) {
        this.idunidad = idunidad;
    }

    public String getSimbolo() {
        return simbolo;
    }

    public void setSimbolo(String simbolo) {
        this.simbolo = simbolo;
    }

    public String getDescripcion() {
        return descripcion;
    }

    public void setDescripcion(String descripcion) {
        this.descripcion = descripcion;
    }

    public Double getUnidades() {
        return unidades;
    }

    public void setUnidades(double unidades) {
        this.unidades = unidades;
    }

    public int getDecimales() {
        return decimales.shortValue();
    }

    // Narrowing keeps only the low 16 bits, so 40000 would be stored as -25536.
    public void setDecimales(Integer decimales) {
        this.decimales = decimales.shortValue();
    }

    // The hash is the id's hash, or 0 while the id is null, which matches the id-only equality
    // below.
    @Override
    public int hashCode() {
        int hash = 0;
        hash += (idunidad != null ? idunidad.hashCode() : 0);
        return hash;
    }

    @Override
    public boolean equals(Object object) {
        // TODO: Warning - this method won't work in the case the id fields are not set
        if (!(object instanceof Unidades)) {
            return false;
        }
        // Only the id is compared: two instances with id 5 are equal even if their descriptions
        // differ.
        Unidades other = (Unidades) object;
        if ((this.idunidad == null && other.idunidad != null)
                || (this.idunidad != null && !this.idunidad.equals(other.idunidad))) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        // A description of "Caja" and a quantity of 12.0 give "Caja 12.0"; the Double prints with
        // its decimal part.
        if (!this.descripcion.isEmpty()) {
            return this.descripcion + " " + this.unidades;
        }

        return null;
    }
}
