/*
 * Sub-products as a JPA subtype of Productos, in the subproductos table. It adds no columns, so
 * all of its state lives in the inherited product fields.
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
@Table(name = "subproductos")
@PrimaryKeyJoinColumn(name = "idproducto", referencedColumnName = "idproducto")
@XmlRootElement
@NamedQueries({
    @NamedQuery(name = "SubProductos.findAll", query = "SELECT s FROM SubProductos s ORDER BY s.descripcion")})
public class SubProductos extends Productos implements Serializable, Cloneable {
    private static final long serialVersionUID = 1L;

    public SubProductos() { }
    // The constructors write the inherited protected fields directly and do not call a parent
    // constructor.
    public SubProductos(Integer idproducto) { this.idproducto = idproducto;}
    public SubProductos(Integer idproducto, String codigo, String descripcion) {
        this.idproducto = idproducto;
        this.codigo = codigo;
        this.descripcion = descripcion;
    }

}
