/*
 * Holds one user preference, serialized by Sesion into userconfig.xml; a null field reads as
 * false.
 */
package brimevel;

public class UserSettings {
    private Boolean almacencv = false;
    
    public boolean isAlmacenCV() {
        if (almacencv != null) {
            return almacencv;
        }
        return false;
    }

    public void setAlmacenCV(boolean val) {
        this.almacencv = val;
    }
    
}
