/*
 * JPA static metamodel for Clientes, with one attribute per persistent field, used to build
 * type-safe criteria queries. The JPA provider fills these static volatile fields when the
 * persistence unit starts, so they are null before that.
 */
package brimevel.ent;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(Clientes.class)
public class Clientes_ {
    public static volatile SingularAttribute<Clientes, String> codigo;
    public static volatile SingularAttribute<Clientes, Integer> estado;
    public static volatile SingularAttribute<Clientes, Integer> diascredito;
    public static volatile SingularAttribute<Clientes, Integer> maxventasc;
    public static volatile SingularAttribute<Clientes, Double> limitec;
    public static volatile SingularAttribute<Clientes, String> direccion;
    /**
     * idtipo and idlocalidad are typed as entities, so criteria paths through them lead to
     * TiposClientes and Localidades instead of comparing raw keys.
     */
    public static volatile SingularAttribute<Clientes, TiposClientes> idtipo;
    public static volatile SingularAttribute<Clientes, Integer> idcliente;
    public static volatile SingularAttribute<Clientes, String> nombre;
    public static volatile SingularAttribute<Clientes, String> nit;
    public static volatile SingularAttribute<Clientes, String> empresa;
    public static volatile SingularAttribute<Clientes, String> telefono;
    public static volatile SingularAttribute<Clientes, String> email;
    public static volatile SingularAttribute<Clientes, Localidades> idlocalidad;
}
