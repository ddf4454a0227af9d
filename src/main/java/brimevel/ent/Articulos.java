/*
 * Extends the product entity with article fields: barcode, serial flag, pack quantity and an image
 * blob. Rows live in the articulos table and join the parent product row through idarticulo =
 * idproducto. An article's id is therefore the product's id and is set through the inherited
 * idproducto field.
 */
package brimevel.ent;

import java.io.Serializable;

import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Lob;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.PrimaryKeyJoinColumn;
import javax.persistence.Table;
import javax.xml.bind.annotation.XmlRootElement;

import nescer.table.ant.DisplayName;

@Entity
@Table(name = "articulos")
@PrimaryKeyJoinColumn(name = "idarticulo", referencedColumnName = "idproducto" )
@XmlRootElement
@NamedQueries({
    // Orders by the description inherited from Productos.
    @NamedQuery(name = "Articulos.findAll", query = "SELECT a FROM Articulos a ORDER BY a.descripcion")
})
public class Articulos extends Productos implements Serializable, Cloneable
{

    private static final long serialVersionUID = 1L;
    
    @Basic(optional = false)
    @DisplayName(displayName = "Código de Barras", edit = true)
    @Column(name = "codbar", nullable = true, length = 40)
    private String codbar;
    
    @Basic(optional = false)
    @DisplayName(displayName = "Serie", edit = true)
    @Column(name = "isserie", nullable = true)
    private Boolean isserie;
    
    @Basic(optional = false)
    @DisplayName(displayName = "Cantidad Paquetes", edit = true)
    @Column(name = "packs", nullable = true)
    private Double packs;
    
    // Large object column, so the whole image is stored in the row; getImagen and setImagen pass
    // the same array in and out with no copy.
    @Lob
    @Column(name = "imagen", nullable = true)
    private byte[] imagen;

    public Articulos() {
        
    }

    public Articulos(Integer idarticulo) {
        super.idproducto = idarticulo;
    }

    // codigo and descripcion go into the Productos fields, since the article has no columns of its
    // own for them.
    public Articulos(Integer idarticulo, String codigo, String descripcion) 
    {
        super.idproducto = idarticulo;
        super.codigo = codigo;
        super.descripcion = descripcion;
    }
    
    // Another name for the inherited idproducto.
    public Integer getIdarticulo() {
        return super.idproducto;    
    }

    public void setIdarticulo(Integer idarticulo) {
        super.idproducto = idarticulo;
    }

    public String getCodBar() {
        return codbar;
    }

    public void setCodBar(String codbar) {
        this.codbar = codbar;
    }
    
    // A null column value reads as false, so callers never get null here.
    @Override
    public boolean isSerie() {
        if(isserie != null)
            return isserie;
        return false;
    }
    
    public void setSerie(boolean value) {
        isserie = value;
    }

    public byte[] getImagen() {
        return imagen;
    }
    
    public void setImagen(byte[] imagen) {
        this.imagen = imagen;
    }
    
    // Unlike isSerie, this returns null when the column is empty.
    @Override
    public Double getPacks() {
        return packs;
    }
    
    
    public void setPacks(Double value) {
        this.packs = value;
    }
}
