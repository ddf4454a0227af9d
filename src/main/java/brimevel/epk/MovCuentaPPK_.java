/*
 * JPA metamodel for MovCuentaPPK. The provider sets its three attributes at startup, giving
 * Criteria queries typed references to the key fields.
 */
package brimevel.epk;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(MovCuentaPPK.class)
public class MovCuentaPPK_ {

    public static volatile SingularAttribute<MovCuentaPPK, Integer> idcuenta;
    public static volatile SingularAttribute<MovCuentaPPK, Short> orden;
    public static volatile SingularAttribute<MovCuentaPPK, Integer> idoperacion;
}
