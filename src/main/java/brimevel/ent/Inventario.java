/*
 * Maps the inventario table: one row per warehouse and product pair, with a stored quantity, a
 * cost and an optional expiry date. The composite key InventarioPK is filled from the two @MapsId
 * relations. resto and costou are transient working values. getExistencia converts the stored
 * quantity using the product's unit. Equality and hashing use the composite key.
 */
package brimevel.ent;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.RoundingMode;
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

import brimevel.epk.InventarioPK;

@Entity
@Table(name = "inventario")
@XmlRootElement
@NamedQueries({
    @NamedQuery(name = "Inventario.findAll", query = "SELECT i FROM Inventario i ORDER BY i.idproducto.descripcion")})
public class Inventario implements Serializable {

    private static final long serialVersionUID = 1L;
    // The embedded key holds idalmacen and idproducto, and @MapsId on the relations below makes
    // the provider take the key parts from those entities.
    @EmbeddedId
    private InventarioPK idinventariopk;    
    @NotNull(message = "Debe especificar un Almacen")
    @ManyToOne
    @MapsId("idalmacen")
    @JoinColumn(name = "idalmacen")
    private Almacenes idalmacen;
    @NotNull(message = "Debe especificar un Producto")
    @ManyToOne
    @MapsId("idproducto")
    @JoinColumn(name = "idproducto")    
    private Productos idproducto;
    @NotNull(message = "Debe especificar una Cantidad")
    @Basic(optional = false)
    @Column(name = "cantidad",nullable = false)
    private Double cantidad;
    @NotNull(message = "Debe especificar un Costo")
    @Basic(optional = false)
    @Column(name = "costo",nullable = false)
    private Double costo;
    @Basic(optional = false)
    @Column(name = "fechaven", nullable = true)    
    @Temporal(TemporalType.DATE)
    private Date fechaven;
    
    // resto and costou are transient, so they are never stored and are reset whenever the entity
    // is loaded.
    @Transient
    private Double resto;
    @Transient 
    private Double costou;

    // The no-argument constructor creates an empty key and zeroes resto and costou, so getBigResto
    // works on a fresh instance.
    public Inventario() {
        this.idinventariopk = new InventarioPK();
        this.resto = 0d;
        this.costou = 0d;
    }

    // This constructor sets only the key. resto, costou and both relations stay null, so
    // getBigResto and toString throw NullPointerException until they are set.
    public Inventario(Integer idalmacen, Integer idproducto) {
        this.idinventariopk = new InventarioPK(idalmacen, idproducto);
    }
    
    public Inventario(Almacenes almacen,Productos producto, Double cantidad) {
        this.idalmacen = almacen;
        this.idproducto = producto;
        this.cantidad = cantidad;
        // The key is built from the two entities' ids, so a null almacen or producto throws
        // NullPointerException here.
        this.idinventariopk = new InventarioPK(almacen.getIdalmacen(),producto.getIdproducto());
        this.resto = 0d;
        this.costou = 0d;
    }

    public InventarioPK getIdinventario() {
        return idinventariopk;
    }

    public void setIdinventario(InventarioPK inventario) {
        this.idinventariopk = inventario;
    }   
    
    public Almacenes getAlmacen() {
        return idalmacen;
    }

    public void setAlmacen(Almacenes almacen) {
        this.idalmacen = almacen;
    }

    public Productos getProducto() {
        return idproducto;
    }

    public void setProducto(Productos producto) {
        this.idproducto = producto;
    }

    public Double getCantidad() {
        return cantidad;
    }

    public void setCantidad(Double cantidad) {
        this.cantidad = cantidad;
    }
    
    // A null, zero or negative quantity gives 0. Otherwise the quantity is divided by the product
    // unit's unidades value and truncated toward zero to the unit's number of decimales. For
    // example, 25 with unidades 12 and decimales 2 gives 2.08. The BigDecimal values are built
    // from the numbers' strings, so the exact double binary value is not carried into the
    // division. The product and its unit must be set.
    public Double getExistencia(){
        BigDecimal bigcantidad = BigDecimal.ZERO;
        if(cantidad != null && cantidad>0){
            bigcantidad = new BigDecimal(cantidad.toString());
            BigDecimal unidades = new BigDecimal(idproducto.getUnidad().getUnidades().toString());
            int decimales = idproducto.getUnidad().getDecimales();
            bigcantidad = bigcantidad.divide(unidades,decimales,RoundingMode.DOWN);
        }
        return bigcantidad.doubleValue();
    }
    
    // Throws NullPointerException when cantidad is null. valueOf goes through the double's string
    // form, so 0.1 becomes exactly 0.1.
    public BigDecimal getBigCantidad(){
        return BigDecimal.valueOf(cantidad.doubleValue());     
    }
    
    // Works like getBigCantidad, but on the transient resto, which is null after the two-argument
    // constructor.
    public BigDecimal getBigResto(){
        return BigDecimal.valueOf(resto.doubleValue());     
    }

    public Double getCosto() {
        return costo;
    }

    public void setCosto(Double costo) {
        this.costo = costo;
    }

    public Date getFechaVen() {
        return fechaven;
    }

    public void setFechaVen(Date fecha) {
        this.fechaven = fecha;
    }       
    
    public Double getResto() {
        return resto;
    }

    public void setResto(Double cantidad) {
        this.resto = cantidad;
    }
    
    public Double getCostoU() {
        return costou;
    }

    public void setCostoU(Double costo) {
        this.costou = costo;
    }    

    // The hash comes from InventarioPK's own hashCode, and a null key hashes to 0.
    @Override
    public int hashCode() {
        int hash = 0;
        hash += (idinventariopk != null ? idinventariopk.hashCode() : 0);
        return hash;
    }

    @Override
    public boolean equals(Object object) {        
        if (!(object instanceof Inventario)) {
            return false;
        }
        Inventario other = (Inventario) object;
        // Equality is decided by InventarioPK.equals. Two rows with null keys compare equal.
        if ((this.idinventariopk == null && other.idinventariopk != null) || (this.idinventariopk != null && !this.idinventariopk.equals(other.idinventariopk))) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        // Both the warehouse and the product must be set, otherwise a NullPointerException is
        // thrown while building the text.
        return idalmacen.getDescripcion()+ " " + idproducto.getDescripcion()+" "+cantidad ;
    }

}
