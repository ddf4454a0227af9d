/*
 * JPA metamodel for MovCajaPK. The provider fills both attributes at startup for type-checked
 * Criteria queries.
 */
package brimevel.epk;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(MovCajaPK.class)
public class MovCajaPK_ {

    public static volatile SingularAttribute<MovCajaPK, Short> orden;
    public static volatile SingularAttribute<MovCajaPK, Integer> idoperacion;
}
