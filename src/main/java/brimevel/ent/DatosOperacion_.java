/*
 * Static JPA metamodel for DatosOperacion, populated by the persistence provider at startup; the
 * transient tempvalue has no entry, while the key and both links can be used in Criteria queries.
 */
package brimevel.ent;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

import brimevel.epk.DatosOperacionPK;

@StaticMetamodel(DatosOperacion.class)
public class DatosOperacion_ {

	public static volatile SingularAttribute<DatosOperacion, String> valor;	
	public static volatile SingularAttribute<DatosOperacion, DatosOperacionPK> idasignacionpk;
	public static volatile SingularAttribute<DatosOperacion, OperacionesAlmacen> idoperacion;
	public static volatile SingularAttribute<DatosOperacion, DatosVarios> iddato;
	
}
