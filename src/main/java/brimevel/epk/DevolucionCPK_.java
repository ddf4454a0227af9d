/*
 * JPA metamodel for DevolucionCPK. The provider sets these Integer attributes at startup for
 * type-checked Criteria queries.
 */
package brimevel.epk;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(DevolucionCPK.class)
public class DevolucionCPK_ {

    public static volatile SingularAttribute<DevolucionCPK, Integer> idventa;
    public static volatile SingularAttribute<DevolucionCPK, Integer> idnota;
}
