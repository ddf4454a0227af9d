/*
 * A JPA subclass of OperacionesAlmacen stored in the produccion table, whose idproduccion column
 * joins to the parent's idoperacion. A record may link to another Produccion through idtraslado.
 * The destination warehouse is read from and written to that linked record, not this one.
 */
package brimevel.ent;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.PrimaryKeyJoinColumn;
import javax.persistence.Table;
import javax.xml.bind.annotation.XmlRootElement;

import brimevel.enu.TipoOperacion;

@Entity
@Table(name = "produccion")
@PrimaryKeyJoinColumn(name = "idproduccion", referencedColumnName = "idoperacion")
@XmlRootElement
@NamedQueries({@NamedQuery(name = "Produccion.findAll", query = "SELECT p FROM Produccion p")})
public class Produccion extends OperacionesAlmacen implements Serializable {
    private static final long serialVersionUID = 1L;

    @JoinColumn(name = "idtraslado", referencedColumnName = "idoperacion", nullable = true)
    @ManyToOne
    private Produccion idtraslado;

    public Produccion() {
    }

    public Produccion(Integer idproduccion) {
        super(idproduccion);
    }
    
    public Integer getIdproduccion() {
        return idoperacion;
    }

    public void seIdproduccion(Integer idproduccion) {
        this.idoperacion = idproduccion;
    }

    public Produccion getTraslado() {
        return idtraslado;
    }

    public void setTraslado(Produccion traslado) {
        this.idtraslado = traslado;
    }
    
    public Almacenes getAlmacenDestino() {
        if (idtraslado != null) return idtraslado.getAlmacen();
        return null;
    }
    
    // Writes the warehouse into the linked record. With no link the call does nothing, so
    // setTraslado must be called first.
    public void setAlmacenDestino(Almacenes almacen) {
        if (idtraslado != null) {
            idtraslado.setAlmacen(almacen);
        }
    }

    @Override
    public String toString() {
        // Example: a SALIDA whose linked record's warehouse prints as "Norte" gives "Traslado a
        // Norte". Any other type gives "Traslado de Norte", and with no link the name part reads
        // null.
        return getTipo() == TipoOperacion.SALIDA? "Traslado a " + getAlmacenDestino() : "Traslado de " + getAlmacenDestino();
    }
}
