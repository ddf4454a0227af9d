/*
 * Static JPA metamodel for Precios, populated by the persistence provider at startup. Attribute
 * names follow the fields, not the accessors: criteria queries use formula, formulag, idtipoc and
 * idraiz rather than getFormulaPre, getFormulaGan, getTipoCliente or getRaiz.
 */
package brimevel.ent;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(Precios.class)
public class Precios_ { 

    public static volatile SingularAttribute<Precios, String> descripcion;
    public static volatile SingularAttribute<Precios, Integer> tipo;
    public static volatile SingularAttribute<Precios, TiposClientes> idtipoc;
    public static volatile SingularAttribute<Precios, Double> descuento;
    public static volatile SingularAttribute<Precios, Double> valor;
    public static volatile SingularAttribute<Precios, Precios> idraiz;
    public static volatile SingularAttribute<Precios, String> formula;
    public static volatile SingularAttribute<Precios, String> formulag;
    public static volatile SingularAttribute<Precios, Monedas> idmoneda;
    public static volatile SingularAttribute<Precios, Integer> idprecio;
}
