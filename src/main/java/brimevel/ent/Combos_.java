/*
 * JPA static metamodel for Combos; it adds the detalleComboList collection to the Productos_
 * attributes.
 */
package brimevel.ent;

import javax.persistence.metamodel.ListAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(Combos.class)
public class Combos_ extends Productos_ {
    public static volatile ListAttribute<Combos, DetalleCombo> detalleComboList;
}
