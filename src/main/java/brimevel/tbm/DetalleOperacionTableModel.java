/*
 * Presents the lines of a warehouse operation as a Swing table whose columns the constructor
 * chooses from the Sistema settings (units, packs, expiry date) and the operation type. Every cell
 * access turns the column index into its lower-cased header, and getValue, setValueAt,
 * isCellEditable and getColumnClass all switch on that name, so the header texts also act as keys.
 * Lines enter through addRow, which can merge a repeated product and enforces the document's line
 * limit. removeRow moves lines that are already stored into deleteList. The totals are summed with
 * BigDecimal, and setOperacion must be called before quantities are edited because setValueAt
 * reads the operation type.
 */
package brimevel.tbm;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.table.AbstractTableModel;

import nescer.tools.utl.NsrTools;

import brimevel.Sistema;
import brimevel.ent.DetalleOperacion;
import brimevel.ent.OperacionesAlmacen;
import brimevel.ent.Productos;
import brimevel.enu.TipoDocumento;
import brimevel.enu.TipoOperacion;
import brimevel.utl.Tools;

public class DetalleOperacionTableModel extends AbstractTableModel {

	/**
	 * Header texts in display order; their lower-cased form is the key that the value, edit and
	 * type lookups match against.
	 */
	protected String[] columnNames;
	/**
	 * Lower-cased header names whose cells may be edited; "costo" and "precio" match the descrip
	 * column, depending on which word descrip holds.
	 */
	protected String[] editables;
	/**
	 * Lower-cased header names reported as Double columns; the constructor replaces the array when
	 * a packs column exists.
	 */
	protected String[] tipodouble;

	/**
	 * Stays null until the first addRow after clearData, so each reader checks for null first.
	 */
	protected List<DetalleOperacion> detalleList;
	/**
	 * Lines removed from the table that already belong to a stored operation, each flagged for
	 * deletion; null until the first such removal.
	 */
	protected List<DetalleOperacion> deleteList;
	protected boolean readOnly;
	private OperacionesAlmacen operacion;
	protected boolean decimales;
	/**
	 * Largest number of lines allowed in the document; 0 means no limit.
	 */
	protected int maxrows;
	protected boolean agrupar;
	/**
	 * Header text of the packs column, or "" when packs are not configured; getValue's default
	 * case matches against it.
	 */
	protected String packs;
	
	/**
	 * Either "Costo" or "Precio"; it names the price column and decides whether the Monto column
	 * reads and writes montoPrecio or montoCosto.
	 */
	private String descrip;
	private short maxorden;
	
	
	public DetalleOperacionTableModel() {}
	/**
	 * Builds the column layout from three settings: unit column on or off, packs column present or
	 * not, and a FechaVen column only for ENTRADA operations without packs. For example, with
	 * units, no packs, expiry dates enabled and ENTRADA, the columns are Cantidad, UMedida,
	 * Código, Descripción, Costo or Precio, Monto, FechaVen.
	 */
	public DetalleOperacionTableModel(TipoOperacion tipo) {
		
		descrip = "Costo";
		if (Sistema.getInstance().isPrecioInEg()) {
			descrip = "Precio";
		}
		
		editables = new String[] {"cantidad","costo","precio","monto","fechaven"};
		tipodouble = new String[] {"cantidad","costo","precio","monto"};
		
		packs = Sistema.getInstance().getPacksDescrip();
		if (packs == null) {
			packs = "";
		} else {
			// With packs, the Double columns become quantity, the single descrip column, amount
			// and the packs column.
			tipodouble = new String[] {"cantidad",descrip.toLowerCase(),"monto",packs.toLowerCase()};
		}
		
		if (Sistema.getInstance().isUnidades()) {
			if (packs.isEmpty()) {	
				if (Sistema.getInstance().isFechaVen() && tipo == TipoOperacion.ENTRADA) {
					columnNames = new String[] { "Cantidad", "UMedida","Código", "Descripción",descrip,"Monto","FechaVen" };
				} else {
					columnNames = new String[] { "Cantidad", "UMedida","Código", "Descripción",descrip,"Monto" };
				}
			} else {
				columnNames = new String[] { "Cantidad", "UMedida",packs,"Código", "Descripción",descrip,"Monto" };
			}
		} else {
			if (packs.isEmpty()) {	
				if (Sistema.getInstance().isFechaVen() && tipo == TipoOperacion.ENTRADA) {
					columnNames = new String[] { "Cantidad", "Código", "Descripción",descrip,"Monto","FechaVen" };
				} else {
					columnNames = new String[] { "Cantidad", "Código", "Descripción",descrip,"Monto" };
				}
			} else {
				columnNames = new String[] { "Cantidad",packs, "Código", "Descripción",descrip,"Monto" };
			}
		}
		
		// Starts from an empty model with no operation and no line limit.
		clearData();
	}

