/*
 * Table model for stock reconciliation lines. The user enters a physical count, and the model
 * compares it with the stock balance held in inventario, storing diferencia as the count minus
 * that balance. Faltante and Sobrante show the entity's salida and entrada. addRow fills
 * inventario before a row is inserted, so getOperacion must already be set when rows are added.
 */
package brimevel.tbm;

import java.util.ArrayList;

import nescer.tools.utl.NsrTools;

import brimevel.ent.DetalleConciliacion;
import brimevel.ent.DetalleOperacion;
import brimevel.utl.Tools;

public class DetalleConciliacionTableModel extends DetalleOperacionTableModel {

    public DetalleConciliacionTableModel() {
        columnNames = new String[]{
            "Cantidad Fisica",
            "Código",
            "Descripción",            
            "Inventario",
            "Faltante",
            "Sobrante"
        };

        // The model starts with an empty list.
        detalleList = new ArrayList<>();
    }

    @Override
    public boolean isCellEditable(int row, int column) {
        // Only the physical count can be edited, and only when the model is not read-only.
        return !readOnly && column == 0;
    }

    @Override
    public Class getColumnClass(int column) {
        switch (column) {
            case 0:
            case 3:
            case 4:
            case 5:
                return Double.class;
            default:
                return String.class;
        }
    }

    @Override
    public Object getValueAt(int row, int column) {

        DetalleConciliacion detalle = (DetalleConciliacion) detalleList.get(row);

        final String colname = getColumnName(column).toLowerCase();

        switch (colname) {
            case "cantidad fisica":
                return detalle.getCantidadFisica();
            case "inventario":
                return detalle.getInventario();
            case "faltante":
                // Faltante is read from salida and Sobrante from entrada.
                return detalle.getSalida();
            case "sobrante":
                return detalle.getEntrada();
            default:
                return getValue(detalle, colname);
        }
    }

    @Override
    public void setValueAt(Object value, int row, int column) {
        DetalleConciliacion detalle = (DetalleConciliacion) detalleList.get(row);

        if (detalle.getProducto() != null) {
            switch (column) {
                case 0:
                    // Invalid text is ignored. For example, a count of 8 against an inventory of
                    // 10 gives diferencia -2.
                    if (NsrTools.isDouble(value.toString())) {
                        detalle.setCantidad(Double.parseDouble(value.toString()));

                        detalle.setDiferencia(detalle.getCantidadFisica() - detalle.getInventario());

                        fireTableRowsUpdated(row, row);
                    }
                    break;
            }
        }
    }

    @Override
    public void addRow(DetalleOperacion detalle) {
        DetalleConciliacion detallec = (DetalleConciliacion) detalle;
        double existencia;
        // new rows take the stock balance at the operation date; saved rows keep their stored value
        if (detalle.getIddetalle().getIdoperacion() == null) {
            // The balance is taken for the operation's warehouse and product on the operation's
            // date.
            existencia = Tools.getSaldoFecha(getOperacion().getAlmacen(), detalle.getProducto(), getOperacion().getFecha());
        } else {
            existencia = detallec.getInventario();
        }

        detallec.setInventario(existencia);
        detallec.setDiferencia(detallec.getCantidadFisica() - existencia);

        // The inherited insert runs after the values are filled, so the new row already shows
        // inventario and diferencia.
        super.addRow(detalle);
    }
    
    @Override
    public Class getModelClass() {
        return DetalleConciliacion.class;
    }
}
