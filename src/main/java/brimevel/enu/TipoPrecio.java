/*
 * Three constants with codes 1 to 3; getData forwards to getEnum so EnumInterface callers can map
 * a code back.
 */
package brimevel.enu;

import nescer.table.enu.EnumInterface;

public enum TipoPrecio implements EnumInterface {

    DIRECTO(1), DESCUENTO(2), PORCENTAJE(3);
    private final int value;

    TipoPrecio(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * Null for 0 or for any code above 3.
     */
    public static TipoPrecio getEnum(int value) {
        for (TipoPrecio tp : TipoPrecio.values()) {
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