	@Override
    public String getColumnName(int column) {
        // A negative index yields "", which matches no column name in the lookups.
        if(column >= 0)
            return this.columnNames[column];
        else
            return "";
    }

	@Override
	public boolean isCellEditable(int row, int column) {
		// Código, Descripción, UMedida and packs never match editables, so only quantity, price,
		// amount and expiry date can be edited, and only while readOnly is false.
		String colname = getColumnName(column).toLowerCase();
		return ! readOnly && Arrays.asList(editables).contains(colname);

	}

	@Override
	public Class getColumnClass(int column) {
		String colname = getColumnName(column).toLowerCase();
		if(Arrays.asList(tipodouble).contains(colname))
            return Double.class;
        else
		    return String.class;
	}

	@Override
    public Object getValueAt(int row, int column) {

		// A null list yields null for every cell, although getRowCount reports 0 in that case.
		if (this.detalleList != null) {
			DetalleOperacion detalle = this.detalleList.get(row);
	        String colname = getColumnName(column).toLowerCase();
	        return getValue(detalle, colname);
		} else {
			return null;
		}

    }

    @Override
    public void setValueAt(Object value, int row, int column) {
        // getOperacion() must be set here, because the quantity branch reads its type.
        DetalleOperacion detalle = this.detalleList.get(row);
        String colname = getColumnName(column).toLowerCase();
        switch(colname) {
            case "cantidad" :
            	// For ENTRADA the typed quantity is written as entrada with no stock check.
            	if (this.getOperacion().getTipo() == TipoOperacion.ENTRADA ) {
            		detalle.setEntrada(Double.parseDouble(value.toString()));
                    fireTableRowsUpdated(row, row);
            	} else {
            		boolean flag = true;
            		double cantidad = Double.parseDouble(value.toString());
            		// Stock is checked only when Sistema requires existence and the document is
            		// not a quotation; the check uses the operation's warehouse and the derivado
            		// if there is one, otherwise the product.
            		if (Sistema.getInstance().isExistencia()
            				&& (this.getOperacion().getDocumento().getTipo() != TipoDocumento.COTIZACION)) {
            			
            			if (detalle.getDerivado()!= null) {
            				flag = Tools.verificarExistencia(this.getOperacion().getAlmacen(), detalle.getDerivado(),cantidad);
	            		} else {
	            			flag = Tools.verificarExistencia(this.getOperacion().getAlmacen(), detalle.getProducto(),cantidad);
	            		}
            		}
            		
            		// When the stock check fails, salida keeps its old value and no update event
            		// fires.
            		if(flag) {
		                detalle.setSalida(cantidad);
		                fireTableRowsUpdated(row, row);
            		}
            	}
                break;
            case "costo":
                // Text that is not numeric is ignored, so the cell keeps its previous value.
                if(NsrTools.isDouble(value.toString())) {
                    detalle.setCosto(Double.parseDouble(value.toString()));
                    fireTableRowsUpdated(row, row);
                }
                break;
            case "precio":
                if(NsrTools.isDouble(value.toString())) {
                    detalle.setPrecio(Double.parseDouble(value.toString()));
                    fireTableRowsUpdated(row, row);
                }
                break;
            case "monto":
                if(NsrTools.isDouble(value.toString())) {
                	// The amount typed goes to montoPrecio when the table shows prices, and to
                	// montoCosto otherwise.
                	if (this.descrip != null && !this.descrip.equals("Costo")) {
                		detalle.setMontoPrecio(Double.parseDouble(value.toString()));
                	} else {
                		detalle.setMontoCosto(Double.parseDouble(value.toString()));
                	}
                    fireTableRowsUpdated(row, row);
                }
                break;
            case "fechaven":
            	// The editor must supply a Date; any other type would fail the cast.
            	detalle.setFechaVen((Date) value);
            	fireTableCellUpdated(row,column);
                break;    
        }

    }

