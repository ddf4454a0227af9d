/*
 * Lists enabled sellers, ordered by description and then name, with a selection checkbox;
 * getVendedoresList returns the ticked sellers as comma-separated ids.
 */
package brimevel.tbm;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.persistence.EntityManager;
import javax.persistence.Query;

import nescer.table.enu.TipoEstado;
import nescer.table.mod.ListTableModel;

import brimevel.com.DBM;
import brimevel.ent.Vendedores;

public class ListVendedoresTableModel extends ListTableModel{

    public ListVendedoresTableModel() {
        super();
        setVarList(Vendedores.class, DBM.getDataBaseManager());
        columnNames = new String[3];
        columnNames[0] = "Vendedores";
        columnNames[1] = "Descripcion";
        columnNames[2] = "Seleccion";
        columnTitles = columnNames;
    }

    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        // Only the Seleccion column can be edited.
        return (columnIndex == 2);
    }

    @Override
    public Class getColumnClass(int column) {
        if(column == 2)
            return Boolean.class;
        else
            return String.class;
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        Vendedores entity = (Vendedores) dataList.get(rowIndex);

        switch (columnIndex) {
            case 0: //Nombre
                return entity.getNombre();
            case 1: //Descripcion
                return entity.getDescripcion();
            case 2: //Selection
                return entity.isSelect();
            default:
                return null;
        }
    }

    @Override
    public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
        if(columnIndex == 2) {
            Vendedores entity = (Vendedores) dataList.get(rowIndex);
            // The tick stays on the entity; no event fires and nothing is saved.
            entity.setSelect((Boolean)aValue);
        }
    }

    @Override
    public void cargarDatos() {
        EntityManager em = getDataBaseManager().getEntityManagerFactory().createEntityManager();
        Query qr;
        try {
            // A failed query is logged and keeps the earlier rows, because dataList is assigned
            // only after getResultList returns; the EntityManager is closed either way.
            qr = em.createQuery("SELECT v FROM Vendedores v WHERE v.estado = :estado ORDER BY v.descripcion, v.nombre", Vendedores.class);
            qr.setParameter("estado", TipoEstado.HABILITADO.getValue());
            dataList = qr.getResultList();
            this.fireTableDataChanged();
        } catch (Exception ex) {
            Logger.getLogger(ListVendedoresTableModel.class.getName()).log(Level.SEVERE, null, ex);
        } finally {
            em.close();
        }
    }

    @Override
    public String getModelName() {
        return "VendedoresList";
    }

    /**
     * Joins the ids of ticked sellers, not their names, in table order, e.g. "2,5,9"; returns an
     * empty string when no row is ticked.
     */
    public String getVendedoresList() {
        String lst = "";
        for(int i=0;i<dataList.size();i++) {
            Vendedores entity = (Vendedores) dataList.get(i);
            if(entity.isSelect()) {
                if(lst.isEmpty())
                    lst = entity.getIdvendedor().toString();
                else 
                    lst = lst + "," + entity.getIdvendedor();
            }
        }
        return lst;
    }
}
