/*
 * Configures BaseJpaController for Vendedores by supplying the factory and the entity class,
 * overriding nothing.
 */
package brimevel.ctr;

import javax.persistence.EntityManagerFactory;

import brimevel.ent.Vendedores;

public class VendedoresJpaController extends BaseJpaController {

    public VendedoresJpaController(EntityManagerFactory emf) {
        super(emf, Vendedores.class);
    }
}
