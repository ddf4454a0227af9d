/*
 * Runs BaseJpaController's create, edit and destroy for DetalleComision, adding no key or removal
 * logic.
 */
package brimevel.ctr;

import javax.persistence.EntityManagerFactory;

import brimevel.ent.DetalleComision;

public class DetalleComisionJpaController extends BaseJpaController {

    public DetalleComisionJpaController(EntityManagerFactory emf) {
        super(emf, DetalleComision.class);
    }
}
