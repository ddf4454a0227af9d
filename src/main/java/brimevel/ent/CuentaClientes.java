/*
 * Maps one customer account entry of the cuentaclientes table, linking a required customer to a
 * due date, an amount and a status. The provider reads and writes the annotated fields, while
 * getEstado and setEstado convert the stored integer code to and from TipoEstado. equals and
 * hashCode depend only on idcuenta.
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
import javax.validation.constraints.NotNull;
import javax.xml.bind.annotation.XmlRootElement;

import nescer.table.enu.TipoEstado;

/**
 * With JOINED inheritance any subclass entity stores its own columns in a separate table joined on
 * idcuenta; findAll declares no ordering, so row order is left to the database.
 */
@Entity
@Table(name = "cuentaclientes")
@Inheritance(strategy = InheritanceType.JOINED)
@XmlRootElement
@NamedQueries(
        @NamedQuery(name = "CuentaClientes.findAll", query = "SELECT c FROM CuentaClientes c")
)
public class CuentaClientes implements Serializable {
    
    private static final long serialVersionUID = 1L;
    
    /**
     * No generator is declared, so the application must assign idcuenta before persisting.
     */
    @Id
    @Basic(optional = false)
    @Column(name = "idcuenta", nullable = false)
    private Integer idcuenta;
    
    @NotNull(message = "Debe asignar un Cliente")
    @JoinColumn(name = "idcliente", referencedColumnName = "idcliente", nullable = false)
    @ManyToOne(optional = false)
    private Clientes idcliente;
    
    /**
     * TemporalType.DATE keeps only the day of the due date; any time of day on the Date passed in
     * is dropped when stored.
     */
    @NotNull(message = "Debe especificar una fecha")
    @Basic(optional = false)
    @Column(name = "fechaven", nullable = false)
    @Temporal(TemporalType.DATE)
    private Date fechaven;
        
    /**
     * monto is a primitive double, so it starts at 0.0 and can never hold null.
     */
    @NotNull(message = "Debe especificar un monto")
    @Basic(optional = false)
    @Column(name = "monto", nullable = false)
    private double monto;
    
    /**
     * Holds the integer code of a TipoEstado; access it through getEstado and setEstado.
     */
    @NotNull(message = "Se debe especificar un estado")
    @Basic(optional = false)
    @Column(name = "estado", nullable = false)
    private Integer estado;
    
    public CuentaClientes() {
    }

    public CuentaClientes(Integer idcuenta) {
        this.idcuenta = idcuenta;
    }

    public CuentaClientes(Integer idcuenta, Date fechaven) {
        this.idcuenta = idcuenta;
        this.fechaven = fechaven;
    }

    public Integer getIdcuenta() {
        return idcuenta;
    }

    public void setIdcuenta(Integer idcuenta) {
        this.idcuenta = idcuenta;
    }

    public Date getFechaven() {
        return fechaven;
    }

    public void setFechaven(Date fechaven) {
        this.fechaven = fechaven;
    }
    
    /**
     * A null code returns null; otherwise TipoEstado.getEnum maps the stored integer back to its
     * constant.
     */
    public TipoEstado getEstado() {
        if (estado != null)
            return TipoEstado.getEnum(estado);
        return null;
    }

    /**
     * A null argument throws NullPointerException, since getValue() is called on it directly.
     */
    public void setEstado(TipoEstado estado) {
        this.estado = estado.getValue();
    }

    public Clientes getCliente() {
        return idcliente;
    }

    public void setCliente(Clientes cliente) {
        this.idcliente = cliente;
    }

    /**
     * The primitive is boxed on return, so this getter never returns null; an amount that was
     * never set reads as 0.0.
     */
    public Double getMonto() {
        return monto;
    }

    public void setMonto(double monto) {
        this.monto = monto;
    }
    
    @Override
    public int hashCode() {
        // Hash uses only the id, giving 0 while idcuenta is null and changing once it is assigned.
        int hash = 0;
        hash += (idcuenta != null ? idcuenta.hashCode() : 0);
        return hash;
    }

    @Override
    public boolean equals(Object object) {
        // TODO: Warning - this method won't work in the case the id fields are not set
        if (!(object instanceof CuentaClientes)) {
            return false;
        }
        CuentaClientes other = (CuentaClientes) object;
        // Negates the mismatch test: true when both ids are null or equal, false when exactly one
        // is null or they differ.
        return !((this.idcuenta == null && other.idcuenta != null) || (this.idcuenta != null && !this.idcuenta.equals(other.idcuenta)));
    }

    @Override
    public String toString() {
        // Prints the simple class name and the id, so id 7 gives "CuentaClientes id: 7" and an
        // unset id gives "CuentaClientes id: null".
        return CuentaClientes.class.getSimpleName() + " id: " + idcuenta;
    }
}
