/*
 * Two constants with int codes 1 and 2; getData exposes the getEnum lookup to EnumInterface
 * callers.
 */
package brimevel.enu;

import nescer.table.enu.EnumInterface;

public enum TipoCaja implements EnumInterface {
    INDEPENDIENTE(1), CENTRAL(2);

    private final int value;

    TipoCaja(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    @Override
    public Enum getData(int value) {
        return getEnum(value);
    }

    /**
     * Returns null for any code other than 1 or 2.
     */
    public static TipoCaja getEnum(int value) {
        for (TipoCaja td : TipoCaja.values()) {
            if (td.getValue() == value) {
                return td;
            }
        }
        return null;
    }
}
