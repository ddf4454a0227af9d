/*
 * Extends Cotizaciones into a service order stored in the ordeneservicio table. The
 * @PrimaryKeyJoinColumn makes this table's idorden column reference the parent's idcotizacion, so
 * a service order shares its key with its parent row. getIdorden and setIdorden read and write the
 * inherited idcotizacion field, and the class adds only a delivery date, a description and an
 * equipment text.
 */
package brimevel.ent;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.PrimaryKeyJoinColumn;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import javax.validation.constraints.NotNull;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Each service-order row joins the parent table by primary key: ordeneservicio.idorden equals
 * idcotizacion.
 */
@Entity
@Table(name = "ordeneservicio")
@PrimaryKeyJoinColumn(name = "idorden", referencedColumnName = "idcotizacion")
@NamedQueries({
    @NamedQuery(name = "OrdenesServicio.findAll", query = "SELECT o FROM OrdenesServicio o")
})
@XmlRootElement
public class OrdenesServicio extends Cotizaciones implements Serializable {

    private static final long serialVersionUID = 1L;

    // The delivery date is required and is stored without a time of day.
    @NotNull(message = "Debe asignar una fecha de entrega")
    @Basic(optional = false)
    @Column(nullable = false)
    @Temporal(TemporalType.DATE)
    private Date fechaent;

    @Basic(optional = false)
    @Column(nullable = true, length = 200)
    private String descripcion;

    @Basic(optional = false)
    @Column(nullable = true, length = 200)
    private String equipo;

    public OrdenesServicio() {
    }

    // The id is passed to the Cotizaciones constructor, so it ends up in the inherited key field.
    public OrdenesServicio(Integer idorden) {
        super(idorden);
    }

    // Reads the inherited idcotizacion field, since the service order has no key field of its own.
    public Integer getIdorden() {
        return this.idcotizacion;
    }

    public void setIdorden(Integer idorden) {
        this.idcotizacion = idorden;
    }

    public Date getFechaEntrega() {
        return fechaent;
    }

    public void setFechaEntrega(Date fecha) {
        this.fechaent = fecha;
    }

    public String getDescripcion() {
        return descripcion;
    }

    public void setDescripcion(String descripcion) {
        this.descripcion = descripcion;
    }

    public String getEquipo() {
        return equipo;
    }

    public void setEquipo(String equipo) {
        this.equipo = equipo;
    }
}
