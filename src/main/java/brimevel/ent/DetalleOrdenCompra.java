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

import brimevel.Sistema;
import brimevel.epk.DetalleOrdenCompraPK;

/**
 * Line of a purchase order, keyed by the order and the line's orden. cantidad is stored exactly as
 * given, with no unit conversion.
 */
@Entity
@Table(name = "detalleordencompra")
@XmlRootElement
@NamedQueries(
{
    @NamedQuery(name = "DetalleOrdenCompra.findAll", query = "SELECT d FROM DetalleOrdenCompra d")
})
public class DetalleOrdenCompra implements Serializable,Comparable<DetalleOrdenCompra>
{
    private static final long serialVersionUID = 1L;
    
    @EmbeddedId
    private DetalleOrdenCompraPK iddetallepk;
    
    @Basic(optional = false)
    @Column(name = "cantidad", nullable = false)
    private double cantidad;
    
    @Basic(optional = false)
    @Column(name = "precio", nullable = false )
    private double precio;
    
    @Basic(optional = false)
    @Column(name = "descuento", nullable = false )
    private double descuento;
    
    @Basic(optional = false)
    @Column(name = "observaciones", nullable = true, length = 50)
    private String observaciones;
    
    @JoinColumn(name = "idorden")
    @ManyToOne
    @MapsId("idorden")
    private OrdenesCompra idorden;
    
    @JoinColumn(name = "idproducto", referencedColumnName = "idproducto", nullable = false)
    @ManyToOne(optional = false)
    private Productos idproducto;
 
    @Transient
    private double monto;
    
    @Transient
    private boolean aplicar;
    //Constructor del Objeto DetalleOrdenCompra
    //debe tener un constructor sin argumentos
    public DetalleOrdenCompra() 
    { 
        cantidad = 0;
        precio = 0;
        monto = 0;
        descuento = 0;
        aplicar = false;
        this.iddetallepk = new DetalleOrdenCompraPK();
    }
    // Constructor de la clase con 2 parametros.
    // @param idorden la clave de la orden de compra
    // @param orden short el orden de la linea en la orden de compra
    public DetalleOrdenCompra(Integer idorden, Short orden)
    {
        // The primitive fields start at Java's zero defaults, so no explicit initialization is
        // needed.
        this.iddetallepk = new DetalleOrdenCompraPK(idorden, orden);
    }
    // Constructor de la clase con 3 parametros.
    // @param ordenc la orden de compra
    // @param cantidad double la cantidad del elemento en unidades    
    // @param orden short el orden de la linea en la orden de compra
    public DetalleOrdenCompra(OrdenesCompra ordenc, double cantidad, Short orden)
    {
        this.idorden = ordenc;
        this.cantidad = cantidad;
        // ordenc must be non-null. Its id becomes the key's order part.
        this.iddetallepk = new DetalleOrdenCompraPK(ordenc.getIdorden(), orden);
    }
    //consultar la clave del objeto DetalleOrdenCompra
    public DetalleOrdenCompraPK getIddetalle() 
    {
        return this.iddetallepk;
    }
    //actualizar la clave del objeto DetalleOrdenCompra
    public void setIddetalle(DetalleOrdenCompraPK iddetalle) 
    {
        this.iddetallepk = iddetalle;
    }
     //consultar la orden de compra del detalle
    public OrdenesCompra getOrdenCompra() 
    {
        return this.idorden;
    }
    //actualizar la orden de compra del detalle
    public void setOrdenCompra(OrdenesCompra orden) 
    {
        this.idorden = orden;
    }
    //consultar la cantidad en unidades del producto del detalle de la orden de compra
    public Double getCantidad() 
    {
        return this.cantidad;
    }
    //actualizar la cantidad en unidades de la orden de compra
    public void setCantidad(Double cantidad) 
    {   
        // producto must be set before this call. The amount is adjusted to the product unit's
        // decimales.
        int decimales =  this.getProducto().getUnidad().getDecimales();         
        
        this.cantidad = NsrTools.getDoubleValue(cantidad.toString(), decimales);
    }
    //consultar el precio del detalle
    public Double getPrecio() 
    {
        return  this.precio;
    }
   
    /**
     * actualizar el precio del detalle de la orden de compra
    **/
    public void setPrecio(Double precio) 
    {
        int decimales =  Sistema.getInstance().getDecimalesPre();
        
        // Adjusted to the system's price decimals, the same setting used for descuento.
        double newprecio = NsrTools.getDoubleValue(precio.toString(), decimales);
        this.precio = newprecio;
    }
    
    public Double getDescuento()
    {
        return this.descuento;
    }   
   
    public void setDescuento(Double descuento) 
    {
        int decimales =  Sistema.getInstance().getDecimalesPre();
        
        double newdescuento =  NsrTools.getDoubleValue(descuento.toString(), decimales);
        this.descuento = newdescuento;
    }
    
    //consultar el objeto Producto
    public Productos getProducto() 
    {
        return this.idproducto;
    }
    //actualizar el objeto Producto
    public void setProducto(Productos producto) 
    {
        this.idproducto = producto;
    }

    public String getObservaciones() 
    {
        return this.observaciones;
    }

    public void setObservaciones(String observaciones) 
    {
        this.observaciones = observaciones;
    }

    //consultar el orden de la linea dentro de la orden de compra
    public Short getOrden() 
    {
        return this.iddetallepk.getOrden();
    }
    //actualizar el orden de la linea dentro de la orden de compra
    public void setOrden(Short orden) 
    { 
        this.iddetallepk.setOrden(orden);
    }
    
    // Identity rests only on the key. Changing orden while the line is hashed breaks lookups.
    @Override
    public int hashCode() {
        int hash = 0;
        hash += (iddetallepk != null ? iddetallepk.hashCode() : 0);
        return hash;
    }

    @Override
    public boolean equals(Object object) {
        if (!(object instanceof DetalleOrdenCompra)) {
            return false;
        }
        DetalleOrdenCompra other = (DetalleOrdenCompra) object;
        if ((this.iddetallepk == null && other.iddetallepk != null) || (this.iddetallepk != null && !this.iddetallepk.equals(other.iddetallepk))) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return idproducto != null ? idproducto.getDescripcion() : "";
    }
    
    // Sorts by orden only. orden must be non-null.
    @Override
    public int compareTo(DetalleOrdenCompra o)
    {
        if(iddetallepk.getOrden() < o.iddetallepk.getOrden())
            return -1;
        else 
            if(iddetallepk.getOrden() > o.iddetallepk.getOrden())
                return 1;
            else
                return 0;
    }
    
    public Double getMontoPrecio()
    {
        calcularMontoPrecio();
        return this.monto;
    }
    
    public void setMontoPrecio(double monto)
    {
        // cantidad must be nonzero. precio is adjusted after the division, so the recomputed monto
        // may differ from the argument.
        double newprecio = monto / getCantidad();
        
        this.setPrecio(newprecio);
        
        calcularMontoPrecio();
    }
    
    private void calcularMontoPrecio()
    {
        double value = this.cantidad * this.precio;
        // monto is adjusted to 2 decimals.
        this.monto = NsrTools.getDoubleValue( String.valueOf(value), 2);
    }
}
