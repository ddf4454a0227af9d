/*
 * Five constants with codes 0 to 4, where ANULADO is 0; getData forwards to getEnum for
 * EnumInterface callers.
 */
package brimevel.enu;

import nescer.table.enu.EnumInterface;

public enum TipoEstadoOpe implements EnumInterface {

    ANULADO(0), OPERADO(1), PENDIENTE(2), EN_PROCESO(3), EN_SOLICITUD(4);
    private final int value;

    TipoEstadoOpe(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * Returns null only for codes outside 0 to 4, for example 5 or -1.
     */
    public static TipoEstadoOpe getEnum(int value) {
        for (TipoEstadoOpe td : TipoEstadoOpe.values()) {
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
