/*
 * Assignment of a document to a user, stored in usuariosdocs with a composite key of user id and
 * document id. The embedded UsuariosDocsPK holds the key. MapsId binds each part of the key to the
 * matching many-to-one relation, so the key values follow the linked Usuarios and Documentos.
 * Equality and hashing go through that key.
 */
package brimevel.ent;

import java.io.Serializable;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.MapsId;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;
import javax.xml.bind.annotation.XmlRootElement;

import brimevel.epk.UsuariosDocsPK;

@Entity
@Table(name = "usuariosdocs")
@XmlRootElement
@NamedQueries({
        // Sorted by the user relation first, then by the linked document's description.
        @NamedQuery(name = "UsuariosDocs.findAll",
                query = "SELECT d FROM UsuariosDocs d ORDER BY d.idusuario, d.iddocumento.descripcion")})
public class UsuariosDocs implements Serializable {
    private static final long serialVersionUID = 1L;

    @EmbeddedId
    protected UsuariosDocsPK idasignacionpk;

    // MapsId names the iddocumento part of the embedded key, so this relation supplies that
    // column.
    @ManyToOne
    @MapsId("iddocumento")
    @JoinColumn(name = "iddocumento")
    private Documentos iddocumento;

    @ManyToOne
    @MapsId("idusuario")
    @JoinColumn(name = "idusuario")
    private Usuarios idusuario;

    // Creates an empty key so that MapsId has an object to fill when the relations are set.
    public UsuariosDocs() {
        idasignacionpk = new UsuariosDocsPK();
    }

    // Builds the key from raw ids; the relations still have to be set before they can be
    // navigated.
    public UsuariosDocs(Integer idusuario, Integer iddocumento) {
        this.idasignacionpk = new UsuariosDocsPK(idusuario, iddocumento);
    }

    public UsuariosDocsPK getIdasignacionpk() {
        return idasignacionpk;
    }

    public void setIdasignacionpk(UsuariosDocsPK idasignacionpk) {
        this.idasignacionpk = idasignacionpk;
    }

    public Documentos getDocumento() {
        return iddocumento;
    }

    public void setDocumento(Documentos documento) {
        this.iddocumento = documento;
    }

    public Usuarios getUsuario() {
        return idusuario;
    }

    public void setUsuario(Usuarios usuario) {
        this.idusuario = usuario;
    }

    @Override
    public int hashCode() {
        int hash = 0;
        hash += (idasignacionpk != null ? idasignacionpk.hashCode() : 0);
        return hash;
    }

    @Override
    public boolean equals(Object object) {
        // TODO: Warning - this method won't work in the case the id fields are not set
        if (!(object instanceof UsuariosDocs)) {
            return false;
        }
        UsuariosDocs other = (UsuariosDocs) object;
        if ((this.idasignacionpk == null && other.idasignacionpk != null)
                || (this.idasignacionpk != null && !this.idasignacionpk.equals(other.idasignacionpk))) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        // Reads the description through the document relation, so the document must be loaded or
        // set.
        return this.iddocumento.getDescripcion();
    }
}
