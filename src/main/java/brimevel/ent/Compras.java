/*
 * Maps a purchase record as a subtype of OperacionesAlmacen, with the compras row joined to the
 * parent by idcompra = idoperacion, so the purchase id is the inherited idoperacion. It adds the
 * supplier, an optional serie, an amount, a discount and an optional link to an OperacionesCaja.
 * Its text is built from the inherited document name and number together with the supplier name.
 */
package brimevel.ent;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Basic;
import javax.persistence.Column;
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
@Table(name = "compras")
@PrimaryKeyJoinColumn(name = "idcompra", referencedColumnName = "idoperacion")
@XmlRootElement
@NamedQueries({
    @NamedQuery(name = "Compras.findAll", query = "SELECT c FROM Compras c")})
public class Compras extends OperacionesAlmacen implements Serializable {

    private static final long serialVersionUID = 1L;

    @Basic(optional = true)
    @Column(name = "serie", nullable = true)
    private String serie;

    @NotNull(message = "Debe especificar un proveedor")
    @JoinColumn(name = "idproveedor", referencedColumnName = "idproveedor", nullable = false)
    @ManyToOne(optional = false)
    private Proveedores idproveedor;

    // monto and descuento are primitives, so they read 0.0 until set, and the Double accessors box
    // and unbox them.
    @NotNull(message = "Debe especificar un monto")
    @Basic(optional = false)
    @Column(name = "monto", nullable = false)
    private double monto;

    @NotNull(message = "Debe especificar el descuento")
    @Basic(optional = false)
    @Column(name = "descuento", nullable = false)
    private double descuento;

    // The cash-operation link is optional, and the idoperacioncaja column accepts null.
    @JoinColumn(name = "idoperacioncaja", referencedColumnName = "idoperacion", nullable = true)
    @ManyToOne(optional = true) 
    private OperacionesCaja idoperacioncaja;
    

    public Compras() {
    }

    public Compras(Integer idcompra) {
        super(idcompra);
    }

    public Compras(Integer idcompra, Date fecha, int numero) {
        super(idcompra, fecha, numero);
    }

    // Both id accessors, getIdcompra and seIdcompra, read and write the inherited idoperacion,
    // which is the key shared with the parent row.
    public Integer getIdcompra() {
        return idoperacion;
    }

    public void seIdcompra(Integer idcompra) {
        this.idoperacion = idcompra;
    }

    public String getSerie() {
        return serie;
    }

    public void setSerie(String serie) {
        this.serie = serie;
    }

    public Proveedores getProveedor() {
        return idproveedor;
    }

    public void setProveedor(Proveedores proveedor) {
        this.idproveedor = proveedor;
    }

    public Double getMonto() {
        return monto;
    }

    // Unboxes into the primitive field, so passing null throws NullPointerException, and the same
    // holds for setDescuento.
    public void setMonto(Double monto) {
        this.monto = monto;
    }

    public Double getDescuento() {
        return descuento;
    }

    public void setDescuento(Double descuento) {
        this.descuento = descuento;
    }

    public OperacionesCaja getOperacionCaja() {
        return idoperacioncaja;
    }

    public void setOperacionCaja(OperacionesCaja operacion) {
        this.idoperacioncaja = operacion;
    }

    @Override
    public String toString() {

        // With serie "A", numero 15 and supplier nombre "Norte", the documento is followed by " A
        // No. 15, Norte"; without a serie the middle part is just " No. 15". The supplier must be
        // set, since its nombre is read.
        if (serie != null) {
            return getDocumento() + " " + serie + " No. " + getNumero() + ", " + idproveedor.getNombre();
        }

        return getDocumento() + " No. " + getNumero() + ", " + idproveedor.getNombre();
    }

}
