/*
 * Standalone Swing table model for dispatch lines. Each DetalleDespacho carries the total quantity
 * and the quantity already dispatched, plus a current movement held either in debe when it is
 * negative, a return, or in haber when it is positive. Only the Cantidad column is editable, and
 * setValueAt accepts a quantity only if the remaining balance stays at zero or above. The totals
 * methods add the list's values with BigDecimal and return a double.
 */
package brimevel.tbm;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

import brimevel.ent.DetalleDespacho;

public class DetalleDespachoTableModel extends AbstractTableModel {

    /**
     * The seven titles are fixed, and every column index used in getValueAt, setValueAt and
     * getColumnClass depends on this order.
     */
    protected String[] columnNames = new String[7];
    protected List<DetalleDespacho> detalleList;
    protected boolean readOnly;
    /**
     * Kept only for callers through getMaxRows and setMaxRows; nothing in this class reads it.
     */
    protected int maxrows;
    /**
     * Kept only for callers through isAgrupar and setAgrupar; nothing in this class reads it.
     */
    protected boolean agrupar;
    
    public DetalleDespachoTableModel() {
        columnNames[0] = "Cant. Total";
        columnNames[1] = "Cant. Egresada";
        columnNames[2] = "Cantidad";
        columnNames[3] = "Saldo";
        columnNames[4] = "Código";
        columnNames[5] = "Descripción";     
        columnNames[6] = "Monto";
        clearData();
        maxrows = 0;
    }

    @Override
    public String getColumnName(int column) {
        // A negative column yields "" instead of an array index exception.
        if (column >= 0) {
            return columnNames[column];
        }
        return "";
    }

    @Override
    public boolean isCellEditable(int row, int column) {
        return !readOnly && column == 2;
    }

    @Override
    public Class getColumnClass(int column) {
        switch (column) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 6:
                return Double.class;
            default:
                return String.class;
        }
    }

    @Override
    public Object getValueAt(int row, int column) {

        DetalleDespacho detalle = detalleList.get(row);

        switch (column) {
            case 0:
                return detalle.getTotalDebe();
            case 1:
                return detalle.getTotalHaber();
            case 2:
                // A negative debe is a pending return and is shown as is; otherwise the pending
                // dispatch in haber is shown.
                if(detalle.getDebe() < 0) {
                    return detalle.getDebe();
                } else {
                    return detalle.getHaber();
                }
            case 3:
                return detalle.getSaldo();
            case 4:
                return detalle.getProducto().getCodigo();
            case 5:
                return detalle.getProducto().getDescripcion();
            case 6:
                return detalle.getMonto();
            default:
                return null;
        }
    }

    @Override
    public void setValueAt(Object value, int row, int column) {
        DetalleDespacho detalle = detalleList.get(row);

        switch (column) {
            case 2: {
                // negative amounts are returns (debe), positive ones dispatches (haber)
                double cantidad = Double.parseDouble(value.toString());
                // Worked numbers with a total of 10 and 4 already dispatched, which leaves 6.
                // Entering 5 sets haber to 5 and debe to 0. Entering 7 is ignored. Entering -3
                // gives 6-3=3, so debe becomes -3, while -7 gives -1 and is ignored. A rejected
                // value fires no event, and non-numeric text throws NumberFormatException.
                if (cantidad < 0 && detalle.getTotalDebe() - detalle.getTotalHaber() + cantidad >= 0) {
                    detalle.setDebe(cantidad);
                    detalle.setHaber(0.0);
                    fireTableRowsUpdated(row, row);
                } else if (cantidad >= 0 && detalle.getTotalDebe() - detalle.getTotalHaber() - cantidad >= 0) {
                    detalle.setHaber(cantidad);
                    detalle.setDebe(0.0);
                    fireTableRowsUpdated(row, row);
                }
            }
            break;
        }
    }

    public Double getTotalCantidad() {
        // Each Double is converted through toString to avoid binary expansion, and the sum keeps
        // at least two decimals.
        BigDecimal bigtotal = new BigDecimal("0.00").setScale(2, RoundingMode.HALF_EVEN);

        Double cantidad;
        BigDecimal bigmonto;
        DetalleDespacho detalle;

        for (int i = 0; i < detalleList.size(); i++) {
            detalle = detalleList.get(i);
            // Sums the already-dispatched totals, not the pending quantity in the Cantidad column.
            cantidad = detalle.getTotalHaber();
            bigmonto = new BigDecimal(cantidad.toString());
            bigtotal = bigtotal.add(bigmonto);
        }

        return bigtotal.doubleValue();
    }

    public Double getTotalMonto() {
        BigDecimal bigtotal = new BigDecimal("0.00").setScale(2, RoundingMode.HALF_EVEN);

        Double monto;
        BigDecimal bigmonto;
        DetalleDespacho detalle;

        for (int i = 0; i < detalleList.size(); i++) {
            detalle = detalleList.get(i);
            monto = detalle.getMonto();
            bigmonto = new BigDecimal(monto.toString());
            bigtotal = bigtotal.add(bigmonto);
        }

        return bigtotal.doubleValue();
    }
    
    public Double getTotalMontoDev() {
        BigDecimal bigtotal = new BigDecimal("0.00").setScale(2, RoundingMode.HALF_EVEN);

        Double monto;
        BigDecimal bigmonto;

        for (int index = 0; index < detalleList.size(); index++) {
            // Only rows with a pending return count, and each monto is negated: a monto of 25
            // contributes -25.
            if (detalleList.get(index).getDebe() < 0) {
                monto = detalleList.get(index).getMonto()*-1;
                bigmonto = new BigDecimal(monto.toString());
                bigtotal = bigtotal.add(bigmonto);
            }
        }

        return bigtotal.doubleValue();
    }

    @Override
    public int getRowCount() {
        return detalleList.size();
    }

    @Override
    public int getColumnCount() {
        return columnNames.length;
    }

    public DetalleDespacho getRow(int row) {
        return detalleList.get(row);
    }

    /**
     * Replaces the list and also clears read-only mode, so a cleared model is editable again.
     */
    public void clearData() {
        readOnly = false;
        detalleList = new ArrayList<>();
        fireTableDataChanged();
    }

    public void removeRow(int row) {
        detalleList.remove(row);
        fireTableRowsDeleted(row, row);
    }

    public void addRow(DetalleDespacho detalle) {
        // The new row's index is the size of the list before the add.
        int row = detalleList.size();
        detalleList.add(detalle);
        fireTableRowsInserted(row, row);
    }

    public boolean isReadOnly() {
        return readOnly;
    }

    public void setReadOnly(boolean value) {
        this.readOnly = value;
    }

    public boolean isAgrupar() {
        return agrupar;
    }

    public void setAgrupar(boolean value) {
        agrupar = value;
    }

    /**
     * Returns the live list, so changes made by the caller affect the table without firing events.
     */
    public List<DetalleDespacho> getDetalleList() {
        return detalleList;
    }

    public Class getModelClass() {
        return DetalleDespacho.class;
    }

    public int getMaxRows() {
        return maxrows;
    }

    public void setMaxRows(int value) {
        maxrows = value;
    }
    
    /**
     * Adds the amount to the current haber and goes through setValueAt, so the same balance limit
     * applies: a haber of 2 plus 3 is checked as 5.
     */
    public void sumCantidad(Double cantidad, int row) {
       cantidad = cantidad + getRow(row).getHaber();
       setValueAt(cantidad, row, 2);
    }
}
