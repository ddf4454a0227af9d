/*
 * Holds one product line of a dispatch, keyed by DetalleDespachoPK (the dispatch id plus an
 * orden), with the dispatch association mapped into that key. debe and haber are quantities
 * rounded to the product unit's decimals, and precio is a unit price. The caller supplies the
 * running totals tdebe and thaber, which are not persisted; getSaldo combines them with this
 * line's own amounts. Equality, hashing and sorting work from the key and orden, as in the other
 * line entities.
 */
package brimevel.ent;

import java.io.Serializable;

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
import javax.persistence.Transient;
import javax.xml.bind.annotation.XmlRootElement;

import nescer.tools.utl.NsrTools;

import brimevel.epk.DetalleDespachoPK;

@Entity
@Table(name = "detalledespacho")
@XmlRootElement
@NamedQueries({
        @NamedQuery(name = "DetalleDespacho.findAll", query = "SELECT d FROM DetalleDespacho d")})

public class DetalleDespacho implements Serializable, Comparable<DetalleDespacho> {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private DetalleDespachoPK iddetallepk;

    @Basic(optional = false)
    @Column(name = "debe", nullable = false)
    private double debe;

    @Basic(optional = false)
    @Column(name = "haber", nullable = false)
    private double haber;

    @Basic(optional = false)
    @Column(name = "precio", nullable = false)
    private double precio;

    // @MapsId fills the iddespacho part of the embedded key from this association.
    @ManyToOne
    @MapsId("iddespacho")
    @JoinColumn(name = "iddespacho")
    private Despachos iddespacho;

    @JoinColumn(name = "idproducto", referencedColumnName = "idproducto", nullable = false)
    @ManyToOne(optional = false)
    protected Productos idproducto;

    // Totals set by the caller before getSaldo is used; they are never stored and start at 0.
    @Transient
    private double tdebe;
    @Transient
    private double thaber;
    
    public DetalleDespacho() {
        debe = 0.0;
        haber = 0.0;
        tdebe = 0.0;
        thaber= 0.0;
        precio = 0.0;
        
        iddetallepk = new DetalleDespachoPK();
    }

    public DetalleDespacho(Integer iddespacho, Short orden) {
        // debe, haber, precio, tdebe and thaber keep the primitive default of 0.0 here.
        iddetallepk = new DetalleDespachoPK(iddespacho, orden);
    }

    public DetalleDespachoPK getIddetalle() {
        return iddetallepk;
    }

    public void setIddetalle(DetalleDespachoPK iddetalle) {
        this.iddetallepk = iddetalle;
    }

    public Despachos getDespacho() {
        return iddespacho;
    }

    public void setDespacho(Despachos despacho) {
        this.iddespacho = despacho;
    }


    public Double getDebe() {
        return debe;
    }

    public void setDebe(Double debe) {
        // Reads the idproducto field directly, so the product must be set first or the call fails.
        int decimales = idproducto.getUnidad().getDecimales();
        this.debe = NsrTools.getDoubleValue(debe.toString(), decimales);
    }
    
    public Double getHaber() {
        return haber;
    }

    public void setHaber(Double haber) {
        int decimales = idproducto.getUnidad().getDecimales();
        this.haber = NsrTools.getDoubleValue(haber.toString(), decimales);
    }
   
    public Productos getProducto() {
        return idproducto;
    }

    public void setProducto(Productos producto) {
        this.idproducto = producto;
    }

    public Double getPrecio() {
        return precio;
    }

    public void setPrecio(Double value) {
        // Unlike debe and haber, the price is stored exactly as given, with no rounding.
        this.precio = value;
    }
    

    public Short getOrden() {
        return iddetallepk.getOrden();
    }

    public void setOrden(Short orden) {
        this.iddetallepk.setOrden(orden);
    }
    
    public void setTotalDebe(double value) {
        this.tdebe = value;
    }

    public double getTotalDebe() {
        return tdebe;
    }


    public double getTotalHaber() {
        return thaber;
    }

    public void setTotalHaber(double value) {
        this.thaber = value;
    }
    
    // A negative debe marks a return; otherwise the line is valued by haber
    public double getMonto() {
       // For example, debe -2 at precio 10 gives -20. When debe is 0 and haber is 5 at precio 10,
       // the result is 50, and debe plays no part.
       if(debe < 0.0){
           return debe*precio;
       } else {
           return haber*precio;
       }
    }

    public double getSaldo() {
        // With tdebe 10 and thaber 4, a debe of -2 gives 6 + (-2) = 4, and haber is ignored. A
        // debe of 0 with haber 3 gives 6 − 3 = 3.
        if(debe < 0.0){
           return (tdebe - thaber) + debe;
       } else {
           return (tdebe - thaber) - haber;
       }
    }
    
    // The hash and equality use only the key, so a change to orden changes both.
    @Override
    public int hashCode() {
        int hash = 0;
        hash += (iddetallepk != null ? iddetallepk.hashCode() : 0);
        return hash;
    }

    @Override
    public boolean equals(Object object) {
        if (!(object instanceof DetalleDespacho)) {
            return false;
        }
        DetalleDespacho other = (DetalleDespacho) object;
        return (!(iddetallepk == null && other.iddetallepk != null) && !(iddetallepk != null && !iddetallepk.equals(other.iddetallepk)));
    }

    @Override
    public String toString() {
        return idproducto.getDescripcion();
    }

    // Compares only orden, so lines from different dispatches with the same orden return 0.
    @Override
    public int compareTo(DetalleDespacho o) {
        DetalleDespacho item = o;
        if (this.iddetallepk.getOrden() < item.iddetallepk.getOrden()) {
            return -1;
        } else if (this.iddetallepk.getOrden() > item.iddetallepk.getOrden()) {
            return 1;
        } else {
            return 0;
        }
    }

}
