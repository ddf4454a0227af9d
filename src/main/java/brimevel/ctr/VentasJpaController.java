/*
 * Controller for Ventas whose removal deletes the venta's dependent rows by hand, one entity type
 * at a time, before deleting the venta itself.
 */
package brimevel.ctr;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;

import brimevel.ent.Ventas;

public class VentasJpaController extends BaseJpaController {

    public VentasJpaController(EntityManagerFactory emf) {
        super(emf, Ventas.class);
    }

    /**
     * The venta's data and detail rows point to it, so they are removed first.
     */
    @Override
    protected void remove(EntityManager em, Object object) {
        for (String entidad : new String[]{"DatosOperacion", "DetalleOperacion"}) {
            // The entity name comes only from the fixed array above; the parameter is the venta
            // object, so idoperacion is matched as an association.
            for (Object detalle : em.createQuery("SELECT d FROM " + entidad + " d WHERE d.idoperacion = :operacion").setParameter("operacion", object).getResultList()) {
                em.remove(detalle);
            }
        }
        // Uses the EntityManager passed in, the same one the dependent removals used.
        em.remove(object);
    }
}
