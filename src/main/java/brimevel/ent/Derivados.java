/*
 * Maps the derivados table as a subclass of Productos, sharing its primary key through the
 * idderivado column. A derived product may point to a source article, and the inherited costo
 * field encodes how cost is found. A negative value is a percentage of the article's cost, zero
 * means the cost is scaled from the article by unit counts, and a positive value is a literal
 * cost. getCosto resolves this, while porcentaje is a non-persisted view of the negative form that
 * setCosto and setPorcentaje keep in step.
 */
package brimevel.ent;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.RoundingMode;

import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.Lob;
import javax.persistence.ManyToOne;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.PrimaryKeyJoinColumn;
import javax.persistence.Table;
import javax.persistence.Transient;
import javax.xml.bind.annotation.XmlRootElement;

import nescer.table.ant.DisplayName;

import brimevel.Sistema;

/**
 * Entidad para la tabla derivados.
 *
 */
@Entity
@Table(name = "derivados")
@PrimaryKeyJoinColumn(name = "idderivado", referencedColumnName = "idproducto")
@XmlRootElement
@NamedQueries({
    @NamedQuery(name = "Derivados.findAll", query = "SELECT d FROM Derivados d ORDER BY d.descripcion")})
public class Derivados extends Productos implements Serializable, Cloneable{

    private static final long serialVersionUID = 1L;
    @Basic(optional = false)
    @DisplayName(displayName = "Código de Barras", edit = true)
    @Column(name = "codbar", nullable = true, length = 40)
    private String codbar;

    // Source article for derived costs; when it is null, getCosto returns the stored value
    // unchanged.
    @JoinColumn(name = "idarticulo", referencedColumnName = "idproducto", nullable = true)
    @ManyToOne
    private Articulos idarticulo;

    @Lob
    @Column(name = "imagen")
    private byte[] imagen;

    @Transient
    private Double porcentaje;

    public Derivados() {
    }

    // idproducto, codigo and descripcion are fields inherited from Productos; the derived id is
    // the same value as idproducto.
    public Derivados(Integer idderivado) {
        this.idproducto = idderivado;
    }

    public Derivados(Integer idderivado, String codigo, String descripcion) {
        this.idproducto = idderivado;
        this.codigo = codigo;
        this.descripcion = descripcion;
    }
    
    public Integer getIdderivado() {
        return this.idproducto;
    }

    public void setIdderivado(Integer idderivado) {
        this.idproducto = idderivado;
    }

    public String getCodBar() {
        return this.codbar;
    }

    public void setCodBar(String codbar) {
        this.codbar = codbar;
    }

    @Override
    public Double getCosto() {
        if(costo != null && idarticulo != null){
        // Percentage case: costo -25 with an article cost of 80 gives 25 / 100 * 80 = 20, rounded
        // half-even to the configured price decimals.
        if(costo < 0){
            BigDecimal costobase = new BigDecimal(idarticulo.getCosto().toString());
            BigDecimal bigcosto = new BigDecimal(costo.toString()).negate();
            // Division by 100 always terminates, so no scale or rounding mode is needed here.
            bigcosto = bigcosto.divide(new BigDecimal("100"));
            bigcosto = bigcosto.multiply(costobase).setScale(Sistema.getInstance().getDecimalesPre(), RoundingMode.HALF_EVEN);
            return bigcosto.doubleValue();
        }
        else if(costo == 0){
            // Unit case: an article cost of 12 over 6 units, with this product at 2 units, gives
            // 12 / 6 * 2 = 4.
            BigDecimal bigcosto = new BigDecimal(idarticulo.getCosto().toString());
            BigDecimal ubase = new BigDecimal(idarticulo.getUnidad().getUnidades().toString());
            BigDecimal unidades =  new BigDecimal(getUnidad().getUnidades().toString());
            // The fixed scale of 5 avoids the ArithmeticException that an unbounded BigDecimal
            // divide throws for quotients such as 10 / 3.
            bigcosto = bigcosto.divide(ubase,5,RoundingMode.HALF_EVEN);
            bigcosto = bigcosto.multiply(unidades).setScale(Sistema.getInstance().getDecimalesPre(), RoundingMode.HALF_EVEN);
            return bigcosto.doubleValue();
        }
        }
        
        // Reached for positive costs and whenever costo or the article is null.
        return costo;         
    }

    @Override
    public void setCosto(Double costo) {
        // Clearing porcentaje makes getPorcentaje derive its answer from the new cost.
        super.costo = costo;
        this.porcentaje = null;
    }

    public byte[] getImagen() {
        return imagen;
    }

    public void setImagen(byte[] imagen) {
        this.imagen = imagen;
    }
    
     public Articulos getArticulo() {
        return this.idarticulo;
    }

    public void setArticulo(Articulos articulo) {
        this.idarticulo = articulo;
    }
    
    // With no cached value, a negative cost is reported as its positive percentage, e.g. -15 gives
    // 15; otherwise the cached value is returned, which may be null.
    public Double getPorcentaje() {
        if (porcentaje == null) {

            if (super.costo != null && super.costo < 0) {
                return super.costo * -1;
            }
        }

        return porcentaje;
    }

    // Encodes the percentage as a negative cost so getCosto treats it as a percentage; a null
    // argument throws NullPointerException.
    public void setPorcentaje(Double porcentaje) {
        this.porcentaje = porcentaje;
        super.costo = porcentaje.doubleValue() * -1;
    }

   
    
}
