package brimevel.ctr;

import javax.persistence.EntityManagerFactory;

import brimevel.com.DBM;
import brimevel.ent.Bitacora;

public class BitacoraJpaController extends BaseJpaController {

    public BitacoraJpaController(EntityManagerFactory emf) {
        super(emf, Bitacora.class);
    }

    /**
     * A new row left without id gets the next one of the terminal's range.
     */
    @Override
    protected void asignarId(Object object) {
        Bitacora bitacora = (Bitacora) object;
        if (bitacora.getIdbitacora() == null) {
            bitacora.setIdbitacora(DBM.getInstace().getIdBitacora());
        }
    }
}
