/*
 * JPA static metamodel for AsignacionDocs that gives typed attribute handles for Criteria queries;
 * the persistence provider assigns these static fields at startup, so they are null before then.
 */
package brimevel.ent;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(AsignacionDocs.class)
public class AsignacionDocs_ {
    public static volatile SingularAttribute<AsignacionDocs, Documentos> iddocumento;

    public static volatile SingularAttribute<AsignacionDocs, Boolean> preo;

    public static volatile SingularAttribute<AsignacionDocs, Cajas> idcaja;

    public static volatile SingularAttribute<AsignacionDocs, Almacenes> idalmacen;

    public static volatile SingularAttribute<AsignacionDocs, Integer> idasignacion;

    public AsignacionDocs_() {
    }

}
