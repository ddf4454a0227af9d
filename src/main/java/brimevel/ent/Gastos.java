/*
 * Maps the gastos table, a list of expense types with a generated id and a description. tipo and
 * estado are stored as integer codes and exposed as the TipoGasto and TipoEstado enums. The
 * getters turn a stored code into an enum through getEnum, and the setters store the enum's
 * getValue. Equality and hashing use the id only.
 */
package brimevel.ent;

import java.io.Serializable;

import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;
import javax.validation.constraints.NotNull;
import javax.xml.bind.annotation.XmlRootElement;

import nescer.table.ant.DisplayEnum;
import nescer.table.ant.DisplayName;
import nescer.table.enu.TipoEstado;

import brimevel.enu.TipoGasto;

@Entity
@Table(name = "gastos")
@XmlRootElement
@NamedQueries({
    @NamedQuery(name = "Gastos.findAll", query = "SELECT g FROM Gastos g Order by g.descripcion"),
    @NamedQuery(name = "Gastos.findByIdgasto", query = "SELECT g FROM Gastos g WHERE g.idgasto = :idgasto")})
public class Gastos implements Serializable {

    private static final long serialVersionUID = 1L;
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Basic(optional = false)
    @DisplayName(displayName = "id",edit = false)
    @Column(name = "idgasto", nullable = false)
    private Integer idgasto;    
    @NotNull(message = "Se debe especificar una Descripción")
    @Basic(optional = false)
    @DisplayName(displayName = "Descripción",edit = true)
    @Column(name = "descripcion", nullable = false, length = 50)
    private String descripcion;
    // tipo is kept as an Integer column. The getter and setter translate it to and from TipoGasto,
    // so queries must compare against the integer code, not the enum.
    @NotNull(message = "Debe seleccionar un tipo")
    @Basic(optional = false)
    @DisplayName(displayName = "Tipo",edit = true)
    @DisplayEnum(enumClass = TipoGasto.class)
    @Column(name = "tipo", nullable = false)
    private Integer tipo;
    @Basic(optional = false)
    @DisplayEnum(enumClass = TipoEstado.class)
    @DisplayName(displayName = "Estado",edit = true)
    @Column(name = "estado", nullable = false)
    private Integer estado;  

    public Gastos() {
    }

    // The argument, named idcaja, is stored as idgasto.
    public Gastos(Integer idcaja) {
        this.idgasto = idcaja;
    }

    public Integer getIdgasto() {
        return idgasto;
    }

    public void setIdgasto(Integer idgasto) {
        this.idgasto = idgasto;
    }   

    public String getDescripcion() {
        return descripcion;
    }

    public void setDescripcion(String descripcion) {
        this.descripcion = descripcion;
    }
    
    // A null code gives null instead of a lookup. What getEnum returns for a code that matches no
    // constant is decided by TipoGasto.
    public TipoGasto getTipo() {
        if(tipo != null)
            return TipoGasto.getEnum(tipo);
        return null;
    }

    // tipo.getValue() is called directly, so passing null throws NullPointerException instead of
    // clearing the field.
    public void setTipo(TipoGasto tipo) {
        this.tipo = tipo.getValue();
    }
    
    // estado carries no @NotNull, so it can be null before the first insert, and this then returns
    // null.
    public TipoEstado getEstado() {
        if(estado != null)
            return TipoEstado.getEnum(estado);
        return null;
    }
    
    // As with setTipo, a null argument throws NullPointerException.
    public void setEstado(TipoEstado estado) {
        this.estado = estado.getValue();
    }

    // The hash is computed through getIdgasto, and an unsaved expense hashes to 0.
    @Override
    public int hashCode() {
        int hash = 0;
        hash += (getIdgasto() != null ? getIdgasto().hashCode() : 0);
        return hash;
    }

    @Override
    public boolean equals(Object object) {
        // TODO: Warning - this method won't work in the case the id fields are not set
        if (!(object instanceof Gastos)) {
            return false;
        }
        Gastos other = (Gastos) object;
        // Two expenses are equal when their ids match, and also when both ids are null.
        if ((this.getIdgasto() == null && other.getIdgasto() != null) || (this.getIdgasto() != null && !this.idgasto.equals(other.idgasto))) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return descripcion;
    }

}
