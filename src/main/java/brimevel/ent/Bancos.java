/*
 * JPA entity for the bancos table describing a bank account: display name, account number, the
 * banking entity it belongs to, an optional description and a status. The status is kept as an
 * integer column and exposed as the TipoEstado enum, converting in both directions through the
 * enum's getEnum and getValue. Identity, equality and hashing rest on the database-generated
 * idcuenta.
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

import nescer.table.ant.DisplayEnum;
import nescer.table.ant.DisplayName;
import nescer.table.enu.TipoEstado;

@Entity
@Table(name = "bancos")
@XmlRootElement
@NamedQueries(
        @NamedQuery(name = "Bancos.findAll", query = "SELECT b FROM Bancos b Order by b.descripcion"))
public class Bancos implements Serializable {

    private static final long serialVersionUID = 1L;
    /**
     * Generated by the database on insert; the one-argument constructor presets it instead.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Basic(optional = false)
    @DisplayName(displayName = "id", edit = false)
    @Column(name = "idcuenta", nullable = false)
    private Integer idcuenta;

    /**
     * Validation rejects a null name, and the column is declared with length 50.
     */
    @NotNull(message = "Debe especificar el nombre de la Cuenta")
    @Basic(optional = false)
    @DisplayName(displayName = "Nombre de la Cuenta", edit = true)
    @Column(name = "nombrecuenta", nullable = false, length = 50)
    private String nombrecuenta;

    @NotNull(message = "Debe especificar el número de la Cuenta")
    @Basic(optional = false)
    @DisplayName(displayName = "Número de la Cuenta", edit = true)
    @Column(name = "numero", nullable = false, length = 30)
    private String numero;

    /**
     * Required bank entity: both validation and the not-null join column forbid null.
     */
    @NotNull(message = "Debe especificar una Entidad bancaria")
    @DisplayName(displayName = "Entidad bancaria", edit = true)
    @JoinColumn(name = "identidad", referencedColumnName = "identidad", nullable = false)
    @ManyToOne(optional = false)
    private Entidades identidad;

    @Basic(optional = true)
    @DisplayName(displayName = "Descripción", edit = true)
    @Column(name = "descripcion", nullable = true, length = 30)
    private String descripcion;

    /**
     * Raw status code, read and written only through the TipoEstado accessors.
     */
    @Basic(optional = false)
    @DisplayEnum(enumClass = nescer.table.enu.TipoEstado.class)
    @DisplayName(displayName = "Estado", edit = true)
    @Column(name = "estado", nullable = false)
    private Integer estado;

    public Bancos() {
    }

    public Bancos(Integer idcuenta) {
        this.idcuenta = idcuenta;
    }

    public Integer getIdcuenta() {
        return idcuenta;
    }

    public void setIdcuenta(Integer idcuenta) {
        this.idcuenta = idcuenta;
    }

    public String getNombreCuenta() {
        return nombrecuenta;
    }

    public void setNombreCuenta(String nombrecuenta) {
        this.nombrecuenta = nombrecuenta;
    }

    public String getNumero() {
        return numero;
    }

    public void setNumero(String numero) {
        this.numero = numero;
    }

    public Entidades getEntidad() {
        return identidad;
    }

    public void setEntidad(Entidades entidad) {
        this.identidad = entidad;
    }

    public String getDescripcion() {
        return descripcion;
    }

    public void setDescripcion(String descripcion) {
        this.descripcion = descripcion;
    }

    /**
     * Null when no status is stored; otherwise the enum that TipoEstado.getEnum matches to the
     * code.
     */
    public TipoEstado getEstado() {
        if (estado != null) {
            return TipoEstado.getEnum(estado);
        }
        return null;
    }

    /**
     * Needs a non-null status, since a null argument throws NullPointerException on getValue.
     */
    public void setEstado(TipoEstado estado) {
        this.estado = estado.getValue();
    }

    @Override
    public int hashCode() {
        int hash = 0;
        // Hash uses only the id, so instances without one hash to 0.
        hash += (getIdcuenta() != null ? getIdcuenta().hashCode() : 0);
        return hash;
    }

    @Override
    public boolean equals(Object object) {
        // TODO: Warning - this method won't work in the case the id fields are not set
        if (!(object instanceof Bancos)) {
            return false;
        }
        Bancos other = (Bancos) object;
        // Two accounts without ids compare equal; otherwise the ids must match.
        if ((this.getIdcuenta() == null && other.getIdcuenta() != null) || (this.getIdcuenta() != null && !this.idcuenta.equals(other.idcuenta))) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        // Account name followed by the entity's own text; a missing part prints as null.
        return nombrecuenta + ", " + identidad;
    }
}
