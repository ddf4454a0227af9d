/*
 * Runs BaseJpaController's create, edit and destroy for CostosCompra rows, adding no key logic.
 */
package brimevel.ctr;

import javax.persistence.EntityManagerFactory;

import brimevel.ent.CostosCompra;

public class CostosCompraJpaController extends BaseJpaController {

    public CostosCompraJpaController(EntityManagerFactory emf) {
        super(emf, CostosCompra.class);
    }
}
