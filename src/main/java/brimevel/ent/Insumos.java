/*
 * Maps the insumos table as a subtype of Productos. Each row shares its primary key with a
 * Productos row, and all data fields come from the parent. The constructors and the idinsumo
 * accessors write straight to the inherited protected fields.
 */
package brimevel.ent;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.PrimaryKeyJoinColumn;
import javax.persistence.Table;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * In the insumos table the key column is named idinsumo and it joins to idproducto in the parent
 * table.
 */
@Entity
@Table(name = "insumos")
@PrimaryKeyJoinColumn(name="idinsumo", referencedColumnName="idproducto")
@XmlRootElement
@NamedQueries({
    @NamedQuery(name = "Insumos.findAll", query = "SELECT i FROM Insumos i ORDER BY i.descripcion")})
public class Insumos extends brimevel.ent.Productos implements Serializable,Cloneable {

    private static final long serialVersionUID = 1L;

    public Insumos() {
    }

    public Insumos(Integer idinsumo) {
        this.idproducto = idinsumo;
    }

    public Insumos(Integer idinsumo, String codigo, String descripcion) {
        this.idproducto = idinsumo;
        this.codigo = codigo;
        this.descripcion = descripcion;
    }

    // This is an alias for idproducto. Both names read and write the same inherited field.
    public Integer getIdinsumo() {
        return idproducto;
    }

    public void setIdinsumo(Integer idinsumo) {
        this.idproducto = idinsumo;
    }

    
}
