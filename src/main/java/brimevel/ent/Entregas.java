/*
 * Maps a row of the entregas table: a delivery tied to one Documentos and one UnidadesEntrega,
 * with a document number, a date, a creation timestamp and free-text notes. The caller assigns the
 * id. The creation timestamp is filled in just before insert when it is still empty. monto travels
 * with the object but is never stored. Equality and hashing rest on the id alone, and toString
 * prefers the document and number over the id.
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
import javax.persistence.PrePersist;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import javax.persistence.Transient;
import javax.validation.constraints.NotNull;
import javax.xml.bind.annotation.XmlRootElement;

@Entity
@Table(name = "entregas")
@XmlRootElement
@NamedQueries({
    @NamedQuery(name = "Entregas.findAll", query = "SELECT e FROM Entregas e ORDER BY e")})
public class Entregas implements Serializable {

    private static final long serialVersionUID = 1L;
    // There is no @GeneratedValue here, unlike the other entities in this package, so identrega
    // must be set by the caller before the entity is persisted.
    @Id
    @Basic(optional = false)
    @Column(name = "identrega",nullable = false)     
    protected Integer identrega;        
    @NotNull(message = "Debe asignar una fecha")
    @Basic(optional = false)
    @Column(name = "fecha", nullable = false)    
    @Temporal(TemporalType.DATE)
    protected Date fecha;    
    // The column definition lets the database default the timestamp, and asignarFechaCr also sets
    // it in Java before insert, so the entity holds the value without a reload.
    @Basic(optional = false)
    @Column(name = "fechacr", nullable = false, columnDefinition = "TIMESTAMP DEFAULT CURRENT_TIMESTAMP")
    @Temporal(TemporalType.TIMESTAMP)
    private Date fechacr;
    @NotNull(message = "Debe seleccionar un documento")
    @JoinColumn(name = "iddocumento", referencedColumnName = "iddocumento", nullable = false)
    @ManyToOne(optional = false)    
    private Documentos iddocumento;    
    @NotNull(message = "Debe asignar un número de documento")
    @Basic(optional = false)
    @Column(name = "numero", nullable = false)
    private Long numero;
    @NotNull(message = "Debe especificar una unidad de entrega")
    @JoinColumn(name = "idunidad", referencedColumnName = "idunidad", nullable = false)
    @ManyToOne(optional = false)  
    private UnidadesEntrega idunidad;
    @Basic(optional = false)
    @Column(name = "observaciones", nullable = true, length = 100)
    private String observaciones;
    
    // monto is transient, so JPA neither reads nor writes it. It stays null until setMonto is
    // called and is lost when the entity is reloaded.
    @Transient
    private Double monto;

    public Entregas() {
    }

    public Entregas(Integer identrega) {
        this.identrega = identrega;
    }

    // numero is taken as a primitive long and autoboxed into the Long field, so this constructor
    // can never leave it null.
    public Entregas(Integer identrega, Date fecha, long numero) {
        this.identrega = identrega;
        this.fecha = fecha;
        this.numero = numero;
    }

    public Integer getIdentrega() {
        return identrega;
    }

    public void setIdentrega(Integer identrega) {
        this.identrega = identrega;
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

    // The JPA provider calls this before the first insert. It only fills fechacr when it is null,
    // so a timestamp already set through setFechaCr is kept.
    @PrePersist
    private void asignarFechaCr() {
        if (fechacr == null) {
            fechacr = new Date();
        }
    }

    public Documentos getDocumento() {
        return iddocumento;
    }

    public void setDocumento(Documentos documento) {
        this.iddocumento = documento;
    }    

    public Long getNumero() {
        return numero;
    }

    public void setNumero(Long numero) {
        this.numero = numero;
    }

    public UnidadesEntrega getUnidad() {
        return idunidad;
    }

    public void setUnidad(UnidadesEntrega unidad) {
        this.idunidad = unidad;
    }

    public String getObservaciones() {
        return observaciones;
    }

    public void setObservaciones(String observaciones) {
        this.observaciones = observaciones;
    }

    public Double getMonto() {
        return monto;
    }

    public void setMonto(Double monto) {
        this.monto = monto;
    }            
    
    // The hash uses only identrega, and an entity without an id hashes to 0. Changing the id while
    // the entity sits in a hash-based collection will make it unfindable there.
    @Override
    public int hashCode() {
        int hash = 0;
        hash += (identrega != null ? identrega.hashCode() : 0);
        return hash;
    }

    // Only ids are compared, so two deliveries with different data but the same id are equal, and
    // two instances that both lack an id are also equal.
    @Override
    public boolean equals(Object object) {        
        if (!(object instanceof Entregas)) {
            return false;
        }
        Entregas other = (Entregas) object;
        if ((this.identrega == null && other.identrega != null) || (this.identrega != null && !this.identrega.equals(other.identrega))) {
            return false;
        }
        return true;
    }

    // With a document set, the result is the document's own toString followed by " No. " and
    // numero, e.g. "<documento> No. 15". Without a document it falls back to "identrega: " plus
    // the id.
    @Override
    public String toString() {
        if (iddocumento != null) {
            return iddocumento + " No. " + numero;
        }
        return "identrega: " + identrega;
    }

}
