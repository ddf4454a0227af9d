/*
 * Maps one quotation row of the cotizaciones table to a JPA entity that ties a document type, a
 * warehouse, a customer and a seller to a date, number, amount and discount. Callers fill it
 * through setters, and the persistence provider reads and writes the annotated fields directly.
 * The status is stored as an integer code that only getEstado and setEstado convert to and from
 * TipoEstadoOpe. Identity for equals and hashCode rests on idcotizacion alone, so the id should be
 * set before instances are compared or placed in hash-based collections.
 */
package brimevel.ent;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;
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

import brimevel.enu.TipoEstadoOpe;

/**
 * JOINED inheritance means any subclass entity keeps its extra columns in its own table, joined to
 * cotizaciones on idcotizacion; the findAll query returns rows sorted by that id.
 */
@Entity
@Table(name = "cotizaciones")
@Inheritance(strategy = InheritanceType.JOINED)
@XmlRootElement
@NamedQueries(
        @NamedQuery(name = "Cotizaciones.findAll", query = "SELECT c FROM Cotizaciones c ORDER BY c.idcotizacion")
)
public class Cotizaciones implements Serializable {
    
    private static final long serialVersionUID = 1L;
    
    /**
     * No generator is declared, so the application must assign idcotizacion before persisting; the
     * field is protected so subclasses in the hierarchy can reach it directly.
     */
    @Id
    @Basic(optional = false)
    @Column(name = "idcotizacion", nullable = false)
    protected Integer idcotizacion;
        
    /**
     * Bean Validation rejects a null fecha with this message before the provider writes, and
     * TemporalType.DATE keeps only the calendar day, dropping any time of day.
     */
    @NotNull(message = "Debe asignar una fecha")
    @Basic(optional = false)
    @Column(name = "fecha", nullable = false)
    @Temporal(TemporalType.DATE)
    protected Date fecha;

    /**
     * Holds the whole related Documentos entity, not just its key, and is exposed through
     * getDocumento and setDocumento; toString prints it ahead of the number.
     */
    @NotNull(message = "Debe seleccionar un documento")
    @JoinColumn(name = "iddocumento",  referencedColumnName = "iddocumento", nullable = false)
    @ManyToOne(optional = false)
    private Documentos iddocumento;

    @NotNull(message = "Debe asignar un número de documento")
    @Basic(optional = false)
    @Column(name = "numero", nullable = false)
    private Long numero;

    @Basic(optional = false)
    @Column(name = "observaciones", nullable = true, length = 100)
    private String observaciones;

    @NotNull(message = "Debe especificar un almacen")
    @JoinColumn(name = "idalmacen", referencedColumnName = "idalmacen", nullable = false)
    @ManyToOne(optional = false)
    private Almacenes idalmacen;

    @NotNull(message = "Debe asignar un monto")
    @Basic(optional = false)
    @Column(name = "monto", nullable = false)
    private Double monto;
    
    @Basic(optional = false)
    @Column(name = "descuento", nullable = false)
    private Double descuento;

    @JoinColumn(name = "idcliente", referencedColumnName = "idcliente", nullable = true)
    @ManyToOne(optional = false)
    private Clientes idcliente;
    
    /**
     * The seller link is declared optional, so a quotation may be persisted with no seller.
     */
    @JoinColumn(name = "idvendedor", referencedColumnName = "idvendedor", nullable = true)
    @ManyToOne(optional = true)
    private Vendedores idvendedor;

    /**
     * Holds the integer code of a TipoEstadoOpe; read and write it only through getEstado and
     * setEstado, which do the conversion.
     */
    @Basic(optional = false)
    @Column(name = "estado", nullable = false)
    private Integer estado;
        
    /**
     * Transient, so docventa is never loaded from or written to the table and lives only as long
     * as this instance in memory.
     */
    @Transient
    private String docventa;

    public Cotizaciones() {
    }

    public Cotizaciones(Integer idcotizacion) {
        this.idcotizacion = idcotizacion;
    }

    /**
     * The primitive numero argument is boxed into the Long field, so this constructor never leaves
     * numero null.
     */
    public Cotizaciones(Integer idcotizacion, Date fecha, long numero) {
        this.idcotizacion = idcotizacion;
        this.fecha = fecha;
        this.numero = numero;
    }

    public Integer getIdcotizacion() {
        return idcotizacion;
    }

    public void setIdcotizacion(Integer idcotizacion) {
        this.idcotizacion = idcotizacion;
    }

    public Date getFecha() {
        return fecha;
    }

    public void setFecha(Date fechadocumento) {
        this.fecha = fechadocumento;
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

    public void setNumero(Long numerodocumento) {
        this.numero = numerodocumento;
    }

    public String getObservaciones() {
        return observaciones;
    }

    public void setObservaciones(String observaciones) {
        this.observaciones = observaciones;
    }

    public Almacenes getAlmacen() {
        return idalmacen;
    }

    public void setAlmacen(Almacenes almacen) {
        this.idalmacen = almacen;
    }

    public Clientes getCliente() {
        return idcliente;
    }

    public void setCliente(Clientes cliente) {
        this.idcliente = cliente;
    }
    
    public Vendedores getVendedor() {
        return idvendedor;
    }

	public void setVendedor(Vendedores vendedor) {
		this.idvendedor = vendedor;
	}

    public Double getMonto() {
        return monto;
    }

    public void setMonto(Double monto) {
        this.monto = monto;
    }
    
    public Double getDescuento() {
        return descuento;
    }

    public void setDescuento(Double descuento) {
        this.descuento = descuento;
    }

    /**
     * A null stored code returns null instead of reaching getEnum; any other code is mapped back
     * through TipoEstadoOpe.getEnum.
     */
    public TipoEstadoOpe getEstado() {
        if (estado != null)
            return TipoEstadoOpe.getEnum(estado);
        return null;
    }

    /**
     * The argument must not be null, because getValue() is called on it directly; this setter
     * offers no way to clear the status.
     */
    public void setEstado(TipoEstadoOpe estado) {
        this.estado = estado.getValue();
    }
    
    public String getDocVenta() {
        return docventa;
    }

    public void setDocVenta(String docventa) {
        this.docventa = docventa;
    }

    @Override
    public int hashCode() {
        int hash = 0;
        hash += (idcotizacion != null ? idcotizacion.hashCode() : 0);
        return hash;
    }

    @Override
    public boolean equals(Object object) {
        // TODO: Warning - this method won't work in the case the id fields are not set
        if (!(object instanceof Cotizaciones)) {
            return false;
        }
        Cotizaciones other = (Cotizaciones) object;
        // When both ids are null neither condition holds and the method returns true, so two
        // distinct quotations with no id yet count as equal.
        if ((this.idcotizacion == null && other.idcotizacion != null) || (this.idcotizacion != null && !this.idcotizacion.equals(other.idcotizacion))) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        // Joins the document's own toString with the number: a document printing as X with numero
        // 42 gives "X No. 42", and an unset document prints as "null No. 42".
        return iddocumento + " No. " + numero;
    }
    
}
