/*
 * Serves a purchase order's detail lines as JasperReports rows, taking the list straight from the
 * order entity without any query. next() moves indice from -1 across the list, and getFieldValue
 * reads the line at the current position. The exception is "total", which returns the order's
 * overall amount on every row.
 */
package brimevel.dsm;

import java.util.List;

import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRField;

import brimevel.ent.DetalleOrdenCompra;
import brimevel.ent.OrdenesCompra;

public class OrdenCompraDS implements JRDataSource {
    private final List<DetalleOrdenCompra> detalleList;
    private final OrdenesCompra ordencompra;   
    private int indice = -1;

    public OrdenCompraDS(OrdenesCompra orden) {
        ordencompra = orden;
        detalleList = orden.getDetalleOrdenList();
    }

    @Override
    public boolean next() throws JRException {
        // An empty detail list makes the first call return false, so no row is printed.
        return ++indice < detalleList.size();
    }

    @Override
    public Object getFieldValue(JRField jrf) throws JRException {
        Object valor = null;
        DetalleOrdenCompra detalle = detalleList.get(indice);
        
        switch (jrf.getName()) {
            case "codigo":
                valor = detalle.getProducto().getCodigo(); break;
            case "cantidad":
                valor = detalle.getCantidad(); break;
            case "descripcion":
                valor = detalle.getProducto().getDescripcion(); break;
            case "precio":
                valor = detalle.getPrecio(); break;
            case "descuento":
                valor = detalle.getDescuento(); break;
            case "monto":
                valor = detalle.getMontoPrecio(); break;
            case "observaciones":
                valor = detalle.getObservaciones(); break;
            case "total":
                // The order-level amount is the same on every row, so the report can show it from
                // any one of them.
                valor = ordencompra.getMonto(); break;
            default:
                break;
        }
        return valor;
    }
    
}
