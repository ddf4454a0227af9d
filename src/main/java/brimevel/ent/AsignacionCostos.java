/*
 * Stores the amount of one cost applied to one product, keyed by the pair of cost id and product
 * id. MapsId fills the embedded AsignacionCostosPK from the two relationships, so each product can
 * hold at most one row per cost. A constructor can build an empty key, a key from raw ids, or a
 * key from the entities together with the amount.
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

import brimevel.epk.AsignacionCostosPK;

@Entity
@Table(name = "asignacioncostos")
@XmlRootElement
@NamedQueries({
    @NamedQuery(name = "AsignacionCostos.findAll", query = "SELECT a FROM AsignacionCostos a")
})
public class AsignacionCostos implements Serializable
{
	private static final long serialVersionUID = 1L;
	
	// Every constructor creates it, so it is not null on a new instance.
	@EmbeddedId
	private AsignacionCostosPK idasignacionpk;
	
	@NotNull(message = "Debe asignar un costo")
	@ManyToOne
	@MapsId("idcosto")
	@JoinColumn(name="idcosto")
	private Costos idcosto;

        // Bean validation rejects a null amount before saving.
        @NotNull(message = "Debe asignar un valor")
        @Basic(optional = false)
        @DisplayName(displayName = "Valor", edit = true)
        @Column(name = "valor", nullable = true)
        private Double valor;
        
        
	@NotNull(message = "Debe asignar un producto")
	@ManyToOne
	@MapsId("idproducto")
	@JoinColumn(name = "idproducto")
	private Productos idproducto;
	

	public AsignacionCostos() { 
		this.idasignacionpk = new AsignacionCostosPK();
	}

	public AsignacionCostos(Integer idcosto, Integer idproducto) {
		// Takes the cost id first and the product id second, matching the key constructor.
		this.idasignacionpk = new AsignacionCostosPK(idcosto, idproducto);
	}
	public AsignacionCostos(Productos producto, Costos costo, Double valor) {
            this.idproducto = producto;
            this.idcosto = costo;
            this.valor = valor;
            // Builds the key from the entities' ids, so neither entity may be null.
            this.idasignacionpk = new AsignacionCostosPK(costo.getIdcosto(), producto.getIdproducto());
	}

	
	public AsignacionCostosPK getIdasignacion() {
		return idasignacionpk;
	}

	public void setIdasignacion(AsignacionCostosPK idasignacion) {
		this.idasignacionpk = idasignacion;
	}

	public Double getValor()
	{
            return this.valor;
	}
	
	public void setValor(Double valor)
	{
            this.valor = valor;
	}
	
	public Productos getProducto () {
		return this.idproducto;
	}
	
	public void setProducto(Productos producto) {
		this.idproducto = producto;
	}

	public Costos getCosto() {
		return this.idcosto;
	}
	
	public void setCosto(Costos costo) {
		this.idcosto = costo;
	}

    @Override
    public int hashCode() {
        int hash = 0;
        // Relies only on the embedded key's hashCode.
        hash += (idasignacionpk != null ? idasignacionpk.hashCode() : 0);
        return hash;
    }

    @Override
    public boolean equals(Object object) {
        // TODO: Warning - this method won't work in the case the id fields are not set
        if (!(object instanceof AsignacionCostos)) {
            return false;
        }
        AsignacionCostos other = (AsignacionCostos) object;
        // Equal when the embedded keys are equal by their own equals, whatever valor holds.
        if ((this.idasignacionpk == null && other.idasignacionpk != null) 
                || (this.idasignacionpk != null && !this.idasignacionpk.equals(other.idasignacionpk))) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        // Joins the product and cost descriptions with no separator, so "Tornillo" and "Flete"
        // give "TornilloFlete".
        return this.idproducto.getDescripcion() + this.idcosto.getDescripcion();
    }
    
    
}
