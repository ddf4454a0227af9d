/*
 * Imports articles with stock from the first sheet of an Excel workbook into a read-only table,
 * with one DetalleOperacion per data row wrapping a new Articulos plus its family, brand, category
 * and unit. cargarDatos clears the model, skips the header row and fills each row from sheet
 * columns 0 to 14. getValueAt unwraps each stored row and maps the sixteen table columns back onto
 * those objects. The three sheet prices land in different detail fields: the first in precio, the
 * second in descuento and the third in valorTemp. The table shows them again as precio1 to
 * precio3.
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
import brimevel.ent.Categorias;
import brimevel.ent.DetalleOperacion;
import brimevel.ent.Familias;
import brimevel.ent.Marcas;
import brimevel.ent.Unidades;

public class ImpArticulosTM extends DynamicTableModel {
    public ImpArticulosTM() {
        setVarList(DetalleOperacion.class, null, false);
        // Table columns follow the case numbers in getValueAt and do not match sheet positions one
        // for one. For example, serie is table column 8 but sheet column 7, and umedida is table
        // column 13 but sheet column 12.
        columnNames = new String[16];
        columnNames[0] = "No.";
        columnNames[1] = "codigo";
        columnNames[2] = "codbar";
        columnNames[3] = "descripcion";
        columnNames[4] = "familia";
        columnNames[5] = "marca";
        columnNames[6] = "categoria";
        columnNames[7] = "detalle";
        columnNames[8] = "serie";
        columnNames[9] = "costo";
        columnNames[10] = "precio1";
        columnNames[11] = "precio2";
        columnNames[12] = "precio3";
        columnNames[13] = "umedida";
        columnNames[14] = "paquetes";
        columnNames[15] = "existencia";
        columnTitles = columnNames;
        setReadOnly(true);
    }

    @Override
    public Class getColumnClass(int column) {
        // Every column reports Object.class, so the serie Boolean and the numbers get no
        // class-specific rendering.
        return Object.class;
    }

    @Override
    public Object getValueAt(int row, int column) {
        DetalleOperacion det = (DetalleOperacion) ((StructTable) dataList.get(row)).getObject();
        Articulos articulo = (Articulos) det.getProducto();
        switch (column) {
            case 0:
                return row + 1;
            case 1:
                return articulo.getCodigo();
            case 2:
                return articulo.getCodBar();
            case 3:
                return articulo.getDescripcion();
            case 4:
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
                if (articulo.getCategoria() != null) {
                    return articulo.getCategoria().getDescripcion();
                } else {
                    return null;
                }
            case 7:
                return articulo.getDetalle();
            case 8:
                return articulo.isSerie();
            case 9:
                // Costo comes from the article, which cargarDatos sets to the same value as the
                // detail's costo.
                return articulo.getCosto();
            case 10:
                return det.getPrecio();
            case 11:
                return det.getDescuento();
            case 12:
                return det.getValorTemp();
            case 13:
                // Returns the Unidades object itself, not its description, so the cell shows that
                // object's string form.
                return det.getProducto().getUnidad();
            case 14:
                return articulo.getPacks();
            case 15:
                // Existencia is the detail's entrada quantity.
                return det.getEntrada();
        }
        return null;
    }

    public void cargarDatos(File f) {
        int rows, i;
        Workbook w = null;
        try {
            // Clearing before opening means a failed read leaves the table empty.
            clearData();
            WorkbookSettings ws = new WorkbookSettings();
            ws.setEncoding("Cp1252");
            w = Workbook.getWorkbook(f, ws);
            Sheet s = w.getSheet(0);
            String cellvalue;
            Double valor;
            rows = s.getRows();
            // Row 0 is the header; jxl's getCell takes the column first, then the row.
            for (i = 1; i < rows; i++) {
                DetalleOperacion det = new DetalleOperacion();
                Articulos articulo = new Articulos();
                Familias familia = new Familias();
                familia.setDescripcion(s.getCell(3, i).getContents().trim());
                articulo.setFamilia(familia);
                articulo.setCodigo(s.getCell(0, i).getContents().trim());
                articulo.setDescripcion(s.getCell(2, i).getContents().trim());
                articulo.setDetalle(s.getCell(6, i).getContents().trim());
                det.setProducto(articulo);
                articulo.setCodBar(s.getCell(1, i).getContents().trim());

                Marcas marca = new Marcas();
                marca.setDescripcion(s.getCell(4, i).getContents().trim());
                articulo.setMarca(marca);

                Categorias categoria = new Categorias();
                categoria.setDescripcion(s.getCell(5, i).getContents().trim());
                articulo.setCategoria(categoria);

                Unidades unidad = new Unidades();
                unidad.setUnidades(1.0);
                unidad.setDescripcion("");
                // the unit cell holds "description,units"
                String [] acellvalue = s.getCell(12, i).getContents().trim().split(",");
                // "Caja,12" gives description "Caja", units 12.0 and symbol "Caj", while "Kg,1"
                // gives symbol "Kg" because Math.min caps the cut at the length. A cell without a
                // comma keeps units 1.0 and sets no symbol, and a blank cell splits into one empty
                // part, leaving the description empty. Any parts after the second are ignored.
                if(acellvalue.length > 0){
                    cellvalue = acellvalue[0];
                    unidad.setDescripcion(cellvalue.trim());
                }
                if(acellvalue.length > 1)
                {
                    cellvalue = acellvalue[1].trim();
                    if (!cellvalue.isEmpty()) {
                        unidad.setUnidades(Double.parseDouble(cellvalue));
                        String descripcion = unidad.getDescripcion();
                        unidad.setSimbolo(descripcion.substring(0, Math.min(3, descripcion.length())));
                    }
                }
                unidad.setDecimales(0);
                articulo.setUnidad(unidad);
                
                // Unlike the price fields, a blank paquetes cell leaves packs null rather than
                // 0.0, so a missing value stays distinguishable.
                valor = null;
                cellvalue = s.getCell(13, i).getContents().trim();
                if (!cellvalue.isEmpty()) {
                    valor = Double.parseDouble(cellvalue);
                }
                articulo.setPacks(valor);
                
                cellvalue = s.getCell(7, i).getContents().trim();
                // Only the text "si" in any letter case, such as "SI" or "Si", marks the article
                // as serialized; any other value leaves serie untouched.
                if (!cellvalue.isEmpty() && cellvalue.toLowerCase().equals("si")) {
                    articulo.setSerie(true);
                }
                
                valor = 0.0;
                // Existencia is read from its displayed text only, so a blank cell gives 0.0 and a
                // number with formatting characters makes parseDouble throw.
                cellvalue = s.getCell(14, i).getContents().trim();
                if (!cellvalue.isEmpty()) {
                    valor = Double.parseDouble(cellvalue);
                }
                det.setEntrada(valor);
                
                valor = 0.0;
                cellvalue = s.getCell(8, i).getContents().trim();
                // A numeric cell yields its stored double, so display formatting never reaches
                // parseDouble; a text cell is parsed and a blank one keeps 0.0, and the same
                // pattern repeats for the three prices below.
                if (s.getCell(8, i) instanceof NumberCell) {
                    valor = ((NumberCell) s.getCell(8, i)).getValue();
                } else if (!cellvalue.isEmpty()) {
                    valor = Double.parseDouble(cellvalue);
                }
                det.setCosto(valor);
                // The cost is copied to the article as well, because getValueAt reads costo from
                // the article rather than the detail.
                articulo.setCosto(valor);
                
                valor = 0.0;
                cellvalue = s.getCell(9, i).getContents().trim();
                if (s.getCell(9, i) instanceof NumberCell) {
                    valor = ((NumberCell) s.getCell(9, i)).getValue();
                } else if (!cellvalue.isEmpty()) {
                    valor = Double.parseDouble(cellvalue);
                }
                det.setPrecio(valor);
                
                valor = 0.0;
                cellvalue = s.getCell(10, i).getContents().trim();
                if (s.getCell(10, i) instanceof NumberCell) {
                    valor = ((NumberCell) s.getCell(10, i)).getValue();
                } else if (!cellvalue.isEmpty()) {
                    valor = Double.parseDouble(cellvalue);
                }
                det.setDescuento(valor);
                
                valor = 0.0;
                cellvalue = s.getCell(11, i).getContents().trim();
                if (s.getCell(11, i) instanceof NumberCell) {
                    valor = ((NumberCell) s.getCell(11, i)).getValue();
                } else if (!cellvalue.isEmpty()) {
                    valor = Double.parseDouble(cellvalue);
                }
                det.setValorTemp(valor);                
                
                addRow(det, DataState.NONE);
            }
        } catch (IOException | BiffException ex) {
            Logger.getLogger(ImpArticulosTM.class.getName()).log(Level.SEVERE, null, ex);
        } finally {
            if (w != null) {
                w.close();
            }
        }
        
    }
}
