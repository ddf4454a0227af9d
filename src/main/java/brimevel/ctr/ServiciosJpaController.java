/*
 * Runs BaseJpaController's create, edit and destroy for Servicios, adding no key logic.
 */
package brimevel.ctr;

import javax.persistence.EntityManagerFactory;

import brimevel.ent.Servicios;

public class ServiciosJpaController extends BaseJpaController {

    public ServiciosJpaController(EntityManagerFactory emf) {
        super(emf, Servicios.class);
    }
}
