package brimevel.ctr;

import javax.persistence.EntityManagerFactory;

import brimevel.com.DBM;
import brimevel.ent.Cajas;

public class CajasJpaController extends BaseJpaController {

    public CajasJpaController(EntityManagerFactory emf) {
        super(emf, Cajas.class);
    }

    /**
     * A new row left without id gets the next one of the terminal's range.
     */
    @Override
    protected void asignarId(Object object) {
        Cajas caja = (Cajas) object;
        if (caja.getIdcaja() == null) {
            caja.setIdcaja(DBM.getInstace().getIdCaja());
        }
    }
}
