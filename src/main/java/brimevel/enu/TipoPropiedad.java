package brimevel.enu;

import nescer.table.enu.EnumInterface;

/**
 * Enumeracion que representa el tipo de propiedad de algo. sea un campo, un algo en el sistema, etc.
 */
public enum TipoPropiedad implements EnumInterface{

    CONSTANTE(1),
    VARIABLE(2),
    FORMULA(3),
    DATO(4);

    private final int value;

    private TipoPropiedad(int value){
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * Retorna una instancia de <code>TipoPropiedad</code> cuyo valor es dado por el parametro.
     *
     * @param value Valor de la instancia que se busca.
     * @return Retorna la instancia o <code>null</code> si no se encontro.
     */
    public static TipoPropiedad getEnum(int value){
        // Matches on the assigned code rather than the ordinal, so reordering constants keeps
        // every code mapped to the same constant.
        for (TipoPropiedad tp : values()) {
            if (tp.getValue()==value) {
                return tp;
            }
        }
        return null;
    }

    @Override
    public Enum getData(int value) {
        // Same lookup as getEnum, so an unknown code yields null.
        return getEnum(value);
    }

}
