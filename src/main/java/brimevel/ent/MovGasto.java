/*
 * JPA entity for table movgasto: one expense line inside a cash operation. Its identity is an
 * embedded key of operation id and order number. The operation association fills the operation
 * part of that key through @MapsId, while the expense (Gastos) is a separate required foreign key
 * that is not part of the key. The order accessors read and write through the key, and equals and
 * hashCode depend only on it.
 */
package brimevel.ent;

import java.io.Serializable;

import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.MapsId;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;
import javax.validation.constraints.NotNull;
import javax.xml.bind.annotation.XmlRootElement;

import brimevel.epk.MovGastoPK;

@Entity
@Table(name = "movgasto")
@XmlRootElement
@NamedQueries(
        @NamedQuery(name = "MovGasto.findAll", query = "SELECT m FROM MovGasto m")
)
public class MovGasto implements Serializable {
    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private MovGastoPK idmovgastopk;

    /**
     * Unlike idoperacion, this join column is not part of the key, so the same Gastos may appear
     * on several lines of one operation as long as their order differs.
     */
    @NotNull(message = "Se debe especificar el gasto")
    @JoinColumn(name = "idgasto", referencedColumnName = "idgasto", nullable = false)
    @ManyToOne(optional = false)
    private Gastos idgasto;

    @MapsId("idoperacion")
    @JoinColumn(name = "idoperacion")
    @ManyToOne
    private OperacionesCaja idoperacion;

    @Basic(optional = false)
    @Column(name = "descripcion", nullable = true, length = 150)
    private String descripcion;

    @NotNull(message = "Debe especificar ctype")
    @Basic(optional = false)
    @Column(name = "ctype", nullable = false, length = 50)
    private String ctype;

    /**
     * Creates an empty key so that setOrden works on an instance built with no arguments, as JPA
     * does when loading rows.
     */
    public MovGasto() {
        this.idmovgastopk = new MovGastoPK();
    }

    public MovGasto(Integer idoperacion, Short orden) {
        this.idmovgastopk = new MovGastoPK(idoperacion, orden);
    }

    public MovGastoPK getIdmovgasto() {
        return idmovgastopk;
    }

    public void setIdmovgasto(MovGastoPK idmovgasto) {
        this.idmovgastopk = idmovgasto;
    }

    public OperacionesCaja getOperacion() {
        return idoperacion;
    }

    public void setOperacion(OperacionesCaja operacion) {
        this.idoperacion = operacion;
    }

    public Gastos getGasto() {
        return idgasto;
    }

    public void setGasto(Gastos idgasto) {
        this.idgasto = idgasto;
    }

    public String getDescripcion() {
        return descripcion;
    }

    public void setDescripcion(String descripcion) {
        this.descripcion = descripcion;
    }

    public String getType() {
        return ctype;
    }

    public void setType(String type) {
        this.ctype = type;
    }

    /**
     * The order is stored only inside the embedded key.
     */
    public Short getOrden() {
        return this.idmovgastopk.getOrden();
    }

    public void setOrden(Short orden) {
        this.idmovgastopk.setOrden(orden);
    }

    @Override
    public int hashCode() {
        // The hash is the key's hash, or 0 when the key is null, in step with equals.
        int hash = 0;
        hash += (idmovgastopk != null ? idmovgastopk.hashCode() : 0);
        return hash;
    }

    @Override
    public boolean equals(Object object) {
        // TODO: Warning - this method won't work in the case the id fields are not set
        if (!(object instanceof MovGasto)) {
            return false;
        }
        MovGasto other = (MovGasto) object;
        // Only the keys are compared: instances with equal keys are equal, and two instances with
        // null keys are equal as well.
        if ((this.idmovgastopk == null && other.idmovgastopk != null) || (this.idmovgastopk != null && !this.idmovgastopk.equals(other.idmovgastopk))) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        // The description is shown as is and can be null, since the column is declared nullable.
        return descripcion;
    }
    
}
