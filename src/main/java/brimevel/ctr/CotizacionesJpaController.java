/*
 * Runs BaseJpaController's create, edit and destroy for Cotizaciones rows, adding no key logic.
 */
package brimevel.ctr;

import javax.persistence.EntityManagerFactory;

import brimevel.ent.Cotizaciones;

public class CotizacionesJpaController extends BaseJpaController {

    public CotizacionesJpaController(EntityManagerFactory emf) {
        super(emf, Cotizaciones.class);
    }
}
