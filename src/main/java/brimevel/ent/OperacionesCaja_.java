/*
 * Static JPA metamodel for OperacionesCaja. The provider fills these attribute descriptors at
 * startup, and the field names match the persisted entity fields for use in Criteria queries.
 */
package brimevel.ent;

import java.util.Date;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(OperacionesCaja.class)
public class OperacionesCaja_ { 
    public static volatile SingularAttribute<OperacionesCaja, String> descripcion;
    public static volatile SingularAttribute<OperacionesCaja, Date> fecha;
    /**
     * Typed Integer, so Criteria filters on estado compare integer codes and not TipoEstadoOpe
     * values.
     */
    public static volatile SingularAttribute<OperacionesCaja, Integer> estado;
    public static volatile SingularAttribute<OperacionesCaja, Documentos> iddocumento;
    public static volatile SingularAttribute<OperacionesCaja, Long> numero;
    public static volatile SingularAttribute<OperacionesCaja, Date> fechacr;
    public static volatile SingularAttribute<OperacionesCaja, Cajas> idcaja;
    public static volatile SingularAttribute<OperacionesCaja, Integer> idoperacion;
}
