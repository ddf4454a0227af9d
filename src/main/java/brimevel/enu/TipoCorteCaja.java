/*
 * Plain constants with no int codes or lookup method, unlike most sibling enums.
 */
package brimevel.enu;

public enum TipoCorteCaja {
    EGRESAR, TRASLADAR_A_CAJA, TRASLADAR_A_CUENTA;
}
