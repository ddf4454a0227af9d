/*
 * Runs BaseJpaController's create, edit and destroy for Categorias rows, adding no key logic.
 */
package brimevel.ctr;

import javax.persistence.EntityManagerFactory;

import brimevel.ent.Categorias;

public class CategoriasJpaController extends BaseJpaController {

    public CategoriasJpaController(EntityManagerFactory emf) {
        super(emf, Categorias.class);
    }
}
