/*
 * JPA entity for received cheques, stored in chequesc as a subtype of DocumentosPago whose row
 * shares its key with the parent row, joining idcheque to iddocpago. It adds the issuing banking
 * entity, which the not-null join column requires. getIdcheque and setIdcheque read and write the
 * inherited iddocpago.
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
import javax.xml.bind.annotation.XmlRootElement;

@Entity
@Table(name = "chequesc")
@PrimaryKeyJoinColumn(name = "idcheque", referencedColumnName = "iddocpago")
@XmlRootElement
@NamedQueries(
        @NamedQuery(name = "ChequesC.findByCliente",
                query = "SELECT c FROM ChequesC c WHERE c.idcliente = :cliente"))
public class ChequesC extends DocumentosPago implements Serializable {
    private static final long serialVersionUID = 1L;
    @JoinColumn(name = "identidad", referencedColumnName = "identidad", nullable = false)
    @ManyToOne(optional = false)
    private Entidades identidad;

    public ChequesC() {
    }

    public ChequesC(Integer idcheque) {
        super(idcheque);
    }

    public Integer getIdcheque() {
        return this.getIddocpago();
    }

    public void setIdcheque(Integer idcheque) {
        this.setIddocpago(idcheque);
    }

    public Entidades getEntidad() {
        return identidad;
    }

    public void setEntidad(Entidades entidad) {
        this.identidad = entidad;
    }

    @Override
    public String toString() {
        // The text is the cheque number, followed by the entity only when one is set.
        String tostring = "CHEQUE No. " + getNumero();
        if (identidad != null) {
            tostring = tostring + ", " + identidad;
        }
        return tostring;
    }
}
