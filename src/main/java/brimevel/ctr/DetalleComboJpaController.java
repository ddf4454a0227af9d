package brimevel.ctr;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;

import brimevel.ent.Combos;
import brimevel.ent.DetalleCombo;

public class DetalleComboJpaController extends BaseJpaController {

    public DetalleComboJpaController(EntityManagerFactory emf) {
        super(emf, DetalleCombo.class);
    }

    /**
     * The line leaves its combo, whose stored cost is worked out again from the remaining lines.
     */
    @Override
    protected void remove(EntityManager em, Object object) {
        Combos combo = ((DetalleCombo) object).getCombo();
        combo.getDetalleComboList().remove(object);
        combo.setCosto(combo.getCosto());
        em.remove(object);
    }
}
