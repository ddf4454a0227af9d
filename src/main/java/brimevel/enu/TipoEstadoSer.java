/*
 * Three constants with codes 0 to 2, where DESHABILITADO is 0; getData forwards to getEnum for
 * EnumInterface callers.
 */
package brimevel.enu;

import nescer.table.enu.EnumInterface;

public enum TipoEstadoSer implements EnumInterface{
    DESHABILITADO(0), EN_ALMACEN(1), EGRESADO(2);

    private final int value;

    TipoEstadoSer(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * Code 0 gives DESHABILITADO; codes outside 0 to 2 give null.
     */
    public static TipoEstadoSer getEnum(int value) {
        for (TipoEstadoSer ts : TipoEstadoSer.values()) {
            if (ts.getValue() == value) {
                return ts;
            }
        }
        return null;
    }

    @Override
    public Enum getData(int value) {
        return getEnum(value);
    }
    
}
