/*
 * Edits the data assignments of clients in a three-column table on top of DynamicTableModel, where
 * each row is a StructTable wrapping a DatosClientes. Column 0 holds a filter id kept on the
 * wrapper, not on the entity. Columns 1 and 2 show and change the linked DatosVarios and its
 * value. Entity edits call setUpdate, so the base model records the row as changed.
 */
package brimevel.tbm;

import nescer.table.mod.DynamicTableModel;
import nescer.table.mod.StructTable;

import brimevel.com.DBM;
import brimevel.ent.DatosClientes;
import brimevel.ent.DatosVarios;

public class DatosClientesTableModel extends DynamicTableModel {

    public DatosClientesTableModel() {
        setVarList(DatosClientes.class, DBM.getDataBaseManager(), true);
        columnNames = new String[3];
        columnNames[0] = "filtro";
        columnNames[1] = "Dato";
        columnNames[2] = "Descripcion";
        columnTitles = columnNames;
        setIdKey("idasignacionpk");
    }

    @Override
    public Class getColumnClass(int column) {
        return String.class;
    }

    @Override
    public boolean isCellEditable(int row, int column) {
        // The filter column is read-only to the user, but setValueAt still accepts it when called
        // directly, without marking the row updated.
        return (column != 0);
    }

    @Override
    public Object getValueAt(int row, int column) {
        if (column == 0) {
            return ((StructTable) dataList.get(row)).getIdfiltro();
        }

        DatosClientes asignacion = (DatosClientes) ((StructTable) dataList.get(row)).getObject();
        // An assignment with no linked dato shows blank data and value columns.
        if (asignacion.getDato() != null) {
            switch (column) {
                case 1:
                    return asignacion.getDato().getDescripcion();
                case 2:
                    return asignacion.getValor();
                default:
                    return null;
            }

        }
        return null;
    }

    @Override
    public void setValueAt(Object value, int row, int column) {
        DatosClientes asignacion = (DatosClientes) ((StructTable) dataList.get(row)).getObject();
        switch (column) {
            case 0:
                ((StructTable) dataList.get(row)).setIdfiltro(value.toString());
                break;
            case 1:
                // Column 1 must receive a DatosVarios object, not its description text, or the
                // cast throws ClassCastException.
                asignacion.setDato((DatosVarios) value);
                setUpdate(row);
                fireTableCellUpdated(row, column);
                break;
            case 2:
                asignacion.setValor(value.toString());
                setUpdate(row);
                fireTableCellUpdated(row, column);
                break;
        }
    }
}
