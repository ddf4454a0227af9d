// Stand-in for the maker's library nescer.table (not served by any registry): only the members brimevel calls.
package nescer.table.enu;

/** State of a table row: loaded (NONE), blank entry row (EMPTY), added (NEW) or edited (UPDATE). */
public enum DataState {
    NONE, EMPTY, NEW, UPDATE
}
