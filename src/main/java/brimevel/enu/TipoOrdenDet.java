/*
 * Four constants with codes 0 to 3, where NINGUNO is 0; getData forwards to getEnum for
 * EnumInterface callers.
 */
package brimevel.enu;

import nescer.table.enu.EnumInterface;

public enum TipoOrdenDet implements EnumInterface {
    NINGUNO(0), CODIGO(1), DESCRIPCION(2), ROWSORTER(3);

    private final int value;

    TipoOrdenDet(int value) {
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
     * Code 0 gives NINGUNO; only codes outside 0 to 3 return null.
     */
    public static TipoOrdenDet getEnum(int value) {
        for (TipoOrdenDet to : TipoOrdenDet.values()) {
            if (to.getValue() == value) {
                return to;
            }
        }
        return null;
    }
}
