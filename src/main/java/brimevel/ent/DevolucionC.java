/*
 * Maps a row that ties a sale and a credit note together, keyed by both of them, and links it to a
 * warehouse operation whose date orders the findAll query. The embedded DevolucionCPK holds the
 * sale id and the note id. The two @MapsId relations share those key columns, so assigning the
 * Ventas and NotasCreditoC objects supplies the key values. Equality and hashing rest only on the
 * composite key.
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
import javax.xml.bind.annotation.XmlRootElement;

import brimevel.epk.DevolucionCPK;

@Entity
@Table(name = "devolucionc")
@XmlRootElement
@NamedQueries(
    @NamedQuery(name = "DevolucionC.findAll", query = "SELECT d FROM DevolucionC d ORDER BY d.idoperacion.fecha")
)
public class DevolucionC implements Serializable {

    private static final long serialVersionUID = 1L;
    @EmbeddedId private DevolucionCPK iddevolucionpk;
    @JoinColumn(name = "idoperacion", referencedColumnName = "idoperacion", nullable = true)
    @ManyToOne(optional = false)
    private OperacionesAlmacen idoperacion;
    @ManyToOne
    @MapsId("idnota")
    @JoinColumn(name = "idnota")
    private NotasCreditoC idnota;

    @ManyToOne
    @MapsId("idventa")
    @JoinColumn(name = "idventa")
    private Ventas idventa;
    public DevolucionC() {
        // Starts with an empty key object so @MapsId has one to fill from the assigned note and
        // sale.
        iddevolucionpk = new DevolucionCPK();
    }

    public DevolucionC(Integer idventa, Integer idnota) {
        // Builds the key directly from the ids, but the relations stay null, so toString fails
        // until setNotaCliente is called.
        this.iddevolucionpk = new DevolucionCPK(idventa, idnota);
    }

    public DevolucionCPK getIddevolucion() {
        return iddevolucionpk;
    }

    public void setIddevolucion(DevolucionCPK iddevolucion) {
        this.iddevolucionpk = iddevolucion;
    }

    public OperacionesAlmacen getOperacion() {
        return idoperacion;
    }

    public void setOperacion(OperacionesAlmacen operacion) {
        this.idoperacion = operacion;
    }

    public NotasCreditoC getNotaCliente() {
        return idnota;
    }

    public void setNotaCliente(NotasCreditoC nota) {
        this.idnota = nota;
    }

    public Ventas getVenta() {
        return idventa;
    }

    public void setVenta(Ventas venta) {
        this.idventa = venta;
    }

    @Override
    public int hashCode() {
        int hash = 0;
        // The hash comes from the key alone, matching equals, so instances with equal keys land in
        // the same bucket.
        hash += (iddevolucionpk != null ? iddevolucionpk.hashCode() : 0);
        return hash;
    }

    @Override
    public boolean equals(Object object) {
        // TODO: Warning - this method won't work in the case the id fields are not set
        if (!(object instanceof DevolucionC)) {
            return false;
        }
        DevolucionC other = (DevolucionC) object;
        if ((this.iddevolucionpk == null && other.iddevolucionpk != null) || (this.iddevolucionpk != null && !this.iddevolucionpk.equals(other.iddevolucionpk))) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        // Reads the linked note's document and number; a note printing as X with number 12 gives
        // "X No. 12".
        return idnota.getDocumento() + " No. " + idnota.getNumero();
    }
    
}
