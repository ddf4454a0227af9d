/*
 * JPA static metamodel for Costos. tipo is typed Integer, so criteria compare it with TipoCosto's
 * numeric values, not with enum constants.
 */
package brimevel.ent;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(Costos.class)
public class Costos_ {
    public static volatile SingularAttribute<Costos, String> descripcion;
    public static volatile SingularAttribute<Costos, Integer> tipo;
    public static volatile SingularAttribute<Costos, Integer> idcosto;
}
