/*
 * Runs BaseJpaController's create, edit and destroy for Precios, adding no key logic.
 */
package brimevel.ctr;

import javax.persistence.EntityManagerFactory;

import brimevel.ent.Precios;

public class PreciosJpaController extends BaseJpaController {

    public PreciosJpaController(EntityManagerFactory emf) {
        super(emf, Precios.class);
    }
}
