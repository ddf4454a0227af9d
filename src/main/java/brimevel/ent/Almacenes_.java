/*
 * Static JPA metamodel for Almacenes; the provider fills each field at startup so Criteria queries
 * can name these attributes with type checking instead of strings.
 */
package brimevel.ent;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(Almacenes.class)
public class Almacenes_ {
    public static volatile SingularAttribute<Almacenes, String> descripcion;
    public static volatile SingularAttribute<Almacenes, Integer> tipo;
    public static volatile SingularAttribute<Almacenes, Empresas> idempresa;
    public static volatile SingularAttribute<Almacenes, Integer> estado;
    public static volatile SingularAttribute<Almacenes, Integer> idalmacen;
}
