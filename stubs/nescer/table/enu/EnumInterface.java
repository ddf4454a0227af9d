// Stand-in for the maker's library nescer.table (not served by any registry): only the members brimevel calls.
package nescer.table.enu;

/** Enums stored as an int code: getValue gives the code, getData looks one up. */
public interface EnumInterface {

    int getValue();

    Enum getData(int value);
}
