/*
 * Runs BaseJpaController's create, edit and destroy for Costos, adding no key logic.
 */
package brimevel.ctr;

import javax.persistence.EntityManagerFactory;

import brimevel.ent.Costos;

public class CostosJpaController extends BaseJpaController {

    public CostosJpaController(EntityManagerFactory emf) {
        super(emf, Costos.class);
    }
}
