/*
 * JPA entity for a sale, mapped to table ventas as a joined subclass of OperacionesAlmacen whose
 * row shares the parent's key, with column idventa pointing at idoperacion. It keeps the amounts
 * and discount, a required Clientes, and optional links to OperacionesCaja, Vendedores and
 * Cotizaciones. The transient fields longvalue, select and detalleList are never stored and only
 * carry in-memory state for callers. toString combines the inherited document and number with the
 * customer's name.
 */
package brimevel.ent;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.PrimaryKeyJoinColumn;
import javax.persistence.Table;
import javax.persistence.Transient;
import javax.validation.constraints.NotNull;
import javax.xml.bind.annotation.XmlRootElement;

@Entity
@Table(name = "ventas")
@PrimaryKeyJoinColumn(name = "idventa", referencedColumnName = "idoperacion")
@XmlRootElement
@NamedQueries({
    @NamedQuery(name = "Ventas.findAll", query = "SELECT v FROM Ventas v")})
public class Ventas extends OperacionesAlmacen implements Serializable {

    private static final long serialVersionUID = 1L;
    
    // Bean Validation reports a null amount with this message, and the column is declared non-null
    // as well.
    @NotNull(message = "Debe asignar un monto")
    @Basic(optional = false)
    @Column(name = "monto", nullable = false)
    private Double monto;
    
    // This field has no @NotNull, so only the non-null column guards it. The no-argument and
    // three-argument constructors set it to 0.0, but the id-only constructor leaves it null.
    @Basic(optional = false)
    @Column(name = "descuento", nullable = false)
    private Double descuento;
    
    @NotNull(message = "Debe asignar un cliente")
    @JoinColumn(name = "idcliente", referencedColumnName = "idcliente", nullable = false)
    @ManyToOne(optional = false)
    private Clientes idcliente;
    
    // Optional, so a sale can be stored with no OperacionesCaja and a null idoperacioncaja.
    @JoinColumn(name = "idoperacioncaja", referencedColumnName = "idoperacion", nullable = true)
    @ManyToOne(optional = true)
    private OperacionesCaja idoperacioncaja;

    @JoinColumn(name = "idvendedor", referencedColumnName = "idvendedor", nullable = true)
    @ManyToOne(optional = true)
    private Vendedores idvendedor;
    
    @JoinColumn(name = "idcotizacion", referencedColumnName = "idcotizacion", nullable = true)
    @ManyToOne(optional = true)
    private Cotizaciones idcotizacion;
    
    // Read and written through getMontoSer and setMontoSer rather than through accessors named
    // after the field.
    @NotNull(message = "Debe asignar un monto servicios")
    @Basic(optional = false)
    @Column(name = "montos", nullable = false)
    private Double montos;
    
    @Transient
    private Long longvalue;
    
    @Transient
    private boolean select;
    
    // Not persisted and may be null, since the no-argument constructor sets it to null, so callers
    // must check before iterating it.
    @Transient
    private List<DetalleOperacion> detalleList;

    public Ventas() {
        descuento = 0.0;
        detalleList = null;
    }

    // Only passes the key to the superclass; descuento, monto and the other fields stay null.
    public Ventas(Integer idventa) {
        super(idventa);
    }

    public Ventas(Integer idventa, Date fecha, int numero) {
        super(idventa, fecha, numero);
        descuento = 0.0;
    }

    // The sale's key is the inherited idoperacion, because the joined row shares the parent's
    // primary key.
    public Integer getIdventa() {
        return idoperacion;
    }

    public void seIdventa(Integer idventa) {
        this.idoperacion = idventa;
    }

    public Clientes getCliente() {
        return idcliente;
    }

    public void setCliente(Clientes cliente) {
        this.idcliente = cliente;
    }
    
    public Vendedores getVendedor() {
        return idvendedor;
    }
    
    public void setVendedor(Vendedores vendedor) {
        this.idvendedor = vendedor;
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
    
    public OperacionesCaja getOperacionCaja() {
        return idoperacioncaja;
    }

    public void setOperacionCaja(OperacionesCaja operacion) {
        this.idoperacioncaja = operacion;
    }
    
    public Cotizaciones getCotizacion() {
        return idcotizacion;
    }
    
    public void setCotizacion(Cotizaciones cotizacion) {
        this.idcotizacion = cotizacion;
    }
    
    public Long getLongValue() {
        return longvalue;
    }
    
    public void setLongValue(Long value) {
        this.longvalue = value;
    }
    
    public Double getMontoSer() {
        return montos;
    }
    
    public void setMontoSer(Double monto) {
        this.montos = monto;
    }
    
    public boolean isSelect() {
        return select;
    }
    
    public void setSelect(boolean value) {
        this.select = value;
    }
    
    public List<DetalleOperacion> getDetalleList() {
        return detalleList;
    }

    public void setDetalleList(List<DetalleOperacion> detallelist) {
        this.detalleList = detallelist;
    }

    // Without a document it yields "Venta, " and the customer's name. With one, for example
    // document D and number 15, it yields "D No. 15, " plus the name. Both branches read
    // idcliente, so it must be set.
    @Override
    public String toString() {
        if(getDocumento() == null) {
            return "Venta, " + idcliente.getNombre();
        }
        return getDocumento() + " No. " + getNumero() + ", " + idcliente.getNombre();
    }
}
