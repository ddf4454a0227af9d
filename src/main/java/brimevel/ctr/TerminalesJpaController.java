package brimevel.ctr;

import javax.persistence.EntityManagerFactory;

import brimevel.Sistema;
import brimevel.com.DBM;
import brimevel.ent.Terminales;

public class TerminalesJpaController extends BaseJpaController {

    public TerminalesJpaController(EntityManagerFactory emf) {
        super(emf, Terminales.class);
    }

    /**
     * A new row left without id gets the next terminal id of this database, and this database's code.
     */
    @Override
    protected void asignarId(Object object) {
        Terminales terminal = (Terminales) object;
        if (terminal.getIdterminal() == null) {
            terminal.setCodigoDB(Sistema.getInstance().getCodigoDB());
            terminal.setIdterminal(DBM.getIdClass(Terminales.class));
        }
    }
}
