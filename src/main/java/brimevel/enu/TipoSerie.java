/*
 * Maps series kinds to codes 0 to 2. getEnum scans values() for the matching code and returns null
 * otherwise, as for getEnum(-1).
 */
package brimevel.enu;

public enum TipoSerie {
    NINGUNO(0),
    POR_LISTADO(1),
    POR_DETALLE(2);

    private final int value;

    private TipoSerie(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public static TipoSerie getEnum(int value){
        for (TipoSerie ts: values() ) {
            if(ts.getValue() == value)
                return ts;
        }
        return null;
    }
}
