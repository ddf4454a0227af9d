/*
 * Runs BaseJpaController's create, edit and destroy for Compras, adding no key logic.
 */
package brimevel.ctr;

import javax.persistence.EntityManagerFactory;

import brimevel.ent.Compras;

public class ComprasJpaController extends BaseJpaController {

    public ComprasJpaController(EntityManagerFactory emf) {
        super(emf, Compras.class);
    }
}
