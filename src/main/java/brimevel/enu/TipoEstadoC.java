/*
 * Four constants with codes 0 to 3, where DESHABILITADO is 0; getData forwards to getEnum for
 * EnumInterface callers.
 */
package brimevel.enu;

import nescer.table.enu.EnumInterface;

public enum TipoEstadoC implements EnumInterface {
    DESHABILITADO(0), HABILITADO(1), BLOQUEADO(2), SINCRO(3);

    private final int value;

    TipoEstadoC(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * Code 0 maps to DESHABILITADO, so null only comes from codes outside 0 to 3.
     */
    public static TipoEstadoC getEnum(int value) {
        for (TipoEstadoC te : TipoEstadoC.values()) {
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
