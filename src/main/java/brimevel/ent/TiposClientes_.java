/*
 * JPA static metamodel for TiposClientes, giving typed attribute handles for Criteria queries over
 * its description and id.
 */
package brimevel.ent;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(TiposClientes.class)
public class TiposClientes_ {
    public static volatile SingularAttribute<TiposClientes, String> descripcion;
    public static volatile SingularAttribute<TiposClientes, Integer> idtipo;
}
