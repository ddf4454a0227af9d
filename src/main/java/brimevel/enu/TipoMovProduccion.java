/*
 * Two constants with codes 1 and 2 and a getEnum lookup, without implementing EnumInterface.
 */
package brimevel.enu;

public enum TipoMovProduccion {
    PRODUCTO_PROCESO(1), PRODUCTO_TERMINADO(2);

    private final int value;

    TipoMovProduccion(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * Returns null for any code other than 1 or 2.
     */
    public static TipoMovProduccion getEnum(int value) {
        for (TipoMovProduccion tm : TipoMovProduccion.values()) {
            if (tm.getValue() == value) {
                return tm;
            }
        }
        return null;
    }
}
