/*
 * Lists enabled warehouses as checkbox rows, optionally limited to one TipoAlmacen. cargarDatos
 * replaces the rows from the database and the user ticks rows in column 1. getAlmacenesList and
 * getAlmacenesIdList then turn the ticked rows into comma-separated text.
 */
package brimevel.tbm;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.persistence.EntityManager;
import javax.persistence.Query;

import nescer.table.enu.TipoEstado;
import nescer.table.mod.ListTableModel;

import brimevel.com.DBM;
import brimevel.ent.Almacenes;
import brimevel.enu.TipoAlmacen;

public class ListAlmacenesTableModel extends ListTableModel {
    
    public ListAlmacenesTableModel() {
        // With no type, cargarDatos loads enabled warehouses of every type.
        this(null);
    }

    public ListAlmacenesTableModel(TipoAlmacen tipo) {
        super();
        setVarList(Almacenes.class, DBM.getDataBaseManager());
        columnNames = new String[2];
        columnNames[0] = "Almacen";
        columnNames[1] = "Seleccion";
        this.tipo = tipo;
        columnTitles = columnNames;
    }

    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        return (columnIndex == 1);
    }

    @Override
    public Class getColumnClass(int column) {
        if(column == 1)
            return Boolean.class;
        else
            return String.class;
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        // Rows here are the Almacenes entities themselves, not wrapped entries.
        Almacenes entity = (Almacenes) dataList.get(rowIndex);

        switch (columnIndex) {
            case 0: //Almacen
                return entity.getDescripcion();
            case 1: //Selection
                return entity.isSelect();
            default:
                return null;
        }
    }

    @Override
    public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
        if(columnIndex == 1) {
            Almacenes entity = (Almacenes) dataList.get(rowIndex);
            // The tick is kept on the entity only; no table event is fired and nothing is written
            // to the database.
            entity.setSelect((Boolean)aValue);
        }
    }

    @Override
    public void cargarDatos() {
        // A new EntityManager is opened for each load and closed in finally. If the query fails,
        // the error is logged and the previous rows are kept, because dataList is assigned only
        // after getResultList succeeds.
        EntityManager em = getDataBaseManager().getEntityManagerFactory().createEntityManager();
        Query qr;
        try {
            if (tipo != null) {
                qr = em.createQuery("SELECT a FROM Almacenes a WHERE a.tipo = :tipo AND a.estado = :estado ORDER BY a.descripcion", Almacenes.class);
                qr.setParameter("tipo", tipo.getValue());
            } else {
                qr = em.createQuery("SELECT a FROM Almacenes a WHERE a.estado = :estado ORDER BY a.descripcion", Almacenes.class);
            } 
            qr.setParameter("estado", TipoEstado.HABILITADO.getValue());
            dataList = qr.getResultList();
            this.fireTableDataChanged();
        } catch (Exception ex) {
            Logger.getLogger(ListAlmacenesTableModel.class.getName()).log(Level.SEVERE, null, ex);
        } finally {
            em.close();
        }
    }

    @Override
    public String getModelName() {
        return "AlmacenesList";
    }
       
    /**
     * Joins the descriptions of ticked rows with commas in table order, e.g. "Central,Norte";
     * returns an empty string when none are ticked.
     */
    public String getAlmacenesList() {
        String lst = "";
        for(int i=0;i<dataList.size();i++) {
            Almacenes entity = (Almacenes) dataList.get(i);
            if(entity.isSelect()) {
                if(lst.isEmpty()) {
                    lst = entity.getDescripcion();
                }
                else {
                    lst = lst + "," + entity.getDescripcion();
                }
            }
        }
        return lst;
    }
    
    /**
     * Same join over warehouse ids, e.g. "3,7", with an empty string when nothing is ticked.
     */
    public String getAlmacenesIdList() {
        String lst = "";
        for(int i=0;i<dataList.size();i++) {
            Almacenes entity = (Almacenes) dataList.get(i);
            if(entity.isSelect()) {
                if(lst.isEmpty()) {
                    lst = entity.getIdalmacen().toString();
                }
                else {
                    lst = lst + "," + entity.getIdalmacen();
                }
            }
        }
        return lst;
    }
    
    /**
     * Fixed at construction; null turns off the type filter in cargarDatos.
     */
    private final TipoAlmacen tipo;
}
