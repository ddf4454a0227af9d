/*
 * Keeps a list of print settings, one per document, each stored as its own XML file named after
 * the document in the session's printer folder. cargarDatos reads the folder into rows marked NONE
 * and adds one trailing EMPTY row for entry. Cell edits change the row's PrinterDoco and mark the
 * row for update, and removeRow queues stored names in deleteList. Save deletes the queued files
 * and writes each NEW or UPDATE row back with XStream. A name that repeats another row's name
 * carries a "_?" marker; picking a doco in column 1 removes the marker, and until then the marker
 * blocks Save.
 */
package brimevel.tbm;

import com.thoughtworks.xstream.XStream;

import java.awt.print.PrinterJob;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JOptionPane;

import nescer.table.enu.DataState;
import nescer.table.mod.DynamicTableModel;
import nescer.table.mod.StructTable;

import brimevel.Sesion;
import brimevel.bns.PrinterDoco;
import brimevel.com.DBM;
import brimevel.ent.Documentos;

public class ImpresorasTableModel extends DynamicTableModel{
        
    public ImpresorasTableModel() {
        super();
        setVarList(PrinterDoco.class, DBM.getDataBaseManager(), false);
        columnNames = new String[6];
        columnNames[0] = "Documento";
        columnNames[1] = "Doco";
        columnNames[2] = "Impresora";
        columnNames[3] = "Copias";
        columnNames[4] = "Vista Previa";
        columnNames[5] = "Impresión Inmediata";
        columnTitles = columnNames;
        deleteList = new ArrayList<>();
    }

    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        return true;
    }

    @Override
    public Class getColumnClass(int column) {
        // Copias is numeric, the two flags are checkboxes and the first three columns are text.
        switch(column){
            case 3:
                return Integer.class;
            case 4:
            case 5:
                return Boolean.class;
            default:
                return String.class;
        }                
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        PrinterDoco entity = (PrinterDoco) dataList.get(rowIndex).getObject();

        switch (columnIndex) {
            case 0: //Documento
                return entity.getDocumento();
            case 1: //Doco
                return entity.getDoco();
            case 2: //Impresora
                return entity.getImpresora();
            case 3: //Copias
                return entity.getCopias();
            case 4: //Preview
                return entity.isPreview();
            case 5: //Inmediato
                return entity.isInmediato();
            default:
                return null;
        }        
    }

    @Override
    public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
        PrinterDoco entity = (PrinterDoco) dataList.get(rowIndex).getObject();
        switch (columnIndex) {
            case 0: //Documento
                // Expects a non-null Documentos, since setDocumento reads its file name and doco;
                // a name already used by another row comes back with the "_?" marker and no doco.
                Documentos doc = (Documentos)aValue;
                setDocumento(entity, doc);
                setUpdate(rowIndex);
                fireTableRowsUpdated(rowIndex, rowIndex);
                break;
            case 1:
                // Until a Documento is chosen through column 0 the Doco is not taken.
                if(aValue != null && entity.getDocumento() != null) {
                    entity.setDoco(aValue.toString());
                    // Replaces the "_?" marker that setDocumento adds to a duplicate name with "_"
                    // plus the doco file name, e.g. "Factura_?" with doco "rep/ticket.jasper"
                    // becomes "Factura_ticket".
                    entity.setDocumento(entity.getDocumento().replace("_?", "_"+getDoco(entity.getDoco())));
                    setUpdate(rowIndex);
                    fireTableRowsUpdated(rowIndex, rowIndex);
                }
                break;
            case 2: //Impresora
                if(aValue != null) {
                    // The chosen PrinterJob supplies both the printer name and its copy count, so
                    // picking a printer overwrites copies typed earlier; a null value leaves the
                    // row as it was.
                    PrinterJob pj = (PrinterJob)aValue;
                    entity.setImpresora(pj.getPrintService().getName());
                    entity.setCopias(pj.getCopies());
                    setUpdate(rowIndex);
                    fireTableRowsUpdated(rowIndex, rowIndex);
                }
                break;
            case 3: //Copias
                // A value whose text is not an integer makes parseInt throw NumberFormatException
                // before the row is marked.
                entity.setCopias(Integer.parseInt(aValue.toString()));
                setUpdate(rowIndex);
                fireTableCellUpdated(rowIndex, columnIndex);
                break;
            case 4: //Preview
                entity.setPreview((Boolean)aValue);
                setUpdate(rowIndex);
                fireTableCellUpdated(rowIndex, columnIndex);
                break;
            case 5: //Inmediato
                entity.setInmediato((Boolean)aValue);
                setUpdate(rowIndex);
                fireTableCellUpdated(rowIndex, columnIndex);
                break;
        } 
    }
               
    @Override
    public void removeRow(int row){
        // Only rows in state NONE (which cargarDatos gives to rows read from disk) or UPDATE get a
        // non-null filter, so only their names reach deleteList; NEW and EMPTY rows are just
        // dropped.
        Integer filtro = null;
        if(dataList.get(row).getState() == DataState.NONE || dataList.get(row).getState() == DataState.UPDATE)
            filtro = 1;
        this.removeRow(row, filtro);
    }

    @Override
    public void removeRow(int row, Object value) {
        if (value != null) {
            PrinterDoco areprinters = (PrinterDoco) dataList.get(row).getObject();
            // The name is only queued here, so the file stays on disk until Save runs; cargarDatos
            // empties the queue without deleting anything.
            deleteList.add(areprinters.getDocumento());            
        }
        dataList.remove(row);
        fireTableRowsDeleted(row, row);
    }    

    @Override
    public void Save() {
        String ruta = Sesion.getInstance().getPrinterDocoPath();
        XStream xs = new XStream();
        for (String archivo: deleteList) {
            // The folder path is joined to the name with no separator, so it must end with one,
            // e.g. "prn/" and "Factura" give "prn/Factura.xml".
            File arch = new File(ruta+archivo+".xml");
            try {                                
                // Opening and closing a reader only probes the file: a missing file is logged as
                // SEVERE and delete is still attempted.
                FileReader file = new FileReader(arch);
                file.close();
            } catch (FileNotFoundException ex) {
                Logger.getLogger(ImpresorasTableModel.class.getName()).log(Level.SEVERE, null, ex);
            } catch (IOException ex) {
                Logger.getLogger(ImpresorasTableModel.class.getName()).log(Level.SEVERE, null, ex);
            }
            arch.delete();
        }
        for(int i=0;i<dataList.size();i++) {
            PrinterDoco entity = (PrinterDoco) dataList.get(i).getObject();
            if(dataList.get(i).getState() == DataState.NEW || dataList.get(i).getState() == DataState.UPDATE){
                try {
                    if(!entity.getDocumento().contains("_?")){
                        String nombre = entity.getDocumento();
                        String file = nombre+".xml";                    
                        // The name is cleared before serializing so the XML carries no document
                        // name, because cargarDatos takes it from the file name; on a write
                        // failure the name is put back so the dialog can show it.
                        entity.setDocumento(null);
                        File archivo = new File(ruta+file);
                        try (FileOutputStream salida = new FileOutputStream(archivo)) {
                            xs.toXML(entity, salida);
                        } catch (IOException ex) {
                            entity.setDocumento(nombre);
                            throw ex;
                        }
                    }
                    else {
                        // Save stops at the first row still carrying "_?", after queued files are
                        // deleted and earlier rows written; later rows stay unsaved.
                        JOptionPane.showMessageDialog(null, "Debe elegir un documento de impresión para "+entity.getDocumento(), "Docos", JOptionPane.INFORMATION_MESSAGE);
                        return;
                    }
                } catch (IOException ex) {
                    // An IO failure likewise ends Save at that row.
                    Logger.getLogger(ImpresorasTableModel.class.getName()).log(Level.SEVERE, null, ex);
                    JOptionPane.showMessageDialog(null, "No se pudo guardar "+entity.getDocumento(), "Docos", JOptionPane.ERROR_MESSAGE);
                    return;
                }
            }
        }        
    }
               
    @Override
    public void cargarDatos() {
        // Rows and pending deletions are both reset, so removals not yet saved are forgotten on
        // reload.
        clearData();
        if(deleteList.size() > 0) {
            deleteList.clear();
        }
        XStream xs = new XStream();
        xs.allowTypes(new Class[]{PrinterDoco.class});
        String ruta = Sesion.getInstance().getPrinterDocoPath();
        String rutant = Sesion.PRINTERS_PATH;
        File carpetant = new File(rutant);
        File carpeta = new File(ruta);
        try {
            // A folder at Sesion.PRINTERS_PATH, when present, is renamed to the session's path
            // before the folder is listed.
            if(carpetant.exists()) {
                carpetant.renameTo(carpeta);
            }
            if(!carpeta.exists())
                carpeta.mkdirs();
            // Each file is read as a PrinterDoco and named after the file minus ".xml", e.g.
            // "Factura.xml" gives "Factura".
            for (File fileEntry : carpeta.listFiles()) {
                PrinterDoco entity;
                try (FileInputStream entrada = new FileInputStream(fileEntry)) {
                    entity = (PrinterDoco)xs.fromXML(entrada);
                }
                entity.setDocumento(fileEntry.getName().replace(".xml", ""));
                addRow(entity, DataState.NONE);
            }
            // Once all files are read, a blank EMPTY row is appended last for entering a new
            // document.
            addRow(new PrinterDoco(), DataState.EMPTY);
        } catch (IOException ex) {
            Logger.getLogger(ImpresorasTableModel.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
        
    public void inicializarDatos() {
        clearData();
        addRow(new PrinterDoco(), DataState.EMPTY);
    }
   
    /**
     * Collects the names of rows flagged for immediate printing whose name holds "_" after the
     * first character, such as "Factura_ticket"; returns null rather than an empty list when none
     * match.
     */
    public List<String> getDocList(){
        List<String> doclist = new ArrayList<>();
        for(int i=0;i<dataList.size();i++) {
            PrinterDoco entity = (PrinterDoco) dataList.get(i).getObject();
            if(entity.getDocumento() != null && entity.getDocumento().indexOf("_") > 0 && entity.isInmediato()) {
                doclist.add(entity.getDocumento());
            }
        }
        if(doclist.isEmpty()){
            doclist=null;
        }
        return doclist;
    }

    /**
     * Gives the row the file name and doco of the chosen document. If another row already uses
     * that name, "_?" is appended and the doco cleared, e.g. "Factura" becomes "Factura_?";
     * setting i to the list size ends the loop at the first match, so the marker is added once.
     */
    private void setDocumento(PrinterDoco doco, Documentos doc) {
        String docname = doc.getFileName();
        doco.setDoco(doc.getDoco());
        for(int i=0;i<dataList.size();i++) {
            PrinterDoco entity = (PrinterDoco) dataList.get(i).getObject();
            if(entity != doco && docname.equals(entity.getDocumento())) {
                docname += "_?";
                doco.setDoco(null);
                i=dataList.size();
            }
        }
        doco.setDocumento(docname);
    }

    /**
     * Reduces a doco path to its file name with ".jasper" and ".xdco" removed, e.g.
     * "plantillas/nota.xdco" becomes "nota".
     */
    private String getDoco(String docname) {
        File file = new File(docname);        
        String doconame = file.getName().replace(".jasper", "");
        doconame = doconame.replace(".xdco", "");

        return doconame;
    }

    /**
     * Names of stored documents whose files Save must delete; removeRow fills it and cargarDatos
     * empties it.
     */
    protected List<String> deleteList;
}
