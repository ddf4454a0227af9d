/*
 * JPA static metamodel for Traspasos, adding the paired-transfer attribute to those inherited from
 * OperacionesAlmacen_.
 */
package brimevel.ent;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(Traspasos.class)
public class Traspasos_ extends OperacionesAlmacen_ {
    public static volatile SingularAttribute<Traspasos, Traspasos> idtraslado;
}
