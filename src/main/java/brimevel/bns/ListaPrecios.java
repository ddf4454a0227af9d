/*
 * Holds a product's prices as Precio entries, each made by addPrecio from a Precios definition, a
 * value and a default flag. Lookups scan the list in insertion order and return the first match.
 * Equality and hash depend only on the product.
 */
package brimevel.bns;

import java.util.ArrayList;
import java.util.List;

import brimevel.ent.Precios;
import brimevel.ent.Productos;

public class ListaPrecios {

    private Productos producto;
    private List<Precio> preciosList;

    public ListaPrecios() {
        preciosList = new ArrayList<Precio>();
    }

    public ListaPrecios(Productos producto) {
        this.producto = producto;
        preciosList = new ArrayList<Precio>();
    }

    public Productos getProducto() {
        return producto;
    }

    public void setProducto(Productos producto) {
        this.producto = producto;
    }

    public List<Precio> getPrecios() {
        return preciosList;
    }

    /**
     * Replaces the list reference itself, so later addPrecio calls append to the caller's list; a
     * null list makes addPrecio throw.
     */
    public void setPrecios(List<Precio> precios) {
        this.preciosList = precios;
    }

    public void addPrecio(Precios precio, double valor, boolean pred) {
        Precio newPrecio = new Precio();
        newPrecio.setPrecio(precio);
        newPrecio.setValor(valor);
        newPrecio.setPred(pred);
        preciosList.add(newPrecio);
    }

    /**
     * If several entries are flagged as default, the earliest added wins; returns null when none
     * is.
     */
    public Precio getPrecioPred() {
        // devuelve el precio predeterminado
        for (Precio precio : preciosList)
            if (precio.isPred())
                return precio;
        return null;
    }
    
    /**
     * Matches the description exactly and case-sensitively and returns null when nothing matches,
     * so a caller that unboxes the result to double would throw.
     */
    public Double getPrecio(String descrip) {
        for (Precio precio : preciosList)
            if (precio.getPrecio().getDescripcion().equals(descrip))
                return precio.getValor();
        return null;
    }
    
    @Override
    public int hashCode() {
        int hash = 0;
        hash += (producto != null ? producto.hashCode() : 0);
        return hash;
    }

    @Override
    public boolean equals(Object object) {
        if (!(object instanceof ListaPrecios)) {
            return false;
        }
        ListaPrecios other = (ListaPrecios) object;
        if ((this.producto == null && other.producto != null) || (this.producto != null && !this.producto.equals(other.producto))) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return producto.getDescripcion();
    }
        
}
