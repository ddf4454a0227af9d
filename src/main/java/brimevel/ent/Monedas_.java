/*
 * Static JPA metamodel for Monedas, filled in by the persistence provider so Criteria queries can
 * name its fields with compile-time types.
 */
package brimevel.ent;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(Monedas.class)
public class Monedas_ {
    public static volatile SingularAttribute<Monedas, String> simbolo;
    public static volatile SingularAttribute<Monedas, String> descripcion;
    public static volatile SingularAttribute<Monedas, Integer> idmoneda;
}
