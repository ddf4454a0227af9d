/*
 * Table model of AsignacionCostos rows grouped by a filter string in column 0, showing the cost's
 * description and type and the assigned value. Choosing a cost in column 1 also writes the cost
 * and product ids into the entity's key object, and column 3 takes a numeric value. getNewObject,
 * updateObject and removeObject copy or locate rows by cost within a filter group. updateObject
 * copies a row's value onto its match and flags it UPDATE, while removeObject deletes the first
 * match.
 */
package brimevel.tbm;

import java.util.Objects;

import nescer.table.enu.DataState;
import nescer.table.mod.DynamicTableModel;
import nescer.table.mod.StructTable;

import brimevel.com.DBM;
import brimevel.ent.AsignacionCostos;
import brimevel.ent.Costos;
import brimevel.ent.Productos;

public class AsignacionCostosTableModel extends DynamicTableModel
{

    public AsignacionCostosTableModel()
    {
        setVarList(AsignacionCostos.class, DBM.getDataBaseManager(), true);
        columnNames = new String[4];
        columnNames[0] = "filtro";
        columnNames[1] = "Descripción";
        columnNames[2] = "Tipo";
        columnNames[3] = "Valor";
        columnTitles = columnNames;
        setIdKey("idasignacionpk");
    }

    @Override
    public Class getColumnClass(int column)
    {
        // Column 3 reports Double, so a JTable picks its numeric editor and renderer for Valor.
        if (column == 3)
        {
            return Double.class;
        }
        return String.class;
    }

    @Override
    public boolean isCellEditable(int row, int column)
    {
        // Description and value are editable; Tipo follows from the chosen cost.
        return column == 1 || column == 3;
    }

    @Override
    public Object getValueAt(int row, int column)
    {
        if (column == 0)
        {
            return ((StructTable) dataList.get(row)).getIdfiltro();
        }
        AsignacionCostos asignacion = (AsignacionCostos) ((StructTable) dataList.get(row)).getObject();
        // Without a cost, all three entity columns are null, the value column included, even if a
        // value is stored.
        if (asignacion.getCosto() != null)
        {
            switch (column)
            {
                case 1:
                    return asignacion.getCosto().getDescripcion();
                case 2:
                    // The cost's type must be set, since its toString text is what is shown.
                    return asignacion.getCosto().getTipo().toString();
                case 3:
                    return asignacion.getValor();
                default:
                    return null;
            }
        }
        return null;
    }

    @Override
    public void setValueAt(Object value, int row, int column)
    {
        AsignacionCostos asignacion = (AsignacionCostos) ((StructTable) dataList.get(row)).getObject();
        switch (column)
        {
            case 0:
                ((StructTable) dataList.get(row)).setIdfiltro(value.toString());
                break;
            case 1:
                // setCosto must come first because the key ids are read back from the entity. The
                // value must be a non-null Costos, and the row needs a producto and a non-null
                // getIdasignacion, since all three are dereferenced.
                asignacion.setCosto((Costos) value);
                asignacion.getIdasignacion().setIdcosto(asignacion.getCosto().getIdcosto());
                asignacion.getIdasignacion().setIdproducto(asignacion.getProducto().getIdproducto());
                setUpdate(row);
                // The whole row is refreshed because Descripción and Tipo both change with the
                // cost.
                fireTableRowsUpdated(row, row);
                break;
            case 3:
                // "7.5" parses to 7.5; non-numeric text throws NumberFormatException before
                // anything changes.
                asignacion.setValor(Double.parseDouble(value.toString()));
                setUpdate(row);
                fireTableCellUpdated(row, column);
                break;
        }
    }

    /**
     * Copies cost and value from the row into a new assignment for root, which must be a
     * Productos; the key ids are not filled in here.
     */
    public Object getNewObject(Object root, int row)
    {
        AsignacionCostos asignacion = (AsignacionCostos) ((StructTable) dataList.get(row)).getObject();
        AsignacionCostos newasignacion = new AsignacionCostos();
        Productos producto = (Productos) root;
        newasignacion.setProducto(producto);
        newasignacion.setCosto(asignacion.getCosto());
        newasignacion.setValor(asignacion.getValor());
        return newasignacion;
    }

    /**
     * Uses row as the source. The first row in the filter group with the same cost, which may be
     * row itself, gets its value and is flagged UPDATE directly instead of through setUpdate, and
     * no table event fires.
     */
    public void updateObject(String filter, int row)
    {
        AsignacionCostos asignacion = (AsignacionCostos) ((StructTable) dataList.get(row)).getObject();
        for (int x = 0; x < dataList.size(); x++)
        {
            if (filter.equals(((StructTable) dataList.get(x)).getIdfiltro()))
            {
                AsignacionCostos objupdate = (AsignacionCostos) ((StructTable) dataList.get(x)).getObject();
                if (Objects.equals(objupdate.getCosto(), asignacion.getCosto()))
                {
                    objupdate.setValor(asignacion.getValor());
                    ((StructTable) dataList.get(x)).setState(DataState.UPDATE);
                    return;
                }
            }
        }
    }

    public void removeObject(String filter, Object object)
    {
        AsignacionCostos asignacion = (AsignacionCostos) object;
        // Matches by cost within the filter group, removing only the first match and doing nothing
        // when there is none.
        for (int x = 0; x < dataList.size(); x++)
        {
            if (filter.equals(((StructTable) dataList.get(x)).getIdfiltro()))
            {
                AsignacionCostos objdelete = (AsignacionCostos) ((StructTable) dataList.get(x)).getObject();
                if (Objects.equals(objdelete.getCosto(), asignacion.getCosto()))
                {
                    removeRow(x, objdelete.getIdasignacion());
                    return;
                }
            }
        }
    }
}
