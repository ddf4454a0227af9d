/*
 * Static JPA metamodel for NotasCreditoP; it extends DocumentosPago_, so inherited attributes are
 * included.
 */
package brimevel.ent;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(NotasCreditoP.class)
public class NotasCreditoP_ extends DocumentosPago_ { 

    public static volatile SingularAttribute<NotasCreditoP, Documentos> iddocumento;

}
