package brimevel.ctr;

import javax.persistence.EntityManagerFactory;

import brimevel.com.DBM;
import brimevel.ent.Proveedores;

public class ProveedoresJpaController extends BaseJpaController {

    public ProveedoresJpaController(EntityManagerFactory emf) {
        super(emf, Proveedores.class);
    }

    /**
     * A new row left without id gets the next one of the terminal's range.
     */
    @Override
    protected void asignarId(Object object) {
        Proveedores proveedor = (Proveedores) object;
        if (proveedor.getIdproveedor() == null) {
            proveedor.setIdproveedor(DBM.getIdClass(Proveedores.class));
        }
    }
}
