/*
 * Shows Vendedores entities whose estado is the HABILITADO value as a two-column, read-only table
 * of code and name. cargarDatos runs the query and passes the result list to the base class
 * loader. getValueAt then unwraps each StructTable row into its Vendedores object and picks the
 * field by column index. No cell is editable, and setValueAt drops any value it is given.
 */
package brimevel.tbm;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.persistence.EntityManager;
import javax.persistence.Query;

import nescer.table.enu.TipoEstado;
import nescer.table.mod.DynamicTableModel;
import nescer.table.mod.StructTable;

import brimevel.com.DBM;
import brimevel.ent.Vendedores;

public class ReadVendedoresTableModel extends DynamicTableModel {

    public ReadVendedoresTableModel() {
        super.setVarList(Vendedores.class, DBM.getDataBaseManager(), false);
        super.columnNames = new String[2];
        super.columnNames[0] = "Código";
        super.columnNames[1] = "Nombre";
        super.columnTitles = super.columnNames;
        // The base model identifies rows by the idvendedor field.
        super.setIdKey("idvendedor");
    }

    @Override
    public boolean isCellEditable(int row, int column) {
        return false;
    }

    @Override
    public Class getColumnClass(int column) {
        return String.class;
    }

    @Override
    public Object getValueAt(int row, int column) {
        // Each dataList entry is a StructTable wrapping one loaded entity, so the cast holds only
        // for results of cargarDatos.
        Vendedores vendedor = (Vendedores) ((StructTable) super.dataList.get(row)).getObject();
        switch (column) {
            case 0:
                return vendedor.getCodigo();
            case 1:
                return vendedor.getNombre();
            default:
                return null;
        }
    }

    @Override
    public void setValueAt(Object value, int row, int column) {
    }

    @Override
    public void cargarDatos() {
        // A new EntityManager is opened for each load and is closed in finally. If the query
        // fails, the exception is only logged and super.cargarDatos is never reached.
        EntityManager em = super.getDataBaseManager().getEntityManagerFactory().createEntityManager();

        try {
            Query qr = em.createQuery("SELECT v FROM Vendedores v WHERE v.estado = :estado ORDER BY v.nombre", Vendedores.class);
            qr.setParameter("estado", TipoEstado.HABILITADO.getValue());
            List<Object> resultlist = qr.getResultList();
            super.cargarDatos(resultlist);
        } catch (Exception ex) {
            Logger.getLogger(ReadVendedoresTableModel.class.getName()).log(Level.SEVERE, null, ex);
        } finally {
            em.close();
        }
    }

    @Override
    public String getModelName() {
        return "ReadVendedores";
    }
}
