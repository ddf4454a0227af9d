/*
 * Static JPA metamodel for Empresas, exposing its id, estado code and nombre as typed attributes
 * for Criteria queries.
 */
package brimevel.ent;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(Empresas.class)
public class Empresas_ {
    
    public static volatile SingularAttribute<Empresas, Integer> idempresa;
    public static volatile SingularAttribute<Empresas, Integer> estado;
    public static volatile SingularAttribute<Empresas, String> nombre;
}
