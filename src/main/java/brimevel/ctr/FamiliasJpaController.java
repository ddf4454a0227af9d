/*
 * Runs BaseJpaController's create, edit and destroy for Familias, adding no key logic.
 */
package brimevel.ctr;

import javax.persistence.EntityManagerFactory;

import brimevel.ent.Familias;

public class FamiliasJpaController extends BaseJpaController {

    public FamiliasJpaController(EntityManagerFactory emf) {
        super(emf, Familias.class);
    }
}
