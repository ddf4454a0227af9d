/*
 * Static JPA metamodel for AsignacionClientesPK. The persistence provider fills these fields so
 * Criteria queries can name idvendedor and idcliente with their types checked.
 */
package brimevel.epk;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(AsignacionClientesPK.class)
public class AsignacionClientesPK_ {
    public static volatile SingularAttribute<AsignacionClientesPK,Integer> idvendedor;
    public static volatile SingularAttribute<AsignacionClientesPK,Integer> idcliente;
}
