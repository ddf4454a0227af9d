/*
 * A JPA entity for the propiedades table holding named settings. Each has a description, a text
 * value, a type code read as TipoPropiedad and a group code read as TipoGrupo. Both codes are
 * stored as numbers and converted on each get and set, and the group is narrowed to a short for
 * its column. Equality and hashing use only the generated id.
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
import javax.xml.bind.annotation.XmlRootElement;

import nescer.table.ant.DisplayEnum;
import nescer.table.ant.DisplayName;

import brimevel.enu.TipoGrupo;
import brimevel.enu.TipoPropiedad;

@Entity
@Table(name = "propiedades")
@XmlRootElement
@NamedQueries({
    @NamedQuery(name = "Propiedades.findAll", query = "SELECT p FROM Propiedades p")})
public class Propiedades implements Serializable {
    private static final long serialVersionUID = 1L;

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Basic(optional = false)
    @DisplayName(displayName = "id", edit = false)
    @Column(name = "idpropiedad", nullable = false)
    private Integer idpropiedad;

    @Basic(optional = false)
    @DisplayName(displayName = "Descripción", edit = true)
    @Column(name = "descripcion", nullable = false, length = 20)
    private String descripcion;

    @Basic(optional = false)
    @DisplayName(displayName = "Valor", edit = true)
    @Column(name = "valor", nullable = true, length = 100)
    private String valor;

    @Basic(optional = false)
    @DisplayEnum(enumClass = TipoPropiedad.class)
    @DisplayName(displayName = "Tipo", edit = true)
    @Column(name = "tipo", nullable = false)
    private Integer tipo;

    // Has no display annotations, so the group code has no DisplayName metadata. It is reached
    // only through setTipoGrupo and getTipoGrupo.
    @Basic(optional = false)
    @Column(name = "grupo", nullable = false)
    private Short grupo;

    public Propiedades() {
    }

    public Propiedades(Integer idpropiedad) {
        this.idpropiedad = idpropiedad;
    }

    // Converts both enums to their codes at once, so neither argument may be null. The cast to
    // short keeps only the low 16 bits: a code of 40000 would be stored as -25536.
    public Propiedades(Integer idpropiedad, String descripcion, String valor, TipoPropiedad tipo, TipoGrupo grupo) {
        this.idpropiedad = idpropiedad;
        this.descripcion = descripcion;
        this.valor = valor;
        this.tipo = tipo.getValue();
        this.grupo = (short)grupo.getValue();
    }

    public Integer getIdpropiedad() {
        return idpropiedad;
    }

    public void setIdpropiedad(Integer idpropiedad) {
        this.idpropiedad = idpropiedad;
    }

    public String getDescripcion() {
        return descripcion;
    }

    public void setDescripcion(String descripcion) {
        this.descripcion = descripcion;
    }

    public String getValor() {
        return valor;
    }

    public void setValor(String valor) {
        this.valor = valor;
    }

    public TipoPropiedad getTipo() {
        // Converts the stored code through TipoPropiedad.getEnum, and returns null while no type
        // is set.
        if (tipo != null) return TipoPropiedad.getEnum(tipo);
        return null;
    }

    public void setTipo(TipoPropiedad tipo) {
        this.tipo = tipo.getValue();
    }

    public void setTipoGrupo(TipoGrupo grupo) {
        this.grupo = (short)grupo.getValue();
    }

    public TipoGrupo getTipoGrupo() {
        // Widens the stored short back to int for TipoGrupo.getEnum, and returns null while no
        // group has been set.
        if (grupo != null) return TipoGrupo.getEnum(grupo.intValue());
        return null;
    }

    @Override
    public int hashCode() {
        int hash = 0;
        hash += (idpropiedad != null ? idpropiedad.hashCode() : 0);
        return hash;
    }

    @Override
    public boolean equals(Object object) {
        // TODO: Warning - this method won't work in the case the id fields are not set
        if (!(object instanceof Propiedades)) {
            return false;
        }
        Propiedades other = (Propiedades) object;
        if ((this.idpropiedad == null && other.idpropiedad != null) || (this.idpropiedad != null && !this.idpropiedad.equals(other.idpropiedad))) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        // Renders as "description = value". For example, descripcion "decimales" with valor "2"
        // prints "decimales = 2", and a null value prints as null.
        return descripcion + " = " + valor;
    }
}
