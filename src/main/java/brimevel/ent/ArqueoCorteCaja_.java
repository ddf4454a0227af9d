package brimevel.ent;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

/**
 * Static JPA metamodel for ArqueoCorteCaja, filled by the provider so Criteria queries can refer
 * to its persisted attributes with type checking; the transient denomination has no entry.
 */
@StaticMetamodel(ArqueoCorteCaja.class)
public class ArqueoCorteCaja_ {
    public static volatile SingularAttribute<ArqueoCorteCaja, Integer> idarqueo;
    public static volatile SingularAttribute<ArqueoCorteCaja, Integer> iddenominacion;
    public static volatile SingularAttribute<ArqueoCorteCaja, Integer> cantidad;
    public static volatile SingularAttribute<ArqueoCorteCaja, OperacionesCaja> idoperacion;
}
