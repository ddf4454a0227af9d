/*
 * Three string options, each defaulting to "producto", and one boolean option, read and replaced
 * through getter/setter pairs; Sesion serializes an instance with XStream into formconfig.xml.
 */
package brimevel;

public class FormSettings {

    private String vntpro = "producto";
    private String compro = "producto";
    private String opepro = "producto";
    private Boolean ampsal = false;

    public String getVentasProd() {
        return vntpro;
    }

    public void setVentasProd(String val) {
        this.vntpro = val;
    }

    public String getComprasProd() {
        return compro;
    }

    /**
     * Sets the value that getComprasProd returns.
     */
    public void setComparasProd(String val) {
        this.compro = val;
    }

    public String getOperacionesProd() {
        return opepro;
    }

    public void setOperacionesProd(String val) {
        this.opepro = val;
    }
    
    public boolean isAmpliarSaldo() {
        return ampsal;
    }

    public void setAmpliarSaldo(boolean val) {
        this.ampsal = val;
    }
}
