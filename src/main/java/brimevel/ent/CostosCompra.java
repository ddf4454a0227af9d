/*
 * Maps one cost charged against a purchase, keyed by the pair of purchase and cost through the
 * embedded CostosCompraPK. The two ManyToOne links use MapsId, so their ids fill the matching
 * parts of the embedded key and share its columns. orden sets the sort order of findAll, and
 * aplicar is a flag that reads as false when the column is null.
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
import javax.xml.bind.annotation.XmlRootElement;

import brimevel.epk.CostosCompraPK;

@Entity
@Table(name = "costoscompra")
@XmlRootElement
@NamedQueries({
    @NamedQuery(name = "CostosCompra.findAll", query = "SELECT c FROM CostosCompra c ORDER BY c.orden")})
public class CostosCompra implements Serializable {

    private static final long serialVersionUID = 1L;

    // The key holds idcompra and idcosto parts, so there is at most one row for each pair of
    // purchase and cost.
    @EmbeddedId
    private CostosCompraPK idccomprapk;

    @Basic(optional = false)
    @Column(name = "monto", nullable = false)
    private double monto;
    
    @ManyToOne
    @MapsId("idcompra")
    @JoinColumn(name = "idcompra")
    private Compras idcompra;
    
    @ManyToOne
    @MapsId("idcosto")
    @JoinColumn(name = "idcosto")
    private Costos idcosto;

    @Basic(optional = false)
    @Column(name = "observaciones", nullable = true, length = 100)
    private String observaciones;

    @Basic(optional = false)
    @Column(name = "orden", nullable = false)
    private Short orden;

    @Basic(optional = false)
    @Column(name = "aplicar", nullable = true)
    private Boolean aplicar;

    // Starts with an empty key object so the embedded id is never null, leaving the MapsId
    // relations to fill in its parts.
    public CostosCompra() {
        this.idccomprapk = new CostosCompraPK();
    }

    // Builds only the key and leaves the compra and costo links null, so setCosto must be called
    // before toString.
    public CostosCompra(Integer idccompra, Integer idcosto) {
        this.idccomprapk = new CostosCompraPK(idccompra, idcosto);
    }

    // Reads the ids of compra and costo, so both must be non-null; a compra that has no id yet
    // gives a key whose idcompra part is null.
    public CostosCompra(Compras compra, Costos costo, double monto, Short orden) {
        this.monto = monto;
        this.orden = orden;
        this.idcompra = compra;
        this.idcosto = costo;
        this.idccomprapk = new CostosCompraPK(compra.getIdcompra(), costo.getIdcosto());
    }

    // Returns the embedded CostosCompraPK; the Costos link itself is read with getCosto.
    public CostosCompraPK getIdcosto() {
        return idccomprapk;
    }

    public void setIdcosto(CostosCompraPK idccompra) {
        this.idccomprapk = idccompra;
    }

    public Short getOrden() {
        return orden;
    }

    public void setOrden(Short orden) {
        this.orden = orden;
    }

    public double getMonto() {
        return monto;
    }

    public void setMonto(double monto) {
        this.monto = monto;
    }

    public String getObservaciones() {
        return observaciones;
    }

    public void setObservaciones(String observaciones) {
        this.observaciones = observaciones;
    }

    public Compras getCompra() {
        return idcompra;
    }

    public void setCompra(Compras compra) {
        this.idcompra = compra;
    }

    public Costos getCosto() {
        return idcosto;
    }

    public void setCosto(Costos costo) {
        this.idcosto = costo;
    }

    public Boolean isAplicar() {

        // A null aplicar column reads as false.
        if (aplicar != null) {
            return aplicar;
        }
        return false;
    }

    // Takes a primitive, so once set, aplicar cannot be set back to null through this method.
    public void setAplicar(boolean value) {
        this.aplicar = value;
    }

    // Hashes the embedded key, so lines of different compras with the same cost type are distinct.
    @Override
    public int hashCode() {
        int hash = 0;
        hash += (idccomprapk != null ? idccomprapk.hashCode() : 0);
        return hash;
    }

    @Override
    public boolean equals(Object object) {
        // TODO: Warning - this method won't work in the case the id fields are not set
        if (!(object instanceof CostosCompra)) {
            return false;
        }
        CostosCompra other = (CostosCompra) object;
        // Two rows with null keys compare equal; otherwise equality falls to
        // CostosCompraPK.equals.
        if ((this.idccomprapk == null && other.idccomprapk != null) || (this.idccomprapk != null && !this.idccomprapk.equals(other.idccomprapk))) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        // With cost descripcion "Flete" and monto 125.5 this yields "Flete 125.5". The char ' '
        // joins as text because the left operand is already a String.
        return idcosto.getDescripcion() + ' ' + String.valueOf(monto);
    }

}
