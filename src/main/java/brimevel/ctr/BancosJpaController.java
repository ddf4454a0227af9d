/*
 * Runs BaseJpaController's create, edit and destroy for Bancos, adding no key logic.
 */
package brimevel.ctr;

import javax.persistence.EntityManagerFactory;

import brimevel.ent.Bancos;

public class BancosJpaController extends BaseJpaController {

    public BancosJpaController(EntityManagerFactory emf) {
        super(emf, Bancos.class);
    }
}
