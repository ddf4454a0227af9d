/*
 * Holds one order line as boxed values with plain getters and setters; any field may be null, and
 * the class neither validates them nor computes totals.
 */
package brimevel.bns;

import java.io.Serializable;

/**
 * One line of a remote order (PedidosWS.detalle), as the web service sends it.
 */
public class DetallePedido implements Serializable {

    /**
     * Kept fixed so serialized lines are matched against this class without relying on the
     * compiler-computed default version.
     */
    private static final long serialVersionUID = 1L;
    private Integer idproducto;
    private Double cantidad;
    private Double precio;
    private Short orden;
    /**
     * Precio, descuento and costo are stored exactly as set; whatever combines them into a line
     * amount lives outside this class.
     */
    private Double descuento;
    private String observaciones;
    private Double costo;

    public DetallePedido() {
    }

    public Integer getIdproducto() {return idproducto;}
    public void setIdproducto(Integer idproducto) {this.idproducto = idproducto;}

    public Double getCantidad() {return cantidad;}
    public void setCantidad(Double cantidad) {this.cantidad = cantidad;}

    public Double getPrecio() {return precio;}
    public void setPrecio(Double precio) {this.precio = precio;}

    public Short getOrden() {return orden;}
    public void setOrden(Short orden) {this.orden = orden;}

    public Double getDescuento() {return descuento;}
    public void setDescuento(Double descuento) {this.descuento = descuento;}

    public String getObservaciones() {return observaciones;}
    public void setObservaciones(String observaciones) {this.observaciones = observaciones;}

    public Double getCosto() {return costo;}
    public void setCosto(Double costo) {this.costo = costo;}
}
