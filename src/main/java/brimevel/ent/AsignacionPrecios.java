/*
 * JPA entity for the asignacionprecios table that ties a product to a price list (Precios) and
 * holds that pairing's own value, minimum quantity and default flag. Its key is the embedded pair
 * of price and product ids, filled from the two relations through @MapsId. The stored valor means
 * a sale price for DIRECTO lists and a markup percentage over product cost for PORCENTAJE lists.
 * The setters convert incoming amounts to that meaning and the getters convert back, using either
 * the list's formulas evaluated by NsrTools or plain cost arithmetic, with decimals and rounding
 * step taken from Sistema.
 */
package brimevel.ent;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.HashMap;
import java.util.Map;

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
import javax.persistence.Transient;
import javax.validation.constraints.NotNull;
import javax.xml.bind.annotation.XmlRootElement;

import nescer.table.ant.DisplayName;
import nescer.tools.utl.NsrTools;

import brimevel.Sistema;
import brimevel.enu.TipoPrecio;
import brimevel.epk.AsignacionPreciosPK;
import brimevel.utl.Tools;

@Entity
@Table(name = "asignacionprecios")
@XmlRootElement
@NamedQueries({
    // Rows come out highest valor first.
    @NamedQuery(name = "AsignacionPrecios.findAll", query = "SELECT a FROM AsignacionPrecios a ORDER BY a.valor DESC")})
public class AsignacionPrecios implements Serializable {

    private static final long serialVersionUID = 1L;
    // Composite key of price id and product id; @MapsId on the two relations below copies their
    // ids into it.
    @EmbeddedId
    private AsignacionPreciosPK idasignacionpk;

    @NotNull(message = "Debe asignar un precio")
    @ManyToOne()
    @MapsId("idprecio")
    @JoinColumn(name = "idprecio")
    private Precios idprecio;

    // Holds either a price or a percentage depending on the price list's type; see setValor and
    // setPorcentaje.
    @Basic(optional = false)
    @DisplayName(displayName = "Valor", edit = true)
    @Column(name = "valor", nullable = true)
    private Double valor;

    // Minimum quantity for this price to apply; stored as given, with no checks here.
    @Basic(optional = false)
    @DisplayName(displayName = "Cantidad Minima", edit = true)
    @Column(name = "cantidadmin", nullable = true)
    private Double cantidadmin;

    @Basic(optional = false)
    @DisplayName(displayName = "Predeterminado", edit = true)
    @Column(name = "preo", nullable = true)
    private Boolean preo;

    @NotNull(message = "Debe asignar un producto")
    @ManyToOne()
    @MapsId("idproducto")
    @JoinColumn(name = "idproducto")
    private Productos idproducto;
    
    @Transient
    private double valorprecio;

    // Starts with an empty key so @MapsId has an object to fill from the relations when the entity
    // is persisted.
    public AsignacionPrecios() {
        this.idasignacionpk = new AsignacionPreciosPK();
    }

    // Builds only the key. The relations stay null, so setValor and setPorcentaje ignore input and
    // getValorPrecio and getPorcentaje return null until setPrecio is called.
    public AsignacionPrecios(Integer idprecio, Integer idproducto) {
        this.idasignacionpk = new AsignacionPreciosPK(idprecio, idproducto);
    }

    // Needs a non-null product and price with ids already assigned, since the key is built from
    // them; valor is stored as given, without the type conversion that setValor applies.
    public AsignacionPrecios(Productos producto, Precios precio, Double valor) {
        this.idproducto = producto;
        this.idprecio = precio;
        this.valor = valor;
        this.idasignacionpk = new AsignacionPreciosPK(precio.getIdprecio(), producto.getIdproducto());
    }

    public AsignacionPreciosPK getIdasignacion() {
        return idasignacionpk;
    }

    public void setIdasignacion(AsignacionPreciosPK idasignacion) {
        this.idasignacionpk = idasignacion;
    }

    /**
     * retorna el valor del la asignacion del precio; si no tiene valor propio
     * devuelve el valor del precio
     *
     * @return
     */
    public Double getValor() {
        // A null or zero own value falls back to the price list's value, so valor 0 with a list
        // value of 50 yields 50. Without a price list the raw field is returned, possibly null.
        if (idprecio != null && (valor == null || valor == 0)) {
            return idprecio.getValor();
        }
        return valor;
    }

