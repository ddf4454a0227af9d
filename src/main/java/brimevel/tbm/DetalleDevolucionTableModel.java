/*
 * Table model for the lines of a return, built on the sale lines model: only the quantity column
 * can be edited, and never beyond the line's saldo. getDetalleList sets saldo to zero on every
 * line before handing the lines out.
 */
package brimevel.tbm;

import java.util.ArrayList;
import java.util.List;

import brimevel.ent.DetalleOperacion;

public class DetalleDevolucionTableModel extends DetalleVentaTableModel {

    @Override
    public boolean isCellEditable(int row, int column) {
        return !readOnly && column == 0;
    }

    @Override
    public void setValueAt(Object value, int row, int column) {
        DetalleOperacion detalle = detalleList.get(row);

        if (detalle.getProducto() != null && column == 0) {
            Double cantidad = Double.parseDouble(value.toString());

            // With a saldo of 4, entering 3 sets entrada, while entering 5 is ignored.
            if (cantidad <= detalle.getSaldo()) {
                detalle.setEntrada(cantidad);
                fireTableRowsUpdated(row, row);
            }
        }
    }

    @Override
    public List<DetalleOperacion> getDetalleList() {
        List<DetalleOperacion> detallelist = new ArrayList<>();
        for (DetalleOperacion detalle : detalleList) {
            // The list is new, but it holds the same entities, so their saldo is zeroed everywhere
            // they are used.
            detalle.setSaldo(0d);
            detallelist.add(detalle);
        }
        return detallelist;
    }
}
