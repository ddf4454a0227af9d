/*
 * Backs a table of production detail rows. The column set and the `flags` mode are fixed at
 * construction from the system's production mode. A quantity edit is stored as entrada or salida
 * depending on that mode and on `tipo`. `getSubList` returns the rows to save, plus one extra row
 * for the product given to `setProductoP`, whose quantity or cost is derived from the other rows.
 * `clearData` sets `tipo` to null, so `setTipo` has to be called again before further edits or
 * sublists.
 */
package brimevel.tbm;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import nescer.tools.utl.NsrTools;

import brimevel.Sistema;
import brimevel.ent.DetalleOperacion;
import brimevel.ent.Productos;
import brimevel.enu.TipoMovProduccion;
import brimevel.enu.TipoProduccion;

public class DetalleProduccionTableModel extends DetalleOperacionTableModel {

    /**
     * Product added as an extra row by `getSubList`; while null, no extra row is added.
     */
    private Productos productop;
    /**
     * Movement type, PRODUCTO_PROCESO by default; after `clearData` it is null, so every
     * comparison against it fails.
     */
    private TipoMovProduccion tipo;
    /**
     * True in by-quantity mode, read once here, while `getSubList` reads the mode again on each
     * call.
     */
    private boolean flags;

    public DetalleProduccionTableModel() {
        tipodouble = new String[]{"cantidad", "costo", "monto"};
        editables = new String[]{"cantidad", "costo", "observaciones"};
        // In by-quantity mode there is no Costo column, so the "costo" entry in `editables` never
        // matches a shown column.
        if (Sistema.getInstance().getProduccion() == TipoProduccion.POR_CANTIDAD) {
            columnNames = new String[]{"Cantidad", "Código", "Descripción", "Familia", "Observaciones"};
        } else {
            columnNames = new String[]{"Cantidad", "Código", "Descripción", "Costo", "Monto"};
        }
        detalleList = new ArrayList<>();
        tipo = TipoMovProduccion.PRODUCTO_PROCESO;
        flags = Sistema.getInstance().getProduccion() == TipoProduccion.POR_CANTIDAD;
    }

    @Override
    public boolean isCellEditable(int row, int column) {
        String colname = getColumnName(column).toLowerCase();
        // Rows whose idRaiz is -1 are locked even when not readOnly; the null check comes first so
        // a missing idRaiz is not compared.
        if ((detalleList.get(row).getIdRaiz() != null) && (detalleList.get(row).getIdRaiz() == -1)) {
                return false;
        } 
        return !readOnly && Arrays.asList(editables).contains(colname);
    }

    @Override
    public void setValueAt(Object value, int row, int column) {
        DetalleOperacion detalle = detalleList.get(row);
        String colname = getColumnName(column).toLowerCase();
        Double cantidad;
        switch (colname) {
            case "cantidad":
                cantidad = Double.parseDouble(value.toString());
                // By-quantity with PRODUCTO_TERMINADO, or by-cost with PRODUCTO_PROCESO, writes
                // entrada; the other two pairs, and a null `tipo`, write salida.
                if ((flags && tipo == TipoMovProduccion.PRODUCTO_TERMINADO)
                        || (!flags && tipo == TipoMovProduccion.PRODUCTO_PROCESO)) {
                    detalle.setEntrada(cantidad);
                } else {
                    detalle.setSalida(cantidad);
                }
                fireTableRowsUpdated(row, row);
                break;
            case "costo":
                // Cost text that is not a number is ignored and the row is not refreshed.
                if (NsrTools.isDouble(value.toString())) {
                    detalle.setCosto(Double.parseDouble(value.toString()));
                    fireTableRowsUpdated(row, row);
                }
                break;
        }
    }

    public void setProductoP(Productos producto) {
        productop = producto;
    }

    public List<DetalleOperacion> getSubList() {
        if (Sistema.getInstance().getProduccion() == TipoProduccion.POR_CANTIDAD) {
            return getSubList1();
        }
        return getSubList2();
    }

    /**
     * Keeps only rows with a positive entrada, or a positive salida when entrada is zero, and sums
     * unit count times quantity (derivado's unit first). Example: 3 of a 12-unit product plus 2 of
     * a 6-unit derivado gives 48, which becomes the product row's entrada in process mode and its
     * salida otherwise.
     */
    private List<DetalleOperacion> getSubList1() {
        List<DetalleOperacion> sublist = new ArrayList<>();
        Double cantidad = 0., entsal;
        for (DetalleOperacion detalle : detalleList) {
            entsal = detalle.getEntrada();
            if (entsal == 0) {
                entsal = detalle.getSalida();
            }
            if (entsal > 0) {
                if (detalle.getDerivado() != null) {
                    cantidad += detalle.getDerivado().getUnidad().getUnidades() * entsal;
                } else {
                    cantidad += detalle.getProducto().getUnidad().getUnidades() * entsal;
                }
                // Orden -2 goes on the source rows for PRODUCTO_TERMINADO and on the product row
                // for PRODUCTO_PROCESO.
                if (tipo == TipoMovProduccion.PRODUCTO_TERMINADO) {
                    detalle.setOrden((short) -2);
                }
                sublist.add(detalle);
            }
        }
        DetalleOperacion detallep;
        if (productop != null) {
            detallep = new DetalleOperacion();
            detallep.setProducto(productop);
            if (tipo == TipoMovProduccion.PRODUCTO_PROCESO) {
                detallep.setOrden((short) -2);
                detallep.setEntrada(cantidad);
            } else {
                detallep.setSalida(cantidad);
            }
            sublist.add(detallep);
        }
        return sublist;
    }

    /**
     * Keeps every row. The product row takes the total cost as both costo and precio, with
     * quantity 1: entrada and orden -2 for PRODUCTO_TERMINADO, salida otherwise.
     */
    private List<DetalleOperacion> getSubList2() {
        List<DetalleOperacion> sublist = new ArrayList<>();
        DetalleOperacion detallep;
        for (DetalleOperacion detalle : detalleList) {
            if (tipo == TipoMovProduccion.PRODUCTO_PROCESO) {
                detalle.setOrden((short) -2);
            }
            sublist.add(detalle);
        }
        if (productop != null) {
            detallep = new DetalleOperacion();
            detallep.setProducto(productop);
            detallep.setCosto(getTotalCosto());
            detallep.setPrecio(detallep.getCosto());
            if (tipo == TipoMovProduccion.PRODUCTO_TERMINADO) {
                detallep.setOrden((short) -2);
                detallep.setEntrada(1.);
            } else {
                detallep.setSalida(1.);
            }
            sublist.add(detallep);
        }
        return sublist;
    }

    /**
     * Also drops the product and the movement type; until `setTipo` is called, quantity edits go
     * to salida.
     */
    @Override
    public void clearData() {
        super.clearData();
        productop = null;
        tipo = null;
    }

    public void setTipo(TipoMovProduccion tipo) {
        this.tipo = tipo;
    }

    /**
     * False only when the row quantities sum to exactly zero, which includes an empty list.
     */
    public boolean verificarCantidad() {
        double cantidad = 0;
        for (DetalleOperacion detalle : detalleList) {
            cantidad += detalle.getCantidad().doubleValue();
        }
        if (cantidad == 0) {
            return false;
        }
        return true;
    }
}
