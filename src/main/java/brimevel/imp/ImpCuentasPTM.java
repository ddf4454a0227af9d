/*
 * Imports supplier balances from the first sheet of an Excel workbook into a read-only table. Each
 * data row becomes one NotasDebitoP linked to a new Proveedores that holds only code, NIT and
 * name. cargarDatos reads sheet columns 0 to 5 as fecha, codigo, nit, nombre, monto and fechaven
 * from row 1 on, and getValueAt shows them after a one-based row number. The single sdf field,
 * with pattern dd/MM/yyyy, both parses the sheet's date text and formats the dates for display.
 */
package brimevel.imp;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

import jxl.NumberCell;
import jxl.Sheet;
import jxl.Workbook;
import jxl.WorkbookSettings;
import jxl.read.biff.BiffException;

import nescer.table.enu.DataState;
import nescer.table.enu.TipoEstado;
import nescer.table.mod.DynamicTableModel;
import nescer.table.mod.StructTable;

import brimevel.Sistema;
import brimevel.ent.NotasDebitoP;
import brimevel.ent.Proveedores;

public class ImpCuentasPTM extends DynamicTableModel {

    private SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");

    public ImpCuentasPTM() {
        setVarList(NotasDebitoP.class, null, false);
        columnNames = new String[7];
        columnNames[0] = "No.";
        columnNames[1] = "Fecha";
        columnNames[2] = "Código";
        columnNames[3] = "NIT";
        columnNames[4] = "Nombre";
        columnNames[5] = "Monto";
        columnNames[6] = "FechaVen";
        columnTitles = columnNames;
        setReadOnly(true);
    }

    @Override
    public Class getColumnClass(int column) {
        return Object.class;
    }

    @Override
    public Object getValueAt(int row, int column) {
        NotasDebitoP cuenta = (NotasDebitoP) ((StructTable) dataList.get(row)).getObject();
        switch (column) {
            case 0:
                return row + 1;
            case 1:
                return sdf.format(cuenta.getFecha());
            case 2:
                return cuenta.getProveedor().getCodigo();
            case 3:
                return cuenta.getProveedor().getNit();
            case 4:
                return cuenta.getProveedor().getNombre();
            case 5:
                return cuenta.getMonto();
            case 6:
                return sdf.format(cuenta.getFechaven());
        }
        return null;
    }

    public void cargarDatos(File f) {
        int rows, i;
        Workbook w = null;
        try {
            // Clearing first leaves an empty table if the file cannot be read.
            clearData();
            WorkbookSettings ws = new WorkbookSettings();
            ws.setEncoding("Cp1252");
            w = Workbook.getWorkbook(f, ws);
            Sheet s = w.getSheet(0);
            
            Double valor;
            String cellvalue;
            rows = s.getRows();            
            // Row 0 is the header; getCell takes the column first, then the row.
            for (i = 1; i < rows; i++) {
                NotasDebitoP nota = new NotasDebitoP();
                Proveedores prov = new Proveedores();
                prov.setCodigo(s.getCell(1, i).getContents().trim());
                prov.setNit(s.getCell(2, i).getContents().trim());
                prov.setNombre(s.getCell(3, i).getContents().trim());
                nota.setProveedor(prov);
                nota.setEstado(TipoEstado.HABILITADO);

                valor = 0.0;
                cellvalue = s.getCell(4, i).getContents().trim();
                // A numeric cell gives its stored double, text is parsed, and a blank cell leaves
                // monto at 0.0.
                if (s.getCell(4, i) instanceof NumberCell) {
                    valor = ((NumberCell) s.getCell(4, i)).getValue();
                } else if (!cellvalue.isEmpty()) {
                    valor = Double.parseDouble(cellvalue);
                }
                nota.setMonto(valor);
                
                // A blank fecha cell falls back to the date from Sistema. Dates are read from the
                // cell's displayed text, so a date cell must display as dd/MM/yyyy to parse.
                Date fecha = Sistema.getInstance().getDate();
                cellvalue = s.getCell(0, i).getContents().trim();
                if(!cellvalue.isEmpty()){
                    fecha = sdf.parse(cellvalue);
                }
                nota.setFecha(fecha);
                
                // A blank due-date cell reuses fecha as just set, so the due date equals the issue
                // date, or the Sistema date when both cells are blank.
                cellvalue = s.getCell(5, i).getContents().trim();
                if(!cellvalue.isEmpty()){
                    fecha = sdf.parse(cellvalue);
                }
                nota.setFechaven(fecha);
                
                addRow(nota, DataState.NONE);
            }
        } catch (IOException | BiffException | ParseException | NumberFormatException ex) {
            Logger.getLogger(ImpCuentasPTM.class.getName()).log(Level.SEVERE, null, ex);
        } finally {
            if (w != null) {
                w.close();
            }
        }
    }
}
