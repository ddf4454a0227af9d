/*
 * Models one line of a warehouse operation as a JPA entity: a product or derivative, an inbound or
 * outbound quantity, a price, cost, discount and bonus. Quantities are stored in base units.
 * Setters multiply the caller's figure by the unit factor of the derivative if one is set, else of
 * the product, and getters divide it back. Because of that, the product and derivative must be set
 * before any converting setter runs. Line amounts are not stored: each amount getter recomputes
 * the shared transient monto from quantity and price or cost, rounded to two decimals.
 */
package brimevel.ent;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Date;

import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.MapsId;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import javax.persistence.Transient;
import javax.xml.bind.annotation.XmlRootElement;

import nescer.tools.utl.NsrTools;

import brimevel.Sistema;
import brimevel.epk.DetalleOperacionPK;

/**
 * Joined inheritance keeps this class's columns in detalleoperacion, and any subclass columns go
 * in their own table joined on the same key.
 */
@Entity
@Table(name = "detalleoperacion")
@Inheritance(strategy = InheritanceType.JOINED)
@XmlRootElement
@NamedQueries(
{
    @NamedQuery(name = "DetalleOperacion.findAll", query = "SELECT d FROM DetalleOperacion d")
})
public class DetalleOperacion implements Serializable,Comparable<DetalleOperacion>
{

    private static final long serialVersionUID = 1L;
    
    // Composite key of operation id and line order; equality and hashing go through it, and
    // sorting uses its orden.
    @EmbeddedId
    protected DetalleOperacionPK iddetallepk;
    
    // Held in base units (see getBigCantidad); getCantidad reads salida only when entrada is zero.
    @Basic(optional = false)
    @Column(name = "entrada", nullable = false)
    protected Double entrada;
    
    // Includes the bonus: setCantidadBono and setBonificaion keep salida equal to the paid
    // quantity plus bono.
    @Basic(optional = false)
    @Column(name = "salida", nullable = false)
    protected Double salida;
        
    @Basic(optional = false)
    @Column(name = "costo",  nullable = true )
    private Double costo; 
    
    // Net unit price per converted unit; getPrecioLista adds descuento back to get the list price.
    @Basic(optional = false)
    @Column(name = "precio", nullable = false )
    private Double precio;
    
    // Absolute discount per unit, not a percentage; getPrcDescuento derives the percentage from
    // it.
    @Basic(optional = false)
    @Column(name = "descuento", nullable = false )
    private Double descuento;
 
    @Basic(optional = false)
    @Column(name = "observaciones", nullable = true, length = 200)
    private String observaciones;
    
    // MapsId makes this relationship supply the idoperacion part of the embedded key, so both
    // share one column.
    @JoinColumn(name = "idoperacion")
    @ManyToOne
    @MapsId("idoperacion")
    private OperacionesAlmacen idoperacion;
    
    @JoinColumn(name = "idproducto", referencedColumnName = "idproducto", nullable = false)
    @ManyToOne(optional = false)
    protected Productos idproducto;
    
    @JoinColumn(name = "idvendedor", referencedColumnName = "idvendedor", nullable = true)
    @ManyToOne(optional = true)
    private Vendedores idvendedor;
    
    @JoinColumn(name = "idderivado", referencedColumnName = "idderivado", nullable = true)
    @ManyToOne(optional = true )
    protected Derivados idderivado;    
    
    @Basic(optional = false)
    @Column(name = "idraiz", nullable = true )
    private Integer idraiz;  
           
    // Bonus quantity in base units, counted inside salida; the bonus methods replace a null value
    // with zero before using it.
    @Basic(optional = false)
    @Column(name = "bono", nullable = true )
    private Double bono; 
    
    @Basic(optional = false)
    @Column(name = "fechaven", nullable = true)
    @Temporal(TemporalType.DATE)
    private Date fechaven;
  
