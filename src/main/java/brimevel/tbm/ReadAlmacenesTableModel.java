/*
 * Shows enabled warehouses as a read-only table of warehouse name and company. cargarDatos queries
 * them ordered by description and passes the list to the base class loader, which builds the rows.
 * getValueAt unwraps each row's StructTable to read the Almacenes.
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
import brimevel.ent.Almacenes;

public class ReadAlmacenesTableModel extends DynamicTableModel {

    public ReadAlmacenesTableModel() {
        super();
        setVarList(Almacenes.class, DBM.getDataBaseManager(), false);
        columnNames = new String[]{"Almacen","Empresa"};
        columnTitles = columnNames;
        setIdKey("idalmacen");
    }

    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        return false;
    }

    @Override
    public Class getColumnClass(int columnIndex) {
        return String.class;
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        Almacenes almacen = (Almacenes) ((StructTable) dataList.get(rowIndex)).getObject();
        switch (columnIndex) {
            case 0:
                return almacen.getDescripcion();
            case 1:
                // A warehouse with no company falls through to the default case and returns null.
                if(almacen.getEmpresa()!=null)
                    return almacen.getEmpresa().getNombre();
            default:
                return null;
        }
    }

    /**
     * Left empty because no cell is editable.
     */
    @Override
    public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
    }

    @Override
    public void cargarDatos() {
        EntityManager em = this.getDataBaseManager().getEntityManagerFactory().createEntityManager();
        try {
            Query qr;
            qr = em.createQuery("SELECT a FROM Almacenes a WHERE a.estado = :estado ORDER BY a.descripcion", Almacenes.class);
            qr.setParameter("estado", TipoEstado.HABILITADO.getValue());
            // The whole result list goes to the base class, which turns it into rows.
            List<Object> resultlist = qr.getResultList();
            super.cargarDatos(resultlist);
        } catch (Exception ex) {
            Logger.getLogger(ReadAlmacenesTableModel.class.getName()).log(Level.SEVERE, null, ex);
        } finally {
            // The entity manager is closed even when the query fails. A failure is only logged,
            // and the rows already loaded stay as they were.
            em.close();
        }
    }

    @Override
    public String getModelName() {
        return "ReadAlmacenes";
    }
}
