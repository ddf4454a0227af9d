/*
 * Three constants, each with a fixed int code; getData lets EnumInterface callers map a code back
 * through getEnum.
 */
package brimevel.enu;

import nescer.table.enu.EnumInterface;

public enum TipoAlmacen implements EnumInterface {
    BODEGA(1), SALA_DE_VENTAS(2), PRODUCCION(3);

    private final int value;

    TipoAlmacen(int value) {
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
     * Scans every constant; a code outside 1 to 3 yields null.
     */
    public static TipoAlmacen getEnum(int value) {
        for (TipoAlmacen td : TipoAlmacen.values()) {
            if (td.getValue() == value) {
                return td;
            }
        }
        return null;
    }
}
