/*
 * JPA static metamodel for VentasCredito, adding its idventa link to the attributes inherited from
 * CuentaClientes_.
 */
package brimevel.ent;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(VentasCredito.class)
public class VentasCredito_ extends CuentaClientes_ {

    public static volatile SingularAttribute<VentasCredito, Ventas> idventa;

}
