/*
 * Maps sale kinds to codes 1 and 2. getData implements EnumInterface through getEnum, which scans
 * values() and returns null for any other code, such as 0 or 3.
 */
package brimevel.enu;

import nescer.table.enu.EnumInterface;

public enum TipoVenta implements EnumInterface{
    
    CONTADO(1),
    CREDITO(2);

    private final int value;

    private TipoVenta(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public static TipoVenta getEnum(int value){
        for (TipoVenta td : values()) {
            if (td.getValue()==value) {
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
