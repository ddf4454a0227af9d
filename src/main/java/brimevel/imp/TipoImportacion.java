/*
 * Named kinds of import, from NIGUNO to PRECIOS.
 */
package brimevel.imp;

public enum TipoImportacion {
    NIGUNO, ARTICULOS, ARTICULOSLIST, DERIVADOS, DERIVADOSLIST, SERVICIOS, 
    INSUMOS, CLIENTES, CUENTASC, PROVEEDORES, CUENTASP, EXISTENCIAS, SERIES, PRECIOS;
}
