/*
 * Static JPA metamodel for DetalleOperacionPK. The provider fills these fields so Criteria queries
 * can reference orden and idoperacion with their types checked.
 */
package brimevel.epk;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(DetalleOperacionPK.class)
public class DetalleOperacionPK_ {
    public static volatile SingularAttribute<DetalleOperacionPK , Short> orden;
    public static volatile SingularAttribute<DetalleOperacionPK , Integer> idoperacion;
}
