/*
 * Runs BaseJpaController's create, edit and destroy for OrdenesServicio, adding no key or removal
 * logic.
 */
package brimevel.ctr;

import javax.persistence.EntityManagerFactory;

import brimevel.ent.OrdenesServicio;

public class OrdenesServicioJpaController extends BaseJpaController {

    public OrdenesServicioJpaController(EntityManagerFactory emf) {
        super(emf, OrdenesServicio.class);
    }
}
