/*
 * Static JPA metamodel for Permisos, filled by the persistence provider at startup. Its attributes
 * carry field names, so criteria queries use idgrupo rather than the getGrupo accessor name.
 */
package brimevel.ent;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(Permisos.class)
public class Permisos_ { 

    public static volatile SingularAttribute<Permisos, GrupoUsuarios> idgrupo;
    public static volatile SingularAttribute<Permisos, Integer> tipo;
    public static volatile SingularAttribute<Permisos, String> permiso;
    public static volatile SingularAttribute<Permisos, Integer> idpermiso;
    
}
