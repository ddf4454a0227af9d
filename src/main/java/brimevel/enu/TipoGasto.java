/*
 * Five constants with codes 1 to 5; getData forwards to getEnum so EnumInterface callers can map a
 * stored code back.
 */
package brimevel.enu;

import nescer.table.enu.EnumInterface;

public enum TipoGasto implements EnumInterface {

    PRODUCCION(1), VENTA(2), OPERACION(3), NO_DEDUCIBLE(4), OTROS(5);
    private final int value;

    TipoGasto(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * Scans values(); returns null for 0 or for any code above 5.
     */
    public static TipoGasto getEnum(int value) {
        for (TipoGasto td : TipoGasto.values()) {
            if (td.getValue() == value) {
                return td;
            }
        }
        return null;
    }

    @Override
    public Enum getData(int value) {
        return getEnum(value);
    }
}
