/*
 * Three constants with codes 1 to 3; getData forwards to getEnum so EnumInterface callers can map
 * a code back.
 */
package brimevel.enu;

import nescer.table.enu.EnumInterface;

public enum TipoMetodoCosto implements EnumInterface {
    PEPS(1), UEPS(2), PROMEDIO(3);

    private final int value;

    TipoMetodoCosto(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * Linear scan; 0 or any code above 3 returns null.
     */
    public static TipoMetodoCosto getEnum(int value) {
        for (TipoMetodoCosto te : TipoMetodoCosto.values()) {
            if (te.getValue() == value) {
                return te;
            }
        }
        return null;
    }

    @Override
    public Enum getData(int value) {
        return getEnum(value);
    }
}
