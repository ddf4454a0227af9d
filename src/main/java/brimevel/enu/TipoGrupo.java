/*
 * Seven constants with codes 1 to 7; getData forwards to getEnum so EnumInterface callers can
 * rebuild a constant from a code.
 */
package brimevel.enu;

import nescer.table.enu.EnumInterface;

public enum TipoGrupo implements EnumInterface {

    SISTEMA(1), USUARIO(2), REPORTE(3), CLIENTES(4), PROVEEDORES(5), COMPRAS(6), VENTAS(7);

    private final int value;

    TipoGrupo(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * Null for 0 or for any code above 7.
     */
    public static TipoGrupo getEnum(int value) {
        for (TipoGrupo cl : TipoGrupo.values()) {
            if (cl.getValue() == value) {
                return cl;
            }
        }
        return null;
    }

    @Override
    public Enum getData(int value) {
        return getEnum(value);
    }

}
