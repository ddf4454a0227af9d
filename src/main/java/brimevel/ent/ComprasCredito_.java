/*
 * JPA static metamodel for ComprasCredito; it adds the idcompra link to the CuentaProveedores_
 * attributes.
 */
package brimevel.ent;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(ComprasCredito.class)
public class ComprasCredito_ extends CuentaProveedores_ {
    public static volatile SingularAttribute<ComprasCredito, Compras> idcompra;
}
