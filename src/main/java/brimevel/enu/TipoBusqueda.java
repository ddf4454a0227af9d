/*
 * Constants with fixed int codes that getEnum maps back to a constant.
 */
package brimevel.enu;

public enum TipoBusqueda {
    DINAMICA(1), DINAMICA_ASTERISCO(2), DESCRIPCION(3), DESCRIPCION_VENTA(4), CODIGO_VENTA(5);

    private final int value;

    TipoBusqueda(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * Linear scan; any code outside 1 to 5 returns null.
     */
    public static TipoBusqueda getEnum(int value) {
        for (TipoBusqueda tb : TipoBusqueda.values()) {
            if (tb.getValue() == value) {
                return tb;
            }
        }
        return null;
    }
}
