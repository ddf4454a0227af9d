/*
 * Edits the list of combo products in a table and writes the changes back to the database. Each
 * row wraps a Combos entity. Every cell edit writes into that entity and marks the row as updated.
 * `Save` first destroys the ids queued for deletion, then creates rows in state NEW and edits rows
 * in state UPDATE through the JPA controller for Combos.
 */
package brimevel.tbm;

import nescer.table.enu.DataState;
import nescer.table.enu.TipoEstado;
import nescer.table.mod.DynamicTableModel;
import nescer.table.mod.StructTable;

import brimevel.com.DBM;
import brimevel.ent.Combos;
import brimevel.ent.Familias;

public class CombosTableModel extends DynamicTableModel {
    
    public CombosTableModel() {
        
        setVarList(Combos.class, DBM.getDataBaseManager(), false);
        columnNames = new String[6];
        columnNames[0] = "Codigo";
        columnNames[1] = "Descripci\u00f3n";
        columnNames[2] = "Detalle";
        columnNames[3] = "Familia";
        columnNames[4] = "Costo";
        columnNames[5] = "Estado";
        columnTitles = columnNames;
        // Rows are keyed by the entity's `idproducto`.
        setIdKey("idproducto");
    }
    
    @Override
    public Class getColumnClass(int column) {
        
        switch (column) {
            // Only cost is numeric; every other column, including Familia (shown by description)
            // and Estado, reports String.
            case 4:
                return Double.class;
            default:
                return String.class;
        }
    }
    
    @Override
    public boolean isCellEditable(int row, int columna) {
        
        // Every column except cost (4) can be edited.
        if (columna != 4) {
            return true;
        } else {
            return false;
        }
    }
    
    @Override
    public Object getValueAt(int row, int column) {
        
        Combos combo = (Combos) ((StructTable) dataList.get(row)).getObject();
        
        switch (column) {
            case 0:
                return combo.getCodigo();
            case 1:
                return combo.getDescripcion();
            case 2:
                return combo.getDetalle();
            case 3:
                // A combo with no family shows an empty cell rather than failing.
                if (combo.getFamilia() != null) {
                    return combo.getFamilia().getDescripcion();
                } else {
                    return null;
                }
            case 4:
                return combo.getCosto();
            case 5:
                return combo.getEstado();
            default:
                return null;
        }
    }
    
    @Override
    public void setValueAt(Object value, int row, int column) {
        
        Combos combo = (Combos) ((StructTable) dataList.get(row)).getObject();
        
        switch (column) {
            case 0:
                // Columns 0 to 2 call `toString` on the value, so the edited value must not be
                // null.
                combo.setCodigo(value.toString());
                break;
            case 1:
                combo.setDescripcion(value.toString());
                break;
            case 2:
                combo.setDetalle(value.toString());
                break;
            case 3:
                // Columns 3 and 5 expect the editor to supply a Familias and a TipoEstado object,
                // not text.
                combo.setFamilia((Familias) value);
                break;
            case 5:
                combo.setEstado((TipoEstado) value);
                break;
            default:
                break;
        }
        // The row is marked updated whatever the column, even when the switch changed nothing.
        setUpdate(row);
        fireTableCellUpdated(row, column);
    }
    
    @Override
    public void Save() {
        
        //<editor-fold defaultstate="collapsed" desc="Elimina los registros">
        if (listaEliminar.size() > 0) {
            
            // Queued deletions are destroyed before the remaining rows are written.
            for (int i = 0; i < listaEliminar.size(); i++) {
                
                Object id = listaEliminar.get(i);
                DBM.getJpaController(Combos.class).destroy(id);
            }
        }
        //</editor-fold>
        
        //<editor-fold defaultstate="collapsed" desc="Guarda los registro en la BDD">
        Combos combo;
        for (int i = 0; i < dataList.size(); i++) {
            
            combo = (Combos) ((StructTable) dataList.get(i)).getObject();
            
            // Only NEW and UPDATE rows reach the database; rows in any other state, such as NONE
            // or EMPTY, are left alone.
            if (((StructTable) dataList.get(i)).getState() == DataState.NEW) {
                
                DBM.getJpaController(Combos.class).create(combo);
                
            } else if (((StructTable) dataList.get(i)).getState() == DataState.UPDATE) {
                
                DBM.getJpaController(Combos.class).edit(combo);
            }
        }
        //</editor-fold>
    }
}
