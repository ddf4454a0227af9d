package brimevel.ctr;

import javax.persistence.EntityManagerFactory;

import brimevel.ent.DetalleCombo;

public class DetalleComboJpaController extends BaseJpaController {

    public DetalleComboJpaController(EntityManagerFactory emf) {
        super(emf, DetalleCombo.class);
    }
}
