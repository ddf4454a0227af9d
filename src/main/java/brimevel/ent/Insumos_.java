/*
 * Metamodel for Insumos, inheriting every attribute from Productos_.
 */
package brimevel.ent;

import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(Insumos.class)
public class Insumos_ extends Productos_{
}
