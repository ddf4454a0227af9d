// Stand-in for the maker's library nescer.table (not served by any registry): only the members brimevel calls.
package nescer.table.frm;

import nescer.table.mod.DynamicTableModel;

/**
 * Ventana interna de la aplicacion: la ventana principal le envia las ordenes de la barra de
 * herramientas y del teclado.
 */
public abstract class InternalForm extends javax.swing.JInternalFrame {

    public abstract void nuevo();

    public abstract void cancelar();

    public abstract void guardar();

    public abstract void eliminar();

    /**
     * Orden con nombre, p. ej. CARGAR, EDITAR, IMPRIMIR o F5.
     */
    public abstract void evento(String key);

    /**
     * El modelo de la rejilla principal del formulario, o null.
     */
    public abstract DynamicTableModel getModel();
}
