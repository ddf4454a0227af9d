/*
 * Runs BaseJpaController's create, edit and destroy for Marcas, adding no key logic.
 */
package brimevel.ctr;

import javax.persistence.EntityManagerFactory;

import brimevel.ent.Marcas;

public class MarcasJpaController extends BaseJpaController {

    public MarcasJpaController(EntityManagerFactory emf) {
        super(emf, Marcas.class);
    }
}
