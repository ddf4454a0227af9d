/*
 * Read-only table model showing expense records (Gastos) by description and type. It overrides no
 * loading method of its own and ignores writes from the table.
 */
package brimevel.tbm;

import nescer.table.mod.ListTableModel;

import brimevel.com.DBM;
import brimevel.ent.Gastos;

public class SearchGastosTableModel extends ListTableModel {

    public SearchGastosTableModel() {
        super();
        this.setVarList(Gastos.class, DBM.getDataBaseManager());
        columnNames = new String[2];
        columnNames[0] = "Gasto";
        columnNames[1] = "Tipo";
        columnTitles = columnNames;
        this.setReadOnly(true);
    }


    @Override
    public Class getColumnClass(int column) {
        // Every column is text.
        return String.class;
    }

    @Override
    public Object getValueAt(int row, int column) {
        Gastos gasto = (Gastos) dataList.get(row);
        switch (column) {
            case 0:
                return gasto.getDescripcion();
            case 1:
                // An expense with no type falls through to default, so column 1 shows null.
                if (gasto.getTipo() != null) {
                    return gasto.getTipo().toString();
                }
            default:
                return null;
        }
    }

    /**
     * Writes from the table are ignored.
     */
    @Override
    public void setValueAt(Object value, int row, int column) {
    }

}
