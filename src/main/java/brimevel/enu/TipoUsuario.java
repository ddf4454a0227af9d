/*
 * Maps user kinds to codes 1 to 3. getData implements EnumInterface by delegating to getEnum,
 * which scans values() for the matching code and returns null when none matches, as for 0.
 */
package brimevel.enu;

import nescer.table.enu.EnumInterface;

public enum TipoUsuario implements EnumInterface{

    ADMINISTRADOR(1),
    SUPERVISOR(2),
    USUARIO(3);

    private final int value;

    private TipoUsuario(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public static TipoUsuario getEnum(int value){
        for (TipoUsuario tu : values()) {
            if (tu.getValue()==value) {
                return tu;
            }
        }
        return null;
    }

    @Override
    public Enum getData(int value) {
        return getEnum(value);
    }
}
