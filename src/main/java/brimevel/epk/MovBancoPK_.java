/*
 * JPA metamodel for MovBancoPK. The provider sets orden and idoperacion at startup so Criteria
 * queries can refer to them with their types.
 */
package brimevel.epk;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(MovBancoPK.class)
public class MovBancoPK_ {

    public static volatile SingularAttribute<MovBancoPK, Short> orden;
    public static volatile SingularAttribute<MovBancoPK, Integer> idoperacion;
}
