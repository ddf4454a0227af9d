/*
 * Runs BaseJpaController's create, edit and destroy for Comisiones rows, adding no key logic.
 */
package brimevel.ctr;

import javax.persistence.EntityManagerFactory;

import brimevel.ent.Comisiones;

public class ComisionesJpaController extends BaseJpaController {

    public ComisionesJpaController(EntityManagerFactory emf) {
        super(emf, Comisiones.class);
    }
}
