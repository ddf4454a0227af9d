/*
 * Runs BaseJpaController's create, edit and destroy for GrupoUsuarios rows, adding no key logic.
 */
package brimevel.ctr;

import javax.persistence.EntityManagerFactory;

import brimevel.ent.GrupoUsuarios;

public class GrupoUsuariosJpaController extends BaseJpaController {

    public GrupoUsuariosJpaController(EntityManagerFactory emf) {
        super(emf, GrupoUsuarios.class);
    }
}
