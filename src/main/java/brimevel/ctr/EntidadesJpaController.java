/*
 * Runs BaseJpaController's create, edit and destroy for Entidades, adding no key logic.
 */
package brimevel.ctr;

import javax.persistence.EntityManagerFactory;

import brimevel.ent.Entidades;

public class EntidadesJpaController extends BaseJpaController {

    public EntidadesJpaController(EntityManagerFactory emf) {
        super(emf, Entidades.class);
    }
}
