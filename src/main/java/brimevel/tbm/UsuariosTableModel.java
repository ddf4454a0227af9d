/*
 * Shows and edits user accounts in five columns: name, login, password, group and state. Reads map
 * each column to a user field. Writes set that field, mark the row as changed and refresh the
 * cell. The password column codes the typed text through Tools.codificarClave and skips the write
 * when the value is unchanged.
 */
package brimevel.tbm;

import nescer.table.enu.TipoEstado;
import nescer.table.mod.DynamicTableModel;
import nescer.table.mod.StructTable;

import brimevel.com.DBM;
import brimevel.ent.GrupoUsuarios;
import brimevel.ent.Usuarios;
import brimevel.utl.Tools;

public class UsuariosTableModel extends DynamicTableModel {

    public UsuariosTableModel() {
        super();
        setVarList(Usuarios.class, DBM.getDataBaseManager(), false);
        columnNames = new String[5];
        columnNames[0] = "Nombre";
        columnNames[1] = "Usuario";
        columnNames[2] = "Clave";
        columnNames[3] = "Grupo";
        columnNames[4] = "Estado";
        columnTitles = columnNames;
        setIdKey("idusuario");
    }

    @Override
    public Class getColumnClass(int column) {
        // Only the state column has its own class; the group is shown as text even though writes
        // expect a GrupoUsuarios.
        if (column == 4) {
            return TipoEstado.class;
        }
        return String.class;
    }

    @Override
    public Object getValueAt(int row, int column) {
        Usuarios usuario = (Usuarios) ((StructTable) dataList.get(row)).getObject();
        switch (column) {
            case 0:
                return usuario.getNombre();
            case 1:
                return usuario.getUsuario();
            case 2:
                // Shows the stored value, which after an edit is the salted hash and not the typed
                // text.
                return usuario.getClave();
            case 3:
                // A user without a group shows null.
                if (usuario.getGrupo() != null) {
                    return usuario.getGrupo().getDescripcion();
                } else {
                    return null;
                }
            case 4:
                return usuario.getEstado();
        }
        return null;
    }

    @Override
    public void setValueAt(Object value, int row, int column) {
        Usuarios usuario = (Usuarios) ((StructTable) dataList.get(row)).getObject();
        switch (column) {
            case 0:
                usuario.setNombre(value.toString());
                setUpdate(row);
                fireTableCellUpdated(row, column);
                break;
            case 1:
                usuario.setUsuario(value.toString());
                setUpdate(row);
                fireTableCellUpdated(row, column);
                break;
            case 2:
                // Committing the cell unchanged passes back the stored hash; this check stops that
                // hash from being coded again and stops a needless row update.
                if (value.toString().equals(usuario.getClave())) {
                    break;
                }
                // The typed password is stored as its salted hash, so the column shows the hash
                // afterwards.
                usuario.setClave(Tools.codificarClave(value.toString()));
                setUpdate(row);
                fireTableCellUpdated(row, column);
                break;
            case 3:
                // The value must be a GrupoUsuarios object, not the description shown; null clears
                // the group.
                usuario.setGrupo((GrupoUsuarios) value);
                setUpdate(row);
                fireTableCellUpdated(row, column);
                break;
            case 4:
                usuario.setEstado((TipoEstado) value);
                setUpdate(row);
                fireTableCellUpdated(row, column);
                break;
        }
    }
}
