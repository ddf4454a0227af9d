/*
 * Loads serial-numbered items from the first sheet of an Excel workbook through the jxl library
 * and shows them as a read-only table. cargarDatos clears the model and turns each row after the
 * header into a Series that holds a new Articulos, then adds it with addRow. getValueAt reads each
 * row back as a Series and takes the code, description and cost from its product. The sheet's
 * columns are read by fixed index (code, description, cost, serial number), not by their header
 * text.
 */
package brimevel.imp;

import java.io.File;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import jxl.NumberCell;
import jxl.Sheet;
import jxl.Workbook;
import jxl.WorkbookSettings;
import jxl.read.biff.BiffException;

import nescer.table.enu.DataState;
import nescer.table.mod.DynamicTableModel;
import nescer.table.mod.StructTable;

import brimevel.ent.Articulos;
import brimevel.ent.Series;
import brimevel.enu.TipoEstadoSer;

public class ImpSeriesTM extends DynamicTableModel {
    
    /**
     * The titles reuse the column names, and the model is set read-only, so imported rows are
     * shown but not edited.
     */
    public ImpSeriesTM() {
        setVarList(Series.class, null, false);
        this.columnNames = new String[5];
        this.columnNames[0] = "No.";
        this.columnNames[1] = "codigo";
        this.columnNames[2] = "descripcion";
        this.columnNames[3] = "costo";
        this.columnNames[4] = "numeroserie";
        this.columnTitles = columnNames;
        setReadOnly(true);
    }

    @Override
    public Class getColumnClass(int column) {
        return Object.class;
    }

    @Override
    public Object getValueAt(int row, int column) {
        // Each row is read back through StructTable.getObject and cast to Series, and its product
        // to Articulos, so every row must have the shape that cargarDatos builds.
        Series serie = (Series) ((StructTable) dataList.get(row)).getObject();
        Articulos articulo = (Articulos)serie.getProducto();
        switch (column) {
            case 0:
                // The first column is a one-based counter, not stored data: row 0 shows 1 and row
                // 9 shows 10.
                return row+1;
            case 1:
                return articulo.getCodigo();
            case 2:
                return articulo.getDescripcion();
            case 3:
                return articulo.getCosto();
            case 4:
                return serie.getNumero();
            default:
                return null;
        }
    }
    
    public void cargarDatos(File file) {
        Workbook libro = null;
        Sheet hoja;
        Series serie;
        Articulos articulo;
        Double valor;
        String cellvalue;
        int fila, rows;
        try {
            // Clearing first means a second load replaces the earlier rows instead of appending to
            // them.
            clearData();
            WorkbookSettings ws = new WorkbookSettings();
            ws.setEncoding("Cp1252");
            libro = Workbook.getWorkbook(file,ws);
            hoja = libro.getSheet(0);
            rows = hoja.getRows();
            // Row 0 is taken as the header and skipped, so a sheet with only a header adds no
            // rows.
            for (fila = 1; fila<rows; fila++) {
                serie = new Series();
                articulo = new Articulos();
                articulo.setCodigo(hoja.getCell(0, fila).getContents().trim());
                articulo.setDescripcion(hoja.getCell(1, fila).getContents().trim());
                serie.setProducto(articulo);
                // Every imported series starts in the EN_ALMACEN state.
                serie.setEstado(TipoEstadoSer.EN_ALMACEN);
                valor = 0.00;
                cellvalue = hoja.getCell(2, fila).getContents().trim();
                // A numeric cell gives its value directly, text is parsed, and a blank cell leaves
                // the cost at 0.00; for example, the text " 12.5 " trims to "12.5" and parses to
                // 12.5.
                if (hoja.getCell(2, fila) instanceof NumberCell) {
                    valor = ((NumberCell) hoja.getCell(2, fila)).getValue();
                } else if (!cellvalue.isEmpty()) {
                    valor = Double.parseDouble(cellvalue);
                }
                articulo.setCosto(valor);
                cellvalue = hoja.getCell(3, fila).getContents().trim();
                // A blank serial cell leaves the number unset rather than storing an empty string.
                if (!cellvalue.isEmpty()) {
                    serie.setNumero(cellvalue);
                }
                addRow(serie, DataState.NONE);
            }
            
        } catch (IOException | BiffException ex) {
            // Only a failure to open or read the workbook is caught and logged; a
            // NumberFormatException from parsing a cost passes to the caller.
            Logger.getLogger(ImpSeriesTM.class.getName()).log(Level.SEVERE, null, ex);
        } finally {
            // The workbook is closed whenever it was opened, on success and on failure alike.
            if (libro != null) {
                libro.close();
            }
        }
    }
}
