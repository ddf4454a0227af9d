// Stand-in for the maker's library nescer.table (not served by any registry): only the members brimevel calls.
package nescer.table.enu;

public enum TipoEstado implements EnumInterface {
    DESHABILITADO(0), HABILITADO(1);

    private final int value;

    TipoEstado(int value) {
        this.value = value;
    }

    @Override
    public int getValue() {
        return value;
    }

    public static TipoEstado getEnum(int value) {
        for (TipoEstado e : values()) {
            if (e.value == value) {
                return e;
            }
        }
        return null;
    }

    @Override
    public TipoEstado getData(int value) {
        return getEnum(value);
    }
}
