/*
 * Holds supplier records read from the first sheet of an .xls workbook and shows them in a
 * read-only table. cargarDatos turns each sheet row after the header into a Proveedores, and
 * getValueAt puts a running row number in front, so sheet column n appears in table column n + 1.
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
import nescer.table.enu.TipoEstado;
import nescer.table.mod.DynamicTableModel;
import nescer.table.mod.StructTable;

import brimevel.ent.Proveedores;

public class ImProveedoresTM extends DynamicTableModel {

    public ImProveedoresTM() {
        setVarList(Proveedores.class, null, false);        
        columnNames = new String[7];
        columnNames[0] = "No.";
        columnNames[1] = "Código";
        columnNames[2] = "NIT";
        columnNames[3] = "Proveedor";
        columnNames[4] = "Dirección";
        columnNames[5] = "Telefono";
        columnNames[6] = "Contacto";
        columnTitles = columnNames;
        setReadOnly(true);
    }

    /**
     * Every column reports Object, so the table renders all cells generically whatever the stored
     * type.
     */
    @Override
    public Class getColumnClass(int column) {
        return Object.class;
    }

    @Override
    public Object getValueAt(int row, int column) {
        // Each stored row wraps its Proveedores in a StructTable; columns beyond 6 fall through
        // and return null.
        Proveedores proveedor = (Proveedores) ((StructTable) dataList.get(row)).getObject();        
        switch (column) {
            case 0: return row + 1;
            case 1: return proveedor.getCodigo();
            case 2: return proveedor.getNit();
            case 3: return proveedor.getNombre();
            case 4: return proveedor.getDireccion();
            case 5: return proveedor.getTelefono();
            case 6: return proveedor.getContacto();
        }
        return null;
    }

    /**
     * Replaces the contents: clearData runs first, so a file that fails to open leaves the model
     * empty with the error only logged. The workbook is read as Cp1252, and row 0 is skipped as
     * headings. After trimming, blank code, NIT, address, phone and contact cells become null,
     * while a blank name stays an empty string. Every row is marked HABILITADO and added with
     * DataState.NONE.
     */
    public void cargarDatos(File file) {
        try {
            clearData();
            WorkbookSettings ws = new WorkbookSettings();
            ws.setEncoding("Cp1252");
            Workbook libro = Workbook.getWorkbook(file, ws);
            Sheet hoja = libro.getSheet(0);
            Proveedores proveedor;
            int rows = hoja.getRows();
            for (int row = 1; row < rows; row++) {
                proveedor = new Proveedores();
                proveedor.setCodigo(hoja.getCell(0, row).getContents().trim());
                proveedor.setNit(hoja.getCell(1, row).getContents().trim());
                proveedor.setNombre(hoja.getCell(2, row).getContents().trim());
                proveedor.setDireccion(hoja.getCell(3, row).getContents().trim());
                proveedor.setTelefono(hoja.getCell(4, row).getContents().trim());
                proveedor.setContacto(hoja.getCell(5, row).getContents().trim());
                proveedor.setEstado(TipoEstado.HABILITADO);
                if (proveedor.getCodigo().isEmpty()) { proveedor.setCodigo(null); }
                if (proveedor.getNit().isEmpty()) { proveedor.setNit(null); }
                if (proveedor.getDireccion().isEmpty()) { proveedor.setDireccion(null); }
                if (proveedor.getTelefono().isEmpty()) { proveedor.setTelefono(null); }
                if (proveedor.getContacto().isEmpty()) { proveedor.setContacto(null); }
                addRow(proveedor, DataState.NONE);
            }
        } catch (IOException | BiffException ex) {
            Logger.getLogger(ImProveedoresTM.class.getName()).log(Level.SEVERE, null, ex);
        }        
    }
}
