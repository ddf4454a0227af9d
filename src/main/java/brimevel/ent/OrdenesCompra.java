/*
 * Maps the ordenescompra table to a JPA entity for purchase orders. Each order requires a date, a
 * document, a number, a warehouse, an amount and a supplier, and it owns a list of
 * DetalleOrdenCompra lines. That list is the inverse side of the relation and cascades every
 * operation to the lines. Identity depends only on idorden, and toString builds a label from the
 * document, the number and the supplier name.
 */
package brimevel.ent;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

import javax.persistence.Basic;
import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import javax.validation.constraints.NotNull;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;

@Entity
@Table(name = "ordenescompra")
@NamedQueries({
    @NamedQuery(name = "OrdenesCompra.findAll", query = "SELECT o FROM OrdenesCompra o")
})
@XmlRootElement
public class OrdenesCompra implements Serializable {

    private static final long serialVersionUID = 1L;
    // No generation strategy is declared, so idorden has to be assigned before persisting. It is
    // protected so that subclasses can reach it.
    @Id
    @Basic(optional = false)
    @Column(name = "idorden", nullable = false)
    protected Integer idorden;
    @NotNull(message = "Debe asignar una fecha")
    @Basic(optional = false)
    @Column(nullable = false)
    @Temporal(TemporalType.DATE)
    private Date fecha;
    // Unlike the operation entities, a purchase order must always name a document.
    @NotNull(message = "Debe seleccionar un documento")
    @JoinColumn(name = "iddocumento", referencedColumnName = "iddocumento", nullable = false)
    @ManyToOne(optional = false)
    private Documentos iddocumento;
    // The number is required both by validation and by the not-null column.
    @NotNull(message = "Debe asignar un número de documento")
    @Basic(optional = false)
    @Column(nullable = false)
    private Long numero;
    @Basic(optional = false)
    @Column(nullable = true, length = 100)
    private String observaciones;
    @NotNull(message = "Debe especificar un almacen")
    @JoinColumn(name = "idalmacen", referencedColumnName = "idalmacen", nullable = false)
    @ManyToOne(optional = false)
    private Almacenes idalmacen;
    @NotNull(message = "Debe asignar un monto")
    @Basic(optional = false)
    @Column(nullable = false)
    private Double monto;
    // The discount has no @NotNull. A missing value therefore passes validation and is rejected
    // only by the column's not-null constraint when the row is written.
    @Basic(optional = false)
    @Column(nullable = false)
    private Double descuento;
    @NotNull(message = "Debe asignar un proveedor")
    @JoinColumn(name = "idproveedor", referencedColumnName = "idproveedor", nullable = false)
    @ManyToOne(optional = false)
    private Proveedores idproveedor;
    // mappedBy makes DetalleOrdenCompra.idorden the owning side, so adding a line to this list
    // does not set its foreign key; each line must reference this order itself. CascadeType.ALL
    // applies persist, merge and remove of the order to every line in the list.
    @OneToMany(cascade = CascadeType.ALL, mappedBy = "idorden")
    private List<DetalleOrdenCompra> detalleOrdenList;

    public OrdenesCompra() {
    }

    public OrdenesCompra(Integer idorden) {
        this.idorden = idorden;
    }

    public OrdenesCompra(Integer idorden, Date fecha, long numero) {
        this.idorden = idorden;
        this.fecha = fecha;
        this.numero = numero;
    }

    public Integer getIdorden() {
        return idorden;
    }

    public void setIdorden(Integer idorden) {
        this.idorden = idorden;
    }

    public Date getFecha() {
        return fecha;
    }

    public void setFecha(Date fecha) {
        this.fecha = fecha;
    }

    public Documentos getDocumento() {
        return iddocumento;
    }

    public void setDocumento(Documentos documento) {
        this.iddocumento = documento;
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

    public Almacenes getAlmacen() {
        return idalmacen;
    }

    public void setAlmacen(Almacenes almacen) {
        this.idalmacen = almacen;
    }

    public Proveedores getProveedor() {
        return idproveedor;
    }

    public void setProveedor(Proveedores proveedor) {
        this.idproveedor = proveedor;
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

    // @XmlTransient leaves the detail lines out of the XML produced for an order.
    @XmlTransient
    public List<DetalleOrdenCompra> getDetalleOrdenList() {
        return detalleOrdenList;
    }

    public void setDetalleOrdenList(List<DetalleOrdenCompra> detalleOrdenList) {
        this.detalleOrdenList = detalleOrdenList;
    }

    // Based only on idorden, and returns 0 while the id is null.
    @Override
    public int hashCode() {
        int hash = 0;
        hash += (idorden != null ? idorden.hashCode() : 0);
        return hash;
    }

    // Orders with equal idorden values are equal, and two orders whose ids are both null are equal
    // too.
    @Override
    public boolean equals(Object object) {
        if (!(object instanceof OrdenesCompra)) {
            return false;
        }
        OrdenesCompra other = (OrdenesCompra) object;
        if ((this.idorden == null && other.idorden != null) || (this.idorden != null && !this.idorden.equals(other.idorden))) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        // A null supplier is shown as null.
        return iddocumento + " No. " + numero + ", " + (idproveedor != null ? idproveedor.getNombre() : null);
    }
}
