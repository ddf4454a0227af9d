/*
 * Runs BaseJpaController's create, edit and destroy for Gastos, adding no key logic.
 */
package brimevel.ctr;

import javax.persistence.EntityManagerFactory;

import brimevel.ent.Gastos;

public class GastosJpaController extends BaseJpaController {

    public GastosJpaController(EntityManagerFactory emf) {
        super(emf, Gastos.class);
    }
}
