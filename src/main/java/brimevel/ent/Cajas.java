/*
 * JPA entity for the cajas table holding cash boxes with a description, a type and a status. Type
 * and status are integer columns exposed as the TipoCaja and TipoEstado enums through their
 * getEnum and getValue methods. The id is not generated, so it must be assigned before persisting;
 * equality and hashing depend on that id alone.
 */
package brimevel.ent;

import java.io.Serializable;

import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;
import javax.validation.constraints.NotNull;
import javax.xml.bind.annotation.XmlRootElement;

import nescer.table.ant.DisplayEnum;
import nescer.table.ant.DisplayName;
import nescer.table.enu.TipoEstado;

import brimevel.enu.TipoCaja;

@Entity
@Table(name = "cajas")
@XmlRootElement
@NamedQueries(
        @NamedQuery(name = "Cajas.findAll", query = "SELECT c FROM Cajas c Order by c.descripcion"))
public class Cajas implements Serializable {
    private static final long serialVersionUID = 1L;
    @Id
    @Basic(optional = false)
    @DisplayName(displayName = "id", edit = false)
    @Column(name = "idcaja", nullable = false)
    private Integer idcaja;
    @NotNull(message = "Se debe especificar una Descripción")
    @Basic(optional = false)
    @DisplayName(displayName = "Descripción", edit = true)
    @Column(name = "descripcion", nullable = false, length = 50)
    private String descripcion;
    /**
     * The column definition supplies a database default only when the schema is created from this
     * mapping; the field itself stays null until setTipo is called.
     */
    @Basic(optional = false)
    @DisplayEnum(enumClass = TipoCaja.class)
    @DisplayName(displayName = "Tipo", edit = true)
    @Column(name = "tipo", nullable = false, columnDefinition = "int not null default 1")
    private Integer tipo;
    @Basic(optional = false)
    @DisplayEnum(enumClass = nescer.table.enu.TipoEstado.class)
    @DisplayName(displayName = "Estado", edit = true)
    @Column(name = "estado", nullable = false)
    private Integer estado;

    public Cajas() {
    }

    public Cajas(Integer idcaja) {
        this.idcaja = idcaja;
    }

    public Integer getIdcaja() {
        return idcaja;
    }

    public void setIdcaja(Integer idcaja) {
        this.idcaja = idcaja;
    }

    public String getDescripcion() {
        return descripcion;
    }

    public void setDescripcion(String descripcion) {
        this.descripcion = descripcion;
    }

    /**
     * Null when no type is stored.
     */
    public TipoCaja getTipo() {
        if (tipo != null) {
            return TipoCaja.getEnum(tipo);
        }
        return null;
    }

    /**
     * A null type throws NullPointerException from getValue; setEstado behaves the same way.
     */
    public void setTipo(TipoCaja tipo) {
        this.tipo = tipo.getValue();
    }

    public TipoEstado getEstado() {
        if (estado != null) {
            return TipoEstado.getEnum(estado);
        }
        return null;
    }

    public void setEstado(TipoEstado estado) {
        this.estado = estado.getValue();
    }

    @Override
    public int hashCode() {
        int hash = 0;
        // Hash uses only the id; a box without one hashes to 0.
        hash += (getIdcaja() != null ? getIdcaja().hashCode() : 0);
        return hash;
    }

    @Override
    public boolean equals(Object object) {
        // TODO: Warning - this method won't work in the case the id fields are not set
        if (!(object instanceof Cajas)) {
            return false;
        }
        Cajas other = (Cajas) object;
        // Unequal when either id is set and this id is null or differs; two boxes without ids
        // compare equal.
        if ((this.getIdcaja() != null || other.getIdcaja() != null) && (this.getIdcaja() == null || !this.idcaja.equals(other.idcaja))) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return descripcion;
    }
}
