/*
 * Passes the factory and the Usuarios class to BaseJpaController; every other behaviour is
 * inherited.
 */
package brimevel.ctr;

import javax.persistence.EntityManagerFactory;

import brimevel.ent.Usuarios;

public class UsuariosJpaController extends BaseJpaController {

    public UsuariosJpaController(EntityManagerFactory emf) {
        super(emf, Usuarios.class);
    }
}
