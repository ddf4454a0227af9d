/*
 * Table model of AsignacionCajas rows grouped by a filter string that is kept on each row wrapper
 * in column 0, not on the entity. The other columns show the assigned box's description, the
 * terminal's name and the user text. getNewObject builds a fresh assignment for a given Almacenes
 * root that reuses a row's box. removeObject deletes the first row of a filter group whose box
 * matches a given assignment, so both methods key on box identity within a filter.
 */
package brimevel.tbm;

import java.util.Objects;

import nescer.table.mod.DynamicTableModel;
import nescer.table.mod.StructTable;

import brimevel.com.DBM;
import brimevel.ent.Almacenes;
import brimevel.ent.AsignacionCajas;
import brimevel.ent.Cajas;
import brimevel.ent.Terminales;

public class AsignacionCajasTableModel extends DynamicTableModel
{

    public AsignacionCajasTableModel()
    {
        setVarList(AsignacionCajas.class, DBM.getDataBaseManager(), true);
        // Column 0 carries the row's filter id rather than entity data; columns 1 to 3 map to box,
        // terminal and user in getValueAt and setValueAt.
        columnNames = new String[4];
        columnNames[0] = "filtro";
        columnNames[1] = "Caja";
        columnNames[2] = "Terminal";
        columnNames[3] = "User";
        columnTitles = columnNames;
        setIdKey("idasignacion");
    }

    @Override
    public Class getColumnClass(int column)
    {
        return String.class;
    }

    @Override
    public boolean isCellEditable(int row, int column)
    {
        return true;
    }

    @Override
    public Object getValueAt(int row, int column)
    {
        // Column 0 is answered from the wrapper's filter id, before the entity is fetched.
        if (column == 0)
        {
            return ((StructTable) dataList.get(row)).getIdfiltro();
        }
        AsignacionCajas asignacion = (AsignacionCajas) ((StructTable) dataList.get(row)).getObject();
        switch (column)
        {
            case 1:
                // A null box or terminal shows as a null cell instead of failing.
                if (asignacion.getCaja() != null)
                {
                    return asignacion.getCaja().getDescripcion();
                }
                return null;
            case 2:
                if (asignacion.getTerminal() != null)
                {
                    return asignacion.getTerminal().getNombre();
                }
                return null;
            case 3:
                return asignacion.getUser();
            default:
                return null;
        }
    }

    @Override
    public void setValueAt(Object value, int row, int column)
    {
        AsignacionCajas asignacion = (AsignacionCajas) ((StructTable) dataList.get(row)).getObject();
        switch (column)
        {
            // Setting the filter id changes only the wrapper: the row is not marked through
            // setUpdate and no event fires.
            case 0:
                ((StructTable) dataList.get(row)).setIdfiltro(value.toString());
                break;
            case 1:
                // Values for columns 1 and 2 must be Cajas and Terminales instances or null; a
                // typed string would fail the cast.
                asignacion.setCaja((Cajas) value);
                setUpdate(row);
                fireTableCellUpdated(row, column);
                break;
            case 2:
                asignacion.setTerminal((Terminales) value);
                setUpdate(row);
                fireTableCellUpdated(row, column);
                break;
            case 3:
                asignacion.setUser(value.toString());
                setUpdate(row);
                fireTableCellUpdated(row, column);
                break;
        }
    }

    /**
     * Sets only almacen and caja; the terminal and user are left unset. root must be an Almacenes.
     */
    public Object getNewObject(Object root, int row)
    {
        AsignacionCajas asignacion = (AsignacionCajas) ((StructTable) dataList.get(row)).getObject();
        AsignacionCajas newasignacion = new AsignacionCajas();
        Almacenes almacen = (Almacenes) root;
        newasignacion.setAlmacen(almacen);
        newasignacion.setCaja(asignacion.getCaja());
        return newasignacion;
    }

    public void removeObject(String filter, Object object)
    {
        AsignacionCajas asignacion = (AsignacionCajas) object;
        // Objects.equals treats two null boxes as equal. Only the first match in the filter group
        // is removed, and nothing happens when there is no match.
        for (int x = 0; x < dataList.size(); x++)
        {
            if (filter.equals(((StructTable) dataList.get(x)).getIdfiltro()))
            {
                AsignacionCajas objdelete = (AsignacionCajas) ((StructTable) dataList.get(x)).getObject();
                if (Objects.equals(objdelete.getCaja(), asignacion.getCaja()))
                {
                    removeRow(x, objdelete.getIdasignacion());
                    return;
                }
            }
        }
    }
}
