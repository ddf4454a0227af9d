/*
 * Static JPA metamodel for Entregas, used to name its persistent attributes type-safely in
 * Criteria queries. The provider fills these fields at startup. monto has no entry because it is
 * transient.
 */
package brimevel.ent;

import java.util.Date;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(Entregas.class)
public class Entregas_ {
    public static volatile SingularAttribute<Entregas, Date> fecha;
    public static volatile SingularAttribute<Entregas, UnidadesEntrega> idunidad;
    public static volatile SingularAttribute<Entregas, Documentos> iddocumento;
    public static volatile SingularAttribute<Entregas, Integer> identrega;
    public static volatile SingularAttribute<Entregas, Date> fechacr;    
    public static volatile SingularAttribute<Entregas, Long> numero;
    public static volatile SingularAttribute<Entregas, String> observaciones;    
}
