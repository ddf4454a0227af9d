/*
 * Maps one row of the operacionesalmacen table to a JPA entity. It is also a root for subclasses
 * stored under JOINED inheritance, so a subclass row lives in its own table and joins this one by
 * primary key. The type and status are kept as Integer codes in the tipo and estado columns. They
 * are only exposed as TipoOperacion and TipoEstadoOpe values, converted with getEnum on read and
 * getValue on write. Identity rests on idoperacion alone. The fields montocosto and isnew are
 * @Transient, so they are lost whenever the entity is reloaded.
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
import brimevel.enu.TipoOperacion;

@Entity
@Table(name = "operacionesalmacen")
@Inheritance(strategy = InheritanceType.JOINED)
@XmlRootElement
@NamedQueries({@NamedQuery(name = "OperacionesAlmacen.findAll", query = "SELECT o FROM OperacionesAlmacen o")})
public class OperacionesAlmacen implements Serializable {
    private static final long serialVersionUID = 1L;

    // No generation strategy is declared, so the key has to be set before the entity is persisted.
    // The field is protected so that subclasses in the joined hierarchy can reach it.
    @Id
    @Basic(optional = false)
    @Column(nullable = false)
    protected Integer idoperacion;
    
    // With TemporalType.DATE only the calendar date is stored, and any time of day is dropped.
    // @NotNull is checked by bean validation before the insert.
    @NotNull(message="Debe asignar una fecha")
    @Basic(optional = false)
    @Column(nullable = false)
    @Temporal(TemporalType.DATE)
    private Date fecha;
    
    // The document link is optional, and toString returns "" when it is absent.
    @JoinColumn(name = "iddocumento", referencedColumnName="iddocumento", nullable = true)
    @ManyToOne(optional = true)
    private Documentos iddocumento;
    
    // The column accepts null, and the field stays null until setNumero or the three-argument
    // constructor fills it.
    @Basic(optional = false)
    @Column(nullable = true)
    private Long numero;
    
    @Basic(optional = false)
    @Column(nullable = true, length = 200)
    private String observaciones;
    
    // The warehouse is required twice over: @NotNull fails validation and the non-null join column
    // rejects the row.
    @NotNull(message="Debe especificar un almacen")
    @JoinColumn(name = "idalmacen", referencedColumnName="idalmacen", nullable = false)
    @ManyToOne(optional = false)
    private Almacenes idalmacen;
    
    @JoinColumn(name = "idmoneda", referencedColumnName="idmoneda", nullable = true)
    @ManyToOne(optional = true)
    private Monedas idmoneda;

    // Holds the integer code of a TipoOperacion, and getTipo and setTipo are the only accessors.
    @Basic(optional = false)
    @Column(nullable = false)
    private Integer tipo;
    
    @Basic(optional = false)
    @Column(nullable = false)
    private Integer estado;
    
    // The columnDefinition is used only when the schema is generated, and it gives the column a
    // current-timestamp default.
    @Basic(optional = false)
    @Column(nullable = false, columnDefinition = "TIMESTAMP DEFAULT CURRENT_TIMESTAMP")
    @Temporal(TemporalType.TIMESTAMP)
    private Date fechacr;

    @JoinColumn(name = "idusuario", referencedColumnName="idusuario", nullable=true)
    @ManyToOne(optional=false)
    private Usuarios idusuario;

    // A primitive double, so it starts at 0.0 and can never hold null. It is not stored in the
    // database.
    @Transient
    private double montocosto;

    // A flag kept in memory only. It starts false and changes only through setNew.
    @Transient
    private boolean isnew= false;

    public OperacionesAlmacen() {
    }

    public OperacionesAlmacen(Integer idoperacion) {
        this.idoperacion = idoperacion;
    }

    // The primitive numero is autoboxed into the Long field, so this constructor can never leave
    // the number null.
    public OperacionesAlmacen(Integer idoperacion, Date fecha, long numero) {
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

    public Date getFecha() {
        return fecha;
    }

    public void setFecha(Date fecha) {
        this.fecha = fecha;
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

    public Monedas getMoneda() {
        return idmoneda;
    }

    public void setMoneda(Monedas moneda) {
        this.idmoneda = moneda;
    }

    // Returns null while no code has been stored, as on a freshly built instance. Otherwise it
    // maps the code through TipoOperacion.getEnum.
    public TipoOperacion getTipo() {
        if(tipo != null)
            return TipoOperacion.getEnum(tipo);
        return null;
    }

    // The argument is dereferenced, so passing null throws NullPointerException. This setter
    // therefore cannot clear the type.
    public void setTipo(TipoOperacion tipo) {
        this.tipo = tipo.getValue();
    }

    // Returns null while no status code is set, and otherwise maps the stored integer through
    // TipoEstadoOpe.getEnum.
    public TipoEstadoOpe getEstado() {
        if(estado != null)
            return TipoEstadoOpe.getEnum(estado);
        return null;
    }

    // Throws NullPointerException on a null argument, because getValue is called on it.
    public void setEstado(TipoEstadoOpe estado) {
        this.estado = estado.getValue();
    }

    public Date getFechaCr() {
        return fechacr;
    }

    public void setFechaCr(Date fechacr) {
        this.fechacr = fechacr;
    }

    public Usuarios getUsuario() {
        return idusuario;
    }

    public void setUsuario(Usuarios usuario) {
        this.idusuario = usuario;
    }

    // Boxes the primitive field, so the result is never null and is 0.0 until it is set.
    public Double getMontoCosto() {
        return montocosto;
    }

    // The Double is unboxed into a primitive, so calling setMontoCosto(null) throws
    // NullPointerException.
    public void setMontoCosto(Double monto) {
        this.montocosto= monto;
    }

    public boolean isNew() {
        return isnew;
    }

    public void setNew(boolean value) {
        this.isnew= value;
    }

    // Uses only idoperacion, and gives 0 while it is null. This matches equals: objects that are
    // equal share a hash code.
    @Override
    public int hashCode() {
        int hash = 0;
        hash += (idoperacion != null ? idoperacion.hashCode() : 0);
        return hash;
    }

    // The instanceof test accepts subclass instances, so two objects with the same idoperacion are
    // equal whatever their concrete type. Two instances that both have a null id are also equal,
    // for example two fresh new OperacionesAlmacen() objects.
    @Override
    public boolean equals(Object object) {
        if (!(object instanceof OperacionesAlmacen)) {
            return false;
        }
        OperacionesAlmacen other = (OperacionesAlmacen) object;
        if ((this.idoperacion == null && other.idoperacion != null) || (this.idoperacion != null && !this.idoperacion.equals(other.idoperacion))) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        if(iddocumento == null)
            return "";
        return iddocumento + " No. " + numero;
    }
    
}
