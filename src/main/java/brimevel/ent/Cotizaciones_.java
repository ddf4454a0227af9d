/*
 * Static JPA metamodel for Cotizaciones: the persistence provider fills each volatile
 * SingularAttribute when the persistence unit starts, and Criteria API queries use these fields to
 * reference entity attributes with checked types instead of string names.
 */
package brimevel.ent;

import java.util.Date;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

/**
 * Attribute names follow the entity field names, not the getter names, so idcliente here
 * corresponds to getCliente; the transient docventa has no entry.
 */
@StaticMetamodel(Cotizaciones.class)
public class Cotizaciones_ {

    public static volatile SingularAttribute<Cotizaciones, Date> fecha;
    public static volatile SingularAttribute<Cotizaciones, Vendedores> idvendedor;
    public static volatile SingularAttribute<Cotizaciones, Integer> estado;
    public static volatile SingularAttribute<Cotizaciones, Documentos> iddocumento;
    public static volatile SingularAttribute<Cotizaciones, Double> monto;
    public static volatile SingularAttribute<Cotizaciones, Long> numero;
    public static volatile SingularAttribute<Cotizaciones, Double> descuento;
    public static volatile SingularAttribute<Cotizaciones, Integer> idcotizacion;
    public static volatile SingularAttribute<Cotizaciones, String> observaciones;
    public static volatile SingularAttribute<Cotizaciones, Clientes> idcliente;
    public static volatile SingularAttribute<Cotizaciones, Almacenes> idalmacen;
    
}
