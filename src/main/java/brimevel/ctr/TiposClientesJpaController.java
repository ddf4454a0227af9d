/*
 * Ties BaseJpaController to the TiposClientes entity by passing it the factory and the entity
 * class; nothing is overridden.
 */
package brimevel.ctr;

import javax.persistence.EntityManagerFactory;

import brimevel.ent.TiposClientes;

public class TiposClientesJpaController extends BaseJpaController {

    public TiposClientesJpaController(EntityManagerFactory emf) {
        super(emf, TiposClientes.class);
    }
}
