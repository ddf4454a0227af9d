/*
 * Three constants with codes 1 to 3; getEnum maps a code back, and getData exposes it through
 * EnumInterface.
 */
package brimevel.enu;

import nescer.table.enu.EnumInterface;

public enum TipoDocPago implements EnumInterface {

    CHEQUE(1), PAGARE(2), OTRO(3);
    private final int value;

    TipoDocPago(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * Returns null for 0 or for any code above 3.
     */
    public static TipoDocPago getEnum(int value) {
        for (TipoDocPago td : TipoDocPago.values()) {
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
