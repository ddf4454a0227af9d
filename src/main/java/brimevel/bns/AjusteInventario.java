/*
 * Holds one product's inventory figures (opening balance, sales, purchases and counted adjustment)
 * and derives the current balance and the gap between the adjustment and that balance. Callers set
 * the inputs and then call calcularSaldos. That method reads the product's unit decimals, so the
 * product and its unit must be set first. saldoactual has no setter, so calcularSaldos is its only
 * writer.
 */
package brimevel.bns;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Date;

import brimevel.ent.Productos;

public class AjusteInventario {

    private Date fecha = null;
    private Productos articulo;
    private float saldoinicial = 0f;
    private float ventas;
    private float compras;
    private float ajuste;
    private float diferencia;
    private float saldoactual = 0f;

    public AjusteInventario() {
        this.ventas = 0f;
        this.compras = 0f;
        this.ajuste = 0f;
        this.diferencia = 0f;
        articulo = new Productos();
    }

    public Date getFecha() {
        return fecha;
    }

    public void setFecha(Date fecha) {
        this.fecha = fecha;
    }

    public Productos getProdcuto() {
        return articulo;
    }

    public void setProducto(Productos producto) {
        this.articulo = producto;
    }

    public float getSaldoInicial() {
        return saldoinicial;
    }

    public void setSaldoInicial(float saldo) {
        this.saldoinicial = saldo;
    }

    public float getVentas() {
        return ventas;
    }

    public void setVentas(float cantidad) {
        this.ventas = cantidad;
    }

    public float getCompras() {
        return compras;
    }

    public void setCompras(float cantidad) {
        this.compras = cantidad;
    }

    public float getSaldoActual() {
        return saldoactual;
    }

    public float getAjuste() {
        return ajuste;
    }

    public void setAjuste(float cantidad) {
        this.ajuste = cantidad;
    }

    public float getDiferencia() {
        return diferencia;
    }

    public void setDiferencia(float cantidad) {
        this.diferencia = cantidad;
    }

    /**
     * The stored diferencia is overwritten here, so a value given through setDiferencia lasts only
     * until the next call.
     */
    public void calcularSaldos() {
        int decimales = getProdcuto().getUnidad().getDecimales();
        // Going through String.valueOf keeps the float's short decimal form, so 0.1f becomes 0.1
        // and not its long binary expansion. The value is then rounded half-even to the unit's
        // decimals; with 2 decimals, 2.345 becomes 2.34.
        BigDecimal bigajuste = new BigDecimal(String.valueOf(ajuste)).setScale(decimales, RoundingMode.HALF_EVEN);
        BigDecimal bigsaldoinicial = new BigDecimal(String.valueOf(saldoinicial)).setScale(decimales, RoundingMode.HALF_EVEN);
        BigDecimal bigcompras = new BigDecimal(String.valueOf(compras)).setScale(decimales, RoundingMode.HALF_EVEN);
        BigDecimal bigventas = new BigDecimal(String.valueOf(ventas)).setScale(decimales, RoundingMode.HALF_EVEN);
        // Current balance is opening plus purchases minus sales; for example 10 + 5 - 3 = 12.
        BigDecimal bigdecimal = bigsaldoinicial.add(bigcompras).subtract(bigventas);
        this.saldoactual = bigdecimal.floatValue();
        // Difference is the adjustment minus the computed balance; with an adjustment of 11 and a
        // balance of 12, the difference is -1.
        bigdecimal = bigajuste.subtract(bigdecimal);
        this.diferencia = bigdecimal.floatValue();
    }
}
