package brimevel.ctr;

import javax.persistence.EntityManagerFactory;

import brimevel.com.DBM;
import brimevel.ent.NotasDebitoC;

public class NotasDebitoCJpaController extends BaseJpaController {

    public NotasDebitoCJpaController(EntityManagerFactory emf) {
        super(emf, NotasDebitoC.class);
    }

    /**
     * A new row left without id gets the next one of the terminal's range.
     */
    @Override
    protected void asignarId(Object object) {
        NotasDebitoC nota = (NotasDebitoC) object;
        if (nota.getIdcuenta() == null) {
            nota.setIdcuenta(DBM.getInstace().getIdCuentaC());
        }
    }
}
