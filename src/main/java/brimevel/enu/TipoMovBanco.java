/*
 * Four constants with codes 1 to 4.
 */
package brimevel.enu;

import nescer.table.enu.EnumInterface;

public enum TipoMovBanco implements EnumInterface {
    DEPOSITO(1), CHEQUE(2), TRANSFERENCIA(3), OTRO(4);
    
    private final int value;

    TipoMovBanco(int value) {
        this.value = value;
    }
    
    public int getValue() {
        return value;
    }
    
    /**
     * Covariant override returning TipoMovBanco rather than Enum, so callers need no cast; it
     * forwards to getEnum, which gives null for unmatched codes.
     */
    @Override
    public TipoMovBanco getData(int value) {
        return getEnum(value);
    }

    public static TipoMovBanco getEnum(int value) {
        for (TipoMovBanco te : TipoMovBanco.values()) {
            if (te.getValue() == value) {
                return te;
            }
        }
        return null;
    }

}
