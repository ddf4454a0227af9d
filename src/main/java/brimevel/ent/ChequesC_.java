/*
 * JPA static metamodel for ChequesC; it adds the identidad link to Entidades to the attributes
 * inherited from DocumentosPago_.
 */
package brimevel.ent;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(ChequesC.class)
public class ChequesC_ extends DocumentosPago_ {
    public static volatile SingularAttribute<ChequesC, Entidades> identidad;
}
