/*
 * JPA static metamodel for Despachos; the persistence provider fills these attributes in so
 * Criteria queries can name its persisted fields with checked types.
 */
package brimevel.ent;

import java.util.Date;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

/**
 * Metadatos de Despachos
 *
 */
@StaticMetamodel(Despachos.class)
public class Despachos_ { 

    public static volatile SingularAttribute<Despachos, Date> fecha;
    /**
     * Associations appear under their field names, so joins use iddocumento, idcliente and
     * idoperacion rather than the getter names; monto is absent because it is not persisted.
     */
    public static volatile SingularAttribute<Despachos, Documentos> iddocumento;
    public static volatile SingularAttribute<Despachos, Date> fechacr;
    public static volatile SingularAttribute<Despachos, Long> numero;
    public static volatile SingularAttribute<Despachos, Integer> iddespacho;
    public static volatile SingularAttribute<Despachos, String> observaciones;
    public static volatile SingularAttribute<Despachos, Clientes> idcliente;
    public static volatile SingularAttribute<Despachos, OperacionesAlmacen> idoperacion;

}
