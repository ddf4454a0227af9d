/*
 * Maps one row of the operacionescaja table to a JPA entity tied to a required Cajas record. A
 * caller sets the operation date, an optional document and number, a description and a status. The
 * status is stored as an Integer code and read or written as TipoEstadoOpe through getEnum and
 * getValue. Equality and hash code use only idoperacion.
 */
package brimevel.ent;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import javax.validation.constraints.NotNull;
import javax.xml.bind.annotation.XmlRootElement;

import nescer.table.ant.DisplayEnum;

import brimevel.enu.TipoEstadoOpe;

@Entity
@Table(name = "operacionescaja")
@XmlRootElement
@NamedQueries({
    @NamedQuery(name = "OperacionesCaja.findAll", query = "SELECT o FROM OperacionesCaja o")})
public class OperacionesCaja implements Serializable {
    private static final long serialVersionUID = 1L;

    // No generation strategy is declared, so callers assign the key before persisting.
    @Id
    @Basic(optional = false)
    @Column(nullable = false)
    private Integer idoperacion;
    
    // A caja is required both by validation and by the non-null join column.
    @NotNull(message="Se debe especificar una caja")
    @JoinColumn(name = "idcaja", referencedColumnName="idcaja", nullable = false)
    @ManyToOne(optional = false)
    private Cajas idcaja;
    
    @NotNull(message="Se debe especificar una fecha")
    @Basic(optional = false)
    @Column(nullable = false)
    @Temporal(TemporalType.DATE)
    private Date fecha;
    
    // The number column accepts null. The three-argument constructor always fills it, because a
    // primitive long is boxed into the field.
    @Basic(optional = false)
    @Column(nullable = true)
    private Long numero;
    
    @JoinColumn(name = "iddocumento", referencedColumnName="iddocumento", nullable = true)
    @ManyToOne(optional = true)
    private Documentos iddocumento;

    @Basic(optional = false)
    @Column(nullable = true, length = 100)
    private String descripcion;
    
    // @DisplayEnum names TipoEstadoOpe as the enum for this integer column. The generated column
    // defaults to 1, but @NotNull still makes validation fail until setEstado has been called.
    @NotNull(message="Se debe especificar un estado")
    @Basic(optional = false)
    @DisplayEnum(enumClass = TipoEstadoOpe.class)
    @Column(nullable = false, columnDefinition = "int not null default 1")
    private Integer estado;

    @Basic(optional = false)
    @Column(nullable = false, columnDefinition = "TIMESTAMP DEFAULT CURRENT_TIMESTAMP")
    @Temporal(TemporalType.TIMESTAMP)
    private Date fechacr;

    public OperacionesCaja() {
    }

    // The parameter idoperacioncaja is stored as the single key field idoperacion.
    public OperacionesCaja(Integer idoperacioncaja) {
        this.idoperacion = idoperacioncaja;
    }

    public OperacionesCaja(Integer idoperacion, Date fecha, long numero) {
        this.idoperacion = idoperacion;
        this.fecha = fecha;
        this.numero = numero;
    }

    public Integer getIdoperacion() {
        return idoperacion;
    }

    public void setIdoperacion(Integer idoperacion) {
        this.idoperacion = idoperacion;
    }

    public Cajas getCaja() {
        return idcaja;
    }

    public void setCaja(Cajas caja) {
        this.idcaja = caja;
    }

    public Date getFecha() {
        return fecha;
    }

    public void setFecha(Date fecha) {
        this.fecha = fecha;
    }

    public Long getNumero() {
        return numero;
    }

    public void setNumero(Long numero) {
        this.numero = numero;
    }

    public Documentos getDocumento() {
        return iddocumento;
    }

    public void setDocumento(Documentos documento) {
        this.iddocumento = documento;
    }

    public String getDescripcion() {
        return descripcion;
    }

    public void setDescripcion(String descripcion) {
        this.descripcion = descripcion;
    }

    // Returns null when no status has been set, and otherwise maps the code through
    // TipoEstadoOpe.getEnum.
    public TipoEstadoOpe getEstado() {
        if(estado != null)
            return TipoEstadoOpe.getEnum(estado);
        return null;
    }

    // Throws NullPointerException on a null argument, so the status cannot be cleared through this
    // setter.
    public void setEstado(TipoEstadoOpe estado) {
        this.estado = estado.getValue();
    }

    public Date getFechaCr() {
        return fechacr;
    }

    public void setFechaCr(Date fechacr) {
        this.fechacr = fechacr;
    }

    // Depends on idoperacion only and is 0 while it is null, which keeps it consistent with
    // equals.
    @Override
    public int hashCode() {
        int hash = 0;
        hash += (idoperacion != null ? idoperacion.hashCode() : 0);
        return hash;
    }

    // Two instances with the same idoperacion are equal, and two instances whose ids are both null
    // are equal as well.
    @Override
    public boolean equals(Object object) {
        if (!(object instanceof OperacionesCaja)) {
            return false;
        }
        OperacionesCaja other = (OperacionesCaja) object;
        if ((this.idoperacion == null && other.idoperacion != null) || (this.idoperacion != null && !this.idoperacion.equals(other.idoperacion))) {
            return false;
        }
        return true;
    }

    // There is no null guard, so an operation with no document and number 7 prints "null No. 7".
    @Override
    public String toString() {
        return iddocumento + " No. " + numero;
    }
    
}
