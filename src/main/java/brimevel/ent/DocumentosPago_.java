/*
 * Static JPA metamodel for DocumentosPago, filled by the provider and used to build type-safe
 * Criteria paths. Attributes follow field names and stored types: estado is the Integer code, and
 * observaciones backs getDescripcion. The transient select and montodebitar fields have no entry.
 */
package brimevel.ent;

import java.util.Date;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(DocumentosPago.class)
public class DocumentosPago_ {
    
    public static volatile SingularAttribute<DocumentosPago, Integer> iddocpago;
    public static volatile SingularAttribute<DocumentosPago, Date> fecha;
    public static volatile SingularAttribute<DocumentosPago, Proveedores> idproveedor;
    public static volatile SingularAttribute<DocumentosPago, Integer> estado;
    public static volatile SingularAttribute<DocumentosPago, Double> monto;
    public static volatile SingularAttribute<DocumentosPago, Long> numero;
    public static volatile SingularAttribute<DocumentosPago, String> observaciones;
    public static volatile SingularAttribute<DocumentosPago, Double> saldo;
    public static volatile SingularAttribute<DocumentosPago, Clientes> idcliente;
}
