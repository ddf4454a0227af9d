// Stand-in for the maker's library nescer.table (not served by any registry): only the members brimevel calls.
package nescer.table.enu;

public enum TipoOpcion implements EnumInterface {
    NO(0), SI(1);

    private final int value;

    TipoOpcion(int value) {
        this.value = value;
    }

    @Override
    public int getValue() {
        return value;
    }

    public static TipoOpcion getEnum(int value) {
        for (TipoOpcion e : values()) {
            if (e.value == value) {
                return e;
            }
        }
        return null;
    }

    @Override
    public TipoOpcion getData(int value) {
        return getEnum(value);
    }
}
