/*
 * Runs BaseJpaController's create, edit and destroy for AsignacionDocs rows, adding no key logic.
 */
package brimevel.ctr;

import javax.persistence.EntityManagerFactory;

import brimevel.ent.AsignacionDocs;

public class AsignacionDocsJpaController extends BaseJpaController {

    public AsignacionDocsJpaController(EntityManagerFactory emf) {
        super(emf, AsignacionDocs.class);
    }
}
