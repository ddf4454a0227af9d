/*
 * Reads the first sheet of an Excel workbook into a read-only price-list table, with one
 * DetalleOperacion per data row wrapping a new Articulos plus its family, brand and unit.
 * cargarDatos clears the model, skips the header row and fills each row from fixed sheet columns.
 * getValueAt then unwraps each stored row and maps the twelve table columns back onto the article
 * and detail fields. Sheet columns 0 to 10 hold codigo, codbar, descripcion, familia, marca,
 * detalle, costo, precio, nomprecio, umedida and unidades. Each table column therefore sits one
 * index to the right of its sheet column, because of the leading row number.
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
import brimevel.ent.DetalleOperacion;
import brimevel.ent.Familias;
import brimevel.ent.Marcas;
import brimevel.ent.Unidades;

public class ImpArticulosListTM extends DynamicTableModel {

    public ImpArticulosListTM() {
        setVarList(DetalleOperacion.class, null, false);
        columnNames = new String[12];
        columnNames[0] = "No.";
        columnNames[1] = "codigo";
        columnNames[2] = "codbar";
        columnNames[3] = "descripcion";
        columnNames[4] = "familia";
        columnNames[5] = "marca";
        columnNames[6] = "detalle";
        columnNames[7] = "costo";
        columnNames[8] = "precio";
        columnNames[9] = "nomprecio";
        columnNames[10] = "umedida";
        columnNames[11] = "unidades";
        columnTitles = columnNames;
        setReadOnly(true);
    }

    @Override
    public Class getColumnClass(int column) {
        // Every column reports Object.class, so a table that picks renderers by column class shows
        // each value through its string form.
        return Object.class;
    }

    @Override
    public Object getValueAt(int row, int column) {
        // Each stored row is a StructTable wrapper whose object is the DetalleOperacion added by
        // cargarDatos; the article is reached through its producto.
        DetalleOperacion det = (DetalleOperacion) ((StructTable) dataList.get(row)).getObject();
        Articulos articulo = (Articulos) det.getProducto();
        switch (column) {
            case 0:
                // One-based row number, so the first data row shows 1.
                return row + 1;
            case 1:
                return articulo.getCodigo();
            case 2:
                return articulo.getCodBar();
            case 3:
                return articulo.getDescripcion();
            case 4:
                // Rows built by cargarDatos always carry a family and a brand, possibly with an
                // empty description; the null checks cover articles that have none.
                if (articulo.getFamilia() != null) {
                    return articulo.getFamilia().getDescripcion();
                } else {
                    return null;
                }
            case 5:
                if (articulo.getMarca() != null) {
                    return articulo.getMarca().getDescripcion();
                } else {
                    return null;
                }
            case 6:
                return articulo.getDetalle();
            case 7:
                return det.getCosto();
            case 8:
                return det.getPrecio();
            case 9:
                return det.getObservaciones();
            case 10:
                // Columns 10 and 11 both come from the unit: its description and its count per
                // unit.
                if (articulo.getUnidad() != null) {
                    return articulo.getUnidad().getDescripcion();
                } else {
                    return null;
                }
            case 11:
                if (articulo.getUnidad() != null) {
                    return articulo.getUnidad().getUnidades();
                } else {
                    return null;
                }
        }
        return null;
    }

    public void cargarDatos(File f) {
        int rows, i;
        Workbook w = null;
        try {
            // Clearing first means a file that cannot be opened leaves an empty table rather than
            // the previous import.
            clearData();
            WorkbookSettings ws = new WorkbookSettings();
            // Text cells are decoded as Windows-1252, so accented characters in older binary .xls
            // files read correctly.
            ws.setEncoding("Cp1252");
            w = Workbook.getWorkbook(f, ws);
            Sheet s = w.getSheet(0);
            String cellvalue;
            Double valor;
            rows = s.getRows();
            // Row 0 is the header line and is skipped; jxl addresses cells as getCell(column,
            // row).
            for (i = 1; i < rows; i++) {
                DetalleOperacion det = new DetalleOperacion();
                Articulos articulo = new Articulos();
                articulo.setCodigo(s.getCell(0, i).getContents().trim());
                articulo.setCodBar(s.getCell(1, i).getContents().trim());
                articulo.setDescripcion(s.getCell(2, i).getContents().trim());

                Familias familia = new Familias();
                familia.setDescripcion(s.getCell(3, i).getContents().trim());
                articulo.setFamilia(familia);

                Marcas marca = new Marcas();
                marca.setDescripcion(s.getCell(4, i).getContents().trim());
                articulo.setMarca(marca);

                articulo.setDetalle(s.getCell(5, i).getContents().trim());

                Unidades unidad = new Unidades();
                unidad.setDescripcion(s.getCell(9, i).getContents().trim());
                // A blank units cell defaults to 1.0; otherwise the displayed text is parsed, so
                // "12" gives 12.0, and a cell showing extra formatting characters makes
                // parseDouble throw.
                valor = 1.0;
                cellvalue = s.getCell(10, i).getContents().trim();
                if (!cellvalue.isEmpty()) {
                    valor = Double.parseDouble(cellvalue);
                }
                unidad.setUnidades(valor);
                unidad.setDecimales(0);
                articulo.setUnidad(unidad);

                String nomprecio = s.getCell(8, i).getContents().trim();
                det.setObservaciones(nomprecio);
                det.setProducto(articulo);

                valor = 0.0;
                cellvalue = s.getCell(6, i).getContents().trim();
                // A numeric cell yields its stored double, so display formatting such as currency
                // symbols or rounding never reaches parseDouble; a text cell is parsed and a blank
                // one keeps 0.0.
                if (s.getCell(6, i) instanceof NumberCell) {
                    valor = ((NumberCell) s.getCell(6, i)).getValue();
                } else if (!cellvalue.isEmpty()) {
                    valor = Double.parseDouble(cellvalue);
                }
                det.setCosto(valor);

                valor = 0.0;
                cellvalue = s.getCell(7, i).getContents().trim();
                if (s.getCell(7, i) instanceof NumberCell) {
                    valor = ((NumberCell) s.getCell(7, i)).getValue();
                } else if (!cellvalue.isEmpty()) {
                    valor = Double.parseDouble(cellvalue);
                }
                det.setPrecio(valor);

                addRow(det, DataState.NONE);
            }
        } catch (IOException | BiffException ex) {
            Logger.getLogger(ImpArticulosListTM.class.getName()).log(Level.SEVERE, null, ex);
        } finally {
            if (w != null) {
                w.close();
            }
        }
    }
}