    @Basic(optional = false)
    @Column(name = "serie", nullable = true, length=75)
    private String serie;    
 
    // Scratch result shared by the three amount calculations; each getMonto getter overwrites it,
    // so read it only through those getters.
    @Transient
    private double monto;
    
    @Transient
    private boolean aplicar;
    
    @Transient
    private AsignacionPrecios asgprecio;
    
    @Transient
    private Double saldo;

    @Transient
    private Double valortemp;
    
    @Transient
    private String series;
    
    // Paid quantity in base units, last set by setCantidadBono; not persisted.
    @Transient
    private Double cantbono;
    
    // Transient flag marking the line for deletion; it is not persisted.
    @Transient
    private boolean isdelete;

    //Constructor del Objeto DetalleOperacion
    //debe tener un constructor sin argumentos
	
    public DetalleOperacion() 
    { 
        // Delegates so that instances created by JPA start with zeroed amounts and an empty key.
        this(null, null);
    }
    
    // @param idoperacion la clave de la operacion
    // @param orden short el orden de la linea en la operación
    public DetalleOperacion(Integer idoperacion, Short orden)
    {
        saldo = (double)0;
        valortemp = (double) 0;        
        entrada = (double) 0;
        salida = (double) 0;
        precio = (double) 0;
        costo = (double) 0;
        cantbono = (double) 0;
        bono = (double) 0;
        monto = 0;
        descuento = (double) 0;
        
        aplicar = false;
        asgprecio = null;
        idraiz = null;
        fechaven = null;
        serie = null;
        this.isdelete = false;
        
        // A key is built from the arguments only when both are present; otherwise the key starts
        // empty until setIddetalle fills it.
        if(idoperacion != null && orden != null)
            this.iddetallepk = new DetalleOperacionPK(idoperacion, orden);
        else
            this.iddetallepk = new DetalleOperacionPK();
    }
   
    // @param idoperacion la clave de la operacion
    // @param entrada double la cantidad de entrada en unidades
    // @param salida double la cantidad de salida en unidades
    // @param orden short el orden de la linea en la operación
    public DetalleOperacion(Integer idoperacion,  double entrada,  double salida, Short orden)
    {
        // Stores the quantities as given, without unit conversion; price, cost, discount, bonus,
        // saldo and valortemp stay null here.
        this.entrada = entrada;
        this.salida = salida;
        this.isdelete = false;
        this.iddetallepk = new DetalleOperacionPK(idoperacion, orden);
    }

    //consultar la clave del objeto DetalleOperacion
    public DetalleOperacionPK getIddetalle() 
    {
        return this.iddetallepk;
    }
    //actualizar la clave del objeto DetalleOperacion
    public void setIddetalle(DetalleOperacionPK detallepk) 
    {
        this.iddetallepk = detallepk;
    }
     //consultar la operacion del detalle
    public OperacionesAlmacen getOperacion() 
    {
        return this.idoperacion;
    }
    //actualizar la operacion del detalle
    public void setOperacion(OperacionesAlmacen operacion) 
    {
        this.idoperacion = operacion;
    }
    //consultar la cantidad en unidades de entrada del detalle
    public Double getEntrada() 
    {
        return this.entrada;
    }
    //actualizar la cantidad en unidades de entrada
    public void setEntrada(Double cantidad) 
    {   
        // Converts from the caller's unit to base units, so idproducto must already be set, e.g. 2
        // sacks of 50 units store 100.
        this.entrada = getBigCantidad(cantidad).doubleValue();
    }
    
    public void setEntradaT(Double cantidad) 
    {       
        // Stores the figure unchanged, for callers that already hold base units.
        this.entrada = cantidad;
    }
    
    public Double getSalida() 
    {
        return this.salida;
    }

    public void setSalida(Double cantidad) 
    {               
        // Converts to base units like setEntrada; setSalidaT stores the raw figure instead.
        this.salida = getBigCantidad(cantidad).doubleValue();
    }
    
