/*
 * JPA static metamodel for the attributes that Derivados adds; the inherited attributes come from
 * Productos_, which this class extends.
 */
package brimevel.ent;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

/**
 * Metadatos de Derivados
 *
 */
@StaticMetamodel(Derivados.class)
public class Derivados_ extends Productos_ { 

    public static volatile SingularAttribute<Derivados, String> codbar;
    public static volatile SingularAttribute<Derivados, byte[]> imagen;
    public static volatile SingularAttribute<Derivados, Articulos> idarticulo;

}
