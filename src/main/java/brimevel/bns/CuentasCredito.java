/*
 * Wraps one credit item for listing. The item is a supplier payable (CuentaProveedores), a
 * customer receivable (CuentaClientes) or a payment document (DocumentosPago). Name, tax id,
 * dates, document, number and amount come through shared getters that test the three references in
 * that fixed order, so the first non-null one wins and normally only one is set. The class also
 * stores saldo, pagos, encobro, pago, dias and a selection flag; it keeps these values as given
 * and does not compute them. Only getEstado derives anything, and it works from dias.
 */
package brimevel.bns;

import java.util.Date;

import brimevel.ent.ChequesC;
import brimevel.ent.ComprasCredito;
import brimevel.ent.CuentaClientes;
import brimevel.ent.CuentaProveedores;
import brimevel.ent.DocumentosPago;
import brimevel.ent.NotasCreditoC;
import brimevel.ent.NotasCreditoP;
import brimevel.ent.NotasDebitoC;
import brimevel.ent.NotasDebitoP;
import brimevel.ent.VentasCredito;

/**
 * @descripcion: Clase que es usada para manejar cuentas por cobrar y por
 * pagar
 *
 */
public class CuentasCredito {

    /* Atributos de la clase */
    private CuentaProveedores cuentap = null;
    private CuentaClientes cuentac = null;
    private DocumentosPago docpago = null;

    private String codigo;
    private String almacen;
    private Double saldo;
    private Double pagos;
    private Double encobro;
    private Double pago;
    private Integer dias;
    private boolean seleccion = false;

    /**
     * saldo, pagos and encobro start at zero, while pago and dias start null; getEstado returns
     * null until setDias is called.
     */
    public CuentasCredito() {
        this.pago = null;
        this.pagos = 0.0;
        this.saldo = 0.0;
        this.encobro = 0.0;
        this.dias = null;
    }

    public CuentaProveedores getCuentaProveedor() {
        return cuentap;
    }

    public void setCuentaProveedor(CuentaProveedores cuenta) {
        this.cuentap = cuenta;
    }

    public CuentaClientes getCuentaCliente() {
        return cuentac;
    }

    public void setCuentaCliente(CuentaClientes cuenta) {
        this.cuentac = cuenta;
    }

    public DocumentosPago getDocPago() {
        return docpago;
    }

    public void setDocPago(DocumentosPago docpago) {
        this.docpago = docpago;
    }

    /**
     * For a payment document, the customer's name is used when a customer is set; otherwise the
     * supplier is read, which assumes the supplier is present.
     */
    public String getNombre() {
        if (cuentap != null) {
            return cuentap.getProveedor().getNombre();
        }
        if (cuentac != null) {
            return cuentac.getCliente().getNombre();
        }
        if (docpago != null) {
            if (docpago.getCliente() != null) {
                return docpago.getCliente().getNombre();
            }
            return docpago.getProveedor().getNombre();
        }
        return null;
    }

    /**
     * Follows the same precedence as getNombre, returning the tax id instead of the name.
     */
    public String getNit() {
        if (cuentap != null) {
            return cuentap.getProveedor().getNit();
        }
        if (cuentac != null) {
            return cuentac.getCliente().getNit();
        }
        if (docpago != null) {
            if (docpago.getCliente() != null) {
                return docpago.getCliente().getNit();
            }
            return docpago.getProveedor().getNit();
        }
        return null;
    }

    /**
     * Returns the operation date. A payable that is not a ComprasCredito is cast to NotasDebitoP,
     * and a receivable that is not a VentasCredito is cast to NotasDebitoC, so only those subtypes
     * are expected; any other subtype throws ClassCastException.
     */
    public Date getFechaOpe() {
        if (cuentap != null) {
            if (cuentap instanceof ComprasCredito) {
                return ((ComprasCredito) cuentap).getCompra().getFecha();
            }
            return ((NotasDebitoP) cuentap).getFecha();
        }
        if (cuentac != null) {
            if (cuentac instanceof VentasCredito) {
                return ((VentasCredito) cuentac).getVenta().getFecha();
            }
            return ((NotasDebitoC) cuentac).getFecha();
        }
        if (docpago != null) {
            return docpago.getFecha();
        }
        return null;
    }

    /**
     * A payment document has no separate due date, so its own date is returned; this is the same
     * date getFechaOpe gives.
     */
    public Date getFechaVen() {
        if (cuentap != null) {
            return cuentap.getFechaven();
        }
        if (cuentac != null) {
            return cuentac.getFechaven();
        }
        if (docpago != null) {
            return docpago.getFecha();
        }
        return null;
    }

    /**
     * Writes to the same field getFechaVen reads. For a payment document this changes the
     * document's own date, and with no reference set it does nothing.
     */
    public void setFechaVen(Date fecha) {
        if (cuentap != null) {
            cuentap.setFechaven(fecha);
        } else if (cuentac != null) {
            cuentac.setFechaven(fecha);
        } else if (docpago != null) {
            docpago.setFecha(fecha);
        }
    }

