/*
 * JPA metamodel for MovGastoPK. The provider fills orden and idoperacion at startup for typed
 * Criteria queries.
 */
package brimevel.epk;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(MovGastoPK.class)
public class MovGastoPK_ {

    public static volatile SingularAttribute<MovGastoPK, Short> orden;
    public static volatile SingularAttribute<MovGastoPK, Integer> idoperacion;
}
