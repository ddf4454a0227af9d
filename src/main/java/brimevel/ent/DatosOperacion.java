/*
 * Associates a free-text value with one warehouse operation and one DatosVarios data item, stored
 * in datosoperacion under a composite key. DatosOperacionPK holds both ids, and @MapsId ties each
 * many-to-one link to one part of that key, so links and key must match. A transient temporary
 * value travels with the instance but is never persisted, and equality rests on the key object.
 */
package brimevel.ent;

import java.io.Serializable;

import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.MapsId;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;
import javax.persistence.Transient;
import javax.validation.constraints.NotNull;
import javax.xml.bind.annotation.XmlRootElement;

import brimevel.epk.DatosOperacionPK;

@Entity
@Table(name = "datosoperacion")
@XmlRootElement
@NamedQueries(
        @NamedQuery(name = "DatosOperacion.findAll", query = "SELECT d FROM DatosOperacion d")
)
public class DatosOperacion implements Serializable {
    
	private static final long serialVersionUID = 1L;
	
	@EmbeddedId
    private DatosOperacionPK idasignacionpk;
    
    @NotNull(message = "Debe asignar un Valor")
    @Basic(optional = false)
    @Column(name = "valor", nullable = false, length = 100)
    private String valor;
    
    @NotNull(message = "Debe asignar un Dato")
	@ManyToOne
    @MapsId(value = "iddato")
    @JoinColumn(name = "iddato")
    private DatosVarios iddato;
    
    /**
     * The idoperacion part of the key is derived the same way from the linked OperacionesAlmacen.
     */
    @NotNull(message = "Debe asignar una Operacion")
	@ManyToOne
    @MapsId(value = "idoperacion")
    @JoinColumn(name = "idoperacion")
    private OperacionesAlmacen idoperacion;
    
    /**
     * Transient, so tempvalue is never written to the table and is lost when the entity is
     * reloaded; it is separate from valor.
     */
    @Transient
    private String tempvalue;

    public DatosOperacion() {
    	// An empty key object instead of null gives @MapsId something to fill and keeps hashCode
    	// off the null branch.
    	idasignacionpk = new DatosOperacionPK();
    }

    public DatosOperacion(Integer idoperacion, Integer iddato) {
        // Key from raw ids, operation first then data item; the entity links remain null until
        // setOperacion and setDato are called.
        idasignacionpk = new DatosOperacionPK(idoperacion, iddato);
    }
    
    public DatosOperacion(OperacionesAlmacen operacion, DatosVarios dato, String valor) {
    	this.valor = valor;
    	this.iddato = dato;
    	this.idoperacion = operacion;
    	// Both operacion and dato must be non-null with ids already assigned, since their getters
    	// supply the key; null throws NullPointerException.
    	this.idasignacionpk = new DatosOperacionPK(operacion.getIdoperacion(), dato.getIddato());
    }
    
    public DatosOperacionPK getIdasignacion() {
        return idasignacionpk;
    }

    public void setIdasignacion(DatosOperacionPK idasignacion) {
        // Setting a new key leaves the iddato and idoperacion links unchanged, so the caller keeps
        // them in step.
        this.idasignacionpk = idasignacion;
    }

    public String getValor() {
        return valor;
    }

    public void setValor(String valor) {
        this.valor = valor;
    }

    public DatosVarios getDato() {
        return this.iddato;
    }

    public void setDato(DatosVarios dato) {
    	this.iddato = dato;
    }

    public OperacionesAlmacen getOperacion() {
        return this.idoperacion;
    }

    public void setOperacion(OperacionesAlmacen operacion) {
    	// Updates only the link, not the key built earlier.
    	this.idoperacion = operacion;
    }

    public String getValorTemp() {
        return tempvalue;
    }

    public void setValorTemp(String value) {
        tempvalue = value;
    }
        
    @Override
    public int hashCode() {
        int hash = 0;
        // Hash comes from the key object, or 0 if the key has been set to null.
        hash += (idasignacionpk != null ? idasignacionpk.hashCode() : 0);
        return hash;
    }

    @Override
    public boolean equals(Object object) {
        // TODO: Warning - this method won't work in the case the id fields are not set
        if (!(object instanceof DatosOperacion)) {
            return false;
        }
        DatosOperacion other = (DatosOperacion) object;
        // Delegates to the key's equals; two instances whose keys are both null are equal.
        if ((this.idasignacionpk == null && other.idasignacionpk != null) || (this.idasignacionpk != null && !this.idasignacionpk.equals(other.idasignacionpk))) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
    	// Display form is the stored value text, null until valor is set.
    	return valor;
    }
        
}
