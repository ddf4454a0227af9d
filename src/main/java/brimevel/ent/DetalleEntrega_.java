/*
 * JPA static metamodel for DetalleEntrega: the sale, the delivery and the embedded key, for use in
 * Criteria queries.
 */
package brimevel.ent;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

import brimevel.epk.DetalleEntregaPK;

@StaticMetamodel(DetalleEntrega.class)
public class DetalleEntrega_ {
    
    public static volatile SingularAttribute<DetalleEntrega, Ventas> idventa;
    public static volatile SingularAttribute<DetalleEntrega, Entregas> identrega;
    public static volatile SingularAttribute<DetalleEntrega, DetalleEntregaPK> iddetallepk;

}
