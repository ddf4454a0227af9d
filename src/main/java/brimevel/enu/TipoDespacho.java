/*
 * Five constants with codes 0 to 4, where NINGUNO takes 0; getData forwards to getEnum for
 * EnumInterface callers.
 */
package brimevel.enu;

import nescer.table.enu.EnumInterface;

public enum TipoDespacho implements EnumInterface {
    NINGUNO(0), POR_ALMACEN(1), POR_CLIENTE(2), PEDIDOS(3), RUTEROS(4);

    private final int value;

    TipoDespacho(int value) {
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
     * A code of 0 yields NINGUNO, not null; only codes outside 0 to 4 give null.
     */
    public static TipoDespacho getEnum(int value) {
        for (TipoDespacho td : TipoDespacho.values()) {
            if (td.getValue() == value) {
                return td;
            }
        }
        return null;
    }
}
