/*
 * Nine constants with int codes 1 to 9 in declaration order; getEnum maps a code back, and getData
 * exposes that through EnumInterface.
 */
package brimevel.enu;

import nescer.table.enu.EnumInterface;

public enum TipoDatos implements EnumInterface {

    DESCRIPTIVO(1), TELEFONO(2), DIRECCION(3), DOCUMENTO(4), EMAIL(5), REDSOCIAL(6), FECHA(7), VALOR(8), CLIENTES(9);
    private final int value;

    TipoDatos(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * Scans values(); returns null for 0 or for any code above 9.
     */
    public static TipoDatos getEnum(int value) {
        for (TipoDatos td : TipoDatos.values()) {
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
