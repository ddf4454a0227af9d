/*
 * Static JPA metamodel for Inventario. Criteria queries use it to reach the composite key, the
 * quantity, cost and expiry fields and the two relations. resto and costou are absent because they
 * are transient.
 */
package brimevel.ent;

import java.util.Date;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

import brimevel.epk.InventarioPK;

@StaticMetamodel(Inventario.class)
public class Inventario_ {
    public static volatile SingularAttribute<Inventario,InventarioPK> idinventariopk;
    public static volatile SingularAttribute<Inventario, Double> costo;
    public static volatile SingularAttribute<Inventario, Date> fechaven;
    public static volatile SingularAttribute<Inventario, Double> cantidad;
    public static volatile SingularAttribute<Inventario, Productos> idproducto;
    public static volatile SingularAttribute<Inventario, Almacenes> idalmacen;
}
