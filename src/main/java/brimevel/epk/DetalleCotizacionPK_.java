/*
 * Static JPA metamodel for DetalleCotizacionPK. The provider fills these fields so Criteria
 * queries can reference idcotizacion and orden with their types checked.
 */
package brimevel.epk;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(DetalleCotizacionPK.class)
public class DetalleCotizacionPK_ {
    public static volatile SingularAttribute<DetalleCotizacionPK, Integer> idcotizacion;
    public static volatile SingularAttribute<DetalleCotizacionPK, Short> orden;

}
