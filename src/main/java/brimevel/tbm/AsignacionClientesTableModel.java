/*
 * Table model of AsignacionClientes rows. Each wrapper carries a filter string in column 0, and
 * columns 1 to 3 show the assigned client's code, name and locality. Only the name column is
 * editable, and a client picked there fills all three client columns at once. getNewObject copies
 * a row's client into a new assignment for a given Vendedores root. removeObject deletes the first
 * row of a filter group assigned to the same client.
 */
package brimevel.tbm;

import java.util.Objects;

import nescer.table.mod.DynamicTableModel;
import nescer.table.mod.StructTable;

import brimevel.com.DBM;
import brimevel.ent.AsignacionClientes;
import brimevel.ent.Clientes;
import brimevel.ent.Vendedores;

public class AsignacionClientesTableModel extends DynamicTableModel
{

    public AsignacionClientesTableModel()
    {
        setVarList(AsignacionClientes.class, DBM.getDataBaseManager(), true);
        columnNames = new String[4];
        columnNames[0] = "filtro";
        columnNames[1] = "Codigo";
        columnNames[2] = "Nombre";
        columnNames[3] = "Localidad";
        columnTitles = columnNames;
        setIdKey("idasignacionpk");
    }

    @Override
    public Class getColumnClass(int column)
    {
        return String.class;
    }

    @Override
    public boolean isCellEditable(int row, int column)
    {
        // Only column 2 accepts edits; choosing a client there also sets the code and locality,
        // which are read from the same client.
        return column == 2;
    }

    @Override
    public Object getValueAt(int row, int column)
    {
        if (column == 0)
        {
            return ((StructTable) dataList.get(row)).getIdfiltro();
        }
        AsignacionClientes asignacion = (AsignacionClientes) ((StructTable) dataList.get(row)).getObject();
        // Without a client, every entity column returns null.
        if (asignacion.getCliente() != null)
        {
            switch (column)
            {
                case 1:
                    return asignacion.getCliente().getCodigo();
                case 2:
                    return asignacion.getCliente().getNombre();
                case 3:
                    return asignacion.getCliente().getLocalidad();
                default:
                    return null;
            }
        }
        return null;
    }

    @Override
    public void setValueAt(Object value, int row, int column)
    {
        AsignacionClientes asignacion = (AsignacionClientes) ((StructTable) dataList.get(row)).getObject();
        switch (column)
        {
            // A filter change stays on the wrapper, with no setUpdate call and no event.
            case 0:
                ((StructTable) dataList.get(row)).setIdfiltro(value.toString());
                break;
            case 2:
                // The value must be a Clientes or null. The whole row is refreshed because columns
                // 1 and 3 change with the client.
                asignacion.setCliente((Clientes) value);
                setUpdate(row);
                fireTableRowsUpdated(row, row);
                break;
        }
    }

    /**
     * Sets only vendedor and cliente; root must be a Vendedores.
     */
    public Object getNewObject(Object root, int row)
    {
        AsignacionClientes asignacion = (AsignacionClientes) ((StructTable) dataList.get(row)).getObject();
        AsignacionClientes newasignacion = new AsignacionClientes();
        Vendedores vendedor = (Vendedores) root;
        newasignacion.setVendedor(vendedor);
        newasignacion.setCliente(asignacion.getCliente());
        return newasignacion;
    }

    public void removeObject(String filter, Object object)
    {
        AsignacionClientes asignacion = (AsignacionClientes) object;
        // First-match removal within the filter group, comparing clients with Objects.equals so
        // that two nulls match.
        for (int x = 0; x < dataList.size(); x++)
        {
            if (filter.equals(((StructTable) dataList.get(x)).getIdfiltro()))
            {
                AsignacionClientes objdelete = (AsignacionClientes) ((StructTable) dataList.get(x)).getObject();
                if (Objects.equals(objdelete.getCliente(), asignacion.getCliente()))
                {
                    removeRow(x, objdelete.getIdasignacion());
                    return;
                }
            }
        }
    }
}
