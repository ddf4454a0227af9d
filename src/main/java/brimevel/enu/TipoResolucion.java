/*
 * Maps resolution kinds to the integer codes 0, 1 and 2. getData and getEnum both resolve a code
 * by scanning values() and return null when no constant carries it, so getEnum(3) yields null.
 */
package brimevel.enu;

import nescer.table.enu.EnumInterface;

public enum TipoResolucion implements EnumInterface{
    NINGUNA(0),
    POR_CAJA(1),
    MULTIPLE_CAJA(2);

    private final int value;

    private TipoResolucion(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    @Override
    public Enum getData(int i) {
        return getEnum(i);
    }

    public static TipoResolucion getEnum(int value){
        for (TipoResolucion tr : values()) {
            if (tr.getValue()==value) {
                return tr;
            }
        }
        return null;
    }
}
