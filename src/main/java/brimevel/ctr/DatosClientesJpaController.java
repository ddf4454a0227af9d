/*
 * Runs BaseJpaController's create, edit and destroy for DatosClientes rows, adding no key logic.
 */
package brimevel.ctr;

import javax.persistence.EntityManagerFactory;

import brimevel.ent.DatosClientes;

public class DatosClientesJpaController extends BaseJpaController {

    public DatosClientesJpaController(EntityManagerFactory emf) {
        super(emf, DatosClientes.class);
    }
}
