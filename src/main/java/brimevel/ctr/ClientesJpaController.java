package brimevel.ctr;

import javax.persistence.EntityManagerFactory;

import brimevel.com.DBM;
import brimevel.ent.Clientes;

public class ClientesJpaController extends BaseJpaController {

    public ClientesJpaController(EntityManagerFactory emf) {
        super(emf, Clientes.class);
    }

    /**
     * A new row left without id gets the next one of the terminal's range.
     */
    @Override
    protected void asignarId(Object object) {
        Clientes cliente = (Clientes) object;
        if (cliente.getIdcliente() == null) {
            cliente.setIdcliente(DBM.getInstace().getIdCliente());
        }
    }
}
