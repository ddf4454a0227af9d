/*
 * Table model for sale detail rows that carry a bonus, built on the sale detail model. The column
 * layout depends on the seller flag and, otherwise, on the system's unit setting. Cantidad and
 * Bonificacion are read from and written to the bonus fields, and other columns are passed to the
 * parent. Combo quantities go straight to salida, while other products may first pass a stock
 * check.
 */
package brimevel.tbm;

import java.util.ArrayList;

import brimevel.Sistema;
import brimevel.ent.Combos;
import brimevel.ent.DetalleOperacion;
import brimevel.ent.Productos;
import brimevel.enu.TipoDocumento;
import brimevel.utl.Tools;

@SuppressWarnings("serial")
public class DetalleVentaBonoTableModel extends DetalleVentaTableModel {

    public DetalleVentaBonoTableModel(boolean isvendedor) {
        // Servicio appears only in the seller layout; Descuento is shown but not editable.
        editables = new String[]{"servicio", "cantidad", "bonificacion", "precio", "monto"};
        maxrows = 0;
        validar = false;
        // The seller layout takes precedence over the unit setting; UMedida appears only for
        // non-sellers when units are enabled.
        if (isvendedor) {
            columnNames = new String[8];
            columnNames[0] = "Servicio";
            columnNames[1] = "Cantidad";
            columnNames[2] = "Bonificacion";
            columnNames[3] = "Código";
            columnNames[4] = "Descripción";
            columnNames[5] = "Precio";
            columnNames[6] = "Descuento";
            columnNames[7] = "Monto";
        } else if (Sistema.getInstance().isUnidades()) {
            columnNames = new String[8];
            columnNames[0] = "Cantidad";
            columnNames[1] = "Bonificacion";
            columnNames[2] = "UMedida";
            columnNames[3] = "Código";
            columnNames[4] = "Descripción";
            columnNames[5] = "Precio";
            columnNames[6] = "Descuento";
            columnNames[7] = "Monto";
        } else {
            columnNames = new String[7];
            columnNames[0] = "Cantidad";
            columnNames[1] = "Bonificacion";
            columnNames[2] = "Código";
            columnNames[3] = "Descripción";
            columnNames[4] = "Precio";
            columnNames[5] = "Descuento";
            columnNames[6] = "Monto";
        }
        detalleList = new ArrayList<DetalleOperacion>();
    }

    @Override
    public Class getColumnClass(int column) {
        // Numeric columns report Double, so a JTable uses its numeric renderer and editor for
        // them.
        String colname = getColumnName(column).toLowerCase();
        switch (colname) {
            case "cantidad":
            case "bonificacion":
            case "precio":
            case "descuento":
            case "monto":
                return Double.class;
            default:
                return String.class;
        }
    }

    @Override
    public Object getValueAt(int row, int column) {
        DetalleOperacion detalle = detalleList.get(row);
        String colname = getColumnName(column).toLowerCase();
        switch (colname) {
            case "cantidad":
                // Shows the bonus quantity rather than the quantity the parent would return.
                return detalle.getCantidadBono();
            case "bonificacion":
                return detalle.getBonificaion();
            default:
                return super.getValueAt(row, column);
        }
    }

    @Override
    public void setValueAt(Object value, int row, int column) {
        DetalleOperacion detalle = detalleList.get(row);
        String colname = getColumnName(column).toLowerCase();
        double cantidad;
        // Rows without a producto ignore every edit, including columns the parent would handle.
        if (detalle.getProducto() != null) {
            switch (colname) {
                case "cantidad":
                    cantidad = Double.parseDouble(value.toString());
                    // Combos set salida directly and recompute their components through
                    // `sumDetalleCombo`, without any stock check.
                    if (detalle.getProducto() instanceof Combos) {
                        detalle.setSalida(cantidad);
                        sumDetalleCombo(detalle);
                    } else {
                        boolean flag = true;
                        Productos producto = detalle.getProducto();
                        // The stock check uses the derivado when present.
                        if (detalle.getDerivado() != null) {
                            producto = detalle.getDerivado();
                        }
                        // Stock is checked only when existence control is on and the document is
                        // neither a quotation nor VENTA_CUENTA; if the check fails, the quantity
                        // is left unchanged but the row is still refreshed.
                        if (Sistema.getInstance().isExistencia()
                                && getOperacion().getDocumento().getTipo() != TipoDocumento.COTIZACION
                                && getOperacion().getDocumento().getTipo() != TipoDocumento.VENTA_CUENTA) {
                            flag = Tools.verificarExistencia(getOperacion().getAlmacen(), producto, cantidad);
                        }
                        if (flag) {
                            Tools.asignarCantidadBono(detalle, cantidad);
                        }
                    }
                    fireTableRowsUpdated(row, row);
                    break;
                case "bonificacion":
                    // Bonus text is not validated first; a non-numeric value makes `parseDouble`
                    // throw.
                    detalle.setBonificaion(Double.parseDouble(value.toString()));
                    fireTableRowsUpdated(row, row);
                    break;
                default:
                    super.setValueAt(value, row, column);
                    break;
            }
        }
    }
}
