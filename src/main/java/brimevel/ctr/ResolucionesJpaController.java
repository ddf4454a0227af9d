package brimevel.ctr;

import javax.persistence.EntityManagerFactory;

import brimevel.ent.Resoluciones;
import brimevel.utl.Tools;

/**
 * Resoluciones are Documentos. Each one stored or changed is written to the bitacora under its
 * id, where the SAT report (SatBitacoraTM) reads it.
 */
public class ResolucionesJpaController extends DocumentosJpaController {

    public ResolucionesJpaController(EntityManagerFactory emf) {
        super(emf);
    }

    @Override
    public void create(Object object) {
        super.create(object);
        Tools.guardarBitacora(((Resoluciones) object).getIddocumento(), Resoluciones.class, "Ingreso de Resolución");
    }

    @Override
    public void edit(Object object) {
        super.edit(object);
        Tools.guardarBitacora(((Resoluciones) object).getIddocumento(), Resoluciones.class, "Modificación de Resolución");
    }
}
