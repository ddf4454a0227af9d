/*
 * Gathers the entry side and the exit side of one unit's movement into a single row of text and
 * dates, with no logic of its own; fields never set stay null, so a row can carry just one side.
 */
package brimevel.bns;

import java.util.Date;

/**
 * The history of one unit of a product: where it came in (supplier, document, date) and where it
 * went out (client, document, date). Shown by HistorialArticuloSpanModel.
 */
public class HistorialProducto {

    private String ubicacion;
    private String observaciones;
    private String proveedor;
    private String cliente;
    /**
     * Both dates are kept as the given Date references, not copies, so changing that Date object
     * afterwards changes this row too.
     */
    private Date fechaEnt;
    private Date fechaSal;
    /**
     * Document references are free text here; nothing links them to stored documents.
     */
    private String docEntrada;
    private String docSalida;

    public HistorialProducto() {
    }

    public String getUbicacion() {return ubicacion;}

    public String getObservaciones() {return observaciones;}
    public void setObservaciones(String observaciones) {this.observaciones = observaciones;}

    public String getProveedor() {return proveedor;}
    public void setProveedor(String proveedor) {this.proveedor = proveedor;}

    public String getCliente() {return cliente;}
    public void setCliente(String cliente) {this.cliente = cliente;}

    public Date getFechaEnt() {return fechaEnt;}
    public void setFechaEnt(Date fechaEnt) {this.fechaEnt = fechaEnt;}

    public Date getFechaSal() {return fechaSal;}
    public void setFechaSal(Date fechaSal) {this.fechaSal = fechaSal;}

    public String getDocEntrada() {return docEntrada;}
    public void setDocEntrada(String docEntrada) {this.docEntrada = docEntrada;}

    public String getDocSalida() {return docSalida;}
    public void setDocSalida(String docSalida) {this.docSalida = docSalida;}
}
