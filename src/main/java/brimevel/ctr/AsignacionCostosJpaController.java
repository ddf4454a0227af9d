/*
 * Runs BaseJpaController's create, edit and destroy for AsignacionCostos, adding no key or removal
 * logic.
 */
package brimevel.ctr;

import javax.persistence.EntityManagerFactory;

import brimevel.ent.AsignacionCostos;

public class AsignacionCostosJpaController extends BaseJpaController {

    public AsignacionCostosJpaController(EntityManagerFactory emf) {
        super(emf, AsignacionCostos.class);
    }
}
