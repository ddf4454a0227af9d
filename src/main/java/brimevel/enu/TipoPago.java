/*
 * Six plain constants without int codes or lookup, identified by name or ordinal.
 */
package brimevel.enu;

public enum TipoPago {
    COMPRA, VENTA, CUENTAP, CUENTAC, INGRESO, EGRESO;
}
