/*
 * Static JPA metamodel for NotasDebitoC; because it extends CuentaClientes_, Criteria queries can
 * reach both these attributes and the inherited account attributes.
 */
package brimevel.ent;

import java.util.Date;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(NotasDebitoC.class)
public class NotasDebitoC_ extends CuentaClientes_ { 

    public static volatile SingularAttribute<NotasDebitoC, String> descripcion;
    public static volatile SingularAttribute<NotasDebitoC, Date> fecha;
    public static volatile SingularAttribute<NotasDebitoC, Documentos> iddocumento;
    public static volatile SingularAttribute<NotasDebitoC, Long> numero;

}
