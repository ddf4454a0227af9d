/*
 * Static JPA metamodel for Gastos. tipo and estado are typed Integer here because the stored
 * fields hold integer codes, even though the getters return enums.
 */
package brimevel.ent;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(Gastos.class)
public class Gastos_ {
    public static volatile SingularAttribute<Gastos, String> descripcion;
    public static volatile SingularAttribute<Gastos, Integer> tipo;
    public static volatile SingularAttribute<Gastos, Integer> estado;
    public static volatile SingularAttribute<Gastos, Integer> idgasto;
}
