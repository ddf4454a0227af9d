/*
 * Two plain constants with no int codes or lookup method.
 */
package brimevel.enu;

public enum TipoProceso {
    EXISTENCIAS, COSTOS;
}
