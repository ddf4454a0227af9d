/*
 * Static JPA metamodel for Lotes, filled in by the persistence provider so Criteria queries can
 * name Lotes fields with compile-time types.
 */
package brimevel.ent;

import java.util.Date;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(Lotes.class)
public class Lotes_ {
    public static volatile SingularAttribute<Lotes, String> codigo;
    public static volatile SingularAttribute<Lotes, Date> fechav;
    public static volatile SingularAttribute<Lotes, DetalleOperacion> iddetalle;
    public static volatile SingularAttribute<Lotes, Integer> idlote;
}
