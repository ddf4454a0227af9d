/*
 * Runs BaseJpaController's create, edit and destroy for Propiedades rows, adding no key logic.
 */
package brimevel.ctr;

import javax.persistence.EntityManagerFactory;

import brimevel.ent.Propiedades;

public class PropiedadesJpaController extends BaseJpaController {

    public PropiedadesJpaController(EntityManagerFactory emf) {
        super(emf, Propiedades.class);
    }
}
