/*
 * JPA static metamodel for Unidades, with a typed handle for each persistent field; decimales is
 * typed Short to match the entity field, not its int getter.
 */
package brimevel.ent;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(Unidades.class)
public class Unidades_ {
    public static volatile SingularAttribute<Unidades, String> simbolo;
    public static volatile SingularAttribute<Unidades, String> descripcion;
    public static volatile SingularAttribute<Unidades, Integer> idunidad;
    public static volatile SingularAttribute<Unidades, Double> unidades;
    public static volatile SingularAttribute<Unidades, Short> decimales;
}
