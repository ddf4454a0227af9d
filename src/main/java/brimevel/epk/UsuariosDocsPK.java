/*
 * Embeddable key of a user id and a document id. UsuariosDocsJpaController builds it from a row's
 * user and document, and equality and hashing cover both parts.
 */
package brimevel.epk;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Embeddable;

/**
 * Composite key of idusuario and iddocumento; equals and hashCode cover both.
 */
@Embeddable
public class UsuariosDocsPK implements Serializable {

    /**
     * Filled from Usuarios.getIdusuario and from the document's iddocumento.
     */
    private Integer idusuario;
    private Integer iddocumento;

    /**
     * JPA needs this no-argument constructor.
     */
    public UsuariosDocsPK() {}

    public UsuariosDocsPK(Integer idusuario, Integer iddocumento) {
        this.idusuario = idusuario;
        this.iddocumento = iddocumento;
    }

    public Integer getIdusuario() {
        return idusuario;
    }

    public void setIdusuario(Integer idusuario) {
        this.idusuario = idusuario;
    }

    public Integer getIddocumento() {
        return iddocumento;
    }

    public void setIddocumento(Integer iddocumento) {
        this.iddocumento = iddocumento;
    }

    @Override
    public int hashCode() {
        // Objects.hash tolerates null parts, so a half-built key still hashes.
        return Objects.hash(idusuario, iddocumento);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        // Rejects null and any other runtime class, subclasses included.
        if (obj == null || getClass() != obj.getClass()) return false;
        UsuariosDocsPK other = (UsuariosDocsPK) obj;
        return Objects.equals(this.idusuario, other.idusuario) && Objects.equals(this.iddocumento, other.iddocumento);
    }

    @Override
    public String toString() {
        // Debug text showing both parts.
        return "UsuariosDocsPK{" + "idusuario=" + idusuario + ", iddocumento=" + iddocumento + '}';
    }
}
