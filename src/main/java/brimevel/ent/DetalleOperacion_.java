/*
 * Static JPA metamodel for DetalleOperacion: the persistence provider fills each attribute, and
 * Criteria queries use them to name entity fields with checked types instead of strings. Only
 * persistent fields appear; transient ones such as monto or saldo are absent.
 */
package brimevel.ent;

import java.util.Date;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

import brimevel.epk.DetalleOperacionPK;

@StaticMetamodel(DetalleOperacion.class)
public class DetalleOperacion_ 
{

    public static volatile SingularAttribute<DetalleOperacion, Double> bono;
    public static volatile SingularAttribute<DetalleOperacion, Vendedores> idvendedor;
    public static volatile SingularAttribute<DetalleOperacion, Double> costo;
    public static volatile SingularAttribute<DetalleOperacion, Derivados> idderivado;
    public static volatile SingularAttribute<DetalleOperacion, Double> descuento;
    public static volatile SingularAttribute<DetalleOperacion, Date> fechaven;
    /**
     * Names the relationship that MapsId ties to the key's operation id, so joins to the operation
     * go through it.
     */
    public static volatile SingularAttribute<DetalleOperacion, OperacionesAlmacen> idoperacion;
    public static volatile SingularAttribute<DetalleOperacion, Double> salida;
    public static volatile SingularAttribute<DetalleOperacion, Double> precio;
    public static volatile SingularAttribute<DetalleOperacion, Double> entrada;
    public static volatile SingularAttribute<DetalleOperacion, String> observaciones;
    public static volatile SingularAttribute<DetalleOperacion, Integer> idraiz;
    public static volatile SingularAttribute<DetalleOperacion, String> serie;
    /**
     * Path to the embedded key, whose orden part the entity sorts by.
     */
    public static volatile SingularAttribute<DetalleOperacion, DetalleOperacionPK> iddetallepk;
    public static volatile SingularAttribute<DetalleOperacion, Productos> idproducto;

}
