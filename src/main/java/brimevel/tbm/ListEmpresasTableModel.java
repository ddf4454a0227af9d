/*
 * Lists enabled companies, ordered by name, as checkbox rows. cargarDatos replaces the rows from
 * the database and the user ticks column 1. getEmpresasList and getEmpresasIdList return the
 * ticked rows as comma-separated names or ids.
 */
package brimevel.tbm;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.persistence.EntityManager;
import javax.persistence.Query;

import nescer.table.enu.TipoEstado;
import nescer.table.mod.ListTableModel;

import brimevel.com.DBM;
import brimevel.ent.Empresas;

public class ListEmpresasTableModel extends ListTableModel {

    public ListEmpresasTableModel() {
        super();
        setVarList(Empresas.class, DBM.getDataBaseManager());
        columnNames = new String[2];
        columnNames[0] = "Empresa";
        columnNames[1] = "Seleccion";
        columnTitles = columnNames;
    }

    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        return (columnIndex == 1);
    }

    @Override
    public Class getColumnClass(int column) {
        if (column == 1) {
            return Boolean.class;
        }
        return String.class;
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        // Rows are the Empresas entities directly, not wrapped entries.
        Empresas entity = (Empresas) dataList.get(rowIndex);

        switch (columnIndex) {
            case 0: //Empresa
                return entity.getNombre();
            case 1: //Selection
                return entity.isSelect();
            default:
                return null;
        }
    }

    @Override
    public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
        if (columnIndex == 1) {
            Empresas entity = (Empresas) dataList.get(rowIndex);
            // Only the entity's flag changes; no event is fired and nothing is persisted.
            entity.setSelect((Boolean) aValue);
        }
    }

    @Override
    public void cargarDatos() {
        // The EntityManager lives only for this load. A failed query is logged and leaves the
        // earlier rows in place, since dataList changes only after getResultList returns.
        EntityManager em = getDataBaseManager().getEntityManagerFactory().createEntityManager();
        Query qr;
        try {
            qr = em.createQuery("SELECT e FROM Empresas e WHERE e.estado = :estado ORDER BY e.nombre", Empresas.class);
            qr.setParameter("estado", TipoEstado.HABILITADO.getValue());
            dataList = qr.getResultList();
            this.fireTableDataChanged();
        } catch (Exception ex) {
            Logger.getLogger(ListEmpresasTableModel.class.getName()).log(Level.SEVERE, null, ex);
        } finally {
            em.close();
        }
    }

    @Override
    public String getModelName() {
        return "EmpresasList";
    }

    /**
     * Joins the names of ticked companies with commas in table order, e.g. "Alfa,Beta"; an empty
     * string means none are ticked.
     */
    public String getEmpresasList() {
        String lst = "";
        for (int i = 0; i < dataList.size(); i++) {
            Empresas entity = (Empresas) dataList.get(i);
            if (entity.isSelect()) {
                if (lst.isEmpty()) {
                    lst = entity.getNombre();
                } else {
                    lst = lst + "," + entity.getNombre();
                }
            }
        }
        return lst;
    }

    /**
     * Builds the same list from company ids, e.g. "1,4".
     */
    public String getEmpresasIdList() {
        String lst = "";
        for (int i = 0; i < dataList.size(); i++) {
            Empresas entity = (Empresas) dataList.get(i);
            if (entity.isSelect()) {
                if (lst.isEmpty()) {
                    lst = entity.getIdempresa().toString();
                } else {
                    lst = lst + "," + entity.getIdempresa();
                }
            }
        }
        return lst;
    }
}
