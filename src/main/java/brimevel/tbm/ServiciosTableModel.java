/*
 * Edits service records in a four-column grid of code, description, family and detail, with the
 * family header taken from the system settings. Text columns write the value's string to the
 * entity, mark the row and refresh the cell. The family column accepts a Familias object or null
 * directly, or creates and stores a new family from typed text once the user confirms.
 */
package brimevel.tbm;

import javax.swing.JOptionPane;

import nescer.table.mod.DynamicTableModel;
import nescer.table.mod.StructTable;

import brimevel.Sistema;
import brimevel.com.DBM;
import brimevel.ent.Familias;
import brimevel.ent.Servicios;

public class ServiciosTableModel extends DynamicTableModel {

    public ServiciosTableModel() {
        super();
        setVarList(Servicios.class, DBM.getDataBaseManager(), false);
        columnNames = new String[4];
        columnNames[0] = "Código";
        columnNames[1] = "Descripción";
        columnNames[2] = Sistema.getInstance().getFamiliaDescrip();
        columnNames[3] = "Detalle";
        columnTitles = columnNames;
        setIdKey("idproducto");
    }

    @Override
    public boolean isCellEditable(int row, int column) {
        // Every column, including the family, accepts edits.
        return true;
    }

    @Override
    public Class getColumnClass(int column) {
        return String.class;
    }

    @Override
    public Object getValueAt(int row, int column) {
        Servicios servicio = (Servicios) ((StructTable) dataList.get(row)).getObject();
        switch (column) {
            case 0:
                return servicio.getCodigo();
            case 1:
                return servicio.getDescripcion();
            case 2:
                // A service without a family shows an empty string rather than null.
                if (servicio.getFamilia() != null) {
                    return servicio.getFamilia().getDescripcion();
                }
                return "";
            case 3:
                return servicio.getDetalle();
        }
        return null;
    }

    @Override
    public void setValueAt(Object value, int row, int column) {
        Servicios servicio = (Servicios) ((StructTable) dataList.get(row)).getObject();
        switch (column) {
            case 0:
                servicio.setCodigo(value.toString());
                setUpdate(row);
                fireTableCellUpdated(row, column);
                break;
            case 1:
                servicio.setDescripcion(value.toString());
                setUpdate(row);
                fireTableCellUpdated(row, column);
                break;
            case 2:
                // A Familias object or null is taken as is. Any other value, such as text typed
                // into the cell, asks whether to create a family with that text as description.
                if (value == null || value instanceof Familias) {
                    servicio.setFamilia((Familias) value);
                    setUpdate(row);
                    fireTableCellUpdated(row, column);
                } else if (JOptionPane.showConfirmDialog(null,
                        "¿Desea crear la Familia " + value.toString() + "?",
                        "Nueva Familia",
                        JOptionPane.YES_NO_OPTION,
                        JOptionPane.QUESTION_MESSAGE) == JOptionPane.YES_OPTION) {
                    Familias familia = new Familias();
                    familia.setDescripcion(value.toString());
                    // The family is stored before it is assigned, so the service points to a
                    // persisted family. Answering No leaves the service unchanged.
                    DBM.getJpaController(Familias.class).create(familia);
                    servicio.setFamilia(familia);
                    setUpdate(row);
                    fireTableCellUpdated(row, column);
                }
                break;
            case 3:
                servicio.setDetalle(value.toString());
                setUpdate(row);
                fireTableCellUpdated(row, column);
                break;
        }
    }
}
