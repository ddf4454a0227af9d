/*
 * Static JPA metamodel for DatosClientes, filled by the persistence provider at startup, exposing
 * the composite key and both links so Criteria queries can reference them with checked types.
 */
package brimevel.ent;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

import brimevel.epk.DatosClientesPK;

@StaticMetamodel(DatosClientes.class)
public class DatosClientes_ {

	public static volatile SingularAttribute<DatosClientes, String> valor;	
	public static volatile SingularAttribute<DatosClientes, DatosClientesPK> idasignacionpk;
	public static volatile SingularAttribute<DatosClientes, Clientes> idcliente;
	public static volatile SingularAttribute<DatosClientes, DatosVarios> iddato;
	
}
