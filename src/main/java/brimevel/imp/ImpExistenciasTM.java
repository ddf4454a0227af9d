/*
 * Imports stock costs and quantities from an .xls sheet, keeping only rows whose code matches an
 * existing Articulos in the database. For each row after the header, cargarDatos queries Productos
 * by code. A match becomes a DetalleOperacion that holds the database product plus the sheet's
 * cost and quantity. An unmatched code is written as "code, description" to existencias_result.txt
 * in the working directory. One EntityManager serves the whole load and is closed at the end.
 */
package brimevel.imp;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.persistence.EntityManager;
import javax.persistence.Query;

import jxl.NumberCell;
import jxl.Sheet;
import jxl.Workbook;
import jxl.WorkbookSettings;
import jxl.read.biff.BiffException;

import nescer.table.enu.DataState;
import nescer.table.mod.DynamicTableModel;
import nescer.table.mod.StructTable;

import brimevel.com.DBM;
import brimevel.ent.Articulos;
import brimevel.ent.DetalleOperacion;
import brimevel.ent.Productos;

public class ImpExistenciasTM extends DynamicTableModel{
    public ImpExistenciasTM(){
        setVarList(DetalleOperacion.class, null, false);
        columnNames = new String[]{
            "No.",
            "codigo",
            "descripcion",
            "costo",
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
        // Rows only ever hold products that passed the Articulos check in cargarDatos, so this
        // cast holds for them.
        Articulos articulo = (Articulos)detalle.getProducto();
        switch(columnIndex){
            case 0:
                return  rowIndex + 1;
            case 1:
                return articulo.getCodigo();
            case 2:
                return articulo.getDescripcion();
            case 3:
                return detalle.getCosto();
            case 4:
                // The existencia column reads cantidad, converted to a double.
                return detalle.getCantidad().doubleValue();
            default:
                return null;
        }
    }

    public void cargarDatos(File file){
        int rows;
        Sheet hoja;
        Workbook libro;
        FileWriter archivo=null;
        DetalleOperacion detalle;
        Productos producto;
        WorkbookSettings ws;
        String cellvalue;
        // Created before the try so that finally can close it. If creation fails, the exception
        // escapes before any file is opened.
        EntityManager em = DBM.getEntityManagerFactory().createEntityManager();
        try{
            clearData();
            // The relative path resolves against the process working directory, and opening the
            // writer truncates any earlier report.
            archivo= new FileWriter("existencias_result.txt");
            PrintWriter pw = new PrintWriter(archivo);
            pw.println("Productos inexistentes:");
            ws = new WorkbookSettings();
            ws.setEncoding("Cp1252");
            libro=Workbook.getWorkbook(file, ws);
            hoja = libro.getSheet(0);
            rows = hoja.getRows();
            Query qr;
            List<Productos> resultlist;
            //Recorrer todas las filas, saltando el encabezado
            for (int row = 1; row < rows; row++) {
                detalle = new DetalleOperacion();
                cellvalue=hoja.getCell(0, row).getContents().trim();
                //Cargar producto
                qr = em.createQuery("SELECT p FROM Productos p WHERE p.codigo = :codigo", Productos.class);
                qr.setParameter("codigo", cellvalue);
                resultlist=qr.getResultList();
                // A product with this code that is not an Articulos is reported as missing, the
                // same as no match at all.
                if(!resultlist.isEmpty() && resultlist.get(0) instanceof Articulos){
                    producto = resultlist.get(0);
                    detalle.setProducto(producto);
                    //costo
                    Double valor = 0.00;
                    cellvalue = hoja.getCell(2, row).getContents().trim();
                    // Numeric cells give their raw double. Text is parsed, and blanks stay 0.0.
                    if(hoja.getCell(2, row) instanceof NumberCell) valor = ((NumberCell) hoja.getCell(2, row)).getValue();
                    else if(!cellvalue.isEmpty()) valor = Double.parseDouble(cellvalue);
                    detalle.setCosto(valor);
                    //entrada
                    valor = 0.00;
                    cellvalue = hoja.getCell(3, row).getContents().trim();
                    // Non-numeric text throws NumberFormatException, which the general catch below
                    // logs, ending the load after the rows already added.
                    if(!cellvalue.isEmpty()) valor = Double.parseDouble(cellvalue);
                    detalle.setEntrada(valor);
                    addRow(detalle, DataState.NONE);
                }else{
                    // The description is written untrimmed, as stored in the cell.
                    pw.println(cellvalue+", "+hoja.getCell(1, row).getContents());
                }
            }
        }catch (IOException | BiffException ex) {
            Logger.getLogger(ImpExistenciasTM.class.getName()).log(Level.SEVERE, null, ex);
        }catch(Exception ex){
            Logger.getLogger(ImpExistenciasTM.class.getName()).log(Level.SEVERE, null, ex);
        } finally{
            // The entity manager is closed first, then the report file. A failure closing the file
            // is only logged.
            em.close();
            if(archivo!=null){
                try {
                    archivo.close();
                } catch (IOException ex) {
                    Logger.getLogger(ImpExistenciasTM.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
        }
    }
}
