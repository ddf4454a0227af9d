/*
 * Backs a four-row, two-column password-change form. Column 0 holds fixed labels, and column 1
 * holds the user name and three password entries; each cell is tied to a key string through
 * addToLabelMap and addToDataMap. getValueAt and setValueAt dispatch on those keys, reading the
 * user name from the Usuarios entity and the three entries from fields kept only in this model.
 * Password cells get their own editor and renderer, registered by row and column. Save checks the
 * entries, stores the encoded new key on the entity, persists it through the JPA controller and
 * then clears the entries.
 */
package brimevel.spm;

import javax.swing.JOptionPane;

import nescer.table.spn.SpanModel;
import nescer.table.utl.PassworCelldRenderer;
import nescer.table.utl.PasswordCellEditor;
import nescer.table.utl.SpanCellEditor;
import nescer.table.utl.SpanCellRenderer;

import brimevel.com.DBM;
import brimevel.ent.Usuarios;
import brimevel.utl.Tools;

public class UsuarioSpanModel extends SpanModel
{

    /**
     * Entity whose name is shown in row 0 and whose stored key Save checks and replaces; it is
     * final, so the form always edits the user given to the constructor.
     */
    private final Usuarios usuario;
    private String claveactual;
    private String confirclave;
    private String nuevaclave;

    /**
     * clearData runs last so the three entry fields start as empty strings rather than null, which
     * Save needs when it calls trim on them.
     */
    public UsuarioSpanModel(Usuarios usuario)
    {
        super(new String[]
        {
            "Col1", "Col2"
        }, Usuarios.class);
        addToLabelMap(0, 0, " Usuario:");
        addToDataMap(0, 1, "usuario");
        addToLabelMap(1, 0, " Clave Actual:");
        addToDataMap(1, 1, "claveactual");
        addToLabelMap(2, 0, " Nueva Clave:");
        addToDataMap(2, 1, "nuevaclave");
        addToLabelMap(3, 0, " Confirmar Clave:");
        addToDataMap(3, 1, "confirclave");
        this.usuario = usuario;
        setCellEditor();
        setCellRenderer();
        clearData();
    }

    /**
     * Fixed at 4 to match the four label and data pairs mapped in the constructor; adding a form
     * row means changing this count too.
     */
    public int getRowCount()
    {
        return 4;
    }

    @Override
    public Object getValueAt(int row, int column)
    {
        if (isLabelCell(row, column))
        {
            return getLabelMap(row, column);
        }
        // Cells without a data key return null, and a key not handled below falls back to the base
        // model.
        String dato = getDataMap(row, column);
        if (dato == null)
        {
            return null;
        }
        switch (dato)
        {
            case "usuario":
                return usuario.getUsuario();
            case "claveactual":
                return claveactual;
            case "nuevaclave":
                return nuevaclave;
            case "confirclave":
                return confirclave;
            default:
                return super.getValueAt(row, column);
        }
    }

    @Override
    public void setValueAt(Object value, int row, int column)
    {
        // Label cells have no data key, so writes to column 0 are ignored. Each handled key fires
        // a row update, and fireTableCellUpdated then fires again for the same cell.
        String dato = getDataMap(row, column);
        if (dato != null)
        {
            switch (dato)
            {
                case "usuario":
                    usuario.setUsuario(value.toString());
                    fireTableRowsUpdated(row, row);
                    break;
                case "claveactual":
                    claveactual = value.toString();
                    fireTableRowsUpdated(row, row);
                    break;
                case "nuevaclave":
                    nuevaclave = value.toString();
                    fireTableRowsUpdated(row, row);
                    break;
                case "confirclave":
                    confirclave = value.toString();
                    fireTableRowsUpdated(row, row);
                    break;
                default:
                    super.setValueAt(value, row, column);
                    break;
            }
            fireTableCellUpdated(row, column);
        }
    }

    @Override
    public void clearData()
    {
        super.clearData();
        // Reset to empty strings, not null, so the trim checks in Save work after a save or right
        // after construction.
        claveactual = "";
        confirclave = "";
        nuevaclave = "";
    }

    @Override
    public void setCellEditor()
    {
        cellEditor = new SpanCellEditor();
        // Rows 1 to 3 of column 1 are the password cells; row 0 is not registered here, so the
        // user name keeps ordinary editing.
        cellEditor.setEditor(1, 1, new PasswordCellEditor());
        cellEditor.setEditor(2, 1, new PasswordCellEditor());
        cellEditor.setEditor(3, 1, new PasswordCellEditor());
    }

    @Override
    public void setCellRenderer()
    {
        cellRenderer = new SpanCellRenderer();
        cellRenderer.setRenderer(1, 1, new PassworCelldRenderer());
        cellRenderer.setRenderer(2, 1, new PassworCelldRenderer());
        cellRenderer.setRenderer(3, 1, new PassworCelldRenderer());
    }

    public void Save()
    {
        // Blank or whitespace-only entries stop the save. The later comparisons use the untrimmed
        // text, so " abc" and "abc" count as different keys.
        if (claveactual.trim().isEmpty() || nuevaclave.trim().isEmpty() || confirclave.trim().isEmpty())
        {
            JOptionPane.showMessageDialog(null, "Debe llenar los campos requeridos.", "Editar Usuario", JOptionPane.ERROR_MESSAGE);
            return;
        }
        // The typed current key is checked against the stored value with Tools.verificarClave.
        // Only if that passes is the new and confirm pair compared, and only an exact match is
        // encoded and persisted.
        if (Tools.verificarClave(claveactual, usuario.getClave()))
        {
            if (nuevaclave.equals(confirclave))
            {
                usuario.setClave(Tools.codificarClave(nuevaclave));
                DBM.getJpaController(Usuarios.class).edit(usuario);
                // Entries are cleared only after a successful edit; on each error path they stay
                // so the user can correct them.
                clearData();
            }
            else
            {
                JOptionPane.showMessageDialog(null, "Nueva clave y confirmar clave son diferentes.", "Editar Usuario", JOptionPane.ERROR_MESSAGE);
            }
        }
        else
        {
            JOptionPane.showMessageDialog(null, "Clave de usuario actual no válida", "Editar Usuario", JOptionPane.ERROR_MESSAGE);
        }
    }

}
