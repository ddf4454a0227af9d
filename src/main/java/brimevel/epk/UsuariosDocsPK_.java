/*
 * JPA metamodel for UsuariosDocsPK, declaring Integer attributes iddocumento and idusuario that
 * the provider fills at startup for Criteria queries.
 */
package brimevel.epk;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(UsuariosDocsPK.class)
public class UsuariosDocsPK_ {

    public static volatile SingularAttribute<UsuariosDocsPK, Integer> iddocumento;
    public static volatile SingularAttribute<UsuariosDocsPK, Integer> idusuario;
}
