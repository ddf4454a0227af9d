/*
 * JPA metamodel for MovSeriePK. The provider assigns idserie and idoperacion at startup for typed
 * Criteria queries.
 */
package brimevel.epk;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(MovSeriePK.class)
public class MovSeriePK_ {

    public static volatile SingularAttribute<MovSeriePK, Integer> idserie;
    public static volatile SingularAttribute<MovSeriePK, Integer> idoperacion;
}
