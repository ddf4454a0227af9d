package brimevel.ctr;

import javax.persistence.EntityManagerFactory;

import brimevel.ent.UsuariosDocs;
import brimevel.epk.UsuariosDocsPK;

public class UsuariosDocsJpaController extends BaseJpaController {

    public UsuariosDocsJpaController(EntityManagerFactory emf) {
        super(emf, UsuariosDocs.class);
    }

    /**
     * New rows come with the user and the document set; the key is built from them
     * (a missing one is left to the validation).
     */
    @Override
    protected void asignarId(Object object) {
        UsuariosDocs asignacion = (UsuariosDocs) object;
        if (asignacion.getUsuario() != null && asignacion.getDocumento() != null) {
            asignacion.setIdasignacionpk(new UsuariosDocsPK(asignacion.getUsuario().getIdusuario(), asignacion.getDocumento().getIddocumento()));
        }
    }
}
