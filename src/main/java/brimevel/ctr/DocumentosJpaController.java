package brimevel.ctr;

import javax.persistence.EntityManagerFactory;

import brimevel.com.DBM;
import brimevel.ent.Documentos;

public class DocumentosJpaController extends BaseJpaController {

    public DocumentosJpaController(EntityManagerFactory emf) {
        super(emf, Documentos.class);
    }

    /**
     * A new row left without id gets the next one of the terminal's range.
     */
    @Override
    protected void asignarId(Object object) {
        Documentos documento = (Documentos) object;
        if (documento.getIddocumento() == null) {
            documento.setIddocumento(DBM.getInstace().getIdDocumento());
        }
    }
}
