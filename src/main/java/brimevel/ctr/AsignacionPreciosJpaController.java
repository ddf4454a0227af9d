/*
 * Runs BaseJpaController's create, edit and destroy for AsignacionPrecios, adding no key or
 * removal logic.
 */
package brimevel.ctr;

import javax.persistence.EntityManagerFactory;

import brimevel.ent.AsignacionPrecios;

public class AsignacionPreciosJpaController extends BaseJpaController {

    public AsignacionPreciosJpaController(EntityManagerFactory emf) {
        super(emf, AsignacionPrecios.class);
    }
}
