/*
 * Associates a free-text value with one customer and one DatosVarios data item, stored in
 * datosclientes under a composite key. DatosClientesPK holds the two ids, and @MapsId binds each
 * many-to-one link to one part of that key, so the key and the linked entities must agree. equals
 * and hashCode rest on the key object alone.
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
import javax.validation.constraints.NotNull;
import javax.xml.bind.annotation.XmlRootElement;

import nescer.table.ant.DisplayName;

import brimevel.epk.DatosClientesPK;

@Entity
@Table(name = "datosclientes")
@XmlRootElement
@NamedQueries(
        @NamedQuery(name = "DatosClientes.findAll", query = "SELECT d FROM DatosClientes d")
)
public class DatosClientes implements Serializable {
    
	private static final long serialVersionUID = 1L;
	
	@EmbeddedId
    private DatosClientesPK idasignacionpk;
    
    @NotNull(message = "Debe asignar un Dato")
	@ManyToOne
    @MapsId(value = "iddato")
    @JoinColumn(name = "iddato")
    private DatosVarios iddato;
    
    @NotNull(message = "Debe asignar un Cliente")
    @ManyToOne
    @MapsId(value = "idcliente")
    @JoinColumn(name = "idcliente")
    private Clientes idcliente;
    
    @NotNull(message = "Debe asignar un Valor")
    @Basic(optional = false)
    @DisplayName(displayName = "Descripcion", edit = true)
    @Column(name = "valor", nullable = false, length = 100)
    private String valor;

    public DatosClientes() {
    	// Starts with an empty key object rather than null, giving @MapsId an instance to fill and
    	// letting hashCode and equals work on that object.
    	idasignacionpk = new DatosClientesPK();
    }

    public DatosClientes(Integer idcliente, Integer iddato) {
        // Builds the key from raw ids, customer first then data item; the iddato and idcliente
        // links stay null until setDato and setCliente are called.
        idasignacionpk = new DatosClientesPK(idcliente, iddato);
    }
    
    public DatosClientes(Clientes cliente, DatosVarios dato, String valor) {
    	// Both cliente and dato must be non-null and already carry their ids, because their
    	// getters feed the key; a null argument throws NullPointerException.
    	this.valor = valor;
    	this.iddato = dato;
    	this.idcliente = cliente;
    	this.idasignacionpk = new DatosClientesPK(cliente.getIdcliente(), dato.getIddato());
    }
    
    public DatosClientesPK getIdasignacion() {
        return idasignacionpk;
    }

    public void setIdasignacion(DatosClientesPK idasignacion) {
        // Replacing the key does not touch the iddato or idcliente links, so callers must keep
        // them consistent.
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

    public Clientes getCliente() {
        return this.idcliente;
    }

    public void setCliente(Clientes cliente) {
    	// Changes only the link; the key built earlier is left as it was.
    	this.idcliente = cliente;
    }
        
    @Override
    public int hashCode() {
        int hash = 0;
        // Delegates to the key object's hashCode, or uses 0 when the key has been set to null.
        hash += (idasignacionpk != null ? idasignacionpk.hashCode() : 0);
        return hash;
    }

    @Override
    public boolean equals(Object object) {
        // TODO: Warning - this method won't work in the case the id fields are not set
        if (!(object instanceof DatosClientes)) {
            return false;
        }
        DatosClientes other = (DatosClientes) object;
        // Equality is decided by the key object's equals; two rows with null keys compare equal.
        if ((this.idasignacionpk == null && other.idasignacionpk != null) || (this.idasignacionpk != null && !this.idasignacionpk.equals(other.idasignacionpk))) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
    	// Returns the stored text as the display form, which is null while valor is unset.
    	return valor;
    }
}
