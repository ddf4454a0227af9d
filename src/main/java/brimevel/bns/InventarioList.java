/*
 * Pairs a product with a stored quantity. getCantidad returns that quantity converted through the
 * product's unit: divided by the unit's count and truncated to the unit's decimals. Equality and
 * hash depend only on the product, so two entries for the same product count as equal whatever
 * their quantities.
 */
package brimevel.bns;

import java.math.BigDecimal;
import java.math.RoundingMode;

import brimevel.ent.Productos;

public class InventarioList {

    private Productos producto;
    private Double cantidad;

    public InventarioList() {
        cantidad = 0.0;
    }
    
    public InventarioList(Productos producto, Double cantidad) {
        this.producto = producto;
        this.cantidad = cantidad;
    }
            
    public Productos getProducto() {
        return producto;
    }

    public void setProducto(Productos producto) {
        this.producto = producto;
    }

    /**
     * Returns 0 when product or quantity is null. Example: cantidad 25, unidades 12, decimales 2
     * gives 25/12 = 2.0833…, cut with DOWN to 2.08.
     */
    public double getCantidad() {
        BigDecimal bigcantidad = BigDecimal.ZERO;
        if (producto != null && cantidad != null) {
            // Going through toString gives the short decimal form (for example "0.1") rather than
            // the double's exact binary expansion.
            bigcantidad = new BigDecimal(cantidad.toString());
            BigDecimal unidades = new BigDecimal(producto.getUnidad().getUnidades().toString());
            int decimales = producto.getUnidad().getDecimales();
            bigcantidad = bigcantidad.divide(unidades, decimales, RoundingMode.DOWN);
        }
        return bigcantidad.doubleValue();
    }

    public void setCantidad(Double cantidad) {
        this.cantidad = cantidad;
    }

    @Override
    public int hashCode() {
        int hash = 0;
        hash += (producto != null ? producto.hashCode() : 0);
        return hash;
    }

    @Override
    public boolean equals(Object object) {
        if (!(object instanceof InventarioList)) {
            return false;
        }
        InventarioList other = (InventarioList) object;
        if ((this.producto == null && other.producto != null) || (this.producto != null && !this.producto.equals(other.producto))) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        // Throws when producto is null.
        return producto.getDescripcion();
    }
        
}
