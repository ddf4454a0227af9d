/*
 * Static JPA metamodel for MovCaja, filled in by the persistence provider for typed Criteria
 * queries. ingreso and egreso are declared as Double here even though the entity holds primitive
 * doubles. saldo is transient and has no attribute.
 */
package brimevel.ent;

import java.util.Date;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

import brimevel.epk.MovCajaPK;

@StaticMetamodel(MovCaja.class)
public class MovCaja_ {
    public static volatile SingularAttribute<MovCaja, String> descripcion;
    public static volatile SingularAttribute<MovCaja, Date> fecha;
    public static volatile SingularAttribute<MovCaja, DocumentosPago> iddocpago;
    public static volatile SingularAttribute<MovCaja, MovCajaPK> idmovcajapk;
    public static volatile SingularAttribute<MovCaja, Double> ingreso;
    public static volatile SingularAttribute<MovCaja, Double> egreso;
    public static volatile SingularAttribute<MovCaja, Cajas> idcaja;
    public static volatile SingularAttribute<MovCaja, OperacionesCaja> idoperacion;
}
