/*
 * JPA static metamodel for Compras, extending OperacionesAlmacen_ with the supplier, the amounts,
 * the serie and the cash-operation attributes.
 */
package brimevel.ent;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(Compras.class)
public class Compras_ extends OperacionesAlmacen_ {
    public static volatile SingularAttribute<Compras, Proveedores> idproveedor;
    public static volatile SingularAttribute<Compras, Double> monto;
    public static volatile SingularAttribute<Compras, Double> descuento;
    public static volatile SingularAttribute<Compras, String> serie;
    /**
     * Named after the field idoperacioncaja rather than the getOperacionCaja accessor, since the
     * metamodel follows the persistent fields.
     */
    public static volatile SingularAttribute<Compras, OperacionesCaja> idoperacioncaja;
}
