/*
 * JPA static metamodel for DetalleCotizacion, used by Criteria queries. The transient monto and
 * isdelete fields are not persisted, so they have no attribute here.
 */
package brimevel.ent;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

import brimevel.epk.DetalleCotizacionPK;

@StaticMetamodel(DetalleCotizacion.class)
public class DetalleCotizacion_ {
    public static volatile SingularAttribute<DetalleCotizacion, Double> precio;
    public static volatile SingularAttribute<DetalleCotizacion, Vendedores> idvendedor;
    public static volatile SingularAttribute<DetalleCotizacion, Derivados> idderivado;
    public static volatile SingularAttribute<DetalleCotizacion, Double> descuento;
    public static volatile SingularAttribute<DetalleCotizacion, String> observaciones;
    public static volatile SingularAttribute<DetalleCotizacion, Cotizaciones> idcotizacion;
    public static volatile SingularAttribute<DetalleCotizacion, DetalleCotizacionPK> iddetallepk;
    public static volatile SingularAttribute<DetalleCotizacion, Double> cantidad;
    public static volatile SingularAttribute<DetalleCotizacion, Productos> idproducto;

}
