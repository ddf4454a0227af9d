/*
 * JPA static metamodel for UnidadesEntrega; the provider fills these typed handles at startup so
 * Criteria queries can name the description, id, code and integer status.
 */
package brimevel.ent;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(UnidadesEntrega.class)
public class UnidadesEntrega_ {
    public static volatile SingularAttribute<UnidadesEntrega, String> descripcion;
    public static volatile SingularAttribute<UnidadesEntrega, Integer> idunidad;
    public static volatile SingularAttribute<UnidadesEntrega, String> codigo;
    public static volatile SingularAttribute<UnidadesEntrega, Integer> estado;
}