    public void setSalidaT(Double cantidad) 
    {               
        this.salida = cantidad;
    }
    
    public Double getBono() 
    {
        return this.bono;
    }
    
    public void setBono(Double bono) 
    {
        this.bono = bono;
    }
    
    public Date getFechaVen() 
    {
        return this.fechaven;
    }
    
    //actualizar la fecha de vencimiento del objeto 
    public void setFechaVen(Date fecha) 
    {
        this.fechaven = fecha;
    }
    
     // @return cantidad retorna la cantidad de entrada (o de salida si no hay entrada) convertida en unidades o sacos 
    public BigDecimal getCantidad()
    {            
        // Falls back to salida only when entrada is exactly zero; unboxing throws
        // NullPointerException if the chosen field is null.
        Double entsal = this.entrada;
        
        if(entsal == 0)
            entsal = this.salida;
        
        // Building from the Double's text keeps its short decimal form instead of the exact binary
        // expansion.
        BigDecimal cantidad =  new BigDecimal(entsal.toString() );
        BigDecimal unidades; 
        int  decimales;
        
        // When a derivative is present, its unit supplies both the factor and the decimals.
        if(idderivado != null )
        {
            unidades =  new BigDecimal(idderivado.getUnidad().getUnidades().toString());
            decimales =  idderivado.getUnidad().getDecimales();
        }
        else
        {
            unidades =  new BigDecimal(idproducto.getUnidad().getUnidades().toString());
            decimales =  idproducto.getUnidad().getDecimales();
        }
        
        // Divides back to the caller's unit, e.g. salida 125 with 50 units and 2 decimals gives
        // 2.50; HALF_EVEN rounds ties to the even digit.
        cantidad = cantidad.divide(unidades,decimales, RoundingMode.HALF_EVEN);        
        
        return cantidad;


    }
    
     // @return cantidad retorna la salida sin la bonificacion, convertida en unidades o sacos 
    public BigDecimal getCantidadBono()
    {  
        // A null bonus counts as zero and is written back to the field.
        if(this.bono == null)
            this.bono = 0.0;
        
        // Subtracts in double before converting, e.g. salida 110 minus bono 10 over 50 units with
        // 2 decimals gives 2.00 paid sacks.
        Double cant = this.salida - this.bono;
                                
        BigDecimal cantidad =  new BigDecimal(cant.toString() );
        BigDecimal unidades; 
        int  decimales;
        
        if(idderivado != null )
        {
            unidades =  new BigDecimal(idderivado.getUnidad().getUnidades().toString());
            decimales =  idderivado.getUnidad().getDecimales();
        }
        else
        {
            unidades =  new BigDecimal(idproducto.getUnidad().getUnidades().toString());
            decimales =  idproducto.getUnidad().getDecimales();
        }
        
        cantidad = cantidad.divide(unidades, decimales, RoundingMode.HALF_EVEN);        
        
        return cantidad;
    }
    
    //actualizar la cantidad en unidades de la linea
    //incluye la bonificacion(salida=cantidad+bono).
    // realiza los ajustes a nros decimales
    public void setCantidadBono(Double cantidad) 
    {  
        if(this.bono == null)
            this.bono = 0.0;
        
        // Converts the paid quantity and rebuilds salida on top of the current bonus, which must
        // already be in base units, e.g. 2 sacks of 50 with bono 10 give cantbono 100 and salida
        // 110.
        this.cantbono =  getBigCantidad(cantidad).doubleValue();
        this.salida = this.cantbono + this.bono;
    }
    
