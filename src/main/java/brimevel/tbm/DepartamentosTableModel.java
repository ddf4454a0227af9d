/*
 * Lists and edits top-level Localidades as departments in a two-column code and name table over
 * DynamicTableModel. cargarDatos queries the localities with no parent and hands them to the base
 * loader. Edits write straight into the wrapped entity and call setUpdate, so the base model
 * tracks them for saving.
 */
package brimevel.tbm;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.persistence.EntityManager;
import javax.persistence.Query;

import nescer.table.mod.DynamicTableModel;
import nescer.table.mod.StructTable;

import brimevel.com.DBM;
import brimevel.ent.Localidades;

public class DepartamentosTableModel extends DynamicTableModel {

    public DepartamentosTableModel() {
        setVarList(Localidades.class, DBM.getDataBaseManager(), false);
        columnNames = new String[2];
        columnNames[0] = "Código";
        columnNames[1] = "Departamento";
        columnTitles = columnNames;
        setIdKey("idlocalidad");
    }

    @Override
    public Class getColumnClass(int column) {
        return String.class;
    }

    @Override
    public Object getValueAt(int row, int column) {
        Localidades localidad = (Localidades) ((StructTable) dataList.get(row)).getObject();
        switch (column) {
            case 0:
                return localidad.getCodigo();
            case 1:
                return localidad.getDescripcion();
            default:
                return null;
        }

    }

    @Override
    public void setValueAt(Object value, int row, int column) {
        // Both columns store value.toString(), so a null value throws NullPointerException.
        Localidades localidad = (Localidades) ((StructTable) dataList.get(row)).getObject();
        switch (column) {
            case 0:
                localidad.setCodigo(value.toString());
                setUpdate(row);
                fireTableCellUpdated(row, column);
                break;
            case 1:
                localidad.setDescripcion(value.toString());
                setUpdate(row);
                fireTableCellUpdated(row, column);
                break;
        }
    }

    @Override
    public void cargarDatos() {
        EntityManager em = getDataBaseManager().getEntityManagerFactory().createEntityManager();

        try {
            // top-level localities only
            Query qr = em.createQuery("SELECT l FROM Localidades l WHERE l.idraiz IS NULL", Localidades.class);

            // The results go through the base cargarDatos(List), which fills the rows; on an
            // exception that call is skipped and the previous rows remain.
            List<Object> resultlist = qr.getResultList();
            super.cargarDatos(resultlist);
        } catch (Exception ex) {
            Logger.getLogger(DepartamentosTableModel.class.getName()).log(Level.SEVERE, null, ex);
        } finally {
            // The EntityManager comes from the model's own data base manager and is closed whether
            // or not the query succeeds.
            em.close();
        }
    }
}
