/*
 * Read-only supplier search table with NIT and name columns, whose Proveedores rows come from the
 * inherited list loading.
 */
package brimevel.tbm;

import nescer.table.mod.ListTableModel;

import brimevel.com.DBM;
import brimevel.ent.Proveedores;

public class SearchProveedoresTableModel extends ListTableModel {

    public SearchProveedoresTableModel() {
        setVarList(Proveedores.class, DBM.getDataBaseManager());
        columnNames = new String[2];
        columnNames[0] = "NIT";
        columnNames[1] = "Nombre";
        columnTitles = columnNames;
        setReadOnly(true);   
    }

    /**
     * Both columns are text; any index other than 0 or 1 gives null, here and in getValueAt.
     */
    @Override
    public Class getColumnClass(int column) {
        switch (column) {
            case 0:
                return String.class;
            case 1:
                return String.class;
        }
        return null;
    }

    @Override
    public Object getValueAt(int row, int column) {
        Proveedores proveedor = (Proveedores) dataList.get(row);
        switch (column) {
            case 0:
                return proveedor.getNit();
            case 1:
                return proveedor.getNombre();
        }
        return null;
    }

}
