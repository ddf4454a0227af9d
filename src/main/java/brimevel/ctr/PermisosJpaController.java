/*
 * Runs BaseJpaController's create, edit and destroy for Permisos, adding no key logic.
 */
package brimevel.ctr;

import javax.persistence.EntityManagerFactory;

import brimevel.ent.Permisos;

public class PermisosJpaController extends BaseJpaController {

    public PermisosJpaController(EntityManagerFactory emf) {
        super(emf, Permisos.class);
    }
}
