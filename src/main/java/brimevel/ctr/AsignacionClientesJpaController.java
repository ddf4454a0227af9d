package brimevel.ctr;

import javax.persistence.EntityManagerFactory;

import brimevel.ent.AsignacionClientes;
import brimevel.epk.AsignacionClientesPK;

public class AsignacionClientesJpaController extends BaseJpaController {

    public AsignacionClientesJpaController(EntityManagerFactory emf) {
        super(emf, AsignacionClientes.class);
    }

    /**
     * New rows come with only the client and the seller set; the key is built from them
     * (a missing one is left to the validation).
     */
    @Override
    protected void asignarId(Object object) {
        AsignacionClientes asignacion = (AsignacionClientes) object;
        if (asignacion.getCliente() != null && asignacion.getVendedor() != null) {
            asignacion.setIdasignacion(new AsignacionClientesPK(asignacion.getCliente().getIdcliente(), asignacion.getVendedor().getIdvendedor()));
        }
    }
}
