/*
 * Runs BaseJpaController's create, edit and destroy for SubProductos rows, adding no key logic.
 */
package brimevel.ctr;

import javax.persistence.EntityManagerFactory;

import brimevel.ent.SubProductos;

public class SubProductosJpaController extends BaseJpaController {

    public SubProductosJpaController(EntityManagerFactory emf) {
        super(emf, SubProductos.class);
    }
}
