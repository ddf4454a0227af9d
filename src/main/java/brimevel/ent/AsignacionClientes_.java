package brimevel.ent;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

import brimevel.epk.AsignacionClientesPK;

/**
 * Static JPA metamodel for AsignacionClientes, exposing the embedded key and both relationships to
 * Criteria queries; the provider assigns these fields when it starts.
 */
@StaticMetamodel(AsignacionClientes.class)
public class AsignacionClientes_ {
    public static volatile SingularAttribute<AsignacionClientes, Vendedores> idvendedor;
    public static volatile SingularAttribute<AsignacionClientes, AsignacionClientesPK> idasignacionpk;
    public static volatile SingularAttribute<AsignacionClientes, Clientes> idcliente;
}
