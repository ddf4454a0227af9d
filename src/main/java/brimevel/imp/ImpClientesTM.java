/*
 * Imports customers from the first sheet of an Excel workbook into a read-only table, with one new
 * Clientes per data row. cargarDatos clears the model, reads sheet columns 0 to 5 (codigo, nit,
 * nombre, empresa, direccion, telefono) from row 1 on, and normalises blank values. getValueAt
 * unwraps each stored row and shows the six fields after a one-based row number.
 */
package brimevel.imp;

import java.io.File;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import jxl.Sheet;
import jxl.Workbook;
import jxl.WorkbookSettings;
import jxl.read.biff.BiffException;

import nescer.table.enu.DataState;
import nescer.table.mod.DynamicTableModel;
import nescer.table.mod.StructTable;

import brimevel.ent.Clientes;
import brimevel.enu.TipoEstadoC;

public class ImpClientesTM extends DynamicTableModel{

    public ImpClientesTM() {
        setVarList(Clientes.class, null, false);
        columnNames = new String[7];
        columnNames[0] = "No.";
        columnNames[1] = "Código";
        columnNames[2] = "NIT";
        columnNames[3] = "Nombre";
        columnNames[4] = "Empresa";
        columnNames[5] = "Dirección";
        columnNames[6] = "Telefono";
        columnTitles = columnNames;
        setReadOnly(true);
    }

    @Override
    public Class getColumnClass(int column) {
        // Every column reports Object.class, so the view shows each value through its string form.
        return Object.class;
    }

    @Override
    public Object getValueAt(int row, int column) {
        Clientes cliente = (Clientes) ((StructTable) dataList.get(row)).getObject();
        switch (column) {
            case 0:
                return row + 1;
            case 1:
                return cliente.getCodigo();
            case 2:
                return cliente.getNit();
            case 3:
                return cliente.getNombre();
            case 4:
                return cliente.getEmpresa();
            case 5:
                return cliente.getDireccion();
            case 6:
                return cliente.getTelefono();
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
            rows = s.getRows();
            // Row 0 is the header; getCell takes the column first, then the row.
            for (i = 1; i < rows; i++) {
                Clientes cliente = new Clientes();
                // Values are trimmed before the blank checks below, so a cell holding only spaces
                // counts as empty.
                cliente.setCodigo(s.getCell(0, i).getContents().trim());
                cliente.setNit(s.getCell(1, i).getContents().trim());
                cliente.setNombre(s.getCell(2, i).getContents().trim());
                cliente.setEmpresa(s.getCell(3, i).getContents().trim());
                cliente.setDireccion(s.getCell(4, i).getContents().trim());
                cliente.setTelefono(s.getCell(5, i).getContents().trim());
                cliente.setDiasCredito(null);
                cliente.setEstado(TipoEstadoC.HABILITADO);
                // Blank optional fields become null, but a blank NIT becomes "CF" instead. A blank
                // name is kept as an empty string because it has no check.
                if (cliente.getCodigo().isEmpty()) {
                    cliente.setCodigo(null);
                }
                if (cliente.getNit().isEmpty()) {
                    cliente.setNit("CF");
                }
                if (cliente.getDireccion().isEmpty()) {
                    cliente.setDireccion(null);
                }
                if (cliente.getTelefono().isEmpty()) {
                    cliente.setTelefono(null);
                }
                if (cliente.getEmpresa().isEmpty()) {
                    cliente.setEmpresa(null);
                }
                addRow(cliente, DataState.NONE);
            }
        } catch (IOException | BiffException ex) {
            Logger.getLogger(ImpClientesTM.class.getName()).log(Level.SEVERE, null, ex);
        } finally {
            if (w != null) {
                w.close();
            }
        }
    }
}
