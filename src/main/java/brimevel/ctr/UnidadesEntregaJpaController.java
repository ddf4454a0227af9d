/*
 * Hands BaseJpaController the factory and the UnidadesEntrega class, adding no behaviour of its
 * own for that entity.
 */
package brimevel.ctr;

import javax.persistence.EntityManagerFactory;

import brimevel.ent.UnidadesEntrega;

public class UnidadesEntregaJpaController extends BaseJpaController {

    public UnidadesEntregaJpaController(EntityManagerFactory emf) {
        super(emf, UnidadesEntrega.class);
    }
}