	/**
	 * Returns the cell value for a line by lower-cased column name; lines without a producto give
	 * null for every column. For code, description and unit the derivado takes precedence over the
	 * product.
	 */
	public Object getValue(DetalleOperacion detalle, String colname) {
		if (detalle.getProducto() != null) {

			switch(colname.toLowerCase()) {
            
            case "cantidad" :
                return detalle.getCantidad();

            case "código" :
            	if (detalle.getDerivado()!= null) {
                    return detalle.getDerivado().getCodigo();
            	} else {
                    return detalle.getProducto().getCodigo();
            	}

            case "descripción" :
            	if (detalle.getDerivado()!= null) {
                    return detalle.getDerivado().getDescripcion();
            	} else {
                    return detalle.getProducto().getDescripcion();
            	}
            
            case "umedida" :
            	if (detalle.getDerivado()!= null) {
            		if (detalle.getDerivado().getUnidad() != null) {
            			return detalle.getDerivado().getUnidad().getDescripcion();
            		}
            	} else {
            		if (detalle.getProducto().getUnidad() != null) {
            			return detalle.getProducto().getUnidad().getDescripcion();
            		}
            	}
            	// Reached when the chosen item has no unit, so the cell shows empty.
            	return null;

            case "descuento" :
                return detalle.getDescuento();

            case "costo" :
                return detalle.getCosto();

            case "precio" :
                return detalle.getPrecio();

            case "monto" :
            	if (this.descrip != null && !this.descrip.equals("Costo")) {
            		return detalle.getMontoPrecio();
            	} else {
                    return detalle.getMontoCosto();
            	}

            case "familia" :
            	if (detalle.getProducto().getFamilia() != null) {
                    return detalle.getProducto().getFamilia();
            	} else {
            		return null;
            	}
            
            case "observaciones" :
                return detalle.getObservaciones();
                
            case "fechaven" :
                return detalle.getFechaVen();
                
            case "serie" :
                return detalle.getSerie();
            
            default:
            	// Only the packs column is resolved here; any other unknown name falls through to
            	// null.
            	if (colname.equals(this.packs.toLowerCase())) {
            		return detalle.getPacks();
            	}

            }
        }
        return null;
	}
	
    /**
     * Adds each line's entrada, or its salida when entrada is 0, so the sum works for both entry
     * and exit operations. For example, entradas of 1.5 and 2 give 3.5. Each Double is converted
     * through its string form, so the sum uses the decimal value shown for it, not its binary
     * expansion.
     */
    public Double getTotalCantidad() {
    	
    	if (this.detalleList != null) {
	    	BigDecimal bigtotal = new BigDecimal("0.00").setScale(2, RoundingMode.HALF_EVEN);
	    	
			for (int i = 0; i < this.detalleList.size(); i++) {
	        	DetalleOperacion detalle = this.detalleList.get(i);
	            Double cantidad = detalle.getEntrada();
	            if (cantidad == 0) {
	                cantidad = detalle.getSalida();
	            }
	
	           	BigDecimal bigmonto = new BigDecimal(cantidad.toString());
	    		bigtotal = bigtotal.add(bigmonto);
	            
	        }
			return bigtotal.doubleValue();
        
    	} else {
    		return 0.00d;
    	}
    }
    
