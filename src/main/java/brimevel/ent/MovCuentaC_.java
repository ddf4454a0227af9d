/*
 * Static JPA metamodel for MovCuentaC, filled in by the persistence provider so Criteria queries
 * can name its fields, including the embedded key and both key-mapped relations, with compile-time
 * types.
 */
package brimevel.ent;

import java.util.Date;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

import brimevel.epk.MovCuentaCPK;

@StaticMetamodel(MovCuentaC.class)
public class MovCuentaC_ {
    public static volatile SingularAttribute<MovCuentaC, Date> fecha;
    public static volatile SingularAttribute<MovCuentaC, Double> monto;
    public static volatile SingularAttribute<MovCuentaC, String> ctype;
    public static volatile SingularAttribute<MovCuentaC, CuentaClientes> idcuenta;
    public static volatile SingularAttribute<MovCuentaC, MovCuentaCPK> idmovcuentapk;
    public static volatile SingularAttribute<MovCuentaC, OperacionesCaja> idoperacion;
}
