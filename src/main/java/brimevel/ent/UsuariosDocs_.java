/*
 * JPA static metamodel for UsuariosDocs, exposing the composite key and both relations as typed
 * handles for Criteria queries.
 */
package brimevel.ent;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

import brimevel.epk.UsuariosDocsPK;

@StaticMetamodel(UsuariosDocs.class)
public class UsuariosDocs_ {
    public static volatile SingularAttribute<UsuariosDocs, Documentos> iddocumento;
    public static volatile SingularAttribute<UsuariosDocs, UsuariosDocsPK> idasignacionpk;
    public static volatile SingularAttribute<UsuariosDocs, Usuarios> idusuario;
}
