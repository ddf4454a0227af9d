package brimevel.ent;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

/**
 * Static JPA metamodel for AsignacionCajas; the provider fills these attributes at startup, giving
 * Criteria queries type-checked access to the id, the user name and the three required references.
 */
@StaticMetamodel(AsignacionCajas.class)
public class AsignacionCajas_ {
    public static volatile SingularAttribute<AsignacionCajas, String> usernm;
    public static volatile SingularAttribute<AsignacionCajas, Terminales> idterminal;
    public static volatile SingularAttribute<AsignacionCajas, Cajas> idcaja;
    public static volatile SingularAttribute<AsignacionCajas, Almacenes> idalmacen;
    public static volatile SingularAttribute<AsignacionCajas, Integer> idasignacion;
}
