/*
 * Static JPA metamodel for AsignacionCostosPK. The provider assigns these fields at startup so
 * Criteria queries can refer to idcosto and idproducto with their types checked.
 */
package brimevel.epk;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(AsignacionCostosPK.class)
public class AsignacionCostosPK_ {
    public static volatile SingularAttribute<AsignacionCostosPK,Integer> idcosto;
    public static volatile SingularAttribute<AsignacionCostosPK,Integer> idproducto;

}
