package brimevel.ctr;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;

import brimevel.ent.Productos;

public class ProductosJpaController extends BaseJpaController {

    public ProductosJpaController(EntityManagerFactory emf) {
        super(emf, Productos.class);
    }

    /**
     * Returns the product with this id, of whichever subclass it is, or null.
     */
    public Productos findProductos(Integer id) {
        EntityManager em = getEntityManager();
        try {
            return em.find(Productos.class, id);
        } finally {
            em.close();
        }
    }
}
