/*
 * Holds one item of a quotation, keyed by an embedded DetalleCotizacionPK made of the quotation id
 * and an orden. Its setters round each value as it comes in: the quantity to the product unit's
 * decimals, and the price and discount to the price decimals configured in the Sistema singleton.
 * The line total monto is not stored: every read recomputes it as cantidad × precio, and
 * setMontoPrecio works backward from a total to set the price. Equality and hashing use only the
 * key, and sorting uses only orden.
 */
package brimevel.ent;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.RoundingMode;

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
import javax.xml.bind.annotation.XmlRootElement;

import nescer.tools.utl.NsrTools;

import brimevel.Sistema;
import brimevel.epk.DetalleCotizacionPK;

@Entity
@Table(name = "detallecotizacion")
@XmlRootElement
@NamedQueries({
        @NamedQuery(name = "DetalleCotizacion.findAll", query = "SELECT d FROM DetalleCotizacion d")})

public class DetalleCotizacion implements Serializable, Comparable<DetalleCotizacion> {

    private static final long serialVersionUID = 1L;
    // The idcotizacion part of this key is filled from the idcotizacion association below, through
    // @MapsId.
    @EmbeddedId
    private DetalleCotizacionPK iddetallepk;

    @Basic(optional = false)
    @Column(name = "cantidad", nullable = false)
    private Double cantidad;

    @Basic(optional = false)
    @Column(name = "precio", nullable = false)
    private double precio;

    @Basic(optional = false)
    @Column(name = "descuento", nullable = false)
    private double descuento;

    @Basic(optional = false)
    @Column(name = "observaciones", nullable = true, length = 200)
    private String observaciones;

    // @MapsId makes this foreign key share the key's idcotizacion attribute, so the quotation is
    // not stored twice.
    @ManyToOne
    @MapsId("idcotizacion")
    @JoinColumn(name = "idcotizacion")
    private Cotizaciones idcotizacion;

    @JoinColumn(name = "idproducto", referencedColumnName = "idproducto", nullable = false)
    @ManyToOne(optional = false)
    private Productos idproducto;

    @JoinColumn(name = "idderivado", referencedColumnName = "idderivado", nullable = true)
    @ManyToOne(optional = true)
    private Derivados idderivado;

    @JoinColumn(name = "idvendedor", referencedColumnName = "idvendedor", nullable = true)
    @ManyToOne(optional = true)
    private Vendedores idvendedor;

    // Not persisted; it holds a valid value only after calcularMontoPrecio has run.
    @Transient
    private double monto;

    // Marks the line as deleted, but only in memory; the flag is never written to the table.
    @Transient
    private boolean isdelete;

    public DetalleCotizacion() {
        cantidad = 0.0;
        precio = 0.0;
        monto = 0.0;
        descuento = 0.0;
        isdelete = false;
        iddetallepk = new DetalleCotizacionPK();
    }

    // precio, descuento and monto are not assigned here, so they keep the primitive default of
    // 0.0.
    public DetalleCotizacion(Integer idcotizacion, Short orden) {
        cantidad = 0.0;
        isdelete = false;
        iddetallepk = new DetalleCotizacionPK(idcotizacion, orden);
    }

    public DetalleCotizacionPK getIddetalle() {
        return iddetallepk;
    }

    public void setIddetalle(DetalleCotizacionPK detallepk) {
        this.iddetallepk = detallepk;
    }

    public Cotizaciones getCotizacion() {
        return idcotizacion;
    }

    public void setCotizacion(Cotizaciones cotizacion) {
        this.idcotizacion = cotizacion;
    }

    public Double getCantidad() {
        return cantidad;
    }

    // The product must be set before this call, because its unit supplies the number of decimals
    // to round to.
    public void setCantidad(Double cantidad) {
        int decimales = getProducto().getUnidad().getDecimales();
        this.cantidad = NsrTools.getDoubleValue(cantidad.toString(), decimales);
    }

    // Quantity expressed in the units of the derived product if present, otherwise of the product
    public BigDecimal getCantidadBig() {
        // The Double goes through toString so the BigDecimal takes its short decimal form rather
        // than the exact binary value. For example, cantidad 12 with 6 unidades and 2 decimals
        // gives 2.00, rounded HALF_EVEN. If unidades is zero, BigDecimal.divide throws
        // ArithmeticException.
        BigDecimal cantidadbig = new BigDecimal(this.cantidad.toString());
        BigDecimal unidades;
        int decimales;
        if (this.idderivado != null) {
            unidades = new BigDecimal(this.idderivado.getUnidad().getUnidades().toString());
            decimales = this.idderivado.getUnidad().getDecimales();
        } else {
            unidades = new BigDecimal(this.idproducto.getUnidad().getUnidades().toString());
            decimales = this.idproducto.getUnidad().getDecimales();
        }

        cantidadbig = cantidadbig.divide(unidades, decimales, RoundingMode.HALF_EVEN);

        return cantidadbig;
    }

