/*
 * Five constants with codes 0 to 4, where ANULADO is 0.
 */
package brimevel.enu;

import nescer.table.enu.EnumInterface;

public enum TipoEstadoDoc implements EnumInterface {
    ANULADO(0), COBRADO(1), EN_COBRO(2), COMPENSACION(3), RECHAZADO(4);

    private final int value;

    TipoEstadoDoc(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * Declares TipoEstadoDoc as its return type instead of Enum, a covariant override, so callers
     * get the concrete type without a cast.
     */
    @Override
    public TipoEstadoDoc getData(int value) {
        return getEnum(value);
    }

    public static TipoEstadoDoc getEnum(int value) {
        for (TipoEstadoDoc te : TipoEstadoDoc.values()) {
            if (te.getValue() == value) {
                return te;
            }
        }
        return null;
    }
}
