package brimevel.ctr;

import javax.persistence.EntityManagerFactory;

import brimevel.com.DBM;
import brimevel.ent.NotasDebitoP;

public class NotasDebitoPJpaController extends BaseJpaController {

    public NotasDebitoPJpaController(EntityManagerFactory emf) {
        super(emf, NotasDebitoP.class);
    }

    /**
     * A new row left without id gets the next one of the terminal's range.
     */
    @Override
    protected void asignarId(Object object) {
        NotasDebitoP nota = (NotasDebitoP) object;
        if (nota.getIdcuenta() == null) {
            nota.setIdcuenta(DBM.getInstace().getIdCuentaP());
        }
    }
}
