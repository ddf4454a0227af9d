/*
 * Static JPA metamodel for CostosCompraPK. The provider populates these fields so Criteria queries
 * can reference idcompra and idcosto with their types checked.
 */
package brimevel.epk;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(CostosCompraPK.class)
public class CostosCompraPK_ {
    public static volatile SingularAttribute<CostosCompraPK,Integer> idcompra;
    public static volatile SingularAttribute<CostosCompraPK,Integer> idcosto;
}