	/**
	 * Gives the same per-line sum as getTotalCantidad, but returns the BigDecimal without
	 * conversion, and zero when the list is null.
	 */
	public BigDecimal getTotalUnidades() {
		
		
		BigDecimal bigtotal = BigDecimal.ZERO;
		if (this.detalleList != null) {
			for (int i = 0; i < this.detalleList.size(); i++) {
	        	DetalleOperacion detalle = this.detalleList.get(i);
	            Double cantidad = detalle.getEntrada();
	            if (cantidad == 0) {
	                cantidad = detalle.getSalida();
	            }
	
	           	BigDecimal bigmonto = new BigDecimal(cantidad.toString());
	    		bigtotal = bigtotal.add(bigmonto);
	            
	        }
		}
		return bigtotal;
	}
    
	/**
	 * Sums montoPrecio over all lines and returns 0.0 when there are no lines yet.
	 */
	public Double getTotalPrecio() {

		    if (this.detalleList != null) {
			BigDecimal bigtotal = new BigDecimal("0.00").setScale(2, RoundingMode.HALF_EVEN);
					
			for (int i = 0; i < this.detalleList.size(); i++) {
		    	BigDecimal bigmonto = new BigDecimal(this.detalleList.get(i).getMontoPrecio().toString());
		    	bigtotal = bigtotal.add(bigmonto);
		    }
		    return bigtotal.doubleValue();
		    } else {
		    	return 0.0d; 
		    }
	}

	/**
	 * Sums montoCosto the same way.
	 */
	public Double getTotalCosto() {

	    if (this.detalleList != null) {
			BigDecimal bigtotal = BigDecimal.ZERO;
			for (int i = 0; i < this.detalleList.size(); i++) {
		    	BigDecimal bigmonto = new BigDecimal(this.detalleList.get(i).getMontoCosto().toString());
		    	bigtotal = bigtotal.add(bigmonto);
		    }
		    return bigtotal.doubleValue();
	    } else {
	    	return 0.0d; 
	    }
	}
    
	@Override
    public int getRowCount() {
        if (this.detalleList != null)
            return this.detalleList.size();
        else
            return 0;
    }

	@Override
    public int getColumnCount() {
        return  columnNames.length;
    }

	public DetalleOperacion getRow(int row) {
		if (this.detalleList != null) {
	        return this.detalleList.get(row);
		} else {
			return null;
		}
    }
	
    /**
     * A line matches when its derivado equals the given item, or when it has no derivado and its
     * producto equals it. The index of the first match is returned, or -1 when nothing matches or
     * the list is null.
     */
    public int getDetalleRow(Productos producto) {
        int row = -1;
    	if (this.detalleList != null) {
	    	for (int index = 0; index < this.detalleList.size(); index++) {
	            boolean flag1 = this.detalleList.get(index).getDerivado() == null && this.detalleList.get(index).getProducto().equals(producto);
	            boolean flag2 = this.detalleList.get(index).getDerivado() != null && this.detalleList.get(index).getDerivado().equals(producto);
	            if (flag1 || flag2) {
	                row = index;
	                break;
	            }
	        }
    	} 
        return row;
    }

    /**
     * Drops the list rather than emptying it, and addRow creates a new one; operation, line limit
     * and maxorden are reset too.
     */
    public void clearData() {
        this.readOnly = false;
        this.detalleList = null;
        this.deleteList = null;
        this.operacion = null;
        this.maxrows = 0;
        this.maxorden = 0;
        this.fireTableDataChanged();
    }

    /**
     * Lines whose id already carries an idoperacion are flagged and kept in deleteList so the
     * caller can delete them from storage. New lines are simply dropped, and a negative row is
     * ignored.
     */
    public void removeRow(int row) {
    	if (this.detalleList != null) {
	    	if (row >= 0) {
		        DetalleOperacion detalle = this.detalleList.get(row);
		        
		        if (detalle.getIddetalle().getIdoperacion()!=null) {
		            detalle.setDelete(true);
		            if (this.deleteList == null) {
		            	this.deleteList = new ArrayList<>();
		            }
		            this.deleteList.add(detalle);
		        }
	        
	        this.detalleList.remove(row);
	        this.fireTableRowsDeleted(row, row);
	    	}
    	}
    }

