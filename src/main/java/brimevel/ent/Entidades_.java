/*
 * Static JPA metamodel for Entidades, exposing its id, estado code and descripcion as typed
 * attributes for Criteria queries.
 */
package brimevel.ent;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(Entidades.class)
public class Entidades_ {
    public static volatile SingularAttribute<Entidades, String> descripcion;
    public static volatile SingularAttribute<Entidades, Integer> estado;
    public static volatile SingularAttribute<Entidades, Integer> identidad;
}
