/*
 * Static JPA metamodel for AsignacionPreciosPK. The provider fills these fields so Criteria
 * queries can refer to idproducto and idprecio with their types checked.
 */
package brimevel.epk;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(AsignacionPreciosPK.class)
public class AsignacionPreciosPK_ {
    public static volatile SingularAttribute<AsignacionPreciosPK,Integer> idproducto;
    public static volatile SingularAttribute<AsignacionPreciosPK,Integer> idprecio;

}
