/*
 * Links one sale (Ventas) to a delivery (Entregas). Each line is keyed by the delivery id and an
 * orden, and the delivery association is mapped into that key through @MapsId. The line holds no
 * quantities or amounts, only the two references. Equality and hashing use only the key, sorting
 * uses only orden, and toString shows the linked sale.
 */
package brimevel.ent;

import java.io.Serializable;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.MapsId;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;
import javax.xml.bind.annotation.XmlRootElement;

import brimevel.epk.DetalleEntregaPK;

@Entity
@Table(name = "detallentrega")
@XmlRootElement
@NamedQueries({
        @NamedQuery(name = "DetalleEntrega.findAll", query = "SELECT d FROM DetalleEntrega d")})

public class DetalleEntrega implements Serializable, Comparable<DetalleEntrega> {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private DetalleEntregaPK iddetallepk;

    // @MapsId fills the identrega part of the embedded key from this association.
    @ManyToOne
    @MapsId("identrega")
    @JoinColumn(name = "identrega")
    private Entregas identrega;

    // Required; toString calls it with no null check, so it must be set before the line is
    // displayed.
    @JoinColumn(name = "idventa", referencedColumnName = "idventa", nullable = false)
    @ManyToOne(optional = false)
    protected Ventas idventa;

    
    public DetalleEntrega() {
        iddetallepk = new DetalleEntregaPK();
    }

    public DetalleEntrega(Integer identrega, Short orden) {
        iddetallepk = new DetalleEntregaPK(identrega, orden);
    }

    public DetalleEntregaPK getIddetalle() {
        return iddetallepk;
    }

    public void setIddetalle(DetalleEntregaPK iddetalle) {
        this.iddetallepk = iddetalle;
    }

    public Entregas getEntrega() {
        return identrega;
    }

    public void setEntrega(Entregas entrega) {
        this.identrega = entrega;
    }

    public Ventas getVenta() {
        return idventa;
    }

    public void setVenta(Ventas venta) {
        this.idventa = venta;
    }
    

    public Short getOrden() {
        return iddetallepk.getOrden();
    }

    public void setOrden(Short orden) {
        this.iddetallepk.setOrden(orden);
    }
    
    
    // The hash depends only on the key, so set orden before the line goes into a hash-based
    // collection.
    @Override
    public int hashCode() {
        int hash = 0;
        hash += (iddetallepk != null ? iddetallepk.hashCode() : 0);
        return hash;
    }

    @Override
    public boolean equals(Object object) {
        if (!(object instanceof DetalleEntrega)) {
            return false;
        }
        DetalleEntrega other = (DetalleEntrega) object;
        return (!(iddetallepk == null && other.iddetallepk != null) && !(iddetallepk != null && !iddetallepk.equals(other.iddetallepk)));
    }

    @Override
    public String toString() {
        return idventa.toString();
    }

    // Compares only orden, so lines from different deliveries with the same orden return 0.
    @Override
    public int compareTo(DetalleEntrega o) {
        DetalleEntrega item = o;
        if (this.iddetallepk.getOrden() < item.iddetallepk.getOrden()) {
            return -1;
        } else if (this.iddetallepk.getOrden() > item.iddetallepk.getOrden()) {
            return 1;
        } else {
            return 0;
        }
    }

}
