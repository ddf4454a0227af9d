/*
 * Three constants with codes 1 to 3 and a getEnum lookup; the enum does not implement
 * EnumInterface.
 */
package brimevel.enu;

public enum TipoOperacion {

    ENTRADA(1), SALIDA(2), CONCILIACION(3);

    private final int value;

    TipoOperacion(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * Null for codes outside 1 to 3.
     */
    public static TipoOperacion getEnum(int value) {
        for (TipoOperacion tm : TipoOperacion.values()) {
            if (tm.getValue() == value) {
                return tm;
            }
        }
        return null;
    }
}
