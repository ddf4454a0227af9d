/*
 * Holds the documents assigned to a user as a three-column grid, where the first column is the
 * row's filter key and not an entity field. The document column is the only editable cell.
 * getNewObject creates assignments for the user passed as root, and removeObject deletes one row
 * by matching filter key and document.
 */
package brimevel.tbm;

import java.util.Objects;

import nescer.table.mod.DynamicTableModel;
import nescer.table.mod.StructTable;

import brimevel.com.DBM;
import brimevel.ent.Documentos;
import brimevel.ent.Usuarios;
import brimevel.ent.UsuariosDocs;

public class UsuariosDocsTableModel extends DynamicTableModel {

    public UsuariosDocsTableModel() {
        super();
        setVarList(UsuariosDocs.class, DBM.getDataBaseManager(), true);
        columnNames = new String[3];
        columnNames[0] = "filtro";
        columnNames[1] = "Documento";
        columnNames[2] = "Tipo";
        columnTitles = columnNames;
        setIdKey("idasignacionpk");
    }

    @Override
    public Class getColumnClass(int column) {
        return String.class;
    }

    @Override
    public boolean isCellEditable(int row, int column) {
        return (column == 1);
    }

    @Override
    public Object getValueAt(int row, int column) {
        if (column == 0) {
            // Column 0 reads the filter key kept on the row wrapper, not on the assignment.
            return ((StructTable) dataList.get(row)).getIdfiltro();
        } else {
            UsuariosDocs asignacion = (UsuariosDocs) ((StructTable) dataList.get(row)).getObject();
            switch (column) {
                case 1:
                    // With no document the case falls through to column 2, which repeats the null
                    // check, so the method returns null.
                    if (asignacion.getDocumento() != null) {
                        return asignacion.getDocumento().toString();
                    }
                case 2:
                    if (asignacion.getDocumento() != null) {
                        return asignacion.getDocumento().getTipo().toString();
                    }
            }
        }
        return null;
    }

    @Override
    public void setValueAt(Object value, int row, int column) {
        UsuariosDocs asignacion = (UsuariosDocs) ((StructTable) dataList.get(row)).getObject();
        switch (column) {
            case 0:
                ((StructTable) dataList.get(row)).setIdfiltro(value.toString());
                break;
            case 1:
                asignacion.setDocumento((Documentos) value);
                setUpdate(row);
                fireTableRowsUpdated(row, row);
                break;
        }
    }

    /**
     * root must be a Usuarios; row is not used.
     */
    public Object getNewObject(Object root, int row) {
        UsuariosDocs newasignacion = new UsuariosDocs();
        final Usuarios usuario = (Usuarios) root;
        newasignacion.setUsuario(usuario);
        return newasignacion;
    }

    /**
     * Removes only the first row whose filter equals filter and whose document equals the given
     * one. Two null documents also match, and when nothing matches no row is removed.
     */
    public void removeObject(String filter, Object object) {
        final UsuariosDocs asignacion = (UsuariosDocs) object;
        for (int index = 0; index < dataList.size(); index++) {
            if (filter.equals(((StructTable) dataList.get(index)).getIdfiltro())) {
                final UsuariosDocs objdelete = ((UsuariosDocs) ((StructTable) dataList.get(index)).getObject());
                if (Objects.equals(objdelete.getDocumento(), asignacion.getDocumento())) {
                    removeRow(index, objdelete.getIdasignacionpk());
                    break;
                }
            }
        }
    }
}
