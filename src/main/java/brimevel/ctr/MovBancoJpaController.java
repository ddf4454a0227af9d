/*
 * Runs BaseJpaController's create, edit and destroy for MovBanco, adding no key logic.
 */
package brimevel.ctr;

import javax.persistence.EntityManagerFactory;

import brimevel.ent.MovBanco;

public class MovBancoJpaController extends BaseJpaController {

    public MovBancoJpaController(EntityManagerFactory emf) {
        super(emf, MovBanco.class);
    }
}
