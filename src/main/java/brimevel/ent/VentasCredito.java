/*
 * JPA entity for a credit sale: a joined subclass of CuentaClientes in table ventascredito that
 * shares the parent's idcuenta key and is tied to one required Ventas. The customer and the text
 * label are not stored here but taken from that linked sale, so the sale must be set before
 * getCliente or toString is called.
 */
package brimevel.ent;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.PrimaryKeyJoinColumn;
import javax.persistence.Table;
import javax.validation.constraints.NotNull;
import javax.xml.bind.annotation.XmlRootElement;

@Entity
@Table(name = "ventascredito")
@PrimaryKeyJoinColumn(name = "idcuenta", referencedColumnName = "idcuenta")
@XmlRootElement
@NamedQueries({
    @NamedQuery(name = "VentasCredito.findAll", query = "SELECT v FROM VentasCredito v"),
    @NamedQuery(name = "VentasCredito.findByIdventa", query = "SELECT v FROM VentasCredito v WHERE v.idventa = :idventa")})
public class VentasCredito extends CuentaClientes implements Serializable {

    private static final long serialVersionUID = 1L;
       
    @NotNull(message = "Debe asignar una venta")
    @JoinColumn(name = "idventa", referencedColumnName = "idventa", nullable = false)
    @ManyToOne(optional = false)
    private Ventas idventa;

    public VentasCredito() {
    }

    public VentasCredito(Integer idcuenta, Ventas venta) {
        super(idcuenta);
        this.idventa = venta;
    }

    public Ventas getVenta() {
        return idventa;
    }

    public void setVenta(Ventas venta) {
        this.idventa = venta;
    }
    
    @Override
    public Clientes getCliente() {
        return idventa.getCliente();
    }

    @Override
    public String toString() {
        return idventa.toString();   
    }
    
}
