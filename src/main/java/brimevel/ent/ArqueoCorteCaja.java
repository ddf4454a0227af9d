/*
 * Records one line of a cash count: how many units of a currency denomination were counted for a
 * cash operation. Only the denomination's numeric id is persisted. The DenominacionMoneda object
 * is transient and must be attached with setDenominacion after loading, which also copies its id
 * into the stored column. Equality and hashing use the generated id.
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
import javax.persistence.Transient;
import javax.xml.bind.annotation.XmlRootElement;

import nescer.table.ant.DisplayName;

import brimevel.bns.DenominacionMoneda;

@Entity
@Table(name = "arqueocortecaja")
@XmlRootElement
@NamedQueries ({
    // Orders rows by denomination id, not by the operation they belong to.
    @NamedQuery(name = "ArqueoCorteCajas.findAll", query = "SELECT a FROM ArqueoCorteCaja a Order by a.iddenominacion"),
    @NamedQuery(name = "ArqueoCorteCajas.findByIdarqueo", query = "SELECT a FROM ArqueoCorteCaja a WHERE a.idarqueo = :idarqueo")
})

public class ArqueoCorteCaja implements Serializable {
    private static final long serialVersionUID = 1L;
    
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Basic(optional = false)
    @DisplayName(displayName = "id", edit = false)
    @Column(name = "idarqueo", nullable = false)
    private Integer idarqueo;

    // Links the count to its cash operation through the idoperacion column.
    @JoinColumn(name = "idoperacion", referencedColumnName = "idoperacion", nullable = true)
    @ManyToOne (optional = false)
    private OperacionesCaja idoperacion;

    // Primitive int, so it reads as 0 rather than null before a value is set.
    @Basic(optional = false)
    @Column(name = "cantidad", nullable = false)
    private int cantidad;
    
    // Persisted key of the denomination; it has no setter of its own and changes only through
    // setDenominacion.
    @Basic(optional = false)
    @Column(name = "iddenominacion", nullable = false)
    private Integer iddenominacion;
    
    // Neither stored nor loaded, so it is null on every instance read from the database until
    // setDenominacion is called.
    @Transient
    private DenominacionMoneda denominacion;

    public ArqueoCorteCaja() { 
    
    }

    public ArqueoCorteCaja(Integer idarqueo) {
        this.idarqueo = idarqueo;
    }
    
    public Integer getIdarqueo() {
        return idarqueo;
    }

    public void setIdarqueo(Integer idarqueo) {
        this.idarqueo = idarqueo;
    }

    public OperacionesCaja getOperacionCaja() {
        return idoperacion;
    }
    
    public void setOperacionCaja(OperacionesCaja operacion) {
        this.idoperacion = operacion;
    }

    public int getCantidad() {
        return cantidad;
    }
    
    public void setCantidad(int cantidad) {
        this.cantidad = cantidad;
    }
    
    public Integer getIddenominacion() {
        return iddenominacion;
    }
    
    public DenominacionMoneda getDenominacion() {
        return denominacion;
    }
    
    public void setDenominacion(DenominacionMoneda denominacion) {
        this.denominacion = denominacion;
        // Copying the id here keeps the stored column in step with the attached object; a null
        // argument throws NullPointerException.
        this.iddenominacion = denominacion.getIddenominacion();
    }
    
    @Override
    public int hashCode() {
        int hash = 0;
        hash += (getIdarqueo() != null ? getIdarqueo().hashCode() : 0);
        return hash;
    }

    @Override
    public boolean equals(Object object) {
        // TODO: Warning - this method won't work in the case the id fields are not set
        if (!(object instanceof ArqueoCorteCaja)) {
            return false;
        }
        ArqueoCorteCaja other = (ArqueoCorteCaja) object;
        if ((this.getIdarqueo() == null && other.getIdarqueo() != null) 
                || (this.getIdarqueo() != null && !this.idarqueo.equals(other.idarqueo))) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        // Needs denominacion to be attached first, since the transient field is null after
        // loading.
        return denominacion.getDescripcion();
    }
    
}
