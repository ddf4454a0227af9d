/*
 * Holds one order as a serializable record that keeps its date as "yyyy-MM-dd" text and its state
 * as an integer code. The accessors convert these fields: getFecha and setFecha go through a
 * per-instance date formatter, and getEstado and setEstado map to and from TipoEstadoOpe. The
 * formatter is transient, so readObject rebuilds it after deserialization. Equality and hashing
 * rest on idpedido alone.
 */
package brimevel.bns;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import brimevel.enu.TipoEstadoOpe;

public class PedidosWS implements Serializable {

    private static final long serialVersionUID = 1L;
    protected Integer idpedido;
    /**
     * The date is kept as text in the form year-month-day, and only getFecha and setFecha convert
     * it to and from Date.
     */
    protected String fecha;
    private Integer idalmacen;
    private Integer idcliente;
    private Integer iddocumento;
    private Long numero;
    private Double monto;
    private Double descuento;
    private String observaciones;
    private Integer idvendedor;
    /**
     * Holds the integer value of a TipoEstadoOpe rather than the enum itself.
     */
    private Integer estado;
    private List<DetallePedido> detalle;
    /**
     * Field initializers do not run when an object is deserialized, so readObject has to re-create
     * this formatter.
     */
    private transient SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    public PedidosWS() {
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        // Without this line dateFormat would be null after deserialization, and both getFecha and
        // setFecha would throw NullPointerException.
        dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    }

    public PedidosWS(Integer idpedido) {
        this.idpedido = idpedido;

    }

    /**
     * The first argument is stored in idpedido.
     */
    public PedidosWS(Integer idcotizacion, String fecha, long numero) {
        this.idpedido = idcotizacion;
        this.fecha = fecha;
        this.numero = numero;
    }

    public Integer getIdpedido() {
        return idpedido;
    }

    public void setIdpedido(Integer idpedido) {
        this.idpedido = idpedido;
    }

    /**
     * Parses the stored text back into a Date at midnight of that day. On a ParseException it logs
     * at SEVERE and returns null instead of throwing.
     */
    public Date getFecha() {
        Date date=null;
        try {
            date = dateFormat.parse(fecha);
        } catch (ParseException ex) {
            Logger.getLogger(PedidosWS.class.getName()).log(Level.SEVERE, null, ex);
        }
        return date;
    }

    /**
     * Formatting keeps only year, month and day, so the time of day is lost and a later getFecha
     * returns midnight of the same day.
     */
    public void setFecha(Date fecha) {
        this.fecha = dateFormat.format(fecha);
    }

    public Integer getIddocumento() {
        return iddocumento;
    }

    public void setIddocumento(Integer iddocumento) {
        this.iddocumento = iddocumento;
    }

    public Long getNumero() {
        return numero;
    }

    public void setNumero(Long numero) {
        this.numero = numero;
    }

    public String getObservaciones() {
        return observaciones;
    }

    public void setObservaciones(String observaciones) {
        this.observaciones = observaciones;
    }

    public Integer getIdalmacen() {
        return idalmacen;
    }

    public void setIdalmacen(Integer idalmacen) {
        this.idalmacen = idalmacen;
    }

    public Integer getIdcliente() {
        return idcliente;
    }

    public void setIdcliente(Integer idcliente) {
        this.idcliente = idcliente;
    }

    public Integer getIdvendedor() {
        return idvendedor;
    }

    public void setIdvendedor(Integer idvendedor) {
        this.idvendedor = idvendedor;
    }

    public Double getMonto() {
        return monto;
    }

    public void setMonto(Double monto) {
        this.monto = monto;
    }

    public Double getDescuento() {
        return descuento;
    }

    public void setDescuento(Double descuento) {
        this.descuento = descuento;
    }

    /**
     * An unset code returns null without consulting TipoEstadoOpe.
     */
    public TipoEstadoOpe getEstado() {
        if (estado != null) {
            return TipoEstadoOpe.getEnum(estado);
        }
        return null;
    }

    public void setEstado(TipoEstadoOpe estado) {
        this.estado = estado.getValue();
    }

    public List<DetallePedido> getDetalleList() {
        return detalle;
    }

    public void setDetalleList(List<DetallePedido> detallelist) {
        this.detalle = detallelist;
    }

    @Override
    public int hashCode() {
        int hash = 0;
        hash += (idpedido != null ? idpedido.hashCode() : 0);
        return hash;
    }

    @Override
    public boolean equals(Object object) {
        if (!(object instanceof PedidosWS)) {
            return false;
        }
        PedidosWS other = (PedidosWS) object;
        if ((this.idpedido == null && other.idpedido != null) || (this.idpedido != null && !this.idpedido.equals(other.idpedido))) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        // The text joins the document id and the number, so iddocumento 3 with numero 120 gives "3
        // No. 120".
        return iddocumento + " No. " + numero;
    }
}
