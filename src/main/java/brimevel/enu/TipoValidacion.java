/*
 * Maps validation kinds to codes 0 to 2. getEnum scans values() for the code and returns null when
 * none matches, as for getEnum(3).
 */
package brimevel.enu;

public enum TipoValidacion {
    NINGUNO(0),
    POR_OPERACION(1),
    POR_DETALLE(2);

    private final int value;

    private TipoValidacion(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public static TipoValidacion getEnum(int value){
        for (TipoValidacion tv: values() ) {
            if(tv.getValue() == value)
                return tv;
        }
        return null;
    }
}
