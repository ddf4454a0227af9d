/*
 * Static JPA metamodel for DetalleOrdenCompra, filled by the persistence provider so Criteria
 * queries can refer to its seven persistent fields with checked types; primitive double fields
 * appear as Double attributes, and the transient monto and aplicar are absent.
 */
package brimevel.ent;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

import brimevel.epk.DetalleOrdenCompraPK;

@StaticMetamodel(DetalleOrdenCompra.class)
public class DetalleOrdenCompra_ 
{

    public static volatile SingularAttribute<DetalleOrdenCompra, Double> precio;
    public static volatile SingularAttribute<DetalleOrdenCompra, Double> descuento;
    public static volatile SingularAttribute<DetalleOrdenCompra, String> observaciones;
    public static volatile SingularAttribute<DetalleOrdenCompra, DetalleOrdenCompraPK> iddetallepk;
    public static volatile SingularAttribute<DetalleOrdenCompra, Double> cantidad;
    public static volatile SingularAttribute<DetalleOrdenCompra, OrdenesCompra> idorden;
    public static volatile SingularAttribute<DetalleOrdenCompra, Productos> idproducto;

}
