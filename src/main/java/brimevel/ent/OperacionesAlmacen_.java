/*
 * Static JPA metamodel for OperacionesAlmacen. At startup the persistence provider fills each
 * field with an attribute descriptor for typed Criteria queries. The names follow the persisted
 * fields, such as iddocumento and idalmacen, rather than the getter names such as getDocumento.
 * The transient montocosto and isnew have no entry here.
 */
package brimevel.ent;

import java.util.Date;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

/**
 * The fields are volatile because the provider assigns them once during initialization while other
 * threads may read them.
 */
@StaticMetamodel(OperacionesAlmacen.class)
public class OperacionesAlmacen_ { 
    public static volatile SingularAttribute<OperacionesAlmacen, Date> fecha;
    /**
     * Typed Integer, so Criteria predicates on tipo and estado compare raw codes and not enum
     * constants.
     */
    public static volatile SingularAttribute<OperacionesAlmacen, Integer> tipo;
    public static volatile SingularAttribute<OperacionesAlmacen, Integer> estado;
    public static volatile SingularAttribute<OperacionesAlmacen, Documentos> iddocumento;
    public static volatile SingularAttribute<OperacionesAlmacen, Long> numero;
    public static volatile SingularAttribute<OperacionesAlmacen, Date> fechacr;
    public static volatile SingularAttribute<OperacionesAlmacen, String> observaciones;
    public static volatile SingularAttribute<OperacionesAlmacen, Monedas> idmoneda;
    public static volatile SingularAttribute<OperacionesAlmacen, Integer> idoperacion;
    public static volatile SingularAttribute<OperacionesAlmacen, Almacenes> idalmacen;
    public static volatile SingularAttribute<OperacionesAlmacen, Usuarios> idusuario;
}
