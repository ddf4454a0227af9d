/*
 * Static JPA metamodel for OrdenesCompra, filled by the persistence provider at startup. It lets
 * Criteria queries refer to the order's fields by type, including the collection of detail lines.
 */
package brimevel.ent;

import java.util.Date;

import javax.persistence.metamodel.ListAttribute;
import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(OrdenesCompra.class)
public class OrdenesCompra_ { 
    public static volatile SingularAttribute<OrdenesCompra, Date> fecha;
    public static volatile SingularAttribute<OrdenesCompra, Proveedores> idproveedor;
    public static volatile SingularAttribute<OrdenesCompra, Documentos> iddocumento;
    public static volatile SingularAttribute<OrdenesCompra, Double> monto;
    public static volatile SingularAttribute<OrdenesCompra, Long> numero;
    public static volatile SingularAttribute<OrdenesCompra, Double> descuento;
    /**
     * A ListAttribute and not a SingularAttribute, because detalleOrdenList is a one-to-many
     * collection. Criteria queries join through it to reach DetalleOrdenCompra rows.
     */
    public static volatile ListAttribute<OrdenesCompra, DetalleOrdenCompra> detalleOrdenList;
    public static volatile SingularAttribute<OrdenesCompra, String> observaciones;
    public static volatile SingularAttribute<OrdenesCompra, Integer> idorden;
    public static volatile SingularAttribute<OrdenesCompra, Almacenes> idalmacen;
}
