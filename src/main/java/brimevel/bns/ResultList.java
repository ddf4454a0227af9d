/*
 * Holds three decimal results as BigDecimal values, rounded when set to the number of decimals
 * chosen at construction (two by default) with HALF_EVEN rounding. The setters go through
 * Double.toString, so the rounding applies to the decimal text shown for the double rather than to
 * its binary expansion. Each value can be read back as a BigDecimal or as a double.
 */
package brimevel.bns;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class ResultList {

    /**
     * Until a setter runs, each value is 0.00 with scale 2, even when decimals is different.
     */
    private BigDecimal valor1 = new BigDecimal("0.00");
    private BigDecimal valor2 = new BigDecimal("0.00");
    private BigDecimal valor3 = new BigDecimal("0.00");
    /**
     * decimals is applied only inside the setters, so changing it later does not rescale values
     * already stored.
     */
    int decimals;

    public ResultList() {
        this(2);
    }

    public ResultList(int decimals) {
        this.decimals = decimals;
    }

    public BigDecimal getBigValor1() {
        return valor1;
    }

    public double getValor1() {
        return valor1.doubleValue();
    }

    public void setValor1(Double valor) {
        // The argument must not be null. With two decimals, 2.345 becomes 2.34 and 2.355 becomes
        // 2.36, because ties round to the even digit.
        this.valor1 = new BigDecimal(valor.toString()).setScale(decimals, RoundingMode.HALF_EVEN);
    }

    public BigDecimal getBigValor2() {
        return valor2;
    }

    public double getValor2() {
        return valor2.doubleValue();
    }

    public void setValor2(Double valor) {
        this.valor2 = new BigDecimal(valor.toString()).setScale(decimals, RoundingMode.HALF_EVEN);
    }

    public BigDecimal getBigValor3() {
        return valor3;
    }

    public double getValor3() {
        return valor3.doubleValue();
    }

    public void setValor3(Double valor) {
        this.valor3 = new BigDecimal(valor.toString()).setScale(decimals, RoundingMode.HALF_EVEN);
    }

    @Override
    public String toString() {
        return valor1 + ", " + valor2 + ", " + valor3;
    }

}
