/*
 * Static JPA metamodel for CuentaClientes, filled by the persistence provider at startup and used
 * by Criteria queries to name each attribute with a checked type; monto is typed Double over the
 * entity's primitive field.
 */
package brimevel.ent;

import java.util.Date;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(CuentaClientes.class)
public class CuentaClientes_ {

	public static volatile SingularAttribute<CuentaClientes, Integer> estado;
	public static volatile SingularAttribute<CuentaClientes, Double> monto;
	public static volatile SingularAttribute<CuentaClientes, Date> fechaven;
	public static volatile SingularAttribute<CuentaClientes, Integer> idcuenta;
	public static volatile SingularAttribute<CuentaClientes, Clientes> idcliente;
	
}
