/*
 * JPA entity for the "movbanco" table, where each row is a bank movement. It holds an account, a
 * date, an optional number, text fields, income and expense amounts, and a type and state stored
 * as integer codes but exposed as enums. Its key is an embedded MovBancoPK made of an operation id
 * and an order number. @MapsId ties the operation part of that key to the OperacionesCaja
 * relation. saldo is never stored and only holds a value that callers set. Equality and hashing
 * use only the key.
 */
package brimevel.ent;

import java.io.Serializable;
import java.util.Date;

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
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import javax.persistence.Transient;
import javax.validation.constraints.NotNull;
import javax.xml.bind.annotation.XmlRootElement;

import nescer.table.ant.DisplayEnum;

import brimevel.enu.TipoEstadoDoc;
import brimevel.enu.TipoMovBanco;
import brimevel.epk.MovBancoPK;

@Entity
@Table(name = "movbanco")
@XmlRootElement
@NamedQueries({
    @NamedQuery(name = "MovBanco.findAll", query = "SELECT m FROM MovBanco m")})
public class MovBanco implements Serializable {
    private static final long serialVersionUID = 1L;
    // Every constructor builds this key, so getOrden and setOrden can reach it unless
    // setIdmovbanco is later given null.
    @EmbeddedId
    private MovBancoPK idmovbancopk;
    @NotNull(message = "Se debe especificar una cuenta bancaria")
    @JoinColumn(name = "idcuenta", referencedColumnName = "idcuenta", nullable = false)
    @ManyToOne(optional = false)
    private Bancos idcuenta;
    @NotNull(message = "Se debe especificar una fecha")
    @Basic(optional = false)
    @Column(name = "fecha", nullable = false)
    @Temporal(TemporalType.DATE)
    private Date fecha;
    @Basic(optional = false)
    @Column(name = "numero", nullable = true)
    private Long numero;
    @Basic(optional = false)
    @Column(name = "descripcion", nullable = true, length = 100)
    private String descripcion;
    @Basic(optional = false)
    @Column(name = "nombre", nullable = true, length = 75)
    private String nombre;
    // Only the no-argument constructor starts ingreso and egreso at 0.0; the other two
    // constructors leave them null until set.
    @Basic(optional = false)
    @Column(name = "ingreso", nullable = false)
    private Double ingreso;
    @Basic(optional = false)
    @Column(name = "egreso", nullable = false)
    private Double egreso;
    // Holds the integer code of a TipoMovBanco; getTipo and setTipo translate between the code and
    // the enum.
    @NotNull(message = "Se debe especificar un tipo")
    @Basic(optional = false)
    @DisplayEnum(enumClass = TipoMovBanco.class)
    @Column(name = "tipo", nullable = false)
    private Integer tipo;
    // Holds the integer code of a TipoEstadoDoc, translated by getEstado and setEstado.
    @NotNull(message = "Se debe especificar un estado")
    @Basic(optional = false)
    @DisplayEnum(enumClass = TipoEstadoDoc.class)
    @Column(name = "estado", nullable = false)
    private Integer estado;
    // @MapsId("idoperacion") makes this relation supply the idoperacion part of the embedded key,
    // so the key and the relation share one column.
    @ManyToOne
    @MapsId("idoperacion")
    @JoinColumn(name = "idoperacion")
    private OperacionesCaja idoperacion;
    // Optional link to a payment document; null when the movement has none.
    @JoinColumn(name = "iddocpago", referencedColumnName = "iddocpago", nullable = true)
    @ManyToOne(optional = true)
    private DocumentosPago iddocpago;
    // Transient, so it is never read from or written to the table; every constructor starts it at
    // 0.0.
    @Transient
    private Double saldo;

    // JPA needs this no-argument constructor; it starts the amounts at zero and creates an empty
    // key for the provider or setters to fill.
    public MovBanco() {
        saldo = 0.00;
        ingreso = 0.00;
        egreso = 0.00;
        idmovbancopk = new MovBancoPK();
    }

