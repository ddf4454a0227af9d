/*
 * JPA metamodel for InventarioPK, exposing idproducto and idalmacen as Integer attributes that the
 * provider fills for Criteria queries.
 */
package brimevel.epk;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(InventarioPK.class)
public class InventarioPK_ {

    public static volatile SingularAttribute<InventarioPK, Integer> idproducto;
    public static volatile SingularAttribute<InventarioPK, Integer> idalmacen;
}
