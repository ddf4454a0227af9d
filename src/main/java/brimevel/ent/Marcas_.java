/*
 * Static JPA metamodel for Marcas, filled in by the persistence provider so Criteria queries can
 * name its fields with compile-time types.
 */
package brimevel.ent;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(Marcas.class)
public class Marcas_ {
    public static volatile SingularAttribute<Marcas, String> descripcion;
    public static volatile SingularAttribute<Marcas, Integer> idmarca;
    public static volatile SingularAttribute<Marcas, String> codigo;
}
