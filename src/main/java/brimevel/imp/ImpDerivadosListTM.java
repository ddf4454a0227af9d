/*
 * Builds a read-only preview table of derivative products read from the first sheet of an Excel
 * workbook. cargarDatos clears the model and reads each row after the header. For each row it
 * builds a new DetalleOperacion linked to new Articulos, Derivados and Unidades objects, and
 * appends it. getValueAt unwraps those rows and reads each column back out of the linked objects.
 * No database is queried or written, so codes and names stay exactly as typed in the sheet.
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

public class ImpDerivadosListTM extends DynamicTableModel{
    public ImpDerivadosListTM(){
        // Registers DetalleOperacion as the row type, which matches the cast made in getValueAt.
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
            "precio",
            "nomprecio",
            "umedida",
            "unidades"
        };
        // The same array serves as both the internal names and the visible titles, so editing one
        // list changes both.
        columnTitles = columnNames;
        setReadOnly(true);
    }

    /**
     * Every column reports Object, so a JTable shows each cell through its toString rather than a
     * type-specific renderer.
     */
    @Override
    public Class getColumnClass(int columnIndex) {
        return Object.class;
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        // Each stored row is a StructTable wrapper whose getObject returns the DetalleOperacion
        // that cargarDatos added, so this cast holds only for rows added by this class.
        DetalleOperacion detalle = (DetalleOperacion)((StructTable)dataList.get(rowIndex)).getObject();
        Derivados derivado = detalle.getDerivado();
        switch(columnIndex){
            case 0:
                // Numbering is 1-based for display, so model row 0 shows 1.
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
                return detalle.getPrecio();
            case 9:
                // The "nomprecio" column shows the observaciones field, which cargarDatos fills
                // from sheet column 8.
                return detalle.getObservaciones();
            case 10:
                return derivado.getUnidad().getDescripcion();
            case 11:
                return derivado.getUnidad().getUnidades();
            default:
                return null;
        }
    }

    public void cargarDatos(File file){
        int rows;
        Sheet hoja;
        Workbook libro = null;
        DetalleOperacion detalle;
        Articulos articulo;
        Derivados derivado;
        Double valor;
        String cellvalue;
        WorkbookSettings ws;
        Unidades unidad;
        try{
            // Clearing first means each load replaces earlier rows instead of adding to them.
            clearData();
            ws = new WorkbookSettings();
            ws.setEncoding("Cp1252");
            // jxl reads the binary .xls format, and text is decoded as Cp1252. A missing file or a
            // file in another format raises IOException or BiffException, which is only logged and
            // leaves the model empty.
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
                //cargar derivado
                derivado.setCodigo(hoja.getCell(2, row).getContents().trim());
                //Codigo de Barras
                derivado.setCodBar(hoja.getCell(3, row).getContents().trim());
                //descripcion Derivado
                derivado.setDescripcion(hoja.getCell(4, row).getContents().trim());
                //Detalle Derivado
                derivado.setDetalle(hoja.getCell(5, row).getContents().trim());
                //relacionar derivado con producto
                derivado.setArticulo(articulo);
                detalle.setProducto(articulo);
                detalle.setDerivado(derivado);
                //observaciones
                detalle.setObservaciones(hoja.getCell(8, row).getContents().trim());
                //Unidades
                unidad = new Unidades();
                unidad.setDescripcion(hoja.getCell(9, row).getContents().trim());
                valor = 0.00;
                // Only the cell text is parsed here. An empty cell gives 0.0. Non-numeric text
                // throws NumberFormatException, which the catch below does not handle, so loading
                // ends after the rows already added.
                cellvalue = hoja.getCell(10, row).getContents().trim();
                if(!cellvalue.isEmpty()) valor = Double.parseDouble(cellvalue);
                unidad.setUnidades(valor);
                unidad.setDecimales(0);
                derivado.setUnidad(unidad);
                //costo
                valor = 0.00;
                cellvalue = hoja.getCell(6, row).getContents().trim();
                // Numeric cells are read as their raw double, because getContents returns the
                // formatted display text, which parseDouble may reject. For example, a cell shown
                // as "1,250.50" yields 1250.5. Text cells fall back to parsing, and blank ones
                // stay 0.0.
                if(hoja.getCell(6, row) instanceof NumberCell) valor = ((NumberCell) hoja.getCell(6, row)).getValue();
                else if(!cellvalue.isEmpty()) valor = Double.parseDouble(cellvalue);
                detalle.setCosto(valor);
                //precio
                valor = 0.00;
                cellvalue = hoja.getCell(7, row).getContents().trim();
                if(hoja.getCell(7, row) instanceof NumberCell) valor = ((NumberCell) hoja.getCell(7, row)).getValue();
                else if(!cellvalue.isEmpty()) valor = Double.parseDouble(cellvalue);
                detalle.setPrecio(valor);
                addRow(detalle, DataState.NONE);
            }
        }catch (IOException | BiffException ex) {
            Logger.getLogger(ImpDerivadosListTM.class.getName()).log(Level.SEVERE, null, ex);
        }finally{
            // Runs after success or failure, so the workbook is closed even when parsing throws.
            if(libro != null) libro.close();
        }
    }
}
