/*
 * Static metamodel for Terminales covering its five persistent columns. The transient idmin and
 * idmax have no attributes here.
 */
package brimevel.ent;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(Terminales.class)
public class Terminales_ {
    public static volatile SingularAttribute<Terminales, String> descripcion;
    public static volatile SingularAttribute<Terminales, Integer> codigodb;
    public static volatile SingularAttribute<Terminales, Integer> idterminal;
    public static volatile SingularAttribute<Terminales, String> serial;
    public static volatile SingularAttribute<Terminales, String> nombre;
}
