/*
 * Twenty constants with codes 0 to 19 that follow their declaration order, so each code equals the
 * constant's ordinal; getData forwards to getEnum for EnumInterface callers.
 */
package brimevel.enu;

import nescer.table.enu.EnumInterface;

public enum TipoDocumento implements EnumInterface {

    NINGUNO(0), COMPRA(1), VENTA(2), INGRESO(3), EGRESO(4), TRASPASO(5),
    CONCILIACION(6), COTIZACION(7), CAJA(8), CONSIGNACION(9), CORTE_CAJA(10),
    VENTA_CREDITO(11), ORDEN_COMPRA(12), NOTA_CREDITO_CL(13), NOTA_DEBITO_CL(14),
    ORDEN_SERVICIO(15), VENTA_CUENTA(16), NOTA_CREDITO_PR(17), NOTA_DEBITO_PR(18),
    DESPACHO(19);
    private final int value;

    TipoDocumento(int value) {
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
     * Code 0 yields NINGUNO; only codes outside 0 to 19 return null, for example 20.
     */
    public static TipoDocumento getEnum(int value) {
        for (TipoDocumento td : TipoDocumento.values()) {
            if (td.getValue() == value) {
                return td;
            }
        }
        return null;
    }
}
