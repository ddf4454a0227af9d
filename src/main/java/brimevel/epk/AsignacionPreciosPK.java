/*
 * Embeddable composite key that pairs a price id with a product id. JPA needs it Serializable, and
 * equals and hashCode must agree so that keys with the same pair identify the same row.
 */
package brimevel.epk;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Embeddable;

@Embeddable
public class AsignacionPreciosPK implements Serializable{
    private Integer idprecio;
    protected Integer idproducto;

    public AsignacionPreciosPK() {}

    public AsignacionPreciosPK(Integer idprecio, Integer idproducto) {
        this.idprecio = idprecio;
        this.idproducto = idproducto;
    }

    public Integer getIdprecio() {
        return idprecio;
    }

    public void setIdprecio(Integer idprecio) {
        this.idprecio = idprecio;
    }

    public Integer getIdproducto() {
        return idproducto;
    }

    public void setIdproducto(Integer idproducto) {
        this.idproducto = idproducto;
    }

    @Override
    public int hashCode() {
        // Folds both ids with 31, counting null as 0. The int value of idproducto equals its
        // Integer.hashCode, so equal keys hash alike. Example: idprecio 4 and idproducto 6 give
        // 31+6=37, then 31*37+4=1151.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((idproducto != null) ? idproducto : 0);
        result = prime * result + ((idprecio==null)?0:idprecio.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        // Only objects of this exact class can be equal. Each id is compared with Objects.equals,
        // so two nulls match.
        if (this == obj) return true;
        if (obj == null) return false;
        if (getClass() != obj.getClass()) return false;
        AsignacionPreciosPK other = (AsignacionPreciosPK) obj;
        if (!Objects.equals(this.idprecio, other.idprecio)) {
            return false;
        }
        return Objects.equals(this.idproducto, other.idproducto);
    }

    @Override
    public String toString() {
        return "AsignacionPreciosPK{" + "idprecio=" + idprecio + ", idproduto=" + idproducto + '}';
    }
}