    public BigDecimal getBonificaion()
    {        
        if(this.bono == null)
            this.bono = 0.0;
        
        // Divides the bonus back to the caller's unit using the same factor and decimals as
        // getCantidad.
        Double cant = this.bono;
                                
        BigDecimal cantidad =  new BigDecimal(cant.toString() );
        BigDecimal unidades; 
        int  decimales;
        
        if(idderivado != null )
        {
            unidades =  new BigDecimal(idderivado.getUnidad().getUnidades().toString());
            decimales =  idderivado.getUnidad().getDecimales();
        }
        else
        {
            unidades =  new BigDecimal(idproducto.getUnidad().getUnidades().toString());
            decimales =  idproducto.getUnidad().getDecimales();
        }
        
        cantidad = cantidad.divide(unidades, decimales, RoundingMode.HALF_EVEN);        
        
        return cantidad;
    }
    
    public void setBonificaion(Double cantidad) 
    {  
        // Keeps the quantity already in salida and replaces only the bonus, so the total stays
        // consistent whichever of the two setters runs last.
        Double anterior = this.bono == null ? 0.0 : this.bono;
        // For example, salida 110 with an old bono of 10 and a new bonus of 1 sack of 50 gives
        // bono 50 and salida 150; salida must not be null.
        this.bono =  getBigCantidad(cantidad).doubleValue();
        this.salida = new BigDecimal(this.salida.toString())
                .subtract(new BigDecimal(anterior.toString()))
                .add(new BigDecimal(this.bono.toString())).doubleValue();
    }
    
    public Double getSaldo()
    {
        return  this.saldo;
    }
    
    public void setSaldo(Double value)
    {
        this.saldo = value;
    }
    
     public Double getValorTemp()
    {
        return  this.valortemp;
    }
    
    public void setValorTemp(Double value)
    {
        this.valortemp = value;
    }
    
        //consultar el costo del detalle
     public double getCosto()
    {
        // Unboxes costo, so a null cost throws NullPointerException.
        return this.costo;
    }
   
    // actualizar el costo del detalle de la operacion
    public void setCosto(Double costo) 
    {
        this.costo = costo;
        
    }
    
    
    
    //consultar el precio del detalle
     public Double getPrecio()
    {
        return  this.precio;
    }
   
    // actualizar el precio del detalle de la operacion
    public void setPrecio(Double precio) 
    {
        // Rounds to the system's price decimals, e.g. 3.14159 with 2 decimals stores 3.14; a null
        // argument throws NullPointerException.
        int decimales =  Sistema.getInstance().getDecimalesPre();
        
        BigDecimal newprecio = new BigDecimal(precio.toString()).setScale(decimales,RoundingMode.HALF_EVEN);
        this.precio = newprecio.doubleValue();
    }
    
      // actualizar el precio del detalle de la operacion sin redondeo
    public void setPrecioCosto(Double precio) 
    {      
        // Stores the price without rounding it to the system decimals.
        this.precio = precio;
    }
    
    public Double getDescuento()
    {
        return this.descuento;
    }   
   
    public void setDescuento(Double descuento) 
    {
        int decimales =  Sistema.getInstance().getDecimalesPre();
        
        // The value passes through NsrTools.getDoubleValue with the same system decimals used for
        // prices.
        double newdescuento =  NsrTools.getDoubleValue(descuento.toString(), decimales);
        this.descuento = newdescuento;
    }
        
    // @return Productos producto 
    public Productos getProducto() 
    {
        return this.idproducto;
    }
  
    public void setProducto(Productos producto) 
    {
        this.idproducto = producto;
    }
    
    public String getObservaciones() 
    {
        return this.observaciones;
    }
   
    public void setObservaciones(String observaciones) 
    {
        this.observaciones = observaciones;
    }

    public Short getOrden() 
    {
        return this.iddetallepk.getOrden();
    }

   
    public void setOrden(Short orden) 
    {
        // Changes the key itself, so hashCode changes too; a line already held in a hashed
        // collection would no longer be found.
        this.iddetallepk.setOrden(orden);
    }  
    
    public Vendedores getVendedor()
    {
        return this.idvendedor;
    }
   
    public void setVendedor(Vendedores vendedor) 
    {
        this.idvendedor = vendedor;
    }    
    
