package brimevel.ctr;

import javax.persistence.EntityManagerFactory;

import brimevel.ent.Terminales;

public class TerminalesJpaController extends BaseJpaController {

    public TerminalesJpaController(EntityManagerFactory emf) {
        super(emf, Terminales.class);
    }
}
