/*
 * JPA entity for the "lotes" table, where each row is a lot with a code, a date and a required
 * link to one DetalleOperacion row. That link is resolved through the two columns idoperacion and
 * orden. The database generates the id. Equality and hashing look only at that id, so a lot gets a
 * stable identity only once it has been persisted.
 */
package brimevel.ent;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.JoinColumns;
import javax.persistence.ManyToOne;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import javax.validation.constraints.NotNull;
import javax.xml.bind.annotation.XmlRootElement;

import nescer.table.ant.DisplayName;

@Entity
@Table(name = "lotes")
@XmlRootElement
@NamedQueries({
    // Lists every lot sorted by codigo, so callers get lots in code order rather than insertion
    // order.
    @NamedQuery(name = "Lotes.findAll", query = "SELECT l FROM Lotes l ORDER BY l.codigo")})
public class Lotes implements Serializable {
    private static final long serialVersionUID = 1L;
    // IDENTITY means the database assigns idlote on insert, so it stays null on a new instance
    // until the entity is persisted and flushed.
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Basic(optional = false)
    @DisplayName(displayName = "id", edit = false)
    @Column(name = "idlote", nullable = false)
    private Integer idlote;
    @NotNull(message = "Debe especificar un c\u00f3digo")
    @Basic(optional = false)
    @DisplayName(displayName = "C\u00f3digo", edit = true)
    @Column(name = "codigo", nullable = false)
    private String codigo;
    // Stored as a DATE column, so only the calendar day survives a round trip; any time of day set
    // on the Date is dropped.
    @NotNull(message = "Debe especificar una fecha")
    @Basic(optional = false)
    @Column(name = "fechav", nullable = false)
    @Temporal(TemporalType.DATE)
    private Date fechav;
    // Both join columns must match the two columns of DetalleOperacion's composite key together;
    // optional=false plus @NotNull means a lot cannot be saved without its detail.
    @NotNull(message = "Debe especificar un detalle")
    @JoinColumns({@JoinColumn(name = "idoperacion", referencedColumnName = "idoperacion", nullable = false),
        @JoinColumn(name = "orden", referencedColumnName = "orden", nullable = false)})
    @ManyToOne(optional = false)
    private DetalleOperacion iddetalle;

    public Integer getIdlote() {
        return idlote;
    }

    public void setIdlote(Integer idlote) {
        this.idlote = idlote;
    }

    public String getCodigo() {
        return codigo;
    }

    public void setCodigo(String codigo) {
        this.codigo = codigo;
    }

    // The accessor name differs from the field; criteria queries must still use the field name
    // fechav, as the metamodel does.
    public Date getFechaV() {
        return fechav;
    }

    public void setFechaV(Date fecha) {
        this.fechav = fecha;
    }

    public DetalleOperacion getDetalle() {
        return iddetalle;
    }

    public void setDetalle(DetalleOperacion detalle) {
        this.iddetalle = detalle;
    }

    // Derived only from idlote, giving 0 while the id is null, which stays consistent with equals.
    @Override
    public int hashCode() {
        int hash = 0;
        hash += (idlote != null ? idlote.hashCode() : 0);
        return hash;
    }

    @Override
    public boolean equals(Object object) {
        // TODO: Warning - this method won't work in the case the id fields are not set
        if (!(object instanceof Lotes)) {
            return false;
        }
        Lotes other = (Lotes) object;
        // Two lots are equal when their idlote values match, whatever their other fields; two
        // unsaved lots, both with null ids, also compare equal.
        if ((this.idlote == null && other.idlote != null) || (this.idlote != null && !this.idlote.equals(other.idlote))) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        // Joins the code and the date's toString with a space; a null field prints as "null".
        return codigo + " " + fechav;
    }
}
