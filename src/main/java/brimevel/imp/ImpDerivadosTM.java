/*
 * Loads an import sheet of derivative products into a read-only preview table. Each row carries a
 * cost, three price-like values, a packed unit cell and a stock quantity. cargarDatos clears the
 * model and reads the first sheet of an .xls workbook from row 1 on. For each row it builds a new
 * DetalleOperacion with its own Articulos, Derivados and Unidades, then appends it. getValueAt
 * maps the table columns back onto those objects. All entities exist only in memory; none is
 * fetched or saved here.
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
import brimevel.ent.Derivados;
import brimevel.ent.DetalleOperacion;
import brimevel.ent.Unidades;

public class ImpDerivadosTM extends DynamicTableModel{
    public ImpDerivadosTM(){
        setVarList(DetalleOperacion.class, null, false);
        columnNames = new String[]{
            "No.",
            "codigo raiz",
            "producto raiz",
            "codigo",
            "codbar",
            "descripcion",
            "detalle",
            "costo",
            "precio1",
            "precio2",
            "precio3",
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
        // Each row is a StructTable wrapper holding the DetalleOperacion added by cargarDatos.
        DetalleOperacion detalle = (DetalleOperacion)((StructTable)dataList.get(rowIndex)).getObject();
        Derivados derivado = detalle.getDerivado();
        switch(columnIndex){
            case 0:
                // Display numbering starts at 1 for model row 0.
                return  rowIndex + 1;
            case 1:
                return derivado.getArticulo().getCodigo();
            case 2:
                return derivado.getArticulo().getDescripcion();
            case 3:
                return derivado.getCodigo();
            case 4:
                return derivado.getCodBar();
            case 5:
                return derivado.getDescripcion();
            case 6:
                return derivado.getDetalle();
            case 7:
                return detalle.getCosto();
            case 8:
                // The columns "precio1" to "precio3" come from precio, descuento and valorTemp,
                // which are filled from sheet columns 7, 8 and 9.
                return detalle.getPrecio();
            case 9:
                return detalle.getDescuento();
            case 10:
                return detalle.getValorTemp();
            case 11:
                // Returns the Unidades object itself, so the cell shows whatever its toString
                // produces.
                return derivado.getUnidad();
            case 12:
                // The "existencia" column reads entrada, which is loaded from sheet column 11.
                return detalle.getEntrada();
            default:
                return null;
        }
    }

    public void cargarDatos(File file){
        int rows;
        String cellvalue;
        String[] acellvalue;
        Sheet hoja;
        Workbook libro = null;
        DetalleOperacion detalle;
        Articulos articulo;
        Derivados derivado;
        Double valor;
        WorkbookSettings ws;
        Unidades unidad;
        try{
            clearData();
            ws = new WorkbookSettings();
            ws.setEncoding("Cp1252");
            // Reads binary .xls with Cp1252 text. IOException or BiffException is logged, and the
            // model is left empty because clearData already ran.
            libro=Workbook.getWorkbook(file, ws);
            hoja = libro.getSheet(0);
            rows = hoja.getRows();
            //Recorrer todas las filas, saltando el encabezado
            for (int row = 1; row < rows; row++) {
                detalle = new DetalleOperacion();
                articulo = new Articulos();
                derivado = new Derivados();
                //Cargar codigo
                articulo.setCodigo(hoja.getCell(0, row).getContents().trim());
                //Cargar descripcion
                articulo.setDescripcion(hoja.getCell(1, row).getContents().trim());
                //relacionar articulo con derivado
                derivado.setArticulo(articulo);
                //cargar derivado
                derivado.setCodigo(hoja.getCell(2, row).getContents().trim());
                //Codigo de Barras
                derivado.setCodBar(hoja.getCell(3, row).getContents().trim());
                //descripcion Derivado
                derivado.setDescripcion(hoja.getCell(4, row).getContents().trim());
                //Detalle Derivado
                derivado.setDetalle(hoja.getCell(5, row).getContents().trim());
                //relacionar detalle con producto y derivado
                detalle.setProducto(articulo);
                detalle.setDerivado(derivado);
                //Unidades
                unidad = new Unidades();
                // These defaults, a count of 1.0 and an empty name, stay in place when the unit
                // cell supplies nothing better.
                unidad.setUnidades(1.00);
                unidad.setDescripcion("");
                // The unit cell packs a name and a count separated by a comma. For example, "Caja,
                // 12" splits into "Caja" and " 12", giving descripcion "Caja", unidades 12.0 and
                // simbolo "Caj". Any parts after the second are ignored.
                acellvalue=hoja.getCell(10, row).getContents().trim().split(",");
                // split always returns at least one element, so this branch runs even for an empty
                // cell, which sets an empty name.
                if(acellvalue.length>0){
                    cellvalue = acellvalue[0];
                    unidad.setDescripcion(cellvalue.trim());
                }
                // Unidades and simbolo are set only when a non-empty count follows the comma. A
                // cell holding just "Kg" keeps unidades 1.0 and sets no simbolo.
                if(acellvalue.length>1){
                    cellvalue = acellvalue[1].trim();
                    if(!cellvalue.isEmpty()){
                        unidad.setUnidades(Double.parseDouble(cellvalue));
                        // Math.min keeps substring within bounds, so "Kg, 5" gives simbolo "Kg".
                        unidad.setSimbolo(unidad.getDescripcion().substring(0, Math.min(3, unidad.getDescripcion().length())));
                    }
                }
                unidad.setDecimales(0);
                derivado.setUnidad(unidad);
                //entrada
                valor = 0.00;
                cellvalue = hoja.getCell(11, row).getContents().trim();
                // entrada is parsed from text only. An empty cell gives 0.0, and non-numeric text
                // throws NumberFormatException past the catch below.
                if(!cellvalue.isEmpty()) valor = Double.parseDouble(cellvalue);
                detalle.setEntrada(valor);
                //costo
                valor = 0.00;
                cellvalue = hoja.getCell(6, row).getContents().trim();
                // Numeric cells supply their raw double instead of the formatted text that
                // getContents returns. Other cells are parsed, and blanks stay 0.0.
                if(hoja.getCell(6, row) instanceof NumberCell) valor = ((NumberCell) hoja.getCell(6, row)).getValue();
                else if(!cellvalue.isEmpty()) valor = Double.parseDouble(cellvalue);
                detalle.setCosto(valor);
                //precio
                valor = 0.00;
                cellvalue = hoja.getCell(7, row).getContents().trim();
                if(hoja.getCell(7, row) instanceof NumberCell) valor = ((NumberCell) hoja.getCell(7, row)).getValue();
                else if(!cellvalue.isEmpty()) valor = Double.parseDouble(cellvalue);
                detalle.setPrecio(valor);
                //descuento
                valor = 0.00;
                cellvalue = hoja.getCell(8, row).getContents().trim();
                // descuento and valorTemp follow the same numeric-or-text rule as costo and
                // precio.
                if(hoja.getCell(8, row) instanceof NumberCell) valor = ((NumberCell) hoja.getCell(8, row)).getValue();
                else if(!cellvalue.isEmpty()) valor = Double.parseDouble(cellvalue);
                detalle.setDescuento(valor);
                //valor temporal
                valor = 0.00;
                cellvalue = hoja.getCell(9, row).getContents().trim();
                if(hoja.getCell(9, row) instanceof NumberCell) valor = ((NumberCell) hoja.getCell(9, row)).getValue();
                else if(!cellvalue.isEmpty()) valor = Double.parseDouble(cellvalue);
                detalle.setValorTemp(valor);
                addRow(detalle, DataState.NONE);
            }
        }catch (IOException | BiffException ex) {
            Logger.getLogger(ImpDerivadosTM.class.getName()).log(Level.SEVERE, null, ex);
        } finally {
            // Runs on every exit path, so the workbook is always released.
            if (libro != null) {
                libro.close();
            }
        }
    }
}
