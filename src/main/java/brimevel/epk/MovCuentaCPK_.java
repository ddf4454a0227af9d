/*
 * JPA metamodel for MovCuentaCPK. The provider assigns all three attributes at startup, letting
 * Criteria queries name idcuenta, orden and idoperacion with their types.
 */
package brimevel.epk;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(MovCuentaCPK.class)
public class MovCuentaCPK_ {

    public static volatile SingularAttribute<MovCuentaCPK, Integer> idcuenta;
    public static volatile SingularAttribute<MovCuentaCPK, Short> orden;
    public static volatile SingularAttribute<MovCuentaCPK, Integer> idoperacion;
}
