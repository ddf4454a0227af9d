/*
 * JPA static metamodel for DetalleDespacho, used by Criteria queries. The transient totals tdebe
 * and thaber have no attribute here.
 */
package brimevel.ent;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

import brimevel.epk.DetalleDespachoPK;

@StaticMetamodel(DetalleDespacho.class)
public class DetalleDespacho_ {
    
    public static volatile SingularAttribute<DetalleDespacho, Double> debe;
    public static volatile SingularAttribute<DetalleDespacho, Double> haber;
    public static volatile SingularAttribute<DetalleDespacho, Double> precio;
    public static volatile SingularAttribute<DetalleDespacho, Despachos> iddespacho;
    public static volatile SingularAttribute<DetalleDespacho, Productos> idproducto;
    public static volatile SingularAttribute<DetalleDespacho, DetalleDespachoPK> iddetallepk;

}