    public Derivados getDerivado()
    {
        return this.idderivado;
    }
   
    public void setDerivado(Derivados derivado) 
    {
        this.idderivado = derivado;
    }
    
    public void setIdRaiz(Integer idraiz)
    {
        this.idraiz = idraiz;
    }
    
    public Integer getIdRaiz()
    {
        return this.idraiz;
    }
        
    public void setSeries(String series)
    {
        this.series = series;
    }
    
    public String getSeries()
    {
        return this.series;
    }
    
    public void setSerie(String serie)
    {
        this.serie = serie;
    }
    
    public String getSerie()
    {
        return this.serie;
    }    
    
    //obtener los paquetes (si el producto maneja empaque) 
    public Double getPacks()
    {        
        // idproducto is read first even when a derivative exists, so it must not be null; the
        // derivative's pack size then overrides it.
        Double packs = idproducto.getPacks();
        
        if(idderivado != null)
            packs = idderivado.getPacks();
        
        // A null pack size is returned as null; otherwise e.g. a quantity of 10 with packs of 4
        // gives 2.5.
        if(packs != null )
            packs = getCantidad().doubleValue() / packs;
        
       return packs;
    }
    
    /**
     * verificar si el registro debe ser borrado
     */
    public boolean isDelete()
    {
        return this.isdelete;
    }
    
    public void setDelete(boolean value)
    {
        this.isdelete = value;
    }
    
    @Override
    public int hashCode() {
        int hash = 0;
        // The hash depends only on the key, matching equals.
        hash += (iddetallepk != null ? iddetallepk.hashCode() : 0);
        return hash;
    }

    @Override
    public boolean equals(Object object) {
        if (!(object instanceof DetalleOperacion)) {
            return false;
        }
        DetalleOperacion other = (DetalleOperacion) object;
        // Two lines are equal when their keys are equal or both null; every other field is
        // ignored.
        if ((this.iddetallepk == null && other.iddetallepk != null) || (this.iddetallepk != null && !this.iddetallepk.equals(other.iddetallepk))) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        // Requires a product, since getDescripcion is called on it directly.
        return idproducto.getDescripcion();
    }
    
    @Override
    public int compareTo(DetalleOperacion o)
    {
        // Orders lines by ascending orden; both keys and their orden must be non-null for the
        // unboxing comparison.
        if(iddetallepk.getOrden() < o.iddetallepk.getOrden())
            return -1;
        else 
            if(iddetallepk.getOrden() > o.iddetallepk.getOrden())
                return 1;
            else
                return 0;
    }
    
    public Double getPrecioLista()
    {
        // precio is stored net, so the list price adds the per-unit discount back, e.g. 90 + 10 =
        // 100.
        return this.precio + this.descuento;
    }
    
    public double getPrcDescuento()
    {
        // A list price of zero or less returns 0, which avoids dividing by zero.
        if(this.getPrecioLista() > 0)
        {
            BigDecimal porcentaje = new BigDecimal(this.getDescuento().toString());
            BigDecimal value = new BigDecimal(this.getPrecioLista().toString());
            // Ten digits keep the ratio precise before the final two-decimal rounding, e.g. 10 /
            // 100 = 0.1 gives 10.00.
            porcentaje =  porcentaje.divide(value, 10, RoundingMode.HALF_EVEN);
            value = new BigDecimal("100.00");
            porcentaje = porcentaje.multiply(value).setScale(2, RoundingMode.HALF_EVEN);                   
            return porcentaje.doubleValue();
        }
        
        return 0;
    }
    
    public void setAsgPrecio(AsignacionPrecios asignacion)
    {
        this.asgprecio = asignacion;
    }
    
    public AsignacionPrecios getAsgPrecio()
    {        
        return this.asgprecio;
    }
    
    public void setAplicarCosto(boolean value)
    {
        this.aplicar = value;
    }
    
