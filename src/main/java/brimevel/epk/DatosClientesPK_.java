/*
 * Static JPA metamodel for DatosClientesPK. The provider fills these fields so Criteria queries
 * can name idcliente and iddato with their types checked.
 */
package brimevel.epk;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(DatosClientesPK.class)
public class DatosClientesPK_ {
    public static volatile SingularAttribute<DatosClientesPK,Integer> idcliente;
    public static volatile SingularAttribute<DatosClientesPK,Integer> iddato;
}
