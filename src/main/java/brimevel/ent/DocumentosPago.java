/*
 * Persists a payment document with a number, date, amount, balance, remarks and a state code,
 * optionally linked to a client and to a supplier. Amount and balance are primitive doubles
 * exposed through boxed Double accessors. getCobrado derives the paid portion from them. Two
 * transient fields, a selection flag and an amount to debit, carry working values that are never
 * written to the table. JOINED inheritance lets subclasses add tables keyed by iddocpago. Equality
 * and hashing use only that id.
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

import nescer.table.ant.DisplayEnum;
import nescer.table.ant.DisplayName;

import brimevel.enu.TipoEstadoDoc;

@Entity
@Table(name = "documentospago")
@Inheritance(strategy = InheritanceType.JOINED)
@XmlRootElement
@NamedQueries(
    @NamedQuery(name = "DocumentosPago.findAll", query = "SELECT d FROM DocumentosPago d Order by d.fecha")
)
public class DocumentosPago implements Serializable {

    private static final long serialVersionUID = 1L;
    /**
     * No generation strategy is declared, so the id must be assigned before persisting.
     */
    @Id
    @Basic(optional = false)
    @DisplayName(displayName = "id", edit = false)
    @Column(name = "iddocpago", nullable = false)
    private Integer iddocpago;
    @NotNull(message = "Debe especificar un número")
    @Basic(optional = false)
    @DisplayName(displayName = "Número", edit = true)
    @Column(name = "numero", nullable = false)
    private Long numero;
    @NotNull(message = "Debe especificar una fecha")
    @Basic(optional = false)
    @Column(name = "fecha", nullable = false)
    @Temporal(TemporalType.DATE)
    private Date fecha;
    /**
     * Both party links are optional, so a document may carry a client, a supplier, both or
     * neither.
     */
    @JoinColumn(name = "idcliente", referencedColumnName = "idcliente", nullable = true)
    @ManyToOne(optional = true)
    private Clientes idcliente;
    @JoinColumn(name = "idproveedor", referencedColumnName = "idproveedor", nullable = true)
    @ManyToOne(optional = true)
    private Proveedores idproveedor;
    @NotNull(message = "Debe especificar un monto")
    @Basic(optional = false)
    @DisplayName(displayName = "Monto", edit = true)
    @Column(name = "monto", nullable = false)
    private double monto;
    @NotNull(message = "Debe especificar un saldo")
    @Basic(optional = false)
    @DisplayName(displayName = "Saldo", edit = true)
    @Column(name = "saldo", nullable = false)
    private double saldo;
    @Basic(optional = false)
    @DisplayName(displayName = "Observaciones", edit = true)
    @Column(name = "observaciones", nullable = true, length = 100)
    private String observaciones;
    /**
     * Holds the TipoEstadoDoc numeric code, converted by setEstado and getEstado.
     */
    @NotNull(message = "Se debe especificar un estado")
    @Basic(optional = false)
    @DisplayName(displayName = "Estado", edit = true)
    @DisplayEnum(enumClass = TipoEstadoDoc.class)
    @Column(name = "estado", nullable = false)
    private Integer estado;
    /**
     * Not stored, so it starts false on every new or loaded instance.
     */
    @Transient
    private boolean select;
    /**
     * Not stored; both constructors set it to 0.0, so getMontoDebitar returns 0.0 rather than null
     * until it is assigned.
     */
    @Transient
    private Double montodebitar;
    public DocumentosPago() {
        montodebitar = 0.0;
    }

    public DocumentosPago(Integer iddocpago) {
        this.iddocpago = iddocpago;
        montodebitar = 0.0;
    }

    public Integer getIddocpago() {
        return iddocpago;
    }

    public void setIddocpago(Integer iddocpago) {
        this.iddocpago = iddocpago;
    }

    public Date getFecha() {
        return fecha;
    }

    public void setFecha(Date fecha) {
        this.fecha = fecha;
    }

    public Clientes getCliente() {
        return idcliente;
    }
    
    public void setCliente(Clientes cliente){
        this.idcliente = cliente;
    }

    public Proveedores getProveedor() {
        return idproveedor;
    }
    
    public void setProveedor(Proveedores proveedor){
        this.idproveedor = proveedor;
    }

    /**
     * The description property reads and writes the observaciones column.
     */
    public String getDescripcion() {
        return observaciones;
    }

    public void setDescripcion(String observaciones) {
        this.observaciones = observaciones;
    }

    public Long getNumero() {
        return numero;
    }

    public void setNumero(Long numero) {
        this.numero = numero;
    }

    public Double getMonto() {
        return monto;
    }

    /**
     * The argument is unboxed into a primitive, so passing null throws NullPointerException;
     * setSaldo behaves the same.
     */
    public void setMonto(Double monto) {
        this.monto = monto;
    }

    public Double getSaldo() {
        return saldo;
    }

    public void setSaldo(Double saldo) {
        this.saldo = saldo;
    }
    
    public Double getCobrado(){
        // The paid portion is the amount minus the balance: monto 100.0 and saldo 30.0 give 70.0,
        // and saldo 0.0 returns the whole amount.
        return monto - saldo;
    }
    
    public Double getMontoDebitar(){
        return montodebitar;
    }
    
    public void setMontoDebitar(Double monto){
        montodebitar = monto;
    }
    
    public void setEstado(TipoEstadoDoc tipo){
        // Stores the enum's numeric code; the argument must not be null, since getValue is called
        // on it.
        this.estado = tipo.getValue();
    }

    public TipoEstadoDoc getEstado(){
        if(estado != null)
            return TipoEstadoDoc.getEnum(estado);
        return null;
    }
    
    
    public boolean isSelect(){
        return select;
    }
    
    public void setSelect(boolean value){
        select = value;
    }

    @Override
    public int hashCode() {
        int hash = 0;
        hash += (iddocpago != null ? iddocpago.hashCode() : 0);
        return hash;
    }

    @Override
    public boolean equals(Object object) {
        // TODO: Warning - this method won't work in the case the id fields are not set
        if (!(object instanceof DocumentosPago)) {
            return false;
        }
        DocumentosPago other = (DocumentosPago) object;
        if ((this.iddocpago == null && other.iddocpago != null) || (this.iddocpago != null && !this.iddocpago.equals(other.iddocpago))) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        // Numero 15 gives "Documento No. 15"; a null number prints as "null".
        return "Documento No. " + numero;
    }
    
}
