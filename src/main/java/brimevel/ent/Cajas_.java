/*
 * JPA static metamodel for Cajas used for typed Criteria queries; the provider sets these static
 * fields at startup.
 */
package brimevel.ent;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(Cajas.class)
public class Cajas_ {
    public static volatile SingularAttribute<Cajas, String> descripcion;

    public static volatile SingularAttribute<Cajas, Integer> tipo;

    public static volatile SingularAttribute<Cajas, Integer> estado;

    public static volatile SingularAttribute<Cajas, Integer> idcaja;

    public Cajas_() {
    }

}
