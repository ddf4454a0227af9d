/*
 * Wraps a Precios entity with a numeric value and a boolean flag. Equality and hashing use only
 * the wrapped entity, so two wrappers around equal Precios are equal even when valor or pred
 * differ, and toString shows the entity's description.
 */
package brimevel.bns;

import brimevel.ent.Precios;

public class Precio {

    private Precios precio;
    private double valor;
    private boolean pred;

    /**
     * This constructor sets the same values that the primitive fields would get by default, so
     * valor starts at 0 and pred at false with either constructor.
     */
    public Precio() {
        this.valor=0d;
        this.pred=false;
    }

    public Precio(Precios precio) {
        this.precio = precio;
    }

    public Precios getPrecio() {
        return precio;
    }

    public void setPrecio(Precios precio) {
        this.precio = precio;
    }

    public double getValor() {
        return valor;
    }

    public void setValor(double valor) {
        this.valor = valor;
    }

    public boolean isPred() {
        return pred;
    }

    public void setPred(boolean pred) {
        this.pred = pred;
    }
    

    @Override
    public int hashCode() {
        int hash = 0;
        hash += (precio != null ? precio.hashCode() : 0);
        return hash;
    }

    @Override
    public boolean equals(Object object) {
        // Defers to Precios.equals, and two wrappers with null precio count as equal.
        if (!(object instanceof Precio)) {
            return false;
        }
        Precio other = (Precio) object;
        if ((this.precio == null && other.precio != null) || (this.precio != null && !this.precio.equals(other.precio))) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return precio.getDescripcion();
    }
    
}
