/*
 * Static JPA metamodel for MovGasto; the provider fills these attributes at startup for type-safe
 * Criteria queries.
 */
package brimevel.ent;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

import brimevel.epk.MovGastoPK;

@StaticMetamodel(MovGasto.class)
public class MovGasto_ { 

    public static volatile SingularAttribute<MovGasto, String> descripcion;
    public static volatile SingularAttribute<MovGasto, String> ctype;
    public static volatile SingularAttribute<MovGasto, Gastos> idgasto;
    public static volatile SingularAttribute<MovGasto, MovGastoPK> idmovgastopk;
    public static volatile SingularAttribute<MovGasto, OperacionesCaja> idoperacion;

}