    public void setValor(Double value) {
        // Input is dropped while no price list is set.
        if (idprecio != null) {
            this.valor = value;
            // For percentage lists the argument is a price and is turned into a markup before
            // storing: with cost 100, setValor(120) stores 20.
            if (idprecio.getTipo() == TipoPrecio.PORCENTAJE) {
                this.valor = getPorcentajePrecio(value);
            }
        }
    }

    /**
     * Devuelve el precio del producto incluyendo el descuento del precio raiz
     *
     * @return Nulo si este precio no existe
     */
    public Double getValorPrecio() {
        Double value = null;
        if (idprecio != null) {
            // The base price from Tools.getPrecioBase survives only in the default branch when the
            // list has no discount; the DIRECTO and PORCENTAJE branches overwrite it.
            if(idprecio.getRaiz()!=null) {
                value = Tools.getPrecioBase(idproducto, idprecio);
            }
            switch (idprecio.getTipo()) {
                // For DIRECTO lists the stored value, or the list's fallback value, is the price.
                case DIRECTO:
                    value = getValor();
                    break;
                case PORCENTAJE:
                    // For PORCENTAJE lists a non-empty price formula gets VALOR (the stored
                    // percentage) and COSTO; otherwise the percentage is applied to the product
                    // cost.
                    if (!idprecio.getFormulaPre().isEmpty()) {
                        Map<String, Object> parametros = new HashMap<>();
                        parametros.put("VALOR", getValor());
                        parametros.put("COSTO", idproducto.getCosto());

                        value = NsrTools.evaluateFormulates(idprecio.getFormulaPre(), parametros);
                    } else {
                        value = getPrecioPorcentaje(getValor());
                    }
                    break;
                default:
                    // For other types, a positive discount d grosses the value up by dividing by 1
                    // - d/100: 90 with d = 10 becomes 90 / 0.90 = 100 at the configured decimals.
                    // A zero or negative discount leaves the value unchanged.
                    if (idprecio.getDescuento() != null) {
                        BigDecimal precio = new BigDecimal(getValor().toString());
                        BigDecimal descuento = new BigDecimal(idprecio.getDescuento().toString());
                        if (descuento.doubleValue() > 0) {
                            descuento = descuento.divide(new BigDecimal("100"));
                            descuento = BigDecimal.ONE.subtract(descuento);
                            precio = precio.divide(descuento, Sistema.getInstance().getDecimalesPre(), RoundingMode.HALF_EVEN);
                        }
                        value = precio.doubleValue();
                    }                    
            }
        }
        return value;
    }
    
    // Divides the price from getValorPrecio by Sistema's IVA divisor, so 119 with a divisor of
    // 1.19 gives 100 at the configured decimals; null when there is no price.
    public Double getValorPrecioNeto(){
        Double value = getValorPrecio();
        if(value!=null){
            BigDecimal precio = new BigDecimal(value.toString());
            precio = precio.divide(Sistema.getInstance().getIVAbig(), Sistema.getInstance().getDecimalesPre(), RoundingMode.HALF_EVEN);            
            value = precio.doubleValue();
        }
        return value;
    }
    
    // Returns the stored percentage for PORCENTAJE lists. For DIRECTO lists, or any list without a
    // root, it derives the percentage from the stored price. Otherwise it returns null.
    public Double getPorcentaje(){
        if(idprecio != null) {
            if(idprecio.getTipo()==TipoPrecio.PORCENTAJE) {
                return getValor();
            }else if(idprecio.getTipo() == TipoPrecio.DIRECTO || idprecio.getRaiz() == null) {
                return getPorcentajePrecio(getValor());
            }
        }
        return null;
    }
    
    // Mirror of setValor: the argument is a percentage, converted to a price for DIRECTO lists (20
    // on cost 100 stores 120) and stored as is otherwise; it is ignored when there is no price
    // list.
    public void setPorcentaje(Double value){
        if (idprecio != null){
            this.valor = value;
            if (idprecio.getTipo() ==TipoPrecio.DIRECTO){
                this.valor = getPrecioPorcentaje(value);
            }
        }
    }

