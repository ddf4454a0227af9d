/*
 * Edits the localities that have a parent locality (idraiz), with an extra filter column kept on
 * each row wrapper rather than on the entity. cargarDatos hands the query result to the
 * DynamicTableModel loader. Code or description edits mark the row for update.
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

public class MunicipiosTableModel extends DynamicTableModel{

    public MunicipiosTableModel() {
        super();
        setVarList(Localidades.class, DBM.getDataBaseManager(), false);
        columnNames = new String[3];
        columnNames[0] = "filtro";
        columnNames[1] = "Código";
        columnNames[2] = "Municipio";
        columnTitles = columnNames;
        setIdKey("idlocalidad");
    }

    @Override
    public Class getColumnClass(int column) {
        return String.class;
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        if (columnIndex == 0) {
            // Column 0 reads the wrapper's filter id, not a Localidades field.
            return dataList.get(rowIndex).getIdfiltro();
        }
        Localidades entity = (Localidades) dataList.get(rowIndex).getObject();

        switch (columnIndex) {
            case 1: //Codigo
                return entity.getCodigo();
            case 2: //Descripcion
                return entity.getDescripcion();
            default:
                return null;
        }
    }

    @Override
    public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
        Localidades entity = (Localidades) dataList.get(rowIndex).getObject();
        switch (columnIndex) {
            case 0: //Filtro
                // Setting the filter does not mark the row as updated.
                dataList.get(rowIndex).setIdfiltro(aValue.toString());
                break;
            case 1: //Codigo
                // The typed code is prefixed with the parent's code, e.g. parent "05" and input
                // "001" store "05001"; the entity must have an idraiz, which the query guarantees
                // for loaded rows.
                entity.setCodigo(entity.getIdraiz().getCodigo() + aValue.toString());
                setUpdate(rowIndex);
                fireTableCellUpdated(rowIndex, columnIndex);
                break;
            case 2: //Descripcion
                entity.setDescripcion(aValue.toString());
                setUpdate(rowIndex);
                fireTableCellUpdated(rowIndex, columnIndex);
                break;
        }
    }

    @Override
    public void cargarDatos() {
        EntityManager em = getDataBaseManager().getEntityManagerFactory().createEntityManager();
        Query qr;
        try {
            // Top-level localities without a parent are left out.
            qr = em.createQuery("SELECT l FROM Localidades l WHERE l.idraiz IS NOT NULL", Localidades.class);
            List resultlist = qr.getResultList();
            super.cargarDatos(resultlist);
        } catch (Exception ex) {
            // A failed query is logged and the table is not reloaded; the EntityManager is closed
            // either way.
            Logger.getLogger(MunicipiosTableModel.class.getName()).log(Level.SEVERE, null, ex);
        } finally {
            em.close();
        }
    }

}