    public Double getPrecio() {
        return precio;
    }

    public void setPrecio(Double precio) {
        // The price decimals are a system-wide setting, not a per-product one.
        int decimales = Sistema.getInstance().getDecimalesPre();
        double newprecio = NsrTools.getDoubleValue(precio.toString(), decimales);
        this.precio = newprecio;
    }

    public Double getDescuento() {
        return descuento;
    }

    public void setDescuento(Double descuento) {
        int decimales = Sistema.getInstance().getDecimalesPre();
        double newdescuento = NsrTools.getDoubleValue(descuento.toString(), decimales);
        this.descuento = newdescuento;
    }

    public Productos getProducto() {
        return idproducto;
    }

    public void setProducto(Productos producto) {
        this.idproducto = producto;
    }

    public String getObservaciones() {
        return observaciones;
    }

    public void setObservaciones(String obser) {
        this.observaciones = obser;
    }

    public Short getOrden() {
        return iddetallepk.getOrden();
    }

    public void setOrden(Short orden) {
        this.iddetallepk.setOrden(orden);
    }

    public Derivados getDerivado() {
        return idderivado;
    }

    public void setDerivado(Derivados derivado) {
        this.idderivado = derivado;
    }

    public Vendedores getVendedor() {
        return idvendedor;
    }

    public void setVendedor(Vendedores vendedor) {
        this.idvendedor = vendedor;
    }

    // The derived product's pack size replaces the product's when a derivado is set. For example,
    // cantidad 24 with packs 6 gives 4.0. If the chosen pack size is null, the method returns
    // null.
    public Double getPacks() {
        Double packs = this.idproducto.getPacks();
        if (this.idderivado != null) {
            packs = this.idderivado.getPacks();
        }

        if (packs != null) {
            packs = (cantidad / packs);
        }

        return packs;
    }

    public boolean isDelete() {
        return this.isdelete;
    }

    public void setDelete(boolean value) {
        isdelete = value;
    }

    // The hash depends only on the key. Changing orden through setOrden therefore changes the
    // hash, so set it before the line goes into a hash-based collection.
    @Override
    public int hashCode() {
        int hash = 0;
        hash += (iddetallepk != null ? iddetallepk.hashCode() : 0);
        return hash;
    }

    @Override
    public boolean equals(Object object) {
        if (!(object instanceof DetalleCotizacion)) {
            return false;
        }
        DetalleCotizacion other = (DetalleCotizacion) object;
        // Two lines whose keys are both null count as equal; otherwise the result comes from the
        // key's own equals.
        return (!(iddetallepk == null && other.iddetallepk != null) && !(iddetallepk != null && !iddetallepk.equals(other.iddetallepk)));
    }

    @Override
    public String toString() {
        return idproducto.getDescripcion();
    }

    // Compares only orden, so lines from different quotations with the same orden return 0.
    @Override
    public int compareTo(DetalleCotizacion o) {
        DetalleCotizacion item = o;
        if (this.iddetallepk.getOrden() < item.iddetallepk.getOrden()) {
            return -1;
        } else if (this.iddetallepk.getOrden() > item.iddetallepk.getOrden()) {
            return 1;
        } else {
            return 0;
        }
    }

    // Recomputed on every call, so it always reflects the current cantidad and precio.
    public Double getMontoPrecio() {
        calcularMontoPrecio();
        return monto;
    }

    // The given total is divided by the quantity, and the result is rounded through setPrecio. For
    // example, 100 over 3 gives a price of 33.33 at 2 price decimals, and the recomputed monto is
    // then 99.99, not 100.
    public void setMontoPrecio(double monto) {
        double newprecio = monto / getCantidad();
        setPrecio(newprecio);
        calcularMontoPrecio();
    }

    private void calcularMontoPrecio() {
        // The total is always rounded to 2 decimals, whatever the price decimals are.
        monto = NsrTools.getDoubleValue(String.valueOf(getCantidad().doubleValue() * precio), 2);
    }

}
