/*
 * Feeds a dispatch report from a list of DetalleDespacho that the caller supplies; nothing is
 * queried. next() moves a cursor that starts at -1, and getFieldValue() reads the current line.
 * Code, description, detail and unit come from the line's product.
 */
package brimevel.dsm;

import java.util.List;

import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRField;

import brimevel.ent.DetalleDespacho;

public class DespachoDS implements JRDataSource {

    private final List<DetalleDespacho> detalleList;
    private int indice = -1;

    public DespachoDS(List<DetalleDespacho> detallelist) {
        // The caller's list is stored as passed, with no copy, so it must stay unchanged while the
        // report fills.
        detalleList = detallelist;
    }

    @Override
    public boolean next() throws JRException {
        indice++;
        return indice < detalleList.size();
    }

    @Override
    public Object getFieldValue(JRField jrf) throws JRException {
        // The line is fetched before the switch, so calling this before next() fails at index -1.
        DetalleDespacho detalle = detalleList.get(indice);
        Object valor;
        String key = jrf.getName();

        switch (key) {
            case "codigo":
                valor = detalle.getProducto().getCodigo();
                break;
            case "cantidad":
                // The printed quantity is the line's haber value.
                valor = detalle.getHaber();
                break;
            case "totaldebe":
                valor = detalle.getTotalDebe();
                break;
            case "totalhaber":
                valor = detalle.getTotalHaber();
                break;
            case "precio":
                valor = detalle.getPrecio();
                break;
            case "monto":
                valor = detalle.getMonto();
                break;
            case "saldo":
                valor = detalle.getSaldo();
                break;
            case "descripcion":
                valor = detalle.getProducto().getDescripcion();
                break;
            case "detalle":
                valor = detalle.getProducto().getDetalle();
                break;
            case "umedida":
                // The unit name is read through the product's unit relation.
                valor = detalle.getProducto().getUnidad().getDescripcion();
                break;

            default:
                valor = null;
                break;
        }
        return valor;
    }

}
