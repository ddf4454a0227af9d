package brimevel.ctr;

import javax.persistence.EntityManagerFactory;

/**
 * NotasCreditoC are DocumentosPago: the same controller, with the id taken from the same range.
 */
public class NotasCreditoCJpaController extends DocumentosPagoJpaController {

    public NotasCreditoCJpaController(EntityManagerFactory emf) {
        super(emf);
    }
}
