/*
 * Static JPA metamodel for GrupoUsuarios, used in Criteria queries. permisosList has no attribute
 * here because it is transient.
 */
package brimevel.ent;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(GrupoUsuarios.class)
public class GrupoUsuarios_ {
    public static volatile SingularAttribute<GrupoUsuarios, String> descripcion;
    public static volatile SingularAttribute<GrupoUsuarios, Integer> tipo;
    public static volatile SingularAttribute<GrupoUsuarios, String> reportes;
    public static volatile SingularAttribute<GrupoUsuarios, Integer> idgrupo;
}
