/*
 * Runs BaseJpaController's create, edit and destroy for DatosVarios rows, adding no key logic.
 */
package brimevel.ctr;

import javax.persistence.EntityManagerFactory;

import brimevel.ent.DatosVarios;

public class DatosVariosJpaController extends BaseJpaController {

    public DatosVariosJpaController(EntityManagerFactory emf) {
        super(emf, DatosVarios.class);
    }
}
