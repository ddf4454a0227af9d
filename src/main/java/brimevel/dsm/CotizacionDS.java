/*
 * Feeds a quotation report with its line items. The constructor loads the items of the given
 * quotation in an order set by the system-wide detail order: product code, product description, or
 * the stored line order. next() skips lines whose product is a SubProductos, so only top-level
 * items print. For code, description, detail and unit, getFieldValue() uses the line's derived
 * product when one is set and falls back to the base product. Family, brand and category always
 * come from the base product.
 */
package brimevel.dsm;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.persistence.EntityManager;
import javax.persistence.Query;

import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRField;

import brimevel.Sistema;
import brimevel.com.DBM;
import brimevel.ent.Cotizaciones;
import brimevel.ent.DetalleCotizacion;
import brimevel.ent.SubProductos;

public class CotizacionDS implements JRDataSource {

    private List<DetalleCotizacion> detalleList;
    /**
     * Kept only for the quotation-wide total, which is repeated on every row.
     */
    private final Cotizaciones cotizacion;
    private int indice = -1;

    public CotizacionDS(Cotizaciones cotizacion) {
        this.cotizacion = cotizacion;
        EntityManager em = DBM.getEntityManagerFactory().createEntityManager();
        try {
            Query qr;
            // Any order setting other than CODIGO or DESCRIPCION sorts by the line order stored in
            // the detail key.
            switch (Sistema.getInstance().getOrdenDetalle()) {
                case CODIGO:
                    qr = em.createQuery("SELECT d FROM DetalleCotizacion d WHERE d.idcotizacion = :cotizacion ORDER BY d.idproducto.codigo", DetalleCotizacion.class);
                    break;
                case DESCRIPCION:
                    qr = em.createQuery("SELECT d FROM DetalleCotizacion d WHERE d.idcotizacion = :cotizacion ORDER BY d.idproducto.descripcion", DetalleCotizacion.class);
                    break;
                default:
                    qr = em.createQuery("SELECT d FROM DetalleCotizacion d WHERE d.idcotizacion = :cotizacion ORDER BY d.iddetallepk.orden", DetalleCotizacion.class);
            }
            qr.setParameter("cotizacion", cotizacion);
            detalleList = qr.getResultList();
        } catch (Exception ex) {
            Logger.getLogger(CotizacionDS.class.getName()).log(Level.SEVERE, null, ex);
        } finally {
            em.close();
        }
    }

    @Override
    public boolean next() throws JRException {
        // Keeps advancing until the cursor lands on a line that is not a subproduct or runs past
        // the end. With items [A, sub, B], the first call stops at A, the second skips the
        // subproduct and stops at B, and the third reaches 3 and returns false.
        boolean print = false;
        // los subproductos no se imprimen, se saltan
        while (!print) {
            indice++;
            print = true;
            // The bound check comes first, so the loop also stops once the cursor passes the last
            // element.
            if (indice < detalleList.size() && detalleList.get(indice).getProducto() instanceof SubProductos) {
                print = false;
            }

        }
        return indice < detalleList.size();
    }

    @Override
    public Object getFieldValue(JRField jrf) throws JRException {
        // Fetches the current line before the switch, so this is valid only after next() has
        // returned true.
        DetalleCotizacion detalle = detalleList.get(indice);
        Object valor;
        String key = jrf.getName();

        switch (key) {
            case "total":
                // The same quotation amount is returned on every row.
                valor = cotizacion.getMonto();
                break;
            case "codigo":
                // A derived product on the line overrides the base product's code, and the same
                // holds for description, detail and unit below.
                if (detalle.getDerivado() != null) {
                    valor = detalle.getDerivado().getCodigo();
                } else
                    valor = detalle.getProducto().getCodigo();
                break;
            case "cantidad":
                valor = detalle.getCantidad();
                break;
            case "descripcion":
                if (detalle.getDerivado() != null) {
                    valor = detalle.getDerivado().getDescripcion();
                } else {
                    valor = detalle.getProducto().getDescripcion();
                }
                break;
            case "detalle":
                if (detalle.getDerivado() != null) {
                    valor = detalle.getDerivado().getDetalle();
                } else {
                    valor = detalle.getProducto().getDetalle();
                }
                break;
            case "precio":
                valor = detalle.getPrecio();
                break;
            case "descuento":
                valor = detalle.getDescuento();
                break;
            case "monto":
                // The line amount comes from getMontoPrecio(), not from price times quantity
                // worked out here.
                valor = detalle.getMontoPrecio();
                break;
            case "observaciones":
                valor = detalle.getObservaciones();
                break;
            case "familia":
                valor = null;
                // Family, brand and category are optional on the product; a missing one gives null
                // rather than an exception.
                if (detalle.getProducto().getFamilia() != null) {
                    valor = detalle.getProducto().getFamilia().getDescripcion();
                }
                break;
            case "marca":
                valor = null;
                if (detalle.getProducto().getMarca() != null) {
                    valor = detalle.getProducto().getMarca().getDescripcion();
                }
                break;
            case "categoria":
                valor = null;
                if (detalle.getProducto().getCategoria() != null) {
                    valor = detalle.getProducto().getCategoria().getDescripcion();
                }
                break;
            case "umedida":
                if (detalle.getDerivado() != null) {
                    // The unit follows the same choice as the code: the derived product's unit if
                    // present, else the base product's.
                    valor = detalle.getDerivado().getUnidad().getDescripcion();
                } else {
                    valor = detalle.getProducto().getUnidad().getDescripcion();
                }
                break;
            case "packs":
                valor = detalle.getPacks();
                break;

            default:
                valor = null;
                break;
        }
        return valor;
    }
}
