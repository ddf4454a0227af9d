/*
 * Static JPA metamodel for NotasDebitoP; it extends CuentaProveedores_, so typed Criteria queries
 * reach both these attributes and the inherited ones.
 */
package brimevel.ent;

import java.util.Date;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(NotasDebitoP.class)
public class NotasDebitoP_ extends CuentaProveedores_ { 

    public static volatile SingularAttribute<NotasDebitoP, String> descripcion;
    public static volatile SingularAttribute<NotasDebitoP, Date> fecha;
    public static volatile SingularAttribute<NotasDebitoP, Documentos> iddocumento;
    public static volatile SingularAttribute<NotasDebitoP, Long> numero;

}
