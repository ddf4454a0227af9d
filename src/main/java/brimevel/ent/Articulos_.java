package brimevel.ent;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

/**
 * Static JPA metamodel for Articulos; extending Productos_ lets Criteria queries reach the
 * inherited product attributes along with the four article columns.
 */
@StaticMetamodel(Articulos.class)
public class Articulos_ extends Productos_ {
    public static volatile SingularAttribute<Articulos, String> codbar;
    public static volatile SingularAttribute<Articulos, byte[]> imagen;
    public static volatile SingularAttribute<Articulos, Boolean> isserie;
    public static volatile SingularAttribute<Articulos, Double> packs;
}
