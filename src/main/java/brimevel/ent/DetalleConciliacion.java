/*
 * Holds one line of an inventory reconciliation: the stock the system records (saldo) and the
 * quantity counted on hand (cantidad). It extends DetalleOperacion and reuses that parent's
 * idoperacion and orden key columns. setDiferencia turns a signed difference into the inherited
 * entrada and salida fields. The setters for cantidad and the difference read the decimals from
 * the product's unit, so the producto must be set before either of them is called.
 */
package brimevel.ent;

import java.io.Serializable;

import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.PrimaryKeyJoinColumn;
import javax.persistence.PrimaryKeyJoinColumns;
import javax.persistence.Table;
import javax.xml.bind.annotation.XmlRootElement;

import nescer.tools.utl.NsrTools;

@Entity
@Table(name = "detalleconciliacion")
@PrimaryKeyJoinColumns({
    @PrimaryKeyJoinColumn(name="idoperacion", referencedColumnName="idoperacion"),
    @PrimaryKeyJoinColumn(name="orden", referencedColumnName="orden")
})
@XmlRootElement
@NamedQueries({
    @NamedQuery(name = "DetalleConciliacion.findAll", query = "SELECT d FROM DetalleConciliacion d")})

public class DetalleConciliacion extends DetalleOperacion implements Serializable {

    private static final long serialVersionUID = 1L;
    @Basic(optional = false)
    @Column(name = "saldo", nullable = false)
    private Double saldo;
    @Basic(optional = false)
    @Column(name = "cantidad", nullable = false)
    private Double cantidad;

    public DetalleConciliacion()
    {
        saldo = 0.0;
        cantidad = 0.0;
    }

    public DetalleConciliacion(Integer idoperacion, Short orden) {
        super(idoperacion,orden);
        saldo = 0.0;
    }

    public double getInventario()
    {
        return saldo;
    }

    public void setInventario(double saldo)
    {
        this.saldo = saldo;
    }
    
    public Double getCantidadFisica() {
        return cantidad;
    }

    // Rounds the counted quantity to the product unit's decimals by passing its string form to
    // NsrTools. The call fails if cantidad, the product or its unit is null.
    public void setCantidad(Double cantidad) {
        int decimales = getProducto().getUnidad().getDecimales();
        this.cantidad = NsrTools.getDoubleValue(cantidad.toString(), decimales);
    }

    // A negative difference is recorded as an outflow, otherwise as an inflow
    public void setDiferencia(Double cantidad)
    {
        int decimales = getProducto().getUnidad().getDecimales();
        double diferencia = NsrTools.getDoubleValue(cantidad.toString(), decimales);
        // Both sides are reset first so that only one of entrada and salida is ever nonzero. For
        // example, a difference of -2.5 gives salida 2.5 and entrada 0, and a difference of 3
        // gives entrada 3 and salida 0.
        salida = 0.0;
        entrada = 0.0;

        if(diferencia < 0.0){
            
            diferencia *= -1;
            salida = diferencia;
        } else {
            entrada = diferencia;
        }
    }
}
