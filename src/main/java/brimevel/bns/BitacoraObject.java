package brimevel.bns;

import brimevel.ent.Bitacora;

/**
 * A report row pairing an audit entry with the object it refers to (SatBitacoraTM).
 */
public class BitacoraObject {

    private Bitacora bitacora;
    private Object object;

    public BitacoraObject() {
    }

    public Bitacora getBitacora() {return bitacora;}
    public void setBitacora(Bitacora bitacora) {this.bitacora = bitacora;}

    public Object getObject() {return object;}
    public void setObject(Object object) {this.object = object;}
}
