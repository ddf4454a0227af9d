/*
 * Static JPA metamodel for DatosOperacionPK. The provider fills these fields so Criteria queries
 * can name idoperacion and iddato with their types checked.
 */
package brimevel.epk;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(DatosOperacionPK.class)
public class DatosOperacionPK_ {
    public static volatile SingularAttribute<DatosOperacionPK, Integer> idoperacion;
    public static volatile SingularAttribute<DatosOperacionPK, Integer> iddato;
}
