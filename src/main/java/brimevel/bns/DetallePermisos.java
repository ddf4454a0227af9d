package brimevel.bns;

import brimevel.ent.Permisos;

/**
 * A row of a permissions checklist: the option's description, whether it is granted and the
 * stored permission (null while not granted).
 */
public class DetallePermisos {

    private String descripcion;
    private boolean selected;
    private Permisos permiso;

    public DetallePermisos() {
    }

    public String getDescripcion() {
        return descripcion;
    }

    public void setDescripcion(String descripcion) {
        this.descripcion = descripcion;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public Permisos getPermiso() {
        return permiso;
    }

    public void setPermiso(Permisos permiso) {
        this.permiso = permiso;
    }
}