    public void addRow(DetalleOperacion detalle) {
    	addRow(detalle, false);
    }
    
    /**
     * A line that is not merged is appended at the end. When maxrows is above zero and the list
     * already holds that many lines, an information dialog is shown and the line is discarded. For
     * example, with maxrows 10 and 10 lines, the eleventh is refused.
     */
    public void addRow(DetalleOperacion detalle, boolean agrupar) {
    	if (this.detalleList == null) {
    		this.detalleList = new ArrayList<>();
    	}
    	
    	boolean newrow = true;
        // When grouping, a line for the same derivado or product is merged into its existing row.
        // Quantity and montoPrecio are added, and the total is written as entrada for ENTRADA
        // operations and as salida otherwise (for example, 2 + 3 gives 5). The line limit is not
        // checked in this case.
        if (agrupar) {
			int row;
			if (detalle.getDerivado() != null) {
				row = getDetalleRow(detalle.getDerivado());
			} else {
				row = getDetalleRow(detalle.getProducto());
			}
        	if (row != -1) {
        		Double cantidad = this.detalleList.get(row).getCantidad().doubleValue() + detalle.getCantidad().doubleValue();
        		Double monto =  this.detalleList.get(row).getMontoPrecio() + detalle.getMontoPrecio();
        		
                if (this.operacion != null && this.operacion.getTipo() == TipoOperacion.ENTRADA) {
                	this.detalleList.get(row).setEntrada(cantidad);
                } else {
                	this.detalleList.get(row).setSalida(cantidad);
                }
                this.detalleList.get(row).setMontoPrecio(monto);
                this.fireTableRowsUpdated(row, row);
                newrow = false;
        	}
        }
        
        if (newrow) {
        	
        	// The current size is the index the new line will take, used for the insert event.
        	int row = this.detalleList.size();
        	// Máximo de líneas del documento
    		if (this.maxrows > 0) { 	
    			if (row >= this.maxrows) {
    				JOptionPane.showMessageDialog(null,"Ha llegado al máximo(" + this.maxrows + " filas) del detalle.","Detalle Venta",JOptionPane.INFORMATION_MESSAGE);
    				return;
    			}
        	}
        	
            this.detalleList.add(detalle);
            this.fireTableRowsInserted(row, row);
        }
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

	public List<DetalleOperacion> getDetalleList() {
		return detalleList;
	}

	public List<DetalleOperacion> getDeleteList() {
		return deleteList;
	}

	public Class getModelClass() {
		return DetalleOperacion.class;
	}
	
	public OperacionesAlmacen getOperacion() {
		return operacion;
	}
	
	/**
	 * The operation must not be null; its document, when present, also sets the line limit,
	 * otherwise maxrows keeps its previous value.
	 */
	public void setOperacion(OperacionesAlmacen operacion) {
		this.operacion = operacion;
	
		if (operacion.getDocumento() != null) {
			setMaxRows(operacion.getDocumento().getMaxLines());
		}
	}
	
	
	public int getMaxRows() {
		return maxrows;
	}
	
	public void setMaxRows(int value) {
		this.maxrows = value;
	}
	
	public short getMaxOrden() {
		return maxorden;
	}
	
	public void setMaxOrden(short value) {
		this.maxorden = value;
	}
	
    /**
     * Adds the amount to the line's current quantity and writes it through setValueAt on column 0,
     * which is Cantidad in every layout, so the entrada/salida and stock rules apply. For example,
     * 2 added to 3 writes 5.
     */
    public void sumCantidad(Double cantidad, int row) {
    	cantidad = cantidad + this.getRow(row).getCantidad().doubleValue();
    	this.setValueAt(cantidad, row, 0);
    }
}
