/*
 * Plain holder for a currency denomination: an id, a description and a face value. The id is 0 and
 * the value 0.0 until set, and the description is null.
 */
package brimevel.bns;

public class DenominacionMoneda {

    private Integer iddenominacion = 0;
    private String descripcion;
    private Double valor = 0.0;

    public DenominacionMoneda() {
        descripcion = null;
    }

    public Integer getIddenominacion() {
        return iddenominacion;
    }

    public void setIddenominacion(Integer iddenominacion) {
        this.iddenominacion = iddenominacion;
    }

    public String getDescripcion() {
        return descripcion;
    }

    public void setDescripcion(String descripicon) {
        this.descripcion = descripicon;
    }

    public Double getValor() {
        return valor;
    }

    public void setValor(Double valor) {
        this.valor = valor;
    }
}