    /**
     * A payable other than a ComprasCredito reaches the final return and yields null. A receivable
     * gives the sale's observations or the debit note's description.
     */
    public String getDescripcion() {
        if (cuentap != null) {
            if (cuentap instanceof ComprasCredito) {
                return ((ComprasCredito) cuentap).getCompra().getObservaciones();
            }
        } else if (cuentac != null) {
            if (cuentac instanceof VentasCredito) {
                return ((VentasCredito) cuentac).getVenta().getObservaciones();
            }
            return ((NotasDebitoC) cuentac).getDescripcion();
        } else if (docpago != null) {
            return docpago.getDescripcion();
        }
        return null;
    }

    /**
     * Returns the referenced document's toString. A cheque also gets ", " plus its description
     * when that is non-empty, for example "X, pago parcial". Payment documents other than the
     * three handled types yield null.
     */
    public String getDocumento() {
        if (cuentap != null) {
            if (cuentap instanceof ComprasCredito) {
                ComprasCredito compra = (ComprasCredito) cuentap;
                return compra.getCompra().getDocumento().toString();
            }
            return ((NotasDebitoP) cuentap).getDocumento().toString();
        }
        if (cuentac != null) {
            if (cuentac instanceof VentasCredito) {
                VentasCredito venta = (VentasCredito) cuentac;
                return venta.getVenta().getDocumento().toString();
            }
            return ((NotasDebitoC) cuentac).getDocumento().toString();
        }
        if (docpago != null) {
            if (docpago instanceof NotasCreditoC) {
                return ((NotasCreditoC) docpago).getDocumento().toString();
            }
            if (docpago instanceof ChequesC) {
                ChequesC cheque = (ChequesC) docpago;
                if (cheque.getDescripcion() == null || cheque.getDescripcion().isEmpty()) {
                    return cheque.toString();
                }
                return cheque.toString() + ", " + cheque.getDescripcion();
            }
            if (docpago instanceof NotasCreditoP) {
                return ((NotasCreditoP) docpago).getDocumento().toString();
            }
        }
        return null;
    }

    /**
     * Uses the same subtype casts as getFechaOpe; payment documents use their base getNumero.
     */
    public Long getNumero() {
        if (cuentap != null) {
            if (cuentap instanceof ComprasCredito) {
                ComprasCredito compra = (ComprasCredito) cuentap;
                return compra.getCompra().getNumero();
            }
            return ((NotasDebitoP) cuentap).getNumero();
        }
        if (cuentac != null) {
            if (cuentac instanceof VentasCredito) {
                VentasCredito venta = (VentasCredito) cuentac;
                return venta.getVenta().getNumero();
            }
            return ((NotasDebitoC) cuentac).getNumero();
        }
        if (docpago != null) {
            return docpago.getNumero();
        }
        return null;
    }

    /**
     * Returns the underlying record's original amount, which is separate from the stored saldo and
     * pagos.
     */
    public Double getMonto() {
        if (cuentap != null) {
            return cuentap.getMonto();
        }
        if (cuentac != null) {
            return cuentac.getMonto();
        }
        if (docpago != null) {
            return docpago.getMonto();
        }
        return null;
    }

    public Double getPagos() {
        return pagos;
    }

    public void setPagos(Double monto) {
        this.pagos = monto;
    }

    public Double getEnCobro() {
        return encobro;
    }

    public void setEnCobro(Double monto) {
        this.encobro = monto;
    }

    public Double getSaldo() {
        return saldo;
    }

    public void setSaldo(Double monto) {
        this.saldo = monto;
    }

    public Integer getDias() {
        return dias;
    }

    /**
     * Takes a primitive int, so once dias is set it cannot be reset to null through this setter.
     */
    public void setDias(int dias) {
        this.dias = dias;
    }

    public String getCodigo() {
        return this.codigo;
    }

    public void setCodigo(String codigo) {
        this.codigo = codigo;
    }

    /**
     * A dias of zero or more gives VIGENTE and a negative value gives VENCIDA; for example 0 is
     * VIGENTE and -1 is VENCIDA.
     */
    public String getEstado() {
        if (this.dias != null) {
            if (this.dias >= 0) {
                return "VIGENTE";
            }
            return "VENCIDA";
        }
        return null;
    }

    public Double getPago() {
        return pago;
    }

    public void setPago(Double monto) {
        this.pago = monto;
    }

    public boolean isCheck() {
        return seleccion;
    }

    public void setCheck(boolean valor) {
        this.seleccion = valor;
    }

    public String getAlmacen() {
        return almacen;
    }

    public void setAlmacen(String almacen) {
        this.almacen = almacen;
    }

}
