/*
 * Presents service-order lines as a Swing table with four fixed columns chosen by index: quantity,
 * code, description and observations. Code and description come from the derivado when it is set,
 * otherwise from the product, and they cannot be edited. Quantity and observations can be edited
 * unless readOnly is set. clearData always creates both lists, so the row methods do not check for
 * null, and removeRow keeps already-stored lines in deleteList for later deletion.
 */
package brimevel.tbm;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

import brimevel.ent.DetalleCotizacion;
import brimevel.ent.OrdenesServicio;
import brimevel.ent.Productos;

public class DetalleOrdenTableModel extends AbstractTableModel {

	/**
	 * Fixed headers; the other methods refer to columns by index 0 to 3 in this order.
	 */
	protected String[] columnNames = new String[4];
	private OrdenesServicio orden;
	protected List<DetalleCotizacion> detalleList;
	protected List<DetalleCotizacion> deleteList;
	protected boolean readOnly;
	protected int maxrows;
    protected boolean agrupar;

	public DetalleOrdenTableModel() {
		columnNames[0] = "Cantidad";
		columnNames[1] = "Código";
		columnNames[2] = "Descripción";
		columnNames[3] = "Observaciones";
		
		clearData();
		// The line limit is zero after construction, meaning no limit.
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
    	// Columns 1 and 2 show product data and are never editable; columns 0 and 3 follow
    	// readOnly.
    	switch(column) {
        case 1:
        case 2:
            return false;

        default:
            return ! readOnly;
        }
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
            	if (detalle.getDerivado()!= null) {
                    return detalle.getDerivado().getCodigo();
            	} else {
                    return detalle.getProducto().getCodigo();
            	}

            case 2 :
            	if (detalle.getDerivado()!= null) {
                    return detalle.getDerivado().getDescripcion();
            	} else {
                    return detalle.getProducto().getDescripcion();
            	}

            // Any index outside 0 to 3 falls through to null.
            case 3 :
                return detalle.getObservaciones();

        }
        return null;
    }

    @Override
    public void setValueAt(Object value, int row, int column) {
        DetalleCotizacion detalle = this.detalleList.get(row);
        switch(column) {
            case 0 :
                // The value is parsed from its text form, so "2.5" stores 2.5, and non-numeric
                // text throws.
                detalle.setCantidad(Double.parseDouble(value.toString()));
                fireTableRowsUpdated(row, row);
                break;

            case 3 :
                detalle.setObservaciones(value.toString());
                fireTableRowsUpdated(row, row);
                break;

        }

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
	 * Matches on derivado when the line has one, otherwise on producto, and returns the first
	 * matching index or -1.
	 */
	public int getDetalleRow(Productos producto) {
        int row = -1;
        for (int index = 0; index < this.detalleList.size(); index++) {
            boolean flag1 = this.detalleList.get(index).getDerivado() == null && this.detalleList.get(index).getProducto().equals(producto);
            boolean flag2 = this.detalleList.get(index).getDerivado() != null && this.detalleList.get(index).getDerivado().equals(producto);
            if (flag1 || flag2) {
                row = index;
                break;
            }
        }
        return row;
    }

	/**
	 * Creates empty lists instead of nulls and forgets the order; readOnly returns to false.
	 */
	public void clearData() {
        this.readOnly = false;
        this.detalleList = new ArrayList<>();
        this.deleteList = new ArrayList<>();
        this.orden = null;
        this.fireTableDataChanged();
    }

	/**
	 * Only lines whose id carries an idcotizacion go to deleteList, flagged for deletion; unsaved
	 * lines are just removed.
	 */
	public void removeRow(int row) {
        DetalleCotizacion detalle = this.detalleList.get(row);
        if (detalle.getIddetalle().getIdcotizacion()!=null) {
            detalle.setDelete(true);
            this.deleteList.add(detalle);
        }
        this.detalleList.remove(row);
        this.fireTableRowsDeleted(row, row);
    }

    /**
     * Appends at the end and fires an insert for that single index.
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

	public List<DetalleCotizacion> getDeleteList() {
		return deleteList;
	}

	public Class getModelClass() {
		return DetalleCotizacion.class;
	}

	public OrdenesServicio getOrden() {
		return orden;
	}

	public void setOrden(OrdenesServicio orden) {
		this.orden = orden;
	}

	public int getMaxRows() {
		return maxrows;
	}

	public void setMaxRows(int value) {
		this.maxrows = value;
	}

	/**
	 * Adds to the current quantity and writes the total through setValueAt on column 0; for
	 * example, 3 plus an existing 2 stores 5.
	 */
	public void sumCantidad(Double cantidad, int row) {
    	cantidad = cantidad + this.getRow(row).getCantidad();
    	this.setValueAt(cantidad, row, 0);
    }
}
