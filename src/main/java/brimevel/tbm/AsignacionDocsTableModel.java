/*
 * Table model for document assignments, where the class passed in picks both the column layout and
 * which assignments load. For Resoluciones the columns are Documento, Resolucion, Caja and
 * Predeterminado; for any other class, Caja and Almacen follow Documento. getValueAt and
 * setValueAt resolve columns by lowercased title, so one switch serves both layouts. cargarDatos
 * queries only assignments whose document has exactly that entity type. In the Resoluciones
 * layout, edits to Documento or Caja must pass duplicate checks against the loaded rows before
 * they reach the entity.
 */
package brimevel.tbm;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.persistence.EntityManager;
import javax.persistence.Query;
import javax.swing.JOptionPane;

import nescer.table.mod.DynamicTableModel;
import nescer.table.mod.StructTable;

import brimevel.Sistema;
import brimevel.com.DBM;
import brimevel.ent.Almacenes;
import brimevel.ent.AsignacionDocs;
import brimevel.ent.Cajas;
import brimevel.ent.Documentos;
import brimevel.ent.Resoluciones;
import brimevel.enu.TipoResolucion;

public class AsignacionDocsTableModel extends DynamicTableModel {

    /**
     * Document entity class given at construction; comparing it with Resoluciones decides layout,
     * editability, validation and model name.
     */
    private final Class dClass;

    public AsignacionDocsTableModel(Class dclass) {
        super();
        super.setVarList(AsignacionDocs.class, DBM.getDataBaseManager(), false);
        
        columnNames = new String[4];
        columnNames[0] = "Documento";
        if (dclass.equals(Resoluciones.class)) {
            columnNames[1] = "Resolucion";
            columnNames[2] = "Caja";
            columnNames[3] = "Predeterminado";
        } else {
            columnNames[1] = "Caja";
            columnNames[2] = "Almacen";
            columnNames[3] = "Predeterminado";
        }
        columnTitles = columnNames;
        dClass = dclass;
        setIdKey("idasignacion");
    }

    @Override
    public boolean isCellEditable(int row, int column) {
        if (dClass.equals(Resoluciones.class)) {
            // In the Resoluciones layout, column 1 shows a value read from the document and column
            // 3 is Predeterminado, and both are closed to editing, so only Documento and Caja can
            // change. In the other layout every column is editable.
            return column != 1 && column != 3;
        } else {
            return true;
        }
    }

    @Override
    public Class getColumnClass(int column) {
        // Matching by title rather than index keeps this right in both layouts; only
        // Predeterminado is rendered as a Boolean checkbox.
        switch (columnNames[column].toLowerCase()) {
            case "predeterminado":
                return Boolean.class;
            default:
                return String.class;
        }
    }

    @Override
    public Object getValueAt(int row, int column) {
        AsignacionDocs asignacion = (AsignacionDocs) ((StructTable) dataList.get(row)).getObject();
        switch (columnNames[column].toLowerCase()) {
            case "documento":
                return asignacion.getDocumento();
            case "resolucion":
                // The cast to Resoluciones holds because the Resolucion column exists only when
                // dClass is Resoluciones; an unset document shows an empty cell.
                if (asignacion.getDocumento() != null) {
                    return ((Resoluciones)asignacion.getDocumento()).getResolucion();
                } else {
                    return null;
                }
            case "caja":
                return asignacion.getCaja();
            case "almacen":
                return asignacion.getAlmacen();
            case "predeterminado":
                return asignacion.isPredeterminado();
        }
        return null;
    }

    @Override
    public void setValueAt(Object value, int row, int column) {
        // flag stays true unless a validation rejects the value; a rejected value is not stored,
        // the row is not marked for update and no change event fires.
        boolean flag = true;
        AsignacionDocs asignacion = (AsignacionDocs) ((StructTable) dataList.get(row)).getObject();
        switch (columnNames[column].toLowerCase()) {
            case "documento":
                Documentos documento = (Documentos) value;
                if (dClass.equals(Resoluciones.class))
                    flag = validarResolucion(documento);
                
                if (flag)
                    asignacion.setDocumento(documento);
                break;
            case "caja":
                Cajas caja = (Cajas) value;
                // Box duplicates are checked only in the Resoluciones layout, and validarCaja
                // itself checks only under POR_CAJA.
                if (dClass.equals(Resoluciones.class)) 
                    flag = validarCaja(caja);
                
                if (flag)
                    asignacion.setCaja(caja);
                break;
            case "almacen":
                asignacion.setAlmacen((Almacenes) value);
                break;
            case "predeterminado":
                asignacion.setPredeterminado((Boolean) value);
                break;
        }
        if (flag){
            setUpdate(row);
            fireTableCellUpdated(row, column);
        }
    }

    @Override
    public void cargarDatos() {
        List<Object> datalist;
        EntityManager em = getDataBaseManager().getEntityManagerFactory().createEntityManager();
        try {
            // TYPE() matches the document's concrete entity class, so a Resoluciones model lists
            // no assignments of other document kinds.
            Query qr = em.createQuery("SELECT a FROM AsignacionDocs a WHERE TYPE(a.iddocumento) = :type", AsignacionDocs.class);
            qr.setParameter("type", dClass);
            datalist = qr.getResultList();
            super.cargarDatos(datalist);
        } catch (Exception ex) {
            Logger.getLogger(AsignacionDocsTableModel.class.getName()).log(Level.SEVERE, null, ex);
        } finally {
            em.close();
        }
    }
    
    @Override
    public String getModelName() {
        if (dClass.equals(Resoluciones.class)) 
            return "AsignacionRes";
        else
            return "AsignacionDocs";
    }
    
    /**
     * Compares the candidate with the document of every loaded assignment, the edited row
     * included; the first match shows an error dialog and returns false.
     */
    private boolean validarResolucion(Documentos documento){
        List<AsignacionDocs> asignacionlist = getDataList();
        for (AsignacionDocs asignacion : asignacionlist) {
            if (documento.equals(asignacion.getDocumento())){
                JOptionPane.showMessageDialog(null, "La resolucion ya fue asignada.", "Aviso", JOptionPane.ERROR_MESSAGE);
                return false;
            }
        }        
        return true;
    }
    
    /**
     * Under any resolution type other than POR_CAJA every box is accepted; under POR_CAJA a box
     * already held by any loaded assignment is refused with a dialog.
     */
    private boolean validarCaja(Cajas caja){
        if (Sistema.getInstance().getTipoResolucion() == TipoResolucion.POR_CAJA) {
            List<AsignacionDocs> asignacionlist = getDataList();
            for (AsignacionDocs asignacion : asignacionlist) {
                if (caja.equals(asignacion.getCaja())){
                    JOptionPane.showMessageDialog(null, "La caja ya fue asignada.", "Aviso", JOptionPane.ERROR_MESSAGE);
                    return false;
                }
            }
        }
        return true;
    }
    
}
