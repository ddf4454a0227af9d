package brimevel.ctr;

import javax.persistence.EntityManagerFactory;

import brimevel.com.DBM;
import brimevel.ent.DocumentosPago;

public class DocumentosPagoJpaController extends BaseJpaController {

    public DocumentosPagoJpaController(EntityManagerFactory emf) {
        super(emf, DocumentosPago.class);
    }

    /**
     * A new row left without id gets the next one of the terminal's range.
     */
    @Override
    protected void asignarId(Object object) {
        DocumentosPago documento = (DocumentosPago) object;
        if (documento.getIddocpago() == null) {
            documento.setIddocpago(DBM.getInstace().getIdDocPago());
        }
    }
}
