/*
 * Collects a new client's nombre, nit and direccion in a three-row, two-column span grid with
 * labels on the left and values on the right. setValueAt trims each entry into the bound Clientes,
 * and DataValidate checks the fields in order, points at the first bad cell and, once every check
 * passes, stores the client through Save.
 */
package brimevel.spm;

import javax.swing.JOptionPane;

import nescer.table.spn.SpanModel;
import nescer.table.utl.SpanCellEditor;
import nescer.tools.utl.NsrTools;

import brimevel.com.DBM;
import brimevel.ctr.ClientesJpaController;
import brimevel.ent.Clientes;

public class ClienteSpanModel extends SpanModel {

    public ClienteSpanModel() {
        super(new String[]{"Col1", "Col2"}, Clientes.class);
        addToLabelMap(0, 0, " NOMBRE:");
        addToDataMap(0, 1, "nombre");
        addToLabelMap(1, 0, " NIT:");
        addToDataMap(1, 1, "nit");
        addToLabelMap(2, 0, " DIRECCION:");
        addToDataMap(2, 1, "direccion");
        setCellRenderer();
        setCellEditor();
        clearData();
    }

    @Override
    public int getRowCount() {
        return 3;
    }

    @Override
    public Object getValueAt(int row, int column) {
        if (isLabelCell(row, column)) {
            return getLabelMap(row, column);
        }
        String dato = getDataMap(row, column);
        if (dato == null) {
            return null;
        }
        Clientes cliente = getCliente();
        switch (dato) {
            case "nombre":
                return cliente.getNombre();
            case "nit":
                return cliente.getNit();
            case "direccion":
                return cliente.getDireccion();
        }
        return null;
    }

    @Override
    public void setValueAt(Object value, int row, int column) {
        String dato = getDataMap(row, column);
        if (dato != null) {
            Clientes cliente = getCliente();
            switch (dato) {
                case "nombre":
                    if (value == null) {
                        cliente.setNombre(null);
                    } else {
                        cliente.setNombre(value.toString().trim());
                    }
                    fireTableCellUpdated(row, column);
                    break;
                case "nit":
                    if (value == null) {
                        cliente.setNit(null);
                    } else {
                        cliente.setNit(value.toString().trim());
                    }
                    fireTableCellUpdated(row, column);
                    break;
                case "direccion":
                    if (value == null) {
                        cliente.setDireccion(null);
                    } else {
                        cliente.setDireccion(value.toString().trim());
                    }
                    fireTableCellUpdated(row, column);
                    break;
            }

        }
    }

    @Override
    public void clearData() {
        super.clearData();
    }

    @Override
    public void setCellEditor() {
        // Only a plain SpanCellEditor is created, with no per-cell editors registered.
        cellEditor = new SpanCellEditor();
    }

    @Override
    public boolean DataValidate(String title) {
        boolean result = false;
        Clientes cliente = getCliente();
        setRowColPos(-1, -1);
        if (cliente.getNombre() != null && !cliente.getNombre().isEmpty()) {
            if (cliente.getNit() != null && !cliente.getNit().isEmpty()) {
                if (cliente.getDireccion() != null && !cliente.getDireccion().isEmpty()) {
                    // The NIT format check runs only after all three fields are non-empty, and a
                    // failure points at the NIT cell.
                    if (!NsrTools.isValidNit(cliente.getNit())) {
                        JOptionPane.showMessageDialog(null, "NIT no válido.", "Dato Requerido", JOptionPane.WARNING_MESSAGE);
                        setRowColPos(1, 1);
                    } else {
                        result = super.DataValidate("Cliente Nuevo");
                        if (result) {
                            Save();
                        }
                    }
                } else {
                    JOptionPane.showMessageDialog(null, "Debe ingresar la Direccion.", "Dato Requerido", JOptionPane.WARNING_MESSAGE);
                    setRowColPos(2, 1);
                }
            } else {
                JOptionPane.showMessageDialog(null, "Debe ingresar el NIT.", "Dato Requerido", JOptionPane.WARNING_MESSAGE);
                setRowColPos(1, 1);
            }
        } else {
            JOptionPane.showMessageDialog(null, "Debe ingresar un Nombre.", "Dato Requerido", JOptionPane.WARNING_MESSAGE);
            setRowColPos(0, 1);
        }
        return result;
    }

    public void Save() {
        // Always inserts through a new ClientesJpaController; there is no update path, so it fits
        // only clients not yet stored.
        ClientesJpaController clientesjpa = new ClientesJpaController(DBM.getEntityManagerFactory());
        clientesjpa.create(getCliente());
    }

    public Clientes getCliente() {
        return (Clientes) getObject();
    }

}
