/*
 * JPA static metamodel for CostosCompra. It lists both the embedded key idccomprapk and the
 * idcompra and idcosto links that MapsId maps onto that key's columns. Criteria can therefore
 * filter by key parts or join to the related Compras and Costos.
 */
package brimevel.ent;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

import brimevel.epk.CostosCompraPK;

@StaticMetamodel(CostosCompra.class)
public class CostosCompra_ {
    public static volatile SingularAttribute<CostosCompra, Compras> idcompra;
    public static volatile SingularAttribute<CostosCompra, Double> monto;
    public static volatile SingularAttribute<CostosCompra, Boolean> aplicar;
    public static volatile SingularAttribute<CostosCompra, String> observaciones;
    public static volatile SingularAttribute<CostosCompra, Short> orden;
    public static volatile SingularAttribute<CostosCompra, CostosCompraPK> idccomprapk;
    public static volatile SingularAttribute<CostosCompra, Costos> idcosto;
}
