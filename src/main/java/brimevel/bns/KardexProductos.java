/*
 * Holds one line of a product kardex: quantities moved in and out, the running balance, and a
 * money amount. setProducto fixes the number of decimals that the quantity setters and
 * calcularSaldo round to. It must therefore run first; otherwise decimales stays 0 and those
 * values are rounded to whole numbers. calcularMonto and calcularSaldo derive amount and balance
 * from fields set earlier, so the setters must come before them.
 */
package brimevel.bns;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Date;

import brimevel.ent.Derivados;
import brimevel.ent.Productos;

public class KardexProductos {

    private Date fecha;
    private Productos producto;
    private String documento = null;
    private Long numero;
    private String descripcion;
    // INV
    private BigDecimal cantidad;
    private BigDecimal entrada;
    private BigDecimal salida;
    private BigDecimal saldo;    
    // TESORERIA    
    private BigDecimal monto;
    private Double costo;
    
    /**
     * Decimal places used for quantity rounding; set only by setProducto.
     */
    private int decimales = 0;
    
    public KardexProductos() {
        costo = 0.0;
        cantidad = BigDecimal.ZERO;
        entrada = BigDecimal.ZERO;
        salida = BigDecimal.ZERO;
        saldo = BigDecimal.ZERO;
        monto = BigDecimal.ZERO;
    }

    public Date getFecha() {
        return fecha;
    }

    public void setFecha(Date fecha) {
        this.fecha = fecha;
    }

    public Productos getProducto() {
        return producto;
    }

    /**
     * A null product throws when the unit is read.
     */
    public void setProducto(Productos producto) {
        this.producto = producto;
        // calcula el número de decimales para las cantidades
        decimales = producto.getUnidad().getDecimales();
        // productos derivados, verifica decimales de la unidad de articulo padre
        if (producto instanceof Derivados)
            decimales = ((Derivados) producto).getArticulo().getUnidad().getDecimales();
    }

    public String getDocumento() {
        return documento;
    }

    public void setDocumento(String documento) {
        this.documento = documento;
    }

    public Long getNumero() {
        return numero;
    }

    public void setNumero(Long numero) {
        this.numero = numero;
    }

    public String getDescripcion() {
        return descripcion;
    }

    public void setDescripcion(String descripcion) {
        this.descripcion = descripcion;
    }

    public BigDecimal getCantidad() {
        return cantidad;
    }

    /**
     * Only rounds when there are more digits than allowed. Example: with 2 decimals, 1.005 becomes
     * 1.00 (HALF_EVEN goes to the even digit), while 1.5 keeps scale 1. A null argument throws.
     */
    public void setCantidad(Double cantidad) {
        this.cantidad = new BigDecimal(cantidad.toString());
        if (this.cantidad.scale() > decimales) {
            this.cantidad = this.cantidad.setScale(decimales, RoundingMode.HALF_EVEN);            
        }
    }

    public BigDecimal getEntrada() {
        return entrada;
    }

    public void setEntrada(Double cantidad) {
        this.entrada = new BigDecimal(cantidad.toString());
        if (this.entrada.scale() > decimales) {
            this.entrada = this.entrada.setScale(decimales, RoundingMode.HALF_EVEN);            
        }
    }

    public BigDecimal getSalida() {
        return salida;
    }

    public void setSalida(Double cantidad) {
        this.salida = new BigDecimal(cantidad.toString());
        if (this.salida.scale() > decimales) {
            this.salida = this.salida.setScale(decimales, RoundingMode.HALF_EVEN);            
        }
    }

    public BigDecimal getSaldo() {
        return saldo;
    }

    /**
     * Unlike the other quantity setters, this one does no rounding to decimales.
     */
    public void setSaldo(Double saldo) {
        this.saldo = new BigDecimal(saldo.toString());
    }

    public Double getCosto() {
        return costo;
    }

    public void setCosto(Double costo) {
        this.costo = costo;
    }

    public Double getMonto() {
        return monto.doubleValue();
    }

    /**
     * Uses cantidad, not entrada or salida, and rounds to 2 places. Example: costo 2.5 and
     * cantidad 3 give 7.50. Call it after setCosto and setCantidad.
     */
    public void calcularMonto() {
        BigDecimal bigcosto = new BigDecimal(costo.toString());
        this.monto = bigcosto.multiply(cantidad).setScale(2, RoundingMode.HALF_EVEN);
    }
    
    /**
     * value is the balance before this line. Example: 10 plus entrada 5 minus salida 2 gives 13,
     * rounded to decimales only if it has more digits. Rows must be processed in order, each fed
     * the previous row's saldo.
     */
    public void calcularSaldo(Double value) {
        BigDecimal bigsaldo = new BigDecimal(value.toString());
        bigsaldo = bigsaldo.add(entrada).subtract(salida);
        this.saldo = bigsaldo;
        if (this.saldo.scale() > decimales) {
            this.saldo = this.saldo.setScale(decimales, RoundingMode.HALF_EVEN);            
        }
    }        
            
}
