/*
 * Static JPA metamodel for DetalleEntregaPK. The provider fills these fields so Criteria queries
 * can name identrega and orden with their types checked.
 */
package brimevel.epk;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(DetalleEntregaPK.class)
public class DetalleEntregaPK_ {
    public static volatile SingularAttribute<DetalleEntregaPK, Integer> identrega;
    public static volatile SingularAttribute<DetalleEntregaPK, Short> orden;
}
