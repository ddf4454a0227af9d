/*
 * JPA static metamodel for DatosVarios; the persistence provider fills these attributes in so
 * Criteria queries can name its fields with checked types.
 */
package brimevel.ent;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

/**
 * Metadatos de DatosVarios
 *
 */
@StaticMetamodel(DatosVarios.class)
public class DatosVarios_ { 

    /**
     * Types follow the stored columns, so tipo, grupo and estado are Integer rather than the enums
     * the getters return.
     */
    public static volatile SingularAttribute<DatosVarios, String> descripcion;
    public static volatile SingularAttribute<DatosVarios, Integer> tipo;
    public static volatile SingularAttribute<DatosVarios, Integer> estado;
    public static volatile SingularAttribute<DatosVarios, Integer> grupo;
    public static volatile SingularAttribute<DatosVarios, Short> orden;
    public static volatile SingularAttribute<DatosVarios, Integer> iddato;

}
