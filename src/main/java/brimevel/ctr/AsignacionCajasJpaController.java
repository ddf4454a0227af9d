/*
 * Runs BaseJpaController's create, edit and destroy for AsignacionCajas, adding no key or removal
 * logic.
 */
package brimevel.ctr;

import javax.persistence.EntityManagerFactory;

import brimevel.ent.AsignacionCajas;

public class AsignacionCajasJpaController extends BaseJpaController {

    public AsignacionCajasJpaController(EntityManagerFactory emf) {
        super(emf, AsignacionCajas.class);
    }
}
