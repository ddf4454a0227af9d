/*
 * Carries one line of a cost-valued stock ledger: when it happened, which product, the document,
 * quantities in and out, running balance and money amounts. All numbers are boxed Doubles left
 * null until set, and nothing here computes or checks them, so callers must guard against null
 * before doing arithmetic.
 */
package brimevel.bns;

import java.util.Date;

import brimevel.ent.Productos;

/**
 * A kardex row valued at cost (Tools.getKardexAlmacen, Tools.getUtilidadProductos): quantities
 * in and out, the running balance and the cost of each movement.
 */
public class KardexCostos {

    /**
     * Held as the given Date reference; later changes to that object show in this row.
     */
    private Date fecha;
    private Productos producto;
    private String descripcion;
    private String documento;
    private Double entrada;
    private Double salida;
    /**
     * Saldo, total, existencia and utilidad hold whatever the filling code worked out; this class
     * keeps no relation between them and entrada, salida or the cost fields.
     */
    private Double saldo;
    /**
     * Three independent cost fields are kept; none is derived from another here.
     */
    private Double costo;
    private Double costoEntrada;
    private Double costoSalida;
    private Double total;
    private Double existencia;
    private Double precio;
    /**
     * Utilidad is stored, not computed from precio and costo.
     */
    private Double utilidad;

    public KardexCostos() {
    }

    public Date getFecha() {return fecha;}
    public void setFecha(Date fecha) {this.fecha = fecha;}

    public Productos getProducto() {return producto;}
    public void setProducto(Productos producto) {this.producto = producto;}

    public String getDescripcion() {return descripcion;}
    public void setDescripcion(String descripcion) {this.descripcion = descripcion;}

    public String getDocumento() {return documento;}
    public void setDocumento(String documento) {this.documento = documento;}

    public Double getEntrada() {return entrada;}
    public void setEntrada(Double entrada) {this.entrada = entrada;}

    public Double getSalida() {return salida;}
    public void setSalida(Double salida) {this.salida = salida;}

    public Double getSaldo() {return saldo;}
    public void setSaldo(Double saldo) {this.saldo = saldo;}

    public Double getCosto() {return costo;}
    public void setCosto(Double costo) {this.costo = costo;}

    public Double getCostoEntrada() {return costoEntrada;}
    public void setCostoEntrada(Double costoEntrada) {this.costoEntrada = costoEntrada;}

    public Double getCostoSalida() {return costoSalida;}
    public void setCostoSalida(Double costoSalida) {this.costoSalida = costoSalida;}

    public Double getTotal() {return total;}
    public void setTotal(Double total) {this.total = total;}

    public Double getExistencia() {return existencia;}
    public void setExistencia(Double existencia) {this.existencia = existencia;}

    public Double getPrecio() {return precio;}
    public void setPrecio(Double precio) {this.precio = precio;}

    public Double getUtilidad() {return utilidad;}
    public void setUtilidad(Double utilidad) {this.utilidad = utilidad;}
}
