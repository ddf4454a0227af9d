/*
 * Loads the detail lines of a warehouse operation through JPA when the object is built, sorted as
 * the global Sistema setting dictates. It can also attach a comma-separated list of serial numbers
 * to each line. The lines are then served as JasperReports rows: next() advances indice over
 * detalleList, and getFieldValue reads the line at indice, so next() must return true before any
 * field is read. Both members are protected so that VentaDS can walk and filter the same list.
 * Sistema is consulted while loading (sort order, series mode) and again while reading fields
 * (monto).
 */
package brimevel.dsm;

import java.util.ArrayList;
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
import brimevel.ent.Articulos;
import brimevel.ent.DetalleOperacion;
import brimevel.ent.MovSerie;
import brimevel.ent.OperacionesAlmacen;
import brimevel.enu.TipoSerie;

public class OperacionesDS implements JRDataSource {
    /**
     * Filled by cargarDatos. If loading fails before a list is assigned, it becomes an empty list,
     * so next() returns false instead of failing.
     */
    protected List<DetalleOperacion> detalleList;
    protected int indice = -1;       

    public OperacionesDS(OperacionesAlmacen operacion) {
        // The query runs at construction, so the report shows the data as it stood at that moment.
        cargarDatos(operacion);
    }

    @Override
    public boolean next() throws JRException {
        // Example: with three lines, the calls return true at indices 0, 1 and 2, and false once
        // indice reaches 3.
        return ++indice < detalleList.size();
    }

    @Override
    public Object getFieldValue(JRField jrf) throws JRException {
        Object valor = null;
        // The current line is fetched before the switch, so every lookup, even one for an unknown
        // name, needs indice to be in range.
        DetalleOperacion detalle = detalleList.get(indice);
        
        switch (jrf.getName()) {
            case "codigo":
                // When a line carries a derived item, the code, unit, description and detail come
                // from that item; otherwise they come from the product.
                if (detalle.getDerivado() != null) {
                    valor = detalle.getDerivado().getCodigo();
                } else {
                    valor = detalle.getProducto().getCodigo();
                }    break;
            case "umedida":
                if (detalle.getDerivado() != null) {
                    valor = detalle.getDerivado().getUnidad().getDescripcion();
                } else {
                    valor = detalle.getProducto().getUnidad().getDescripcion();
                }
                break;
            case "packs":
                valor = detalle.getPacks();
                break;
            case "cantidad":
                valor = detalle.getCantidad().doubleValue();
                break;
            case "descripcion":
                if (detalle.getDerivado() != null) {
                    valor = detalle.getDerivado().getDescripcion();
                } else {
                    valor = detalle.getProducto().getDescripcion();
                }   break;
            case "detalle":
                if (detalle.getDerivado() != null) {
                    valor = detalle.getDerivado().getDetalle();
                } else {
                    valor = detalle.getProducto().getDetalle();
                }   break;
            case "familia":
                // Family, brand and category are always read from the product, even when a derived
                // item exists, and give null when unset.
                if (detalle.getProducto().getFamilia() != null)
                    valor = detalle.getProducto().getFamilia().getDescripcion();
                break;
            case "marca":
                if (detalle.getProducto().getMarca() != null)
                    valor = detalle.getProducto().getMarca().getDescripcion();
                break;
            case "categoria":
                if (detalle.getProducto().getCategoria() != null)
                    valor = detalle.getProducto().getCategoria().getDescripcion();
                break;
            case "precio":
                valor = detalle.getPrecio();
                break;
            case "descuento":
                valor = detalle.getDescuento();
                break;
            case "preciolista":
                valor = detalle.getPrecioLista();
                break;
            case "costo":
                valor = detalle.getCosto();
                break;
            case "monto":
                // The global price setting decides whether monto is the price-based or the
                // cost-based amount. montocosto and montoprecio return their own amount regardless
                // of it.
                if (Sistema.getInstance().isPrecioInEg()) {
                    valor = detalle.getMontoPrecio();
                } else {
                    valor = detalle.getMontoCosto();
                }     
                break;
            case "montocosto":
                valor = detalle.getMontoCosto();
                break;
            case "montoprecio":
                valor = detalle.getMontoPrecio();
                break;
            case "observaciones":
                valor = detalle.getObservaciones();
                break;
            case "vendedor":
                if (detalle.getVendedor() != null) {
                    valor = detalle.getVendedor().getNombre();
                }
                break;
            case "series":
                valor = detalle.getSeries();
                break;
            case "imagen":
                // Only Articulos products can supply an image; any other product, or a missing
                // image, leaves the field null.
                if (detalle.getProducto() instanceof Articulos) {
                    Articulos articulo = (Articulos) detalle.getProducto();
                    if (articulo.getImagen() != null) {
                        valor = articulo.getImagen();
                    }
                } break;
            default:
                break;
        }
        return valor;
    }

    public void cargarDatos(OperacionesAlmacen operacion) {
        // Each load opens its own EntityManager, and the finally block closes it whether or not
        // the queries throw.
        EntityManager em = DBM.getEntityManagerFactory().createEntityManager();
        try {
            Query qr;
            // CODIGO sorts by product code and DESCRIPCION by product description. Any other
            // setting keeps the stored order from the detail key.
            switch (Sistema.getInstance().getOrdenDetalle()) {
                case CODIGO:
                    qr = em.createQuery("SELECT d FROM DetalleOperacion d WHERE d.idoperacion = :operacion ORDER BY d.idproducto.codigo", DetalleOperacion.class);
                    break;
                case DESCRIPCION:
                    qr = em.createQuery("SELECT d FROM DetalleOperacion d WHERE d.idoperacion = :operacion ORDER BY d.idproducto.descripcion", DetalleOperacion.class);
                    break;
                default:
                    qr = em.createQuery("SELECT d FROM DetalleOperacion d WHERE d.idoperacion = :operacion ORDER BY d.iddetallepk.orden", DetalleOperacion.class);
                    break;
            }
            qr.setParameter("operacion", operacion);
            detalleList = qr.getResultList();
            
            // With series mode NINGUNO no serial query runs, and the series field returns whatever
            // the detail entity already holds.
            if (Sistema.getInstance().getSeries() != TipoSerie.NINGUNO) {
                for (DetalleOperacion detalle: detalleList) {
                    // One query per line fetches this operation's movements whose serial belongs
                    // to the line's product, sorted by serial number. Two lines with the same
                    // product therefore receive the same list.
                    qr = em.createQuery("SELECT m FROM MovSerie m WHERE m.idoperacion = :operacion AND m.idserie.idproducto = :producto ORDER BY m.idserie.numero", MovSerie.class);
                    qr.setParameter("operacion", operacion);
                    qr.setParameter("producto", detalle.getProducto());
                    
                    List<MovSerie> movlist = qr.getResultList();
                    String series = "";
                    for (MovSerie movserie: movlist) {
                        // Example: serials 10 and 11 build "S/10, S/11, ".
                        series += "S/" + movserie.getSerie().getNumero() + ", ";
                    }
                    if (!series.isEmpty()) {
                        // Cutting the last two characters turns that into "S/10, S/11". With no
                        // movements the string stays empty and setSeries is not called.
                        series = series.substring(0, series.length()-2);
                        detalle.setSeries(series);
                    }
                }
            }
        } catch (Exception ex) {
            // Errors are logged, not rethrown. If the failure comes after the lines were read, the
            // partly processed list is kept.
            Logger.getLogger(OperacionesDS.class.getName()).log(Level.SEVERE, null, ex);
            if (detalleList == null) {
                detalleList = new ArrayList<>();
            }
        } finally {
            em.close();
        }       
    }
    
}
