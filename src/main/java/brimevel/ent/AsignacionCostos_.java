package brimevel.ent;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

import brimevel.epk.AsignacionCostosPK;

/**
 * Static JPA metamodel for AsignacionCostos; the provider fills it at startup so Criteria queries
 * can filter on the amount, the embedded key or either relationship with type checking.
 */
@StaticMetamodel(AsignacionCostos.class)
public class AsignacionCostos_ {
    public static volatile SingularAttribute<AsignacionCostos, Double> valor;
    public static volatile SingularAttribute<AsignacionCostos, AsignacionCostosPK> idasignacionpk;
    public static volatile SingularAttribute<AsignacionCostos, Costos> idcosto;
    public static volatile SingularAttribute<AsignacionCostos, Productos> idproducto;
}
