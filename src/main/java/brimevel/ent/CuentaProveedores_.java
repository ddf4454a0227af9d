/*
 * Static JPA metamodel for CuentaProveedores whose volatile attributes the persistence provider
 * populates at startup, letting Criteria queries refer to fields such as idproveedor and fechaven
 * with checked types.
 */
package brimevel.ent;

import java.util.Date;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(CuentaProveedores.class)
public class CuentaProveedores_ {

	public static volatile SingularAttribute<CuentaProveedores, Proveedores> idproveedor;
	public static volatile SingularAttribute<CuentaProveedores, Integer> estado;
	public static volatile SingularAttribute<CuentaProveedores, Double> monto;
	public static volatile SingularAttribute<CuentaProveedores, Date> fechaven;
	public static volatile SingularAttribute<CuentaProveedores, Integer> idcuenta;
	
}
