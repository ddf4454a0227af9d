/*
 * Shows and edits the product lines of one combo in a Swing table, where each row of dataList is a
 * StructTable that wraps a DetalleCombo together with a DataState. cargarDatos must run first: it
 * stores the combo, adds its lines as NONE rows and appends a single EMPTY placeholder row. Each
 * cell edit goes through setValueAt, which changes the entity and then calls setUpdate. setUpdate
 * marks a saved row as UPDATE, or turns the placeholder into a NEW line in the combo's own list
 * and appends a fresh placeholder. Codes typed into the first column are resolved with a database
 * query that leaves out Insumos.
 */
package brimevel.tbm;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.persistence.EntityManager;
import javax.persistence.Query;
import javax.swing.JOptionPane;

import nescer.table.enu.DataState;
import nescer.table.mod.DynamicTableModel;
import nescer.table.mod.StructTable;

import brimevel.com.DBM;
import brimevel.ent.Combos;
import brimevel.ent.DetalleCombo;
import brimevel.ent.Insumos;
import brimevel.ent.Productos;

public class DetalleComboTableModel extends DynamicTableModel {

    /**
     * Set by cargarDatos; setUpdate adds new lines to this combo's list, so cargarDatos must have
     * run before any edit.
     */
    Combos combo;
    /**
     * Raised by setUpdate; setValueAt clears it again before returning.
     */
    private boolean isUpdate;

    public DetalleComboTableModel() {
        super();
        
        setVarList(DetalleCombo.class,DBM.getDataBaseManager(),false);

        columnNames = new String[4];
        columnNames[0] = "Codigo";
        columnNames[1] = "Descripción";
        columnNames[2] = "Cantidad";
        columnNames[3] = "Costo";
        // Both the names and the titles refer to the same array.
        columnTitles = columnNames;
        
        isUpdate = false;

        this.setIdKey("iddetalle");

    }

    @Override
    public Class getColumnClass(int column) {
        // Cantidad and Costo report Double so the table renders and edits them as numbers; the
        // other columns are text.
        switch (column) {
            case 2:
            case 3:
                return Double.class;
            default:
                return String.class;
        }
    }

    @Override
    public boolean isCellEditable(int row, int column) {
        // Costo comes from the product, so it is the only column that cannot be edited, even on
        // the placeholder row.
        return column != 3;
    }

    @Override
    public Object getValueAt(int row, int column) {
        DetalleCombo detalle = (DetalleCombo) ((StructTable) dataList.get(row)).getObject();

        // The EMPTY placeholder has no product yet, so every cell on it reads null until a code is
        // entered.
        if (detalle.getProducto() != null) {
            switch (column) {
                case 0:
                    return detalle.getProducto().getCodigo();
                case 1:
                    return detalle.getProducto().getDescripcion();
                case 2:

                    return detalle.getCantidad();
                case 3:
                    return detalle.getProducto().getCosto();
            }
        }

        return null;
    }

    @Override
    public void setValueAt(Object value, int row, int column) {
        DetalleCombo detalle = (DetalleCombo) ((StructTable) dataList.get(row)).getObject();

        switch (column) {
            case 0: {
                // A code that does not match leaves the row untouched; buscarProducto has already
                // shown the error dialog or logged the failure.
                Productos producto = buscarProducto(value.toString());

                if (producto != null) {
                    detalle.setProducto(producto);
                    setUpdate(row);
                    fireTableCellUpdated(row, column);
                }
                
                break;
            }

            case 1:
                // Expects a Productos instance from the column editor; any other type fails the
                // cast.
                detalle.setProducto((Productos) value);
                setUpdate(row);
                fireTableCellUpdated(row, column);
                break;
            case 2:
                // Non-numeric text throws NumberFormatException here, before any state change.
                detalle.setCantidad(Double.parseDouble(value.toString()));
                setUpdate(row);
                fireTableCellUpdated(row, column);
                break;
        }
        
        isUpdate = false;
    }

    @Override
    public void setUpdate(int row) {
        StructTable record = (StructTable) dataList.get(row);

        // Saved rows become UPDATE; NEW and UPDATE rows keep their state.
        if (record.getState() == DataState.NONE) {
            record.setState(DataState.UPDATE);
        } else if (record.getState() == DataState.EMPTY) {
            DetalleCombo detalle = (DetalleCombo) record.getObject();            
            // A placeholder that becomes a real line starts at quantity 1.
            detalle.setCantidad(1d);
            record.setState(DataState.NEW);
            
            // Adding the entity to the combo's own list ties the new line to the combo.
            combo.getDetalleComboList().add(detalle);

            // A new placeholder is added only when the last row was converted, so the table keeps
            // one trailing EMPTY row.
            if (row == getRowCount() - 1) {
                addRow(new DetalleCombo(), DataState.EMPTY);
            }
        }
        
        isUpdate = true;
    }

    public boolean isUpdate() {
        return isUpdate;
    }

    public void cargarDatos(Combos combo) {
        clearData();
        
        this.combo = combo;

        if (combo.getDetalleComboList() != null) {
            for (DetalleCombo detalle : combo.getDetalleComboList()) {
                addRow(detalle, DataState.NONE);                
            }
        } else {
            // A null list is replaced with an empty one so that setUpdate can add lines to it.
            combo.setDetalleComboList(new ArrayList<>());
        }
        
        addRow(new DetalleCombo(), DataState.EMPTY);
    }

    private Productos buscarProducto(String codigo) {
        Productos producto = null;

        EntityManager em = getDataBaseManager().getEntityManagerFactory().createEntityManager();
        
        try {
            // Matches the code exactly and uses the TYPE filter to drop Insumos entities from the
            // Productos hierarchy.
            Query qr = em.createQuery("SELECT p FROM Productos p WHERE p.codigo = :codigo AND TYPE(p) != :type", Productos.class);
            qr.setParameter("codigo", codigo);
            qr.setParameter("type", Insumos.class);

            List<Productos> productoslist = qr.getResultList();

            if (!productoslist.isEmpty()) {
                // If several products share the code, the first one returned is used.
                producto = productoslist.get(0);
            } else {
                JOptionPane.showMessageDialog(null, "Código no valido", "Productos", JOptionPane.ERROR_MESSAGE);
            }
            
        } catch (Exception ex) {
            // A failed query is only logged, and null is returned, so the edit is ignored.
            Logger.getLogger(DetalleComboTableModel.class.getName()).log(Level.SEVERE, null, ex);
        } finally {
            // Each lookup opens its own EntityManager and closes it even when the query fails.
            em.close();
        }

        return producto;
    }
}
