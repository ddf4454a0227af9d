/*
 * Static JPA metamodel for DetalleDespachoPK. The provider populates these fields so Criteria
 * queries can name iddespacho and orden with their types checked.
 */
package brimevel.epk;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(DetalleDespachoPK.class)
public class DetalleDespachoPK_ {
    public static volatile SingularAttribute<DetalleDespachoPK, Integer> iddespacho;
    public static volatile SingularAttribute<DetalleDespachoPK, Short> orden;

}
