/*
 * JPA static metamodel for AsignacionPrecios used for typed Criteria queries; the provider sets
 * these static fields at startup, and the transient valorprecio field has no entry.
 */
package brimevel.ent;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

import brimevel.epk.AsignacionPreciosPK;

@StaticMetamodel(AsignacionPrecios.class)
public class AsignacionPrecios_ {

    public static volatile SingularAttribute<AsignacionPrecios, Double> valor;

    public static volatile SingularAttribute<AsignacionPrecios, Boolean> preo;

    /**
     * A single attribute for the whole embedded key; its two ids are reached through the key
     * type's own metamodel.
     */
    public static volatile SingularAttribute<AsignacionPrecios, AsignacionPreciosPK> idasignacionpk;

    public static volatile SingularAttribute<AsignacionPrecios, Double> cantidadmin;

    public static volatile SingularAttribute<AsignacionPrecios, Productos> idproducto;

    public static volatile SingularAttribute<AsignacionPrecios, Precios> idprecio;

    public AsignacionPrecios_() {
    }

}