    public boolean isAplicarCosto()
    {
        return this.aplicar;
    }
    
    public Double getMontoPrecio()
    {
        // Recomputes before returning because monto is shared with the cost and bonus amounts.
        calcularMontoPrecio();
        return this.monto;
    }
   
    public Double getMontoCosto()
    {
        calcularMontoCosto();
        return this.monto;
    }
    
   
    public Double getMontoBono()
    {
        calcularMontoBono();
        return this.monto;
    }
    
    public Double getMontoCostoProducto()
    {
        // Multiplies the converted quantity by the cost held on the derivative or product, not by
        // this line's costo.
        Double value = getCantidad().doubleValue();
                
        if(getDerivado() != null)
            value = value  * getDerivado().getCosto();
        else
            value = value  * getProducto().getCosto();
                    

        BigDecimal mcosto = new BigDecimal(value.toString()).setScale(2, RoundingMode.HALF_EVEN);
        return mcosto.doubleValue();
    }
    
    //actualizar el precio utilizando el monto de la linea
    //monto = cantidad * precio
    public void setMontoPrecio(double monto)
    {
        // The derived price is rounded by setPrecio and the amount recomputed from it, so e.g. 100
        // over 3 units gives price 33.33 and monto 99.99; a zero quantity yields an infinite
        // price, which the BigDecimal in setPrecio rejects with NumberFormatException.
        double newprecio = monto / getCantidad().doubleValue();
        
        this.setPrecio(newprecio);
        
        calcularMontoPrecio();
    }
    
    //actualizar el costo utilizando el monto de la linea
    //monto = cantidad * costo
    public void setMontoCosto(double monto)
    {
        // setCosto keeps the unrounded quotient, so the recomputed amount rounds back to the
        // input, e.g. 100 over 3 units gives 100.00.
        double newcosto = monto / getCantidad().doubleValue();
        
        this.setCosto(newcosto);
        
        calcularMontoCosto();
    }
    
    
    private void calcularMontoPrecio()
    {
        Double value = getCantidad().doubleValue() * this.precio;
        // Passing the Double's text to BigDecimal rounds the shown decimal rather than the binary
        // value, e.g. 2.50 × 3.14 = 7.85.
        this.monto = new BigDecimal(value.toString()).setScale(2, RoundingMode.HALF_EVEN).doubleValue();             
    } 
    
    private void calcularMontoCosto()
    {
        Double value = getCantidad().doubleValue() * this.costo;
        this.monto = new BigDecimal(value.toString()).setScale(2, RoundingMode.HALF_EVEN).doubleValue();
    }
    
    private void calcularMontoBono()
    {
        // Values the free quantity, converted like getCantidad, at the line's price.
        Double value = getBonificaion().doubleValue() * this.precio;
        this.monto = new BigDecimal(value.toString()).setScale(2, RoundingMode.HALF_EVEN).doubleValue();
    }
    
    protected BigDecimal getBigCantidad(Double cantidad)
    {
        BigDecimal bigcantidad = new BigDecimal(cantidad.toString());
        // The decimals always come from the product's unit, even when the derivative supplies the
        // factor.
        int decimales =  this.getProducto().getUnidad().getDecimales();
    
        BigDecimal unidades; 
        
        if(idderivado != null )            
            unidades =  new BigDecimal(idderivado.getUnidad().getUnidades().toString());
        else
            unidades =  new BigDecimal(idproducto.getUnidad().getUnidades().toString());
        
        // For example, 2.5 of a 50-unit presentation becomes 125 base units.
        bigcantidad = bigcantidad.multiply(unidades);
    
        // The scale is only reduced, never padded, so a result with fewer decimals keeps its own
        // scale.
        if(bigcantidad.scale() > decimales)
            bigcantidad = bigcantidad.setScale(decimales, RoundingMode.HALF_EVEN);
        
        return bigcantidad;
    }
    
}
