/*
 * Static metamodel for TarjetasC that adds the tipo attribute to those inherited from
 * DocumentosPago_.
 */
package brimevel.ent;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(TarjetasC.class)
public class TarjetasC_ extends DocumentosPago_ {
    public static volatile SingularAttribute<TarjetasC, Integer> tipo;
}
