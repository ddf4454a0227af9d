/*
 * Holds the figures of one cash-register closing for each payment type: cash, cheques, notes and
 * cards. Each type has three columns, alongside deposits, balance, count, total and difference,
 * and the closing is linked to a Cajas, a Bancos account and a TipoCorteCaja. The "3" columns have
 * no setters; updateDetalle fills them as the "2" column minus the base column. It must therefore
 * run after the base and "2" amounts are set, and again after any of them change. total and
 * diferencia are stored as given and are not derived here.
 */
package brimevel.bns;

import brimevel.ent.Bancos;
import brimevel.ent.Cajas;
import brimevel.enu.TipoCorteCaja;

public class DetalleCorteCaja {

    private double saldo;
    private double arqueo;
    private double efectivo;
    private double efectivo2;
    private double efectivo3;  // SOBRANTE O FALTANTE DE EFECTIVO
    private double cheques;
    private double cheques2;
    private double cheques3;
    private double notas;
    private double notas2;
    private double notas3;
    private double tarjetas;
    private double tarjetas2;
    private double tarjetas3;  // SOBRANTE O FALTANTE DE TARJETAS
    private double depositos;
    private double total = 0;

    private double diferencia;

    private TipoCorteCaja tipocorte;
    private long numero;
    private Cajas caja;
    private Bancos cuenta;

    /**
     * tipocorte, caja and cuenta stay null until their setters run, so callers reading them must
     * handle null.
     */
    public DetalleCorteCaja() {
        this.saldo = 0;
        this.arqueo = 0;
        this.efectivo = 0;
        this.efectivo2 = 0;
        this.efectivo3 = 0;
        this.cheques = 0;
        this.cheques2 = 0;
        this.cheques3 = 0;
        this.notas = 0;
        this.notas2 = 0;
        this.notas3 = 0;
        this.tarjetas = 0;
        this.tarjetas2 = 0;
        this.tarjetas3 = 0;
        this.depositos = 0;
        this.diferencia = 0;
        this.numero = 0L;
        this.tipocorte = null;
        this.caja = null;
        this.cuenta = null;
    }

    public Long getNumero() {
        return numero;
    }

    /**
     * The field is a primitive long, so passing null throws NullPointerException when it is
     * unboxed.
     */
    public void setNumero(Long numero) {
        this.numero = numero;
    }

    public Cajas getCaja() {
        return caja;
    }

    public void setCaja(Cajas caja) {
        this.caja = caja;
    }

    public Bancos getCuenta() {
        return cuenta;
    }

    public void setCuenta(Bancos cuenta) {
        this.cuenta = cuenta;
    }

    public double getSaldo() {
        return saldo;
    }

    public void setSaldo(double monto) {
        this.saldo = monto;
    }

    public double getArqueo() {
        return arqueo;
    }

    public void setArqueo(double monto) {
        this.arqueo = monto;
    }

    public double getEfectivo() {
        return efectivo;
    }

    public void setEfectivo(double monto) {
        this.efectivo = monto;
    }

    public double getEfectivo2() {
        return efectivo2;
    }

    public void setEfectivo2(double monto) {
        this.efectivo2 = monto;
    }

    public double getEfectivo3() {
        return efectivo3;
    }

    public double getCheques() {
        return cheques;
    }

    public void setCheques(double monto) {
        this.cheques = monto;
    }

    public double getCheques2() {
        return cheques2;
    }

    public void setCheques2(double monto) {
        this.cheques2 = monto;
    }

    public double getCheques3() {
        return cheques3;
    }

    public double getNotas() {
        return notas;
    }

    public void setNotas(double monto) {
        this.notas = monto;
    }

    public double getNotas2() {
        return notas2;
    }

    public void setNotas2(double monto) {
        this.notas2 = monto;
    }

    public double getNotas3() {
        return notas3;
    }

    public double getTarjetas() {
        return tarjetas;
    }

    public void setTarjetas(double monto) {
        this.tarjetas = monto;
    }

    public double getTarjetas2() {
        return tarjetas2;
    }

    public void setTarjetas2(double monto) {
        this.tarjetas2 = monto;
    }

    public double getTarjetas3() {
        return tarjetas3;
    }

    public double getDepositos() {
        return depositos;
    }

    public void setDepositos(double monto) {
        this.depositos = monto;
    }

    public double getTotal() {
        return total;
    }

    public void setTotal(double monto) {
        this.total = monto;
    }

    public double getDiferencia() {
        return diferencia;
    }

    public void setDiferencia(double monto) {
        this.diferencia = monto;
    }

    public TipoCorteCaja getTipoCorte() {
        return tipocorte;
    }

    public void setTipoCorte(TipoCorteCaja tipo) {
        this.tipocorte = tipo;
    }

    /**
     * Each "3" value is the "2" column minus the base column. For example, efectivo 100 and
     * efectivo2 95 give efectivo3 -5, while a positive value means the "2" column is the larger.
     */
    public void updateDetalle() {
        /* (VENTA) - (CORTES) */
        this.efectivo3 = this.efectivo2 - this.efectivo;
        this.cheques3 = this.cheques2 - this.cheques;
        this.notas3 = this.notas2 - this.notas;
        this.tarjetas3 = this.tarjetas2 - this.tarjetas;
    }

}
