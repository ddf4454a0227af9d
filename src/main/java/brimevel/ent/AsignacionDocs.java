/*
 * JPA entity for the asignaciondocs table that links one document (Documentos) to one cash box
 * (Cajas), optionally to a warehouse (Almacenes), and marks whether that link is the default. The
 * id is generated by the database. The document and cash box are required foreign keys checked by
 * Bean Validation before the row is written, while the warehouse may be absent. Equality and
 * hashing rest only on the id, and the text form is the linked document's description.
 */
package brimevel.ent;

import java.io.Serializable;

import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;
import javax.validation.constraints.NotNull;
import javax.xml.bind.annotation.XmlRootElement;

import nescer.table.ant.DisplayName;

@Entity
@Table(name = "asignaciondocs")
@XmlRootElement
@NamedQueries({
    // findAll returns every assignment in no set order; findByIdasignacion expects a parameter
    // named idasignacion.
    @NamedQuery(name = "AsignacionDocs.findAll", query = "SELECT a FROM AsignacionDocs a"),
    @NamedQuery(name = "AsignacionDocs.findByIdasignacion", query = "SELECT a FROM AsignacionDocs a WHERE a.idasignacion = :idasignacion")})
public class AsignacionDocs implements Serializable {
    private static final long serialVersionUID = 1L;
    // Null on new instances; the database fills it on insert through an identity column, so it is
    // only known after the insert is flushed.
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Basic(optional = false)
    @DisplayName(displayName = "id", edit = false)
    @Column(name = "idasignacion", nullable = false)
    private Integer idasignacion;
    // Validation rejects a null document with this message before the row is written, and the join
    // column is also declared not null.
    @NotNull(message = "Debe especificar un documento")
    @DisplayName(displayName = "Documento", edit = true)
    @JoinColumn(name = "iddocumento", referencedColumnName = "iddocumento", nullable = false)
    @ManyToOne(optional = false)
    private Documentos iddocumento;
    @NotNull(message = "Debe especificar una caja")
    @DisplayName(displayName = "Caja", edit = true)
    @JoinColumn(name = "idcaja", referencedColumnName = "idcaja", nullable = false)
    @ManyToOne(optional = false)
    private Cajas idcaja;
    // The only optional relation here: a null warehouse stores a null idalmacen.
    @DisplayName(displayName = "Almacen", edit = true)
    @JoinColumn(name = "idalmacen", referencedColumnName = "idalmacen", nullable = true)
    @ManyToOne(optional = true)
    private Almacenes idalmacen;
    // Nullable flag; readers go through isPredeterminado, which turns null into false.
    @Basic(optional = false)
    @DisplayName(displayName = "Predeterminado", edit = true)
    @Column(name = "preo", nullable = true)
    private Boolean preo;

    public AsignacionDocs() {
    }

    /**
     * Id de asignacion documento y caja
     *
     * @return
     */
    public Integer getIdasignacion() {
        return idasignacion;
    }

    public void setIdasignacion(Integer idasignacion) {
        this.idasignacion = idasignacion;
    }

    public Documentos getDocumento() {
        return iddocumento;
    }

    public void setDocumento(Documentos documento) {
        this.iddocumento = documento;
    }

    public Cajas getCaja() {
        return idcaja;
    }

    public void setCaja(Cajas caja) {
        this.idcaja = caja;
    }

    public Almacenes getAlmacen() {
        return idalmacen;
    }

    public void setAlmacen(Almacenes almacen) {
        this.idalmacen = almacen;
    }

    // Never returns null: an unset flag reads as false.
    public Boolean isPredeterminado() {
        if (preo == null) {
            return false;
        }
        return preo;
    }

    public void setPredeterminado(Boolean value) {
        preo = value;
    }

    @Override
    public int hashCode() {
        // Hash depends only on the id, so an unsaved instance hashes to 0 and its hash changes
        // once the database assigns an id.
        int hash = 0;
        hash += (idasignacion != null ? idasignacion.hashCode() : 0);
        return hash;
    }

    @Override
    public boolean equals(Object object) {
        // TODO: Warning - this method won't work in the case the id fields are not set
        if (!(object instanceof AsignacionDocs)) {
            return false;
        }
        AsignacionDocs other = (AsignacionDocs) object;
        // Unequal when exactly one id is null or both are set and differ; two instances with null
        // ids compare equal.
        if ((this.idasignacion == null && other.idasignacion != null) || (this.idasignacion != null && !this.idasignacion.equals(other.idasignacion))) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        // Requires a document to be set; the text is that document's description.
        return iddocumento.getDescripcion();
    }
}
