/*
 * Shows order lines in a read-only Swing table with three columns chosen by index: quantity,
 * product description and observations. Cells cannot be edited and setValueAt does nothing, so the
 * content changes only through addRow, removeRow and clearData. The list is created by clearData,
 * and the row methods assume it exists.
 */
package brimevel.tbm;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

import brimevel.ent.DetalleCotizacion;

public class DetallePedidoTableModel extends AbstractTableModel {

	/**
	 * Fixed headers; the columns are indexed 0 to 2 in this order.
	 */
	protected String[] columnNames = new String[3];
	protected List<DetalleCotizacion> detalleList;
	protected boolean readOnly;
	protected boolean decimales;
	protected boolean unidades;
	protected int maxrows;
    protected boolean agrupar;

	public DetallePedidoTableModel() {
		columnNames[0] = "Cantidad";
		columnNames[1] = "Descricpion";
		columnNames[2] = "Observaciones";
		
		// Creates the empty line list so the row count and lookups work right away.
		clearData();

		this.unidades = false;
		this.maxrows = 0;
	}

	@Override
    public String getColumnName(int column) {
        if(column >= 0)
            return this.columnNames[column];
        else
            return "";
    }

	@Override
	public boolean isCellEditable(int row, int column) {
        	// Every cell is read-only, whatever readOnly holds.
        	return false;
	}

	@Override
	public Class getColumnClass(int column) {
		switch(column) {
            case 0:
                return Double.class;

            default:
                return String.class;
        }
	}

	@Override
    public Object getValueAt(int row, int column) {
        DetalleCotizacion detalle = this.detalleList.get(row);
        switch(column) {
            case 0 :
                return detalle.getCantidad();

            case 1 :
            	// Only the product's description is shown; the derivado is not consulted here.
            	return detalle.getProducto().getDescripcion();

            case 2 :
                return detalle.getObservaciones();
        }
        return null;
    }

    // Tabla de solo lectura
    @Override
    public void setValueAt(Object value, int row, int column) {
       
    }

	@Override
    public int getRowCount() {
        return this.detalleList.size();
    }

	@Override
    public int getColumnCount() {
        return  columnNames.length;
    }

	public DetalleCotizacion getRow(int row) {
		return this.detalleList.get(row);
    }


	/**
	 * Replaces the list with an empty one and clears readOnly.
	 */
	public void clearData() {
        this.readOnly = false;
        this.detalleList = new ArrayList<>();
        this.fireTableDataChanged();
    }

	/**
	 * Removed lines are discarded; this model keeps no record of deletions.
	 */
	public void removeRow(int row) {
        this.detalleList.remove(row);
        this.fireTableRowsDeleted(row, row);
    }

    /**
     * Appends at the end and reports the insert at that index.
     */
    public void addRow(DetalleCotizacion detalle) {
        int row = this.detalleList.size();
        this.detalleList.add(detalle);
        this.fireTableRowsInserted(row, row);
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
		this.agrupar = value;
	}

	public List<DetalleCotizacion> getDetalleList() {
		return detalleList;
	}

	public Class getModelClass() {
		return DetalleCotizacion.class;
	}

	public boolean isDecimales() {
		return decimales;
	}

	public boolean isUnidades() {
		return unidades;
	}

	public int getMaxRows() {
		return maxrows;
	}

	public void setMaxRows(int value) {
		this.maxrows = value;
	}

}
