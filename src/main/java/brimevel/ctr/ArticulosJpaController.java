/*
 * Runs BaseJpaController's create, edit and destroy for Articulos, adding no key logic.
 */
package brimevel.ctr;

import javax.persistence.EntityManagerFactory;

import brimevel.ent.Articulos;

public class ArticulosJpaController extends BaseJpaController {

    public ArticulosJpaController(EntityManagerFactory emf) {
        super(emf, Articulos.class);
    }
}
