/*
 * Links a seller to a client through a composite key made of the client id and the seller id. The
 * key lives in an embedded AsignacionClientesPK. MapsId tells JPA to take each part of the key
 * from the matching relationship, so the same columns serve as both foreign keys and primary key.
 * Equality and hashing go through the embedded key.
 */
package brimevel.ent;

import java.io.Serializable;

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

import brimevel.epk.AsignacionClientesPK;

@Entity
@Table(name = "asignacionclientes")
@XmlRootElement
@NamedQueries ({
    @NamedQuery(name = "AsignacionClientes.findAll", query = "SELECT a FROM AsignacionClientes a")
})
public class AsignacionClientes implements Serializable
{

    private static final long serialVersionUID = 1L;
    
    // Every constructor creates it, so it is not null on a new instance.
    @EmbeddedId
    private AsignacionClientesPK idasignacionpk;
    
	
    // Shares the idvendedor column with the key's idvendedor part.
    @NotNull(message = "Debe asignar un Vendedor")
    @ManyToOne
    @MapsId("idvendedor")
    @JoinColumn(name="idvendedor")
    private Vendedores idvendedor;


    @NotNull(message = "Debe asignar un Cliente")
    @ManyToOne 
    @MapsId("idcliente")
    @JoinColumn(name = "idcliente")
    private Clientes idcliente;

    
    public AsignacionClientes() 
    { 
        idasignacionpk = new AsignacionClientesPK();
    }

    public AsignacionClientes(Integer idcliente, Integer idvendedor) 
    {
        // The key constructor takes the client id first and the seller id second.
        idasignacionpk = new AsignacionClientesPK(idcliente, idvendedor);
    }
    
    public AsignacionClientes(Integer idasignacion, Vendedores idvendedor, Clientes idcliente) 
    {
        this.idvendedor = idvendedor;
        this.idcliente = idcliente;
        // Reads the ids from both entities, so neither may be null.
        this.idasignacionpk = new AsignacionClientesPK(idcliente.getIdcliente(), idvendedor.getIdvendedor());
    }
    
    public AsignacionClientesPK getIdasignacion() {
        return idasignacionpk;
    }
    
    public void setIdasignacion(AsignacionClientesPK idasignacion) {
        this.idasignacionpk = idasignacion;
    }
    
    public Vendedores getVendedor () {
        return this.idvendedor;
    }
    
    public void setVendedor(Vendedores vendedor) {
        idvendedor = vendedor;
    }
    
     
    public Clientes getCliente () {
        return this.idcliente;
    }
    
    public void setCliente(Clientes cliente) {
        idcliente = cliente;
    }
    
		
    @Override
    public int hashCode() {
        int hash = 0;
        // Uses the embedded key's hash, so the result follows however AsignacionClientesPK defines
        // hashCode.
        hash += (idasignacionpk != null ? idasignacionpk.hashCode() : 0);
        return hash;
    }

    @Override
    public boolean equals(Object object) {
        // TODO: Warning - this method won't work in the case the id fields are not set
        if (!(object instanceof AsignacionClientes)) {
            return false;
        }
        AsignacionClientes other = (AsignacionClientes) object;
        if ((this.idasignacionpk == null && other.idasignacionpk != null) 
                || (this.idasignacionpk != null && !this.idasignacionpk.equals(other.idasignacionpk))) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        // Joins the seller and client names with " - ", for example "Ana - Taller Sur"; both
        // relationships must be set.
        return idvendedor.getNombre() + " - " + idcliente.getNombre();
    }
    
}
