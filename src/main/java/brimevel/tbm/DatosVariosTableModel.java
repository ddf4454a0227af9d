/*
 * Shows DatosVarios rows using the columns defined by the DynamicTableModel base. Only a field
 * named key, in any letter case, is read through getKey instead of the generic lookup.
 */
package brimevel.tbm;

import nescer.table.mod.DynamicTableModel;
import nescer.table.mod.StructTable;

import brimevel.com.DBM;
import brimevel.ent.DatosVarios;

public class DatosVariosTableModel extends DynamicTableModel {

    public DatosVariosTableModel() {
        super(DatosVarios.class, DBM.getDataBaseManager());
    }

    @Override
    public Object getValueAt(int row, int column) {
        String colname = getColumnField(column);
        if ("key".equalsIgnoreCase(colname)) {
            DatosVarios dato = (DatosVarios) ((StructTable) dataList.get(row)).getObject();
            return dato.getKey();
        }
        return super.getValueAt(row, column);
    }
}
