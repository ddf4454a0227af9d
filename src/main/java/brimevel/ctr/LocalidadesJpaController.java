/*
 * Runs BaseJpaController's create, edit and destroy for Localidades rows, adding no key logic.
 */
package brimevel.ctr;

import javax.persistence.EntityManagerFactory;

import brimevel.ent.Localidades;

public class LocalidadesJpaController extends BaseJpaController {

    public LocalidadesJpaController(EntityManagerFactory emf) {
        super(emf, Localidades.class);
    }
}
