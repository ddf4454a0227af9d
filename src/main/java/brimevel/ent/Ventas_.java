/*
 * JPA static metamodel for Ventas. It extends OperacionesAlmacen_ so criteria queries also see the
 * inherited attributes, and it lists only the fields Ventas itself maps, leaving out its transient
 * ones.
 */
package brimevel.ent;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(Ventas.class)
public class Ventas_ extends OperacionesAlmacen_ {

    public static volatile SingularAttribute<Ventas, Vendedores> idvendedor;
    public static volatile SingularAttribute<Ventas, Double> monto;
    public static volatile SingularAttribute<Ventas, Double> descuento;
    public static volatile SingularAttribute<Ventas, Cotizaciones> idcotizacion;
    public static volatile SingularAttribute<Ventas, Double> montos;
    public static volatile SingularAttribute<Ventas, Clientes> idcliente;
    public static volatile SingularAttribute<Ventas, OperacionesCaja> idoperacioncaja;

}
