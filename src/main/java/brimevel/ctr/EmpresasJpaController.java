/*
 * Runs BaseJpaController's create, edit and destroy for Empresas, adding no key logic.
 */
package brimevel.ctr;

import javax.persistence.EntityManagerFactory;

import brimevel.ent.Empresas;

public class EmpresasJpaController extends BaseJpaController {

    public EmpresasJpaController(EntityManagerFactory emf) {
        super(emf, Empresas.class);
    }
}
