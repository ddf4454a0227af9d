/*
 * Maps an entry of CuentaProveedores that shares its idcuenta key and is tied to exactly one
 * Compras. Its text form is the text of that purchase.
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
@Table(name = "comprascredito")
@PrimaryKeyJoinColumn(name = "idcuenta", referencedColumnName = "idcuenta")
@XmlRootElement
@NamedQueries({
    @NamedQuery(name = "ComprasCredito.findAll", query = "SELECT c FROM ComprasCredito c")})
public class ComprasCredito extends CuentaProveedores implements Serializable {
    
    private static final long serialVersionUID = 1L;

    // ManyToOne lets several accounts point at the same compra. The column is not nullable, and
    // validation rejects a missing purchase.
    @NotNull(message = "Debe asignar una compra")
    @JoinColumn(name = "idcompra", referencedColumnName = "idcompra", nullable = false)
    @ManyToOne(optional = false)
    private Compras idcompra;

    public ComprasCredito() {
    }

    // Passes the account key to the parent constructor and stores the purchase link.
    public ComprasCredito(Integer idcuenta, Compras compra) {
        super(idcuenta);
        this.idcompra = compra;
    }

    public Compras getCompra() {
        return idcompra;
    }

    public void setCompra(Compras compra) {
        this.idcompra = compra;
    }
    
    @Override
    public String toString() {
        // Delegates to the compra's own text, so the compra must be set before printing.
        return idcompra.toString();
    }
    
}
