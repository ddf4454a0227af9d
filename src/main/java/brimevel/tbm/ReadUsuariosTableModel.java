/*
 * Lists enabled users as a read-only table of login and name. cargarDatos clears the rows, queries
 * Usuarios by estado ordered by name, and adds each user as a StructTable row in state NONE.
 * getValueAt unwraps that row to read the entity.
 */
package brimevel.tbm;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.persistence.EntityManager;
import javax.persistence.Query;

import nescer.table.enu.DataState;
import nescer.table.enu.TipoEstado;
import nescer.table.mod.DynamicTableModel;
import nescer.table.mod.StructTable;

import brimevel.com.DBM;
import brimevel.ent.Usuarios;

public class ReadUsuariosTableModel extends DynamicTableModel {

    public ReadUsuariosTableModel() {
        super();
        setVarList(Usuarios.class, DBM.getDataBaseManager(), false);
        columnNames = new String[]{"Usuario","Nombre"};
        columnTitles = columnNames;
        setIdKey("idusuario");
    }

    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        // No cell is editable, which is why setValueAt does nothing.
        return false;
    }

    @Override
    public Class getColumnClass(int columnIndex) {
        return String.class;
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        Usuarios usuario = (Usuarios) ((StructTable) dataList.get(rowIndex)).getObject();
        switch (columnIndex) {
            case 0:
                return usuario.getUsuario();
            case 1:
                return usuario.getNombre();
            default:
                return null;
        }
    }

    @Override
    public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
    }

    @Override
    public void cargarDatos() {
        // Clearing first means a failed query, which is only logged, leaves an empty table.
        clearData();
        EntityManager em = this.getDataBaseManager().getEntityManagerFactory().createEntityManager();
        try {
            Query qr;
            qr = em.createQuery("SELECT u FROM Usuarios u WHERE u.estado = :estado ORDER BY u.nombre", Usuarios.class);
            // Only users whose estado equals the HABILITADO value are listed.
            qr.setParameter("estado", TipoEstado.HABILITADO.getValue());
            List<Usuarios> resultlist = qr.getResultList();
            for (Usuarios usuario : resultlist) {
                super.addRow(usuario, DataState.NONE);
            }
        } catch (Exception ex) {
            Logger.getLogger(ReadUsuariosTableModel.class.getName()).log(Level.SEVERE, null, ex);
        } finally {
            // Closed in finally so the entity manager is released whether or not the query fails.
            em.close();
        }
    }

    @Override
    public String getModelName() {
        return "ReadUsuarios";
    }
}
