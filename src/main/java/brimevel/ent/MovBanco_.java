/*
 * Static JPA metamodel for MovBanco, filled in by the persistence provider so Criteria queries can
 * name its persistent fields with compile-time types. tipo and estado are typed Integer because
 * the entity stores raw codes, not the enums its getters return. saldo has no attribute because it
 * is transient.
 */
package brimevel.ent;

import java.util.Date;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

import brimevel.epk.MovBancoPK;

@StaticMetamodel(MovBanco.class)
public class MovBanco_ { 

    public static volatile SingularAttribute<MovBanco, String> descripcion;
    public static volatile SingularAttribute<MovBanco, Date> fecha;
    public static volatile SingularAttribute<MovBanco, DocumentosPago> iddocpago;
    public static volatile SingularAttribute<MovBanco, Integer> tipo;
    public static volatile SingularAttribute<MovBanco, Integer> estado;
    public static volatile SingularAttribute<MovBanco, Long> numero;
    public static volatile SingularAttribute<MovBanco, Double> ingreso;
    public static volatile SingularAttribute<MovBanco, MovBancoPK> idmovbancopk;
    public static volatile SingularAttribute<MovBanco, Bancos> idcuenta;
    public static volatile SingularAttribute<MovBanco, Double> egreso;
    public static volatile SingularAttribute<MovBanco, String> nombre;
    public static volatile SingularAttribute<MovBanco, OperacionesCaja> idoperacion;

}
