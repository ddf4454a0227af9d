/*
 * Static JPA metamodel for Documentos, used in type-safe Criteria queries. Each attribute mirrors
 * a persistent field by name and stored type, so tipo and estado appear as Integer codes rather
 * than as their enums.
 */
package brimevel.ent;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(Documentos.class)
public class Documentos_ {
    
    public static volatile SingularAttribute<Documentos, String> descripcion;
    public static volatile SingularAttribute<Documentos, Integer> tipo;
    public static volatile SingularAttribute<Documentos, Integer> estado;
    public static volatile SingularAttribute<Documentos, Integer> iddocumento;
    public static volatile SingularAttribute<Documentos, String> serie;
    public static volatile SingularAttribute<Documentos, String> doco;
    public static volatile SingularAttribute<Documentos, Long> correlativo;
    public static volatile SingularAttribute<Documentos, Integer> maxlines;
 
}
