/*
 * JPA static metamodel for DetalleComision; the persistence provider fills these attributes in so
 * Criteria queries can name its fields with checked types.
 */
package brimevel.ent;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

/**
 * Metadatos de DetalleComision
 *
 */
@StaticMetamodel(DetalleComision.class)
public class DetalleComision_ { 

    public static volatile SingularAttribute<DetalleComision, Comisiones> idcomision;
    /**
     * idfamilia and idproducto are both present so queries can filter rules by either target.
     */
    public static volatile SingularAttribute<DetalleComision, Familias> idfamilia;
    public static volatile SingularAttribute<DetalleComision, Double> valor;
    public static volatile SingularAttribute<DetalleComision, Integer> iddetalle;
    public static volatile SingularAttribute<DetalleComision, Productos> idproducto;

}
