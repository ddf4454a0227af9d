/*
 * Four constants with int codes 1 to 4; getData forwards to getEnum so EnumInterface callers can
 * rebuild a constant from a stored code.
 */
package brimevel.enu;

import nescer.table.enu.EnumInterface;

public enum TipoCosto implements EnumInterface {
    FIJO(1), VARIABLE(2), DIRECTO(3), INDIRECTO(4);

    private final int value;

    TipoCosto(int value) {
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
     * Null when no constant has the code, for example 5.
     */
    public static TipoCosto getEnum(int value) {
        for (TipoCosto td : TipoCosto.values()) {
            if (td.getValue() == value) {
                return td;
            }
        }
        return null;
    }
}
