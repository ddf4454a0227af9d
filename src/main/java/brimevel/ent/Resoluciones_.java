/*
 * Static metamodel for Resoluciones that extends Documentos_, so criteria queries can use both the
 * inherited document attributes and these six resolution columns.
 */
package brimevel.ent;

import java.util.Date;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(Resoluciones.class)
public class Resoluciones_ extends Documentos_ {
    public static volatile SingularAttribute<Resoluciones, Date> fecha;
    public static volatile SingularAttribute<Resoluciones, Long> numerofin;
    public static volatile SingularAttribute<Resoluciones, String> resolucion;
    public static volatile SingularAttribute<Resoluciones, Long> numeroini;
    public static volatile SingularAttribute<Resoluciones, Date> fechaven;
    public static volatile SingularAttribute<Resoluciones, Short> porcentaje;
}
