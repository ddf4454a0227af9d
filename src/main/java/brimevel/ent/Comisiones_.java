/*
 * JPA static metamodel for Comisiones, listing its key and its description for type-safe criteria
 * queries.
 */
package brimevel.ent;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(Comisiones.class)
public class Comisiones_ {
    public static volatile SingularAttribute<Comisiones, String> descripcion;
    public static volatile SingularAttribute<Comisiones, Integer> idcomision;
}