    public MovBanco(Integer idoperacion, Short orden) {
        idmovbancopk = new MovBancoPK(idoperacion, orden);
        saldo = 0.00;
    }

    // The primitive long numero is autoboxed into the Long field.
    public MovBanco(Integer idoperacion, Short orden, Date fecha, long numero) {
        this.fecha = fecha;
        this.numero = numero;
        idmovbancopk = new MovBancoPK(idoperacion, orden);
        saldo = 0.00;
    }

    public MovBancoPK getIdmovbanco() {
        return idmovbancopk;
    }

    public void setIdmovbanco(MovBancoPK idmovbanco) {
        this.idmovbancopk = idmovbanco;
    }

    public Bancos getCuenta() {
        return idcuenta;
    }

    public void setCuenta(Bancos cuenta) {
        this.idcuenta = cuenta;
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

    public String getDescripcion() {
        return descripcion;
    }

    public void setDescripcion(String descripcion) {
        this.descripcion = descripcion;
    }

    public String getNombre() {
        return nombre;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    public Double getIngreso() {
        return ingreso;
    }

    public void setIngreso(Double ingreso) {
        this.ingreso = ingreso;
    }

    public Double getEgreso() {
        return egreso;
    }

    public void setEgreso(Double egreso) {
        this.egreso = egreso;
    }

    // Returns null when no state code is set; otherwise it maps the stored code back through
    // TipoEstadoDoc.getEnum.
    public TipoEstadoDoc getEstado() {
        if (estado != null) {
            return TipoEstadoDoc.getEnum(estado);
        }
        return null;
    }

    // Stores only the enum's integer value; passing null throws NullPointerException, because
    // getValue is called on it.
    public void setEstado(TipoEstadoDoc estado) {
        this.estado = estado.getValue();
    }

    public TipoMovBanco getTipo() {
        if (tipo != null) {
            return TipoMovBanco.getEnum(tipo);
        }
        return null;
    }

    // Stores the enum's integer value; a null argument throws NullPointerException, as in
    // setEstado.
    public void setTipo(TipoMovBanco tipo) {
        this.tipo = tipo.getValue();
    }

    public OperacionesCaja getOperacion() {
        return idoperacion;
    }

    public void setOperacion(OperacionesCaja operacion) {
        this.idoperacion = operacion;
    }

    public DocumentosPago getDocPago() {
        return iddocpago;
    }

    public void setDocPago(DocumentosPago docpago) {
        this.iddocpago = docpago;
    }

    // Reads the order from the embedded key, so it depends on idmovbancopk being non-null.
    public Short getOrden() {
        return idmovbancopk.getOrden();
    }

    public void setOrden(Short orden) {
        idmovbancopk.setOrden(orden);
    }

    public Double getSaldo() {
        return saldo;
    }

    public void setSaldo(Double value) {
        this.saldo = value;
    }

    // Derived only from the embedded key, giving 0 when it is null, to match equals.
    @Override
    public int hashCode() {
        int hash = 0;
        hash += (idmovbancopk != null ? idmovbancopk.hashCode() : 0);
        return hash;
    }

    @Override
    public boolean equals(Object object) {
        // TODO: Warning - this method won't work in the case the id fields are not set
        if (!(object instanceof MovBanco)) {
            return false;
        }
        MovBanco other = (MovBanco) object;
        // Equal exactly when the embedded keys are equal, or when both keys are null.
        if ((this.idmovbancopk == null && other.idmovbancopk != null) || (this.idmovbancopk != null && !this.idmovbancopk.equals(other.idmovbancopk))) {
            return false;
        }
        return true;
    }

    // With a type set, prints e.g. "<type> No. 123, <account>", using the account's own toString;
    // without a type it returns descripcion, which may be null.
    @Override
    public String toString() {
        if (tipo != null) {
            return getTipo().toString() + " No. " + numero + ", " + idcuenta;
        }

        return descripcion;
    }

}
