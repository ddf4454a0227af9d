/*
 * Static JPA metamodel for Productos, filled in by the persistence provider at startup for
 * type-checked criteria queries. It lists the persisted fields by field name, such as idfamilia
 * and idunidad. The transient valortemp has no entry because it is not mapped.
 */
package brimevel.ent;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(Productos.class)
public class Productos_ { 

    public static volatile SingularAttribute<Productos, String> descripcion;
    public static volatile SingularAttribute<Productos, Marcas> idmarca;
    public static volatile SingularAttribute<Productos, String> codigo;
    public static volatile SingularAttribute<Productos, Unidades> idunidad;
    public static volatile SingularAttribute<Productos, Integer> estado;
    public static volatile SingularAttribute<Productos, Double> costo;
    public static volatile SingularAttribute<Productos, Familias> idfamilia;
    public static volatile SingularAttribute<Productos, Categorias> idcategoria;
    public static volatile SingularAttribute<Productos, Integer> idproducto;
    public static volatile SingularAttribute<Productos, String> detalle;    
}
