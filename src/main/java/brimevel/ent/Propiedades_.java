/*
 * Static JPA metamodel for Propiedades; the persistence provider fills these static attribute
 * fields at startup, so criteria queries can name the five columns with type checks.
 */
package brimevel.ent;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(Propiedades.class)
public class Propiedades_ {
    public static volatile SingularAttribute<Propiedades, Integer> idpropiedad;
    public static volatile SingularAttribute<Propiedades, String> descripcion;
    public static volatile SingularAttribute<Propiedades, Integer> tipo;
    public static volatile SingularAttribute<Propiedades, String> valor;
    public static volatile SingularAttribute<Propiedades, Short> grupo;
}
