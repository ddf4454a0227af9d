/*
 * Stock transfer operation stored in the traspasos table, joined by primary key to its
 * OperacionesAlmacen row, so idtraspaso equals the parent's idoperacion. A transfer may point to a
 * paired transfer through idtraslado. The destination warehouse is read from and written to that
 * paired record, and toString picks its wording from the operation type.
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
@Table(name = "traspasos")
@PrimaryKeyJoinColumn(name = "idtraspaso", referencedColumnName = "idoperacion")
@XmlRootElement
@NamedQueries({
        @NamedQuery(name = "Traspasos.findAll",
                query = "SELECT t FROM Traspasos t"),
        @NamedQuery(name = "Traspasos.findByTraspaso",
                query = "SELECT t FROM Traspasos t WHERE t.idoperacion = :idtraspaso")})
public class Traspasos extends OperacionesAlmacen implements Serializable {
    private static final long serialVersionUID = 1L;
    // Self-reference to the paired transfer; it is nullable, so a transfer may stand alone.
    @JoinColumn(name = "idtraslado", referencedColumnName = "idoperacion", nullable = true)
    @ManyToOne
    private Traspasos idtraslado;

    public Traspasos() {
    }

    public Traspasos(Integer idtraspaso) {
        super(idtraspaso);
    }

    public Integer getIdtraspaso() {
        return idoperacion;
    }

    public void seIdtraspaso(Integer idtraspaso) {
        this.idoperacion = idtraspaso;
    }

    public Traspasos getTraslado() {
        return idtraslado;
    }

    public void setTraslado(Traspasos traslado) {
        this.idtraslado = traslado;
    }

    public Almacenes getAlmacenDestino() {
        if (idtraslado != null) {
            return idtraslado.getAlmacen();
        }
        return null;
    }

    // Changes the paired transfer's warehouse, not this one's; with no pair the call does nothing.
    public void setAlmacenDestino(Almacenes almacen) {
        if (idtraslado != null) {
            idtraslado.setAlmacen(almacen);
        }
    }

    @Override
    public String toString() {
        // A SALIDA reads as going to the destination, and any other type reads as coming from it.
        if (this.getTipo() == TipoOperacion.SALIDA) {
            return "Traslado a " + this.getAlmacenDestino();
        } else {
            return "Traslado de " + this.getAlmacenDestino();
        }
    }
}
