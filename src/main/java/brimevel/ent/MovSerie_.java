package brimevel.ent;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

import brimevel.epk.MovSeriePK;

/**
 * Static metamodel for typed Criteria queries, filled in by the JPA provider.
 */
@StaticMetamodel(MovSerie.class)
public class MovSerie_ { 

    public static volatile SingularAttribute<MovSerie, MovSeriePK> idmovseriepk;
    public static volatile SingularAttribute<MovSerie, Series> idserie;
    public static volatile SingularAttribute<MovSerie, OperacionesAlmacen> idoperacion;

}
