/*
 * JPA entity for table movserie, linking a warehouse operation (OperacionesAlmacen) to one serial
 * record (Series). Its embedded key holds the operation id and the serie id, and both associations
 * fill their key parts through @MapsId. A given serie can therefore appear at most once per
 * operation. Equality and hashing depend only on that key.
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

import brimevel.epk.MovSeriePK;

@Entity
@Table(name = "movserie")
@XmlRootElement
@NamedQueries(
        @NamedQuery(name = "MovSerie.findAll", query = "SELECT m FROM MovSerie m")
)
public class MovSerie implements Serializable {
    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private MovSeriePK idmovseriepk;

    /**
     * The serie's id becomes the idserie part of the key on persist, so set this association
     * rather than only the raw key value.
     */
    @MapsId("idserie")
    @JoinColumn(name = "idserie")
    @ManyToOne
    private Series idserie;

    @MapsId("idoperacion")
    @JoinColumn(name = "idoperacion")
    @ManyToOne
    private OperacionesAlmacen idoperacion; // relacion con la operacion de almacen

    public MovSerie() {
        this.idmovseriepk = new MovSeriePK();
    }

    /**
     * The raw ids build the key, but the associations must still be set for persisting and for
     * toString.
     */
    public MovSerie(Integer idoperacion, Integer idserie) {
        this.idmovseriepk = new MovSeriePK(idoperacion, idserie);
    }

    public MovSeriePK getIdmovserie() {
        return idmovseriepk;
    }

    public void setIdmovserie(MovSeriePK idmovserie) {
        this.idmovseriepk = idmovserie;
    }

    public Series getSerie() {
        return idserie;
    }

    public void setSerie(Series serie) {
        this.idserie = serie;
    }

    public OperacionesAlmacen getOperacion() {
        return idoperacion;
    }

    public void setOperacion(OperacionesAlmacen operacion) {
        this.idoperacion = operacion;
    }

    @Override
    public int hashCode() {
        int hash = 0;
        // The hash is the key's hash, or 0 when the key is null.
        hash += (idmovseriepk != null ? idmovseriepk.hashCode() : 0);
        return hash;
    }

    @Override
    public boolean equals(Object object) {
        // TODO: Warning - this method won't work in the case the id fields are not set
        if (!(object instanceof MovSerie)) {
            return false;
        }
        MovSerie other = (MovSerie) object;
        // Two instances are equal when their keys are equal or when both keys are null.
        if ((this.idmovseriepk == null && other.idmovseriepk != null) || (this.idmovseriepk != null && !this.idmovseriepk.equals(other.idmovseriepk))) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        // Combines the operation's date and the serial number, for example a date followed by ": "
        // and then the serie's numero; both associations must be set.
        return idoperacion.getFecha()+": "+idserie.getNumero();
    }
    
}
