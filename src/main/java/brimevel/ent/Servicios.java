/*
 * Services as a JPA subtype of Productos, stored in the servicios table and joined to the parent
 * by key. It adds no columns of its own. It only gives the inherited idproducto a second name,
 * idservicio.
 */
package brimevel.ent;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.PrimaryKeyJoinColumn;
import javax.persistence.Table;
import javax.xml.bind.annotation.XmlRootElement;

@Entity
@Table(name = "servicios")
@PrimaryKeyJoinColumn(name = "idservicio", referencedColumnName = "idproducto")
@XmlRootElement
@NamedQueries({
    @NamedQuery(name = "Servicios.findAll", query = "SELECT s FROM Servicios s ORDER BY s.descripcion")})
public class Servicios extends Productos implements Serializable, Cloneable {

    private static final long serialVersionUID = 1L;
    public Servicios() { }

    // Sets the inherited idproducto field directly instead of calling a parent constructor.
    public Servicios(Integer idservicio) { this.idproducto = idservicio; }

    public Servicios(Integer idservicio, String codigo, String descripcion) {
        this.idproducto = idservicio;
        this.codigo = codigo;
        this.descripcion = descripcion;
    }

    // idservicio and idproducto are one field, so setting either changes both.
    public Integer getIdservicio() { return idproducto; }
    public void setIdservicio(Integer idservicio) { this.idproducto = idservicio; }

}
