/*
 * JPA static metamodel for Vendedores: the persistence provider fills these static attributes at
 * startup, so criteria queries can name Vendedores fields with checked types rather than strings.
 */
package brimevel.ent;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(Vendedores.class)
public class Vendedores_ { 

    public static volatile SingularAttribute<Vendedores, String> descripcion;
    public static volatile SingularAttribute<Vendedores, Integer> idvendedor;
    public static volatile SingularAttribute<Vendedores, Integer> codigo;
    public static volatile SingularAttribute<Vendedores, Integer> estado;
    public static volatile SingularAttribute<Vendedores, Integer> endetalle;
    public static volatile SingularAttribute<Vendedores, Double> comision;
    /**
     * Typed with Comisiones, so criteria paths can join through this attribute to that entity.
     */
    public static volatile SingularAttribute<Vendedores, Comisiones> idcomision;
    public static volatile SingularAttribute<Vendedores, String> nombre;
    public static volatile SingularAttribute<Vendedores, Usuarios> idusuario;

}