    /**
     * indica si este precio es el predeterminado para la venta
     *
     * @return
     */
    public Boolean isPredeterminado() {
        if (preo == null) {
            return false;
        }
        return preo;
    }

    public void setPredeterminado(Boolean value) {
        preo = value;
    }

    /**
     * Devuelve la cantidad minima para aplicar este precio
     *
     * @return
     */
    public Double getCantidadMin() {
        return cantidadmin;
    }

    public void setCantidadMin(Double cantidad) {
        cantidadmin = cantidad;
    }

    public Productos getProducto() {
        return idproducto;
    }

    public void setProducto(Productos producto) {
        this.idproducto = producto;
    }

    public Precios getPrecio() {
        return idprecio;
    }

    public void setPrecio(Precios precio) {
        this.idprecio = precio;
    }

    @Override
    public int hashCode() {
        int hash = 0;
        // Hashes only the composite key, so instances with equal keys share a bucket whatever
        // their values.
        hash += (idasignacionpk != null ? idasignacionpk.hashCode() : 0);
        return hash;
    }

    @Override
    public boolean equals(Object object) {
        // TODO: Warning - this method won't work in the case the id fields are not set
        if (!(object instanceof AsignacionPrecios)) {
            return false;
        }
        AsignacionPrecios other = (AsignacionPrecios) object;
        // Equal exactly when the composite keys are equal; two instances without a key compare
        // equal.
        if ((this.idasignacionpk == null && other.idasignacionpk != null) || (this.idasignacionpk != null && !this.idasignacionpk.equals(other.idasignacionpk))) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        // Needs both relations set; the two descriptions are joined with no separator.
        return idproducto.getDescripcion() + idprecio.getDescripcion();
    }

    // Turns a price into a markup percent over cost. A non-empty gain formula takes over, with
    // VALOR and COSTO as inputs. Otherwise it computes (value / cost - 1) * 100, with the quotient
    // held at 5 decimals: price 125 on cost 100 gives 1.25000 and then 25 at the configured
    // decimals. A missing or non-positive cost yields 0.
    private double getPorcentajePrecio(Double value) {
        if (!idprecio.getFormulaGan().isEmpty()) {
            Map<String, Object> parametros = new HashMap<>();
            parametros.put("VALOR", value);
            parametros.put("COSTO", idproducto.getCosto());
            return NsrTools.evaluateFormulates(idprecio.getFormulaGan(), parametros);
        }
        if (idproducto.getCosto()!= null && idproducto.getCosto()> 0) {
            BigDecimal porcent = new BigDecimal(value.toString());
            BigDecimal costo = new BigDecimal(idproducto.getCosto().toString());
            porcent = porcent.divide(costo, 5, RoundingMode.HALF_EVEN);
            porcent = porcent.subtract(BigDecimal.ONE).multiply(new BigDecimal("100")).setScale(Sistema.getInstance().getDecimalesPre(), RoundingMode.HALF_EVEN);
            return porcent.doubleValue();

        }
        return 0;
    }

    // Turns a markup percent into a price as cost * (1 + value / 100), so 20 on cost 80 gives 96,
    // rounded to the configured decimals. A non-empty price formula replaces this arithmetic. The
    // product must have a cost on this path.
    private double getPrecioPorcentaje(Double value) {
        if (!idprecio.getFormulaPre().isEmpty()) {
            Map<String, Object> parametros = new HashMap<>();
            parametros.put("VALOR", value);
            parametros.put("COSTO", idproducto.getCosto());

            return NsrTools.evaluateFormulates(idprecio.getFormulaPre(), parametros);
        }
        
        BigDecimal precio = new BigDecimal(value.toString());
        BigDecimal costo = new BigDecimal(idproducto.getCosto().toString());
        precio = precio.divide(new BigDecimal("100"));
        precio = precio.add(BigDecimal.ONE);
        precio = (costo.multiply(precio)).setScale(Sistema.getInstance().getDecimalesPre(), RoundingMode.HALF_EVEN);
        
        // A positive rounding step from Sistema sends the price through NsrTools.roundMultiple
        // with that step.
        if(Sistema.getInstance().getRedondeoPrecio()> 0){            
            return NsrTools.roundMultiple(precio.doubleValue(), Sistema.getInstance().getRedondeoPrecio());
        }
        return precio.doubleValue();
    }
}
