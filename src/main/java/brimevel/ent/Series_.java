/*
 * Static metamodel for Series, giving criteria queries typed access to its five attributes.
 */
package brimevel.ent;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(Series.class)
public class Series_ {
    public static volatile SingularAttribute<Series, Integer> estado;
    public static volatile SingularAttribute<Series, String> numero;
    public static volatile SingularAttribute<Series, Double> costo;
    public static volatile SingularAttribute<Series, Integer> idserie;
    /**
     * The product relation is typed as Productos, so criteria queries can join through it.
     */
    public static volatile SingularAttribute<Series, Productos> idproducto;
}
