/*
 * Binds BaseJpaController to Unidades by passing the factory and the entity class unchanged.
 */
package brimevel.ctr;

import javax.persistence.EntityManagerFactory;

import brimevel.ent.Unidades;

public class UnidadesJpaController extends BaseJpaController {

    public UnidadesJpaController(EntityManagerFactory emf) {
        super(emf, Unidades.class);
    }
}
