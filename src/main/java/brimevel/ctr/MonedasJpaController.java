/*
 * Runs BaseJpaController's create, edit and destroy for Monedas, adding no key logic.
 */
package brimevel.ctr;

import javax.persistence.EntityManagerFactory;

import brimevel.ent.Monedas;

public class MonedasJpaController extends BaseJpaController {

    public MonedasJpaController(EntityManagerFactory emf) {
        super(emf, Monedas.class);
    }
}
