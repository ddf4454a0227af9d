/*
 * Maps a dispatch row of the despachos table, linking a required client with an optional document
 * and an optional warehouse operation. The id is assigned by the application. The dispatch date is
 * kept at day precision, with a separate creation timestamp alongside it. Equality and hashing
 * rest on the id alone, and toString builds a label from whichever of document or operation is
 * present.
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
import javax.persistence.Transient;
import javax.validation.constraints.NotNull;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Entidad para la tabla Despachos.
 *
 */
@Entity
@Table(name = "despachos")
@XmlRootElement
@NamedQueries({
    // Results are ordered by id, which the application assigns.
    @NamedQuery(name = "Despachos.findAll", query = "SELECT d FROM Despachos d ORDER BY d.iddespacho")})
public class Despachos implements Serializable {

    private static final long serialVersionUID = 1L;
    // No generation strategy is declared, so the caller must set the id before persisting.
    @Id
    @Basic(optional = false)
    @Column(name = "iddespacho", nullable = false)
    protected Integer iddespacho;
    // TemporalType.DATE stores only the calendar day; any time part of the Date is not kept.
    @NotNull(message = "Debe asignar una fecha")
    @Basic(optional = false)
    @Column(name = "fecha", nullable = false)
    @Temporal(TemporalType.DATE)
    protected Date fecha;
    // The column definition gives the database a current-timestamp default when the schema is
    // generated from this mapping.
    @Basic(optional = false)
    @Column(name = "fechacr", nullable = false, columnDefinition = "TIMESTAMP DEFAULT CURRENT_TIMESTAMP")
    @Temporal(TemporalType.TIMESTAMP)
    private Date fechacr;
    // Optional; when set, toString labels the dispatch with it and numero.
    @JoinColumn(name = "iddocumento", referencedColumnName = "iddocumento", nullable = true)
    @ManyToOne(optional = true)
    private Documentos iddocumento;
    @Basic(optional = false)
    @Column(name = "numero", nullable = true)
    private Long numero;
    // The only required association; both bean validation and the join column reject a missing
    // client.
    @NotNull(message = "Debe especificar un cliente")
    @JoinColumn(name = "idcliente", referencedColumnName = "idcliente", nullable = false)
    @ManyToOne(optional = false)
    private Clientes idcliente;
    // Used for the label in toString only when no document is linked.
    @JoinColumn(name = "idoperacion", referencedColumnName = "idoperacion", nullable = true)
    @ManyToOne(optional = true)
    private OperacionesAlmacen idoperacion;
    @Basic(optional = false)
    @Column(name = "observaciones", nullable = true, length = 100)
    private String observaciones;

    // Not persisted, so it is null after loading until a caller sets it.
    @Transient
    private Double monto;

    public Despachos() {
    }

    public Despachos(Integer iddespacho) {
        this.iddespacho = iddespacho;
    }

    // The primitive long is boxed into numero, so this constructor always sets a number.
    public Despachos(Integer iddespacho, Date fecha, long numero) {
        this.iddespacho = iddespacho;
        this.fecha = fecha;
        this.numero = numero;
    }

    public Integer getIddespacho() {
        return iddespacho;
    }

    public void setIddespacho(Integer iddespacho) {
        this.iddespacho = iddespacho;
    }

    public Date getFecha() {
        return fecha;
    }

    public void setFecha(Date fecha) {
        this.fecha = fecha;
    }

    public Date getFechaCr() {
        return fechacr;
    }

    public void setFechaCr(Date fechacr) {
        this.fechacr = fechacr;
    }

    public Documentos getDocumento() {
        return iddocumento;
    }

    public void setDocumento(Documentos documento) {
        this.iddocumento = documento;
    }

    public Long getNumero() {
        return this.numero;
    }

    public void setNumero(Long numero) {
        this.numero = numero;
    }

    public Clientes getCliente() {
        return this.idcliente;
    }

    public void setCliente(Clientes cliente) {
        this.idcliente = cliente;
    }

    public OperacionesAlmacen getOperacion() {
        return this.idoperacion;
    }

    public void setOperacion(OperacionesAlmacen operacion) {
        this.idoperacion = operacion;
    }

    public String getObservaciones() {
        return observaciones;
    }

    public void setObservaciones(String observaciones) {
        this.observaciones = observaciones;
    }

    // Uses iddespacho only, so an unsaved dispatch hashes to 0 and the hash stays consistent with
    // equals.
    @Override
    public int hashCode() {
        int hash = 0;
        hash += (iddespacho != null ? iddespacho.hashCode() : 0);
        return hash;
    }

    @Override
    public boolean equals(Object object) {
        // TODO: Warning - this method won't work in the case the id fields are not set
        if (!(object instanceof Despachos)) {
            return false;
        }
        Despachos other = (Despachos) object;
        if ((this.iddespacho == null && other.iddespacho != null) || (this.iddespacho != null && !this.iddespacho.equals(other.iddespacho))) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        // With a document this gives document + " No. " + numero. Without one it uses the
        // operation's document and number, or the id when neither is set.
        if (this.iddocumento != null) {
            // Relies on the document's own toString for the first part of the label.
            return iddocumento + " No. " + numero;
        } else if (this.idoperacion != null) {
            return "Despacho " + this.idoperacion.getDocumento() + " No. " + this.idoperacion.getNumero();
        } else {
            return "Despacho " + iddespacho;
        }
    }

    /**
     * @return the monto
     */
    public Double getMonto() {
        return monto;
    }

    /**
     * @param monto the monto to set
     */
    public void setMonto(Double monto) {
        this.monto = monto;
    }
    
}
