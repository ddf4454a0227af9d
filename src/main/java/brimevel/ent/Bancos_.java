/*
 * JPA static metamodel for Bancos used for typed Criteria queries; estado appears as Integer
 * because the mapped field is the raw code, not TipoEstado.
 */
package brimevel.ent;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(Bancos.class)
public class Bancos_ {
    public static volatile SingularAttribute<Bancos, String> nombrecuenta;

    public static volatile SingularAttribute<Bancos, String> descripcion;

    public static volatile SingularAttribute<Bancos, Integer> estado;

    public static volatile SingularAttribute<Bancos, String> numero;

    public static volatile SingularAttribute<Bancos, Integer> idcuenta;

    public static volatile SingularAttribute<Bancos, Entidades> identidad;

    public Bancos_() {
    }

}
