/*
 * Specializes the warehouse-operation rows for a sale. The inherited constructor loads the list,
 * next() skips lines whose product is a SubProductos, and getFieldValue answers quantity, bonus
 * and price fields itself. All other fields are handed to OperacionesDS for the same current line.
 */
package brimevel.dsm;

import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRField;

import brimevel.ent.DetalleOperacion;
import brimevel.ent.SubProductos;
import brimevel.ent.Ventas;

/**
 *
 * @brief DataSource para ventas
 */
public class VentaDS extends OperacionesDS implements JRDataSource {

    public VentaDS(Ventas venta) {
        super(venta);
    }

    @Override
    public boolean next() throws JRException {
        // The loop advances at least once and keeps going while the current line is a
        // SubProductos. Past the end of the list, print turns true and the loop stops. Example:
        // for lines [A, Sub, B], the calls return true at 0, true at 2 after skipping 1, then
        // false at 3.
        boolean print = false;
        while (!print) {
            indice++;
            print = true;
            if (indice < detalleList.size()) {
                if (detalleList.get(indice).getProducto() instanceof SubProductos) {
                    print = false;
                }
            }
        }
        return indice < detalleList.size();
    }

    @Override
    public Object getFieldValue(JRField jrf) throws JRException {
        Object valor = null;
        DetalleOperacion detalle = detalleList.get(indice);

        switch (jrf.getName()) {
            case "cantidad":
                valor = detalle.getCantidad().doubleValue(); break;
            case "cantidadbono":
                valor = detalle.getCantidadBono().doubleValue(); break;
            case "bonificacion":
                valor = detalle.getBonificaion().doubleValue(); break;
            case "precio":
                valor = detalle.getPrecio(); break;
            case "descuento":
                valor = detalle.getDescuento(); break;
            case "preciolista":
                valor = detalle.getPrecioLista(); break;
            case "monto":
                // Unlike the parent, monto here is always the price-based amount, whatever the
                // global price setting says.
                valor = detalle.getMontoPrecio();
                break;
            default:
                // The parent reads detalleList.get(indice) again, so it sees the same line that
                // next() chose.
                return super.getFieldValue(jrf);
        }
        return valor;
    }  
}
