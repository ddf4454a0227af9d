/*
 * Static metamodel for SubProductos that only inherits the Productos_ attributes.
 */
package brimevel.ent;

import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(SubProductos.class)
public class SubProductos_ extends Productos_ {
}
