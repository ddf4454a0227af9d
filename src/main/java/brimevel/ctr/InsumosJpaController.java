/*
 * Runs BaseJpaController's create, edit and destroy for Insumos, adding no key logic.
 */
package brimevel.ctr;

import javax.persistence.EntityManagerFactory;

import brimevel.ent.Insumos;

public class InsumosJpaController extends BaseJpaController {

    public InsumosJpaController(EntityManagerFactory emf) {
        super(emf, Insumos.class);
    }
}
