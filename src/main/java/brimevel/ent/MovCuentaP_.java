/*
 * Static JPA metamodel for MovCuentaP; the provider fills these attributes when the persistence
 * unit starts, and Criteria queries use them to name MovCuentaP's fields type-safely instead of
 * using strings.
 */
package brimevel.ent;

import java.util.Date;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

import brimevel.epk.MovCuentaPPK;

@StaticMetamodel(MovCuentaP.class)
public class MovCuentaP_ { 

    public static volatile SingularAttribute<MovCuentaP, Date> fecha;
    public static volatile SingularAttribute<MovCuentaP, Double> monto;
    public static volatile SingularAttribute<MovCuentaP, String> ctype;
    public static volatile SingularAttribute<MovCuentaP, CuentaProveedores> idcuenta;
    /**
     * Refers to the embedded composite key attribute, whose parts idcuenta and idoperacion are
     * shared with the associations.
     */
    public static volatile SingularAttribute<MovCuentaP, MovCuentaPPK> idmovcuentapk;
    public static volatile SingularAttribute<MovCuentaP, OperacionesCaja> idoperacion;

}
