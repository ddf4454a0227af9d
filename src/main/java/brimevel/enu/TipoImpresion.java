/*
 * Two plain constants with no int codes or lookup; only name and ordinal identify them.
 */
package brimevel.enu;

public enum TipoImpresion {
    SISTEMA, OPOS;
}
