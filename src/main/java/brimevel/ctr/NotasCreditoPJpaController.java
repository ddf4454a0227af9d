package brimevel.ctr;

import javax.persistence.EntityManagerFactory;

/**
 * NotasCreditoP are DocumentosPago: the same controller, with the id taken from the same range.
 */
public class NotasCreditoPJpaController extends DocumentosPagoJpaController {

    public NotasCreditoPJpaController(EntityManagerFactory emf) {
        super(emf);
    }
}
