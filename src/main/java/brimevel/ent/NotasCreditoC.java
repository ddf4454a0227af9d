/*
 * JPA entity for a credit note, a subtype of DocumentosPago stored in table notascreditoc, whose
 * idnota column joins to the parent's iddocpago. It adds a required document-type link, and its
 * toString combines that with the number inherited from DocumentosPago.
 */
package brimevel.ent;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.PrimaryKeyJoinColumn;
import javax.persistence.Table;
import javax.validation.constraints.NotNull;
import javax.xml.bind.annotation.XmlRootElement;

@Entity
@Table(name = "notascreditoc")
@PrimaryKeyJoinColumn(name = "idnota", referencedColumnName = "iddocpago")
@XmlRootElement
@NamedQueries(
        @NamedQuery(name = "NotasCreditoC.findAll", query = "SELECT n FROM NotasCreditoC n")
)
public class NotasCreditoC extends DocumentosPago implements Serializable {
    private static final long serialVersionUID = 1L;

    @NotNull(message = "Debe seleccionar un documento")
    @JoinColumn(name = "iddocumento", referencedColumnName = "iddocumento", nullable = false)
    @ManyToOne(optional = false)
    private Documentos iddocumento; // tipo de documento

    public NotasCreditoC() {
    }

    /**
     * Passes the id to DocumentosPago, which holds the shared identifier.
     */
    public NotasCreditoC(Integer idnota) {
        super(idnota);
    }

    public Documentos getDocumento() {
        return iddocumento;
    }

    public void setDocumento(Documentos documento) {
        this.iddocumento = documento;
    }

    @Override
    public String toString() {
        // If the document is "NC" and the number is 12, the result is "NC No. 12"; when no
        // document is set, null is returned instead of text.
        if (iddocumento != null) {
            return iddocumento+" No. "+getNumero();
        }
        return null;
    }
    
}
