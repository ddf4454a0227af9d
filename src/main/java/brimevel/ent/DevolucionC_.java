/*
 * Static JPA metamodel for DevolucionC, used in type-safe Criteria queries and filled by the
 * provider. Its fields are named after the entity's fields rather than its getters; for example,
 * idnota backs getNotaCliente.
 */
package brimevel.ent;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

import brimevel.epk.DevolucionCPK;

@StaticMetamodel(DevolucionC.class)
public class DevolucionC_ {
    
   public static volatile SingularAttribute<DevolucionC, Ventas> idventa;
   public static volatile SingularAttribute<DevolucionC, DevolucionCPK> iddevolucionpk;
   public static volatile SingularAttribute<DevolucionC, NotasCreditoC> idnota;
   public static volatile SingularAttribute<DevolucionC, OperacionesAlmacen> idoperacion;
 
}
