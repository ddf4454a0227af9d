/*
 * Imports price assignments, where each sheet row pairs a product code and description with a
 * price name and an amount. cargarDatos loads every Precios once. Then, for each row after the
 * header, it builds a new, unsaved Productos and AsignacionPrecios, resolves the price name
 * against that list and appends the row. getValueAt reads the product, the price name and the
 * amount back. A row naming an unknown price stops the load with a warning dialog, and the rows
 * already added are kept.
 */
package brimevel.imp;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.persistence.EntityManager;
import javax.persistence.Query;
import javax.swing.JOptionPane;

import jxl.NumberCell;
import jxl.Sheet;
import jxl.Workbook;
import jxl.WorkbookSettings;
import jxl.read.biff.BiffException;

import nescer.table.enu.DataState;
import nescer.table.mod.DynamicTableModel;
import nescer.table.mod.StructTable;

import brimevel.com.DBM;
import brimevel.ent.AsignacionPrecios;
import brimevel.ent.Precios;
import brimevel.ent.Productos;

public class ImpPreciosTM extends DynamicTableModel{
    public ImpPreciosTM(){
        setVarList(AsignacionPrecios.class, null, false);
        columnNames = new String[]{
            "No.",
            "codigo",
            "descripcion",
            "nombreprecio",
            "precio"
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
        // Each row is a StructTable wrapper around the AsignacionPrecios added by cargarDatos.
        AsignacionPrecios asignacion = (AsignacionPrecios)((StructTable)dataList.get(rowIndex)).getObject();
        switch(columnIndex){
            case 0:
                return  rowIndex + 1;
            case 1:
                return asignacion.getProducto().getCodigo();
            case 2:
                return asignacion.getProducto().getDescripcion();
            case 3:
                return asignacion.getPrecio().getDescripcion();
            case 4:
                return asignacion.getValor();
            default:
                return null;
        }
    }

    public void cargarDatos(File file){
        int rows;
        Sheet hoja;
        Workbook libro = null;
        AsignacionPrecios asignacion;
        Productos producto;
        Double valor;
        String cellvalue;
        WorkbookSettings ws;
        // Created outside the try, so a failure here escapes instead of being logged. It is closed
        // in finally.
        EntityManager em = DBM.getEntityManagerFactory().createEntityManager();
        Query qr;
        List<Precios> precioslist;
        try{
            clearData();
            ws = new WorkbookSettings();
            ws.setEncoding("Cp1252");
            libro=Workbook.getWorkbook(file, ws);
            hoja = libro.getSheet(0);
            rows = hoja.getRows();
            //Cargar Precios
            qr = em.createQuery("SELECT p FROM Precios p ORDER BY p.descripcion", Precios.class);
            precioslist = qr.getResultList();
            //Recorrer todas las filas, saltando el encabezado
            for (int row = 1; row < rows; row++) {
                // The product is not looked up; it carries only the code and description typed in
                // the sheet.
                asignacion = new AsignacionPrecios();
                producto = new Productos();
                //Cargar codigo
                producto.setCodigo(hoja.getCell(0, row).getContents().trim());
                //Cargar descripcion
                producto.setDescripcion(hoja.getCell(1, row).getContents().trim());
                //Asignar producto
                asignacion.setProducto(producto);
                //cargar precio
                cellvalue = hoja.getCell(2, row).getContents().trim();
                // An empty name skips matching and is then treated as an unknown price.
                if(!cellvalue.isEmpty()){
                    for (int index = 0; index < precioslist.size(); index++){
                        // Matching ignores case, so "mayoreo" in the sheet selects a price named
                        // "Mayoreo".
                        if(precioslist.get(index).getDescripcion().equalsIgnoreCase(cellvalue)){
                            asignacion.setPrecio(precioslist.get(index));
                            // Setting index to the list size ends the loop at the first match.
                            index = precioslist.size();
                        }
                    }
                }
                // If the name is unmatched or empty, a warning names it and the method returns.
                // finally still closes the workbook and the entity manager. For example, if row 3
                // names an unknown price, rows 1 and 2 stay in the model.
                if(asignacion.getPrecio() ==null){
                    JOptionPane.showMessageDialog(null, "No se ha definido el precio: "+cellvalue, "Aviso", JOptionPane.WARNING_MESSAGE);
                    return;
                }
                //valor
                valor = 0.00;
                cellvalue = hoja.getCell(3, row).getContents().trim();
                // A blank cell counts as 0. A non-numeric value is caught by the general catch
                // below, logged and shown to the user.
                if(hoja.getCell(3, row) instanceof NumberCell) valor = ((NumberCell) hoja.getCell(3, row)).getValue();
                else if(!cellvalue.isEmpty()) valor = Double.parseDouble(cellvalue);
                // Sheet layout: column 0 code, 1 description, 2 price name, 3 amount.
                asignacion.setValor(valor);
                addRow(asignacion, DataState.NONE);
            }
        }catch (IOException | BiffException ex) {
            Logger.getLogger(ImpPreciosTM.class.getName()).log(Level.SEVERE, null, ex);
        }catch(Exception ex){
            Logger.getLogger(ImpPreciosTM.class.getName()).log(Level.SEVERE, null, ex);
            // Besides the log entry, the user sees the exception message in an error dialog; rows
            // added before the failure remain.
            JOptionPane.showMessageDialog(null, "Error al importar: "+ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        } finally{
            // Both resources are released on every exit, including the early return for an unknown
            // price.
            if(libro != null) libro.close();
            em.close();
        }
    }
}
