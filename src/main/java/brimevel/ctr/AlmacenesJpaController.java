/*
 * Runs BaseJpaController's create, edit and destroy for Almacenes, adding no key logic.
 */
package brimevel.ctr;

import javax.persistence.EntityManagerFactory;

import brimevel.ent.Almacenes;

public class AlmacenesJpaController extends BaseJpaController {

    public AlmacenesJpaController(EntityManagerFactory emf) {
        super(emf, Almacenes.class);
    }
}
