/*
 * JPA static metamodel for DetalleCombo, giving Criteria queries typed access to its persisted
 * fields, including the combo and product associations under their field names.
 */
package brimevel.ent;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

/**
 * Metadatos de DetalleCombo
 *
 */
@StaticMetamodel(DetalleCombo.class)
public class DetalleCombo_ { 

    public static volatile SingularAttribute<DetalleCombo, Combos> idcombo;
    public static volatile SingularAttribute<DetalleCombo, Double> cantidad;
    public static volatile SingularAttribute<DetalleCombo, Integer> iddetalle;
    public static volatile SingularAttribute<DetalleCombo, Productos> idproducto;

}
