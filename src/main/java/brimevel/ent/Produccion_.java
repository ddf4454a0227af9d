/*
 * Static JPA metamodel for Produccion; extending OperacionesAlmacen_ keeps the inherited
 * attributes reachable.
 */
package brimevel.ent;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(Produccion.class)
public class Produccion_ extends OperacionesAlmacen_ { 

    public static volatile SingularAttribute<Produccion, Produccion> idtraslado;
    
}
