// Stand-in for the maker's library nescer.table (not served by any registry): only the members brimevel calls.
package nescer.table.mod;

import nescer.table.enu.DataState;

/** A row of a DynamicTableModel: the object, its state and the filter that ties it to a master row. */
public class StructTable {

    private Object object;
    private DataState state;
    private String idfiltro;

    public StructTable(Object object, DataState state, String idfiltro) {
        this.object = object;
        this.state = state;
        this.idfiltro = idfiltro;
    }

    public Object getObject() {
        return object;
    }

    public void setObject(Object object) {
        this.object = object;
    }

    public DataState getState() {
        return state;
    }

    public void setState(DataState state) {
        this.state = state;
    }

    public String getIdfiltro() {
        return idfiltro;
    }

    public void setIdfiltro(String idfiltro) {
        this.idfiltro = idfiltro;
    }
}
