/*
 * Two plain constants with no int codes or lookup, identified only by name or ordinal.
 */
package brimevel.enu;

public enum TipoEntrega {
    DESPACHO, LIQUIDACION;
}
