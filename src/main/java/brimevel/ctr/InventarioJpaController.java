package brimevel.ctr;

import javax.persistence.EntityManagerFactory;

import brimevel.ent.Inventario;
import brimevel.epk.InventarioPK;

public class InventarioJpaController extends BaseJpaController {

    public InventarioJpaController(EntityManagerFactory emf) {
        super(emf, Inventario.class);
    }

    /**
     * New rows come with the warehouse and the product set; the key is built from them
     * (a missing one is left to the validation).
     */
    @Override
    protected void asignarId(Object object) {
        Inventario inventario = (Inventario) object;
        if (inventario.getAlmacen() != null && inventario.getProducto() != null) {
            inventario.setIdinventario(new InventarioPK(inventario.getAlmacen().getIdalmacen(), inventario.getProducto().getIdproducto()));
        }
    }
}
