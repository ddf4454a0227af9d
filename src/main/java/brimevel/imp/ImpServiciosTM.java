/*
 * Imports services and their three prices from the first sheet of an Excel workbook and shows them
 * as a read-only table. For each row after the header, cargarDatos builds a Servicios with a
 * Familias that holds only a description. It wraps the service in a DetalleOperacion that carries
 * the prices and adds that detail with addRow. getValueAt reads each row back as a
 * DetalleOperacion and takes the code, description, family, detail and cost from the service, and
 * the three prices from the detail's precio, descuento and valorTemp. The sheet's columns are read
 * by fixed index: code, description, family, detail, cost, then the three prices.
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

import brimevel.ent.DetalleOperacion;
import brimevel.ent.Familias;
import brimevel.ent.Servicios;

public class ImpServiciosTM extends DynamicTableModel {
    
    /**
     * There are nine columns: a counter, five service fields and three prices. The model is
     * read-only.
     */
    public ImpServiciosTM() {
        setVarList(DetalleOperacion.class, null, false);
        this.columnNames = new String[9];
        this.columnNames[0] = "No.";
        this.columnNames[1] = "codigo";
        this.columnNames[2] = "descripcion";
        this.columnNames[3] = "familia";
        this.columnNames[4] = "detalle";
        this.columnNames[5] = "costo";
        this.columnNames[6] = "precio1";
        this.columnNames[7] = "precio2";
        this.columnNames[8] = "precio3";
        this.columnTitles = columnNames;
        setReadOnly(true);
    }

    @Override
    public Class getColumnClass(int column) {
        return Object.class;
    }

    @Override
    public Object getValueAt(int row, int column) {
        // Rows come back through StructTable.getObject as DetalleOperacion, and the product is
        // cast to Servicios, matching what cargarDatos adds.
        DetalleOperacion detalle = (DetalleOperacion) ((StructTable) dataList.get(row)).getObject();
        Servicios servicio = (Servicios) detalle.getProducto();
        switch (column) {
            case 0:
                return row+1;
            case 1:
                return servicio.getCodigo();
            case 2:
                return servicio.getDescripcion();
            case 3:
                // A service without a family shows an empty cell instead of failing on the null.
                if (servicio.getFamilia()!=null) {
                    return servicio.getFamilia().getDescripcion();
                } else {
                    return null;
                }
            case 4:
                return servicio.getDetalle();
            case 5:
                return servicio.getCosto();
            case 6:
                // The titles precio1, precio2 and precio3 map to precio, descuento and valorTemp,
                // in the same order that cargarDatos fills them from sheet columns 5, 6 and 7.
                return detalle.getPrecio();
            case 7:
                return detalle.getDescuento();
            case 8:
                return detalle.getValorTemp();
            default:
                return null;
        }
    }
    
    public void cargarDatos(File file) {
        Workbook libro = null;
        Sheet hoja;
        Servicios servicio;
        DetalleOperacion detalle;
        Familias familia;
        Double valor;
        String cellvalue;
        int fila, rows;
        try {
            // Clearing first makes each load replace the rows from the previous one.
            clearData();
            WorkbookSettings ws = new WorkbookSettings();
            ws.setEncoding("Cp1252");
            libro = Workbook.getWorkbook(file,ws);
            hoja = libro.getSheet(0);
            rows = hoja.getRows();
            // Row 0 is the header and is skipped, so a sheet with only a header gives an empty
            // table.
            for (fila = 1; fila<rows; fila++) {
                servicio = new Servicios();
                detalle = new DetalleOperacion();
                servicio.setCodigo(hoja.getCell(0, fila).getContents().trim());
                servicio.setDescripcion(hoja.getCell(1, fila).getContents().trim());
                // Each row gets its own new Familias that carries only the description text from
                // the sheet; no existing family is looked up here.
                familia = new Familias();
                familia.setDescripcion(hoja.getCell(2, fila).getContents().trim());
                servicio.setFamilia(familia);
                servicio.setDetalle(hoja.getCell(3, fila).getContents().trim());
                valor = 0.00;
                cellvalue = hoja.getCell(4, fila).getContents().trim();
                // Cost rule: the value of a numeric cell, otherwise the parsed text, otherwise
                // 0.00 when the cell is blank.
                if (hoja.getCell(4, fila) instanceof NumberCell) {
                    valor = ((NumberCell) hoja.getCell(4, fila)).getValue();
                } else if (!cellvalue.isEmpty()) {
                    valor = Double.parseDouble(cellvalue);
                }
                servicio.setCosto(valor);
                detalle.setProducto(servicio);
                // The first price has no blank default. A non-numeric cell is always parsed, so a
                // blank or non-numeric text raises NumberFormatException, which the catch below
                // does not cover and which leaves the method.
                valor = hoja.getCell(5, fila) instanceof NumberCell ? ((NumberCell) hoja.getCell(5, fila)).getValue()
                        : Double.parseDouble(hoja.getCell(5, fila).getContents().trim());
                detalle.setPrecio(valor);
                addRow(detalle, DataState.NONE);
                valor = 0.00;
                // The second and third prices follow the cost rule; for example, an empty cell in
                // sheet column 6 stores 0.00 as descuento.
                cellvalue = hoja.getCell(6, fila).getContents().trim();
                if (hoja.getCell(6, fila) instanceof NumberCell) {
                    valor = ((NumberCell) hoja.getCell(6, fila)).getValue();
                } else if (!cellvalue.isEmpty()) {
                    valor = Double.parseDouble(cellvalue);
                }
                detalle.setDescuento(valor);
                valor = 0.00;
                cellvalue = hoja.getCell(7, fila).getContents().trim();
                if (hoja.getCell(7, fila) instanceof NumberCell) {
                    valor = ((NumberCell) hoja.getCell(7, fila)).getValue();
                } else if (!cellvalue.isEmpty()) {
                    valor = Double.parseDouble(cellvalue);
                }
                detalle.setValorTemp(valor);
            }
            
        } catch (IOException | BiffException ex) {
            // Only a failure to open or read the workbook is caught, and it is only logged.
            Logger.getLogger(ImpServiciosTM.class.getName()).log(Level.SEVERE, null, ex);
        } finally {
            // The workbook is closed whenever it was opened.
            if (libro != null) {
                libro.close();
            }
        }
    }
}
