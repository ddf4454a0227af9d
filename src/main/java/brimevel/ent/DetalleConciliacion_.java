/*
 * JPA static metamodel for DetalleConciliacion, used by Criteria queries. It adds the saldo and
 * cantidad attributes to those inherited from DetalleOperacion_, and the provider fills these
 * volatile fields when the persistence unit starts.
 */
package brimevel.ent;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(DetalleConciliacion.class)
public class DetalleConciliacion_ extends DetalleOperacion_ {
    public static volatile SingularAttribute<DetalleConciliacion, Double> saldo;
    public static volatile SingularAttribute<DetalleConciliacion, Double> cantidad;
}
