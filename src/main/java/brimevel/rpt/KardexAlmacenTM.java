/*
 * Presents a warehouse's stock movements as a read-only Swing table. cargarDatos asks Tools for
 * the complete ledger under the system's costing method and keeps only movements between two
 * dates. getValueAt maps each of the twelve fixed columns to one KardexCostos getter. kardexList
 * is null until cargarDatos runs, so it must be called before the table reads rows.
 */
package brimevel.rpt;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.table.AbstractTableModel;

import brimevel.Sistema;
import brimevel.bns.KardexCostos;
import brimevel.ent.Almacenes;
import brimevel.utl.Tools;

/**
 * Movement ledger with running balance and costs for a warehouse. Quantities (columns 5 to 7) and
 * costs (8 to 11) are Double, as KardexCostos holds them, matching getColumnClass.
 */
public class KardexAlmacenTM extends AbstractTableModel {

    protected String[] columnNames = new String[12];
    /**
     * Holds the filtered ledger rows in the order Tools returned them; null until cargarDatos.
     */
    List<KardexCostos> kardexList;

    public KardexAlmacenTM() {
        super();
        columnNames[0] = "Fecha";
        columnNames[1] = "Codigo";
        columnNames[2] = "Producto";
        columnNames[3] = "Descripcion";
        columnNames[4] = "Documento";
        columnNames[5] = "Entrada";
        columnNames[6] = "Salida";
        columnNames[7] = "Saldo";
        columnNames[8] = "Costo";
        columnNames[9] = "Costo Entrada";
        columnNames[10] = "Costo Salida";
        columnNames[11] = "Costo Inventario";
    }

    public String getColumnName(int column) {
        if (column >= 0) {
            return columnNames[column];
        } else {
            return "";
        }
    }

    public boolean isCellEditable(int row, int column) {
        return false;
    }

    /**
     * Column 0 is a Date, quantity and cost columns are Double, and every other column is text.
     */
    public Class getColumnClass(int column) {
        switch (column) {
            case 0:
                return Date.class;
            case 5:
            case 6:
            case 7:
                return Double.class;
            case 8:
            case 9:
            case 10:
            case 11:
                return Double.class;
            default:
                return String.class;
        }
    }

    public Object getValueAt(int row, int column) {

        KardexCostos kardex = kardexList.get(row);

        switch (column) {
            case 0:
                return kardex.getFecha();
            case 1:
                return kardex.getProducto().getCodigo();
            case 2:
                return kardex.getProducto().getDescripcion();
            case 3:
                return kardex.getDescripcion();
            case 4:
                return kardex.getDocumento();
            case 5:
                return kardex.getEntrada();
            case 6:
                return kardex.getSalida();
            case 7:
                return kardex.getSaldo();
            case 8:
                return kardex.getCosto();
            case 9:
                return kardex.getCostoEntrada();
            case 10:
                return kardex.getCostoSalida();
            case 11:
                return kardex.getTotal();
            default:
                return null;
        }

    }

    public void setValueAt(Object value, int row, int column) {
    }

    public int getRowCount() {
        return kardexList.size();
    }

    public int getColumnCount() {
        return columnNames.length;
    }

    public void cargarDatos(Almacenes almacen, Date fecha1, Date fecha2) {

        // The ledger is computed over all dates with the configured costing method, so the costs
        // of the kept rows reflect movements before fecha1.
        List<KardexCostos> todos = Tools.getKardexAlmacen(almacen, Sistema.getInstance().getMetodoCosto());
        // Only movements within the date range are kept; each row keeps its running balance.
        kardexList = new ArrayList<KardexCostos>();
        for (KardexCostos k : todos) {
            Date f = k.getFecha();
            // Both bounds are inclusive, and either may be null to leave that side open. The
            // comparison includes time of day, so with fecha2 at midnight, later movements on that
            // day are dropped.
            if ((fecha1 == null || !f.before(fecha1)) && (fecha2 == null || !f.after(fecha2))) {
                kardexList.add(k);
            }
        }
    }

}
