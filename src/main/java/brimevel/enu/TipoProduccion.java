/*
 * Three constants with codes 0 to 2, where NINGUNO is 0, and a getEnum lookup; the enum does not
 * implement EnumInterface.
 */
package brimevel.enu;

public enum TipoProduccion {
    NINGUNO(0), POR_CANTIDAD(1), POR_COSTO(2);

    private final int value;

    TipoProduccion(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * Code 0 gives NINGUNO; codes outside 0 to 2 give null.
     */
    public static TipoProduccion getEnum(int value) {
        for (TipoProduccion tp : TipoProduccion.values()) {
            if (tp.getValue() == value) {
                return tp;
            }
        }
        return null;
    }
}
