/*
 * Two constants with codes 1 and 2; getData forwards to getEnum for EnumInterface callers.
 */
package brimevel.enu;

import nescer.table.enu.EnumInterface;

public enum TipoPermiso implements EnumInterface {
    MENU(1), INFORME(2);

    private final int value;

    TipoPermiso(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * Returns null for any code other than 1 or 2.
     */
    public static TipoPermiso getEnum(int value) {
        for (TipoPermiso tp : TipoPermiso.values()) {
            if (tp.getValue() == value) {
                return tp;
            }
        }
        return null;
    }

    @Override
    public Enum getData(int value) {
        return getEnum(value);
    }
}
