/*
 * Holds a two-row cash payment panel: the cash tendered, which the user enters, and the change,
 * which is read-only and computed by calcularCambio.
 */
package brimevel.spm;

import nescer.table.spn.SpanModel;
import nescer.table.utl.SpanCellEditor;

public class EfectivoSpanModel extends SpanModel {

    private Double efectivo;
    private Double vuelto;
    /**
     * Set when the user edits the cash cell and cleared by clearData, so callers can tell a typed
     * amount from the default zero.
     */
    private boolean updateef;

    public EfectivoSpanModel() {
        super(new String[]{"Col1", "Col2"});

        addToLabelMap(0, 0, " EFECTIVO:");
        addToDataMap(0, 1, "efectivo");

        addToLabelMap(1, 0, " CAMBIO:");
        addToDataMap(1, 1, "cambio");

        addToNoEditableList(1, 1);

        setCellRenderer();
        setCellEditor();
        clearData();
    }

    @Override
    public int getRowCount() {
        return 2;
    }

    @Override
    public Object getValueAt(int row, int column) {

        if (isLabelCell(row, column)) {
            return getLabelMap(row, column);
        }

        String dato = (String) getDataMap(row, column);
        if (dato == null) {
            return null;
        }

        switch (dato) {
            case "efectivo":
                return efectivo;
            case "cambio":
                return vuelto;
            default:
                return null;
        }
    }

    @Override
    public void setValueAt(Object value, int row, int column) {
        String dato = (String) getDataMap(row, column);
        if (dato == null) {
            return;
        }

        switch (dato) {
            case "efectivo":
                // Cell text is parsed as a Double, and non-numeric text throws
                // NumberFormatException. Only the cash cell is handled, so edits to other cells
                // are ignored.
                efectivo = Double.valueOf(value.toString());
                updateef = true;
                fireTableCellUpdated(row, column);
                break;
        }

    }

    @Override
    public void clearData() {
        super.clearData();
        updateef = false;
        vuelto = 0.0;
        efectivo = 0.0;
    }

    @Override
    public void setCellEditor() {
        this.cellEditor = new SpanCellEditor(25);
    }

    public void Save() {

    }

    public Double getEfectivo() {
        return efectivo;
    }

    public void setEfectivo(Double value) {
        this.efectivo = value;
    }

    public Double getVuelto() {
        return vuelto;
    }

    public void setVuelto(Double value) {
        this.vuelto = value;
    }

    public boolean isUpdateEfectivo() {
        return updateef;
    }

    public void setUpdateEfectivo(boolean value) {
        this.updateef = value;
    }
    
    /**
     * Change is cash minus monto when cash exceeds it and zero otherwise: cash 100.0 with monto
     * 85.5 gives 14.5, while cash 50.0 with monto 60.0 gives 0.0. Only the change cell is
     * refreshed.
     */
    public void calcularCambio(Double monto) {
        vuelto = 0.0;
        if (efectivo > monto) {
            vuelto = efectivo - monto;
        }

        fireTableCellUpdated(1, 1);
    }
}
