/*
 * JPA entity for a debit note recorded as a kind of supplier-account entry. It extends
 * CuentaProveedores and is stored in table notasdebitop, whose idnota column joins to the parent's
 * idcuenta. The note id is therefore the same value as the inherited idcuenta, and getIdnota and
 * setIdnota simply forward to it. It adds a required document type, number and date, plus an
 * optional description, and toString joins the document with the number.
 */
package brimevel.ent;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.PrimaryKeyJoinColumn;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import javax.validation.constraints.NotNull;
import javax.xml.bind.annotation.XmlRootElement;

import nescer.table.ant.DisplayName;

/**
 * The primary-key join makes each note row share its id with one CuentaProveedores row.
 */
@Entity
@Table(name = "notasdebitop")
@PrimaryKeyJoinColumn(name = "idnota", referencedColumnName = "idcuenta")
@XmlRootElement
@NamedQueries(
        @NamedQuery(name = "NotasDebitoP.findAll", query = "SELECT n FROM NotasDebitoP n")
)
public class NotasDebitoP extends CuentaProveedores implements Serializable {
    private static final long serialVersionUID = 1L;

    @NotNull(message = "Debe seleccionar un documento")
    @JoinColumn(name = "iddocumento", referencedColumnName = "iddocumento", nullable = false)
    @ManyToOne(optional = false)
    private Documentos iddocumento; // tipo de documento

    /**
     * DisplayName gives this field the label "Número" and marks it editable for the table
     * annotation support.
     */
    @NotNull(message = "Debe especificar un número")
    @Basic(optional = false)
    @DisplayName(displayName = "Número", edit = true)
    @Column(name = "numero", nullable = false)
    private Long numero; // numero del documento

    @NotNull(message = "Debe asignar una fecha")
    @Basic(optional = false)
    @Column(name = "fecha", nullable = false)
    @Temporal(TemporalType.DATE)
    private Date fecha; // fecha del documentos

    @Basic(optional = false)
    @DisplayName(displayName = "Descripcion", edit = true)
    @Column(name = "descripcion", nullable = true, length = 50)
    private String descripcion;

    public NotasDebitoP() {
    }

    /**
     * The id goes to CuentaProveedores, which stores it as idcuenta.
     */
    public NotasDebitoP(Integer idnota) {
        super(idnota);
    }

    /**
     * This forwards to the inherited account id, so the note id and account id are always one
     * value.
     */
    public Integer getIdnota() {
        return getIdcuenta();
    }

    public void setIdnota(Integer idnota) {
        super.setIdcuenta(idnota);
    }

    public Documentos getDocumento() {
        return iddocumento;
    }

    public void setDocumento(Documentos documento) {
        this.iddocumento = documento;
    }

    public Long getNumero() {
        return numero;
    }

    public void setNumero(Long numero) {
        this.numero = numero;
    }

    public String getDescripcion() {
        return descripcion;
    }

    public void setDescripcion(String descripcion) {
        this.descripcion = descripcion;
    }

    public Date getFecha() {
        return fecha;
    }

    public void setFecha(Date fecha) {
        this.fecha = fecha;
    }

    @Override
    public String toString() {
        // With document "ND" and number 4 this gives "ND No. 4"; it returns null when no document
        // is set.
        if (iddocumento != null) {
            return iddocumento+" No. "+numero;
        }
        return null;
    }
    
}
