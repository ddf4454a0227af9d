/*
 * JPA metamodel for DetalleOrdenCompraPK. The provider fills its attributes at startup so Criteria
 * queries can refer to idorden and orden with their types.
 */
package brimevel.epk;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(DetalleOrdenCompraPK.class)
public class DetalleOrdenCompraPK_ {

    public static volatile SingularAttribute<DetalleOrdenCompraPK, Integer> idorden;
    public static volatile SingularAttribute<DetalleOrdenCompraPK, Short> orden;
}
