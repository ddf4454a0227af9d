/*
 * Static JPA metamodel for OrdenesServicio. It extends Cotizaciones_ so the inherited attributes
 * come from that class, and it adds only the three fields declared in this subclass.
 */
package brimevel.ent;

import java.util.Date;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(OrdenesServicio.class)
public class OrdenesServicio_ extends Cotizaciones_ { 
    public static volatile SingularAttribute<OrdenesServicio, String> descripcion;
    public static volatile SingularAttribute<OrdenesServicio, String> equipo;
    public static volatile SingularAttribute<OrdenesServicio, Date> fechaent;
}
