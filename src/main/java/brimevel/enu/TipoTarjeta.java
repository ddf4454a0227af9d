/*
 * Maps card kinds to codes 1 to 3. getData implements EnumInterface by delegating to getEnum,
 * which returns the constant whose code matches or null, so getEnum(0) yields null.
 */
package brimevel.enu;

import nescer.table.enu.EnumInterface;

public enum TipoTarjeta implements EnumInterface{

    VISA(1),
    MASTERCARD(2),
    OTRA(3);

    private final int value;

    private TipoTarjeta(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public static TipoTarjeta getEnum(int value){
        for (TipoTarjeta td : values()) {
            if (td.getValue()==value) {
                return td;
            }
        }
        return null;
    }

    @Override
    public Enum getData(int i) {
        return getEnum(i);
    }
}
