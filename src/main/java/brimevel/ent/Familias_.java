/*
 * Static JPA metamodel for Familias. Criteria queries use these provider-populated attributes to
 * reference descripcion, codigo and idfamilia by type.
 */
package brimevel.ent;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(Familias.class)
public class Familias_ {
    public static volatile SingularAttribute<Familias, String> descripcion;
    public static volatile SingularAttribute<Familias, String> codigo;
    public static volatile SingularAttribute<Familias, Integer> idfamilia;
}
