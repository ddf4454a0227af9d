/*
 * Reads supply items from the first sheet of an .xls workbook into a read-only preview table. Each
 * row after the header becomes a new DetalleOperacion. Its product is a new Insumos, given its own
 * Familias and Unidades built from the row's text, plus a cost and a quantity. getValueAt reads
 * these back for display. Family and unit are carried only as description text, and nothing is
 * queried or saved.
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
import brimevel.ent.Insumos;
import brimevel.ent.Unidades;

public class ImpInsumosTM extends DynamicTableModel{
    public ImpInsumosTM(){
        setVarList(DetalleOperacion.class, null, false);
        columnNames = new String[]{
            "No.",
            "codigo",
            "descripcion",
            "familia",
            "detalle",
            "costo",
            "umedida",
            "existencia"
        };
        columnTitles = columnNames;
        setReadOnly(true);
    }

    @Override
    public Class getColumnClass(int columnIndex) {
        return Object.class;
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        DetalleOperacion detalle = (DetalleOperacion)((StructTable)dataList.get(rowIndex)).getObject();
        // The cast holds because cargarDatos sets only Insumos as the product.
        Insumos insumo = (Insumos)detalle.getProducto();
        switch(columnIndex){
            case 0:
                return  rowIndex + 1;
            case 1:
                return insumo.getCodigo();
            case 2:
                return insumo.getDescripcion();
            case 3:
                // The null check covers Insumos without a family. Rows loaded here always have
                // one, though its description may be empty.
                if(insumo.getFamilia() !=null) return insumo.getFamilia().getDescripcion();
                else return null;
            case 4:
                return insumo.getDetalle();
            case 5:
                return detalle.getCosto();
            case 6:
                return insumo.getUnidad().getDescripcion();
            case 7:
                // The "existencia" column reads entrada, loaded from sheet column 6.
                return detalle.getEntrada();
            default:
                return null;
        }
    }

    public void cargarDatos(File file){
        int rows;
        Sheet hoja;
        Workbook libro = null;
        DetalleOperacion detalle;
        Insumos insumo;
        Unidades unidad;
        Familias familia;
        Double valor;
        String cellvalue;
        WorkbookSettings ws;
        try{
            clearData();
            ws = new WorkbookSettings();
            ws.setEncoding("Cp1252");
            // Reads binary .xls with Cp1252 text. IOException or BiffException is logged, and the
            // model is left empty after clearData.
            libro=Workbook.getWorkbook(file, ws);
            hoja = libro.getSheet(0);
            rows = hoja.getRows();
            //Recorrer todas las filas, saltando el encabezado
            for (int row = 1; row < rows; row++) {
                detalle = new DetalleOperacion();
                insumo = new Insumos();
                //Cargar codigo
                insumo.setCodigo(hoja.getCell(0, row).getContents().trim());
                //Cargar descripcion
                insumo.setDescripcion(hoja.getCell(1, row).getContents().trim());
                //cargar Familia
                familia = new Familias();
                familia.setDescripcion(hoja.getCell(2, row).getContents().trim());
                insumo.setFamilia(familia);
                //Detalle
                insumo.setDetalle(hoja.getCell(3, row).getContents().trim());
                //relacionar insumo con detalle
                detalle.setProducto(insumo);
                //Unidad
                unidad = new Unidades();
                unidad.setDescripcion(hoja.getCell(5, row).getContents().trim());
                // The sheet gives only the unit name, so every unit gets a count of 1.0 and 0
                // decimals.
                unidad.setUnidades(1.00);
                unidad.setDecimales(0);
                insumo.setUnidad(unidad);
                //Costo
                valor = 0.00;
                cellvalue = hoja.getCell(4, row).getContents().trim();
                // Numeric cells give their raw double rather than the formatted text. Text is
                // parsed, and blanks stay 0.0.
                if(hoja.getCell(4, row) instanceof NumberCell) valor = ((NumberCell) hoja.getCell(4, row)).getValue();
                else if(!cellvalue.isEmpty()) valor = Double.parseDouble(cellvalue);
                detalle.setCosto(valor);
                //entrada
                valor = 0.00;
                cellvalue = hoja.getCell(6, row).getContents().trim();
                // Text-only parse: an empty cell gives 0.0, and non-numeric text throws
                // NumberFormatException, which the catch below does not handle.
                if(!cellvalue.isEmpty()) valor = Double.parseDouble(cellvalue);
                detalle.setEntrada(valor);
                addRow(detalle, DataState.NONE);
            }
        }catch (IOException | BiffException ex) {
            Logger.getLogger(ImpInsumosTM.class.getName()).log(Level.SEVERE, null, ex);
        } finally {
            // Runs on every exit path, so the workbook is released even when a row fails.
            if (libro != null) {
                libro.close();
            }
        }
    }
}
