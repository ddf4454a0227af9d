/*
 * Table model listing every locality, ordered by description, with its code and its text form.
 * cargarDatos clears the table, loads all Localidades in one query and replaces dataList. Cells
 * are never editable and writes are ignored.
 */
package brimevel.tbm;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.persistence.EntityManager;
import javax.persistence.Query;

import nescer.table.mod.ListTableModel;

import brimevel.com.DBM;
import brimevel.ent.Localidades;

public class SearchLocalidadesTableModel extends ListTableModel {

    public SearchLocalidadesTableModel() {
        super();
        this.setVarList(Localidades.class, DBM.getDataBaseManager());
        columnNames = new String[2];
        columnNames[0] = "Codigo";
        columnNames[1] = "Descripcion";
        columnTitles = columnNames;
    }

    @Override
    public boolean isCellEditable(int row, int column) {
        return false;
    }

    @Override
    public Class getColumnClass(int column) {
        switch (column) {
            default:
                return String.class;
        }
    }

    @Override
    public String getModelName() {
        // Identifier returned by getModelName; the other search models return their own distinct
        // strings.
        return "SearchLocs";
    }

    @Override
    public Object getValueAt(int row, int column) {
        Localidades localidad = (Localidades) dataList.get(row);
        switch (column) {
            case 0:
                return localidad.getCodigo();
            case 1:
                // The description column uses toString rather than a description getter; column
                // indexes other than 0 and 1 give null.
                return localidad.toString();
        }
        return null;
    }

    @Override
    public void setValueAt(Object value, int row, int column) {
    }

    @Override
    public void cargarDatos() {
        clearData();
        EntityManager em = getDataBaseManager().getEntityManagerFactory().createEntityManager();
        try {
            // No filter is applied, so every locality is loaded at once.
            Query qr = em.createQuery("SELECT l FROM Localidades l ORDER BY l.descripcion", Localidades.class);
            dataList = qr.getResultList();
            this.fireTableDataChanged();
        } catch (Exception ex) {
            // On error the table stays empty, because clearData ran before the query.
            Logger.getLogger(SearchLocalidadesTableModel.class.getName()).log(Level.SEVERE, null, ex);
        } finally{
            em.close();
        }
    }
}
