/*
 * Static metamodel for Servicios that only inherits the Productos_ attributes.
 */
package brimevel.ent;

import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(Servicios.class)
public class Servicios_ extends Productos_ {
}
