/*
 * Keeps the list of extra costs charged to a purchase. Each row holds a cost type, an amount,
 * notes and an "apply to all" flag. Edits write into the row's CostosCompra and mark it updated;
 * amount text that does not parse is ignored. `cargarDatos()` adds a blank row, and
 * `cargarDatos(Compras)` loads a purchase's saved costs in their stored order. `Save(Compras)`
 * attaches every row to the purchase and numbers it before the base save runs. `SumCostos` and
 * `getTotal` both add the amounts, but only `getTotal` skips blank rows.
 */
package brimevel.tbm;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.persistence.EntityManager;
import javax.persistence.Query;

import nescer.table.enu.DataState;
import nescer.table.mod.DynamicTableModel;
import nescer.table.mod.StructTable;
import nescer.tools.utl.NsrTools;

import brimevel.com.DBM;
import brimevel.ent.Compras;
import brimevel.ent.Costos;
import brimevel.ent.CostosCompra;

public class CostosCompraTableModel extends DynamicTableModel {

    public CostosCompraTableModel() {
        
        setVarList(CostosCompra.class, DBM.getDataBaseManager(), false);
        columnNames = new String[4];
        columnNames[0] = "Descripcion";
        columnNames[1] = "Monto";
        columnNames[2] = "Observaciones";
        columnNames[3] = "Todos";
        
        columnTitles = columnNames;
        // Rows are keyed by the embedded key `idccomprapk`.
        setIdKey("idccomprapk");
    }

    @Override
    public boolean isCellEditable(int row, int column) {
        
        // All columns are editable unless the model is read-only.
        return !isReadOnly();
    }

    @Override
    public Class getColumnClass(int column) {
        
        // A column outside 0 to 3 reports a null class.
        Class clase = null;

        switch (column) {
            case 0:
            case 2:
                clase = String.class;
                break;
            case 1:
                clase = Double.class;
                break;
            case 3:
                clase = Boolean.class;
                break;
        }
        return clase;
    }

    @Override
    public Object getValueAt(int row, int column) {
        
        CostosCompra costo = (CostosCompra) ((StructTable) dataList.get(row)).getObject();
        
        // A row with no cost type chosen shows every cell empty, amount and flag included.
        if (costo.getCosto()!=null){
            switch (column) {
                case 0:
                    return costo.getCosto().getDescripcion();
                case 1:
                    return costo.getMonto();
                case 2:
                    return costo.getObservaciones();
                case 3:
                    return costo.isAplicar();
                default:
                    return null;
            }
        } else {
            return null;
        }
    }

    @Override
    public void setValueAt(Object value, int row, int column) {
        
        CostosCompra costo = (CostosCompra) ((StructTable) dataList.get(row)).getObject();
        switch (column) {
            case 0:
                costo.setCosto((Costos) value);
                setUpdate(row);
                fireTableCellUpdated(row, column);
                break;
            case 1:
                // Non-numeric amount text is dropped: the amount stays, the row is not marked, and
                // no event fires. The value must not be null, since `toString` is called on it.
                if (NsrTools.isDouble(value.toString())) {
                    costo.setMonto(Double.parseDouble(value.toString()));
                    setUpdate(row);
                    fireTableCellUpdated(row, column);
                }
                break;
            case 2:
                costo.setObservaciones(value.toString());
                setUpdate(row);
                fireTableCellUpdated(row, column);
                break;
            case 3:
                // Column 3 expects a Boolean from a checkbox editor.
                costo.setAplicar((Boolean) value);
                setUpdate(row);
                fireTableCellUpdated(row, column);
                break;
        }        
    }

    public void Save(Compras compra) {
        
        CostosCompra costo;
        
        for (int i = 0; i < dataList.size(); i++) {
            
            costo = (CostosCompra) ((StructTable) dataList.get(i)).getObject();
            costo.setCompra(compra);
            // Order is the 1-based row position, so the third row gets 3. Rows are renumbered this
            // way on every save.
            costo.setOrden((short) (i + 1));
            // The base save runs inside the loop, once after each row is linked and numbered.
            super.Save();
        }
    }

    public Double SumCostos() {
        
        Double sum = 0.0;
        CostosCompra costo;
        
        for (int i = 0; i < dataList.size(); i++) {
            costo = (CostosCompra) ((StructTable) dataList.get(i)).getObject();
            // Adds every row's amount, including a blank row; compare `getTotal`, which leaves
            // blank rows out.
            sum += costo.getMonto();
        }
        return sum;
    }

    @Override
    public void cargarDatos() {
        
        // This overload loads nothing; it only appends one blank row for a new entry.
        addRow(new CostosCompra(), DataState.EMPTY);
    }
    
    public void cargarDatos(Compras compra) {
        
        List<Object> reslutlist;
        
        EntityManager em = getDataBaseManager().getEntityManagerFactory().createEntityManager();
        
        try {
            
            Query qr = em.createQuery("SELECT c FROM CostosCompra c WHERE c.idcompra = :compra "
                    + "ORDER BY c.orden", CostosCompra.class);
            qr.setParameter("compra", compra);
            
            reslutlist = qr.getResultList();
            
            // The base loader receives the purchase's costs already sorted by `orden`.
            super.cargarDatos(reslutlist);
            
        } catch (Exception ex) {
            Logger.getLogger(CostosCompraTableModel.class.getName()).log(Level.SEVERE, null, ex);
        } finally {
            em.close();
        }
    }

    public double getTotal() {

        double total = 0;
        int index = 0;

        for (index = 0; index < dataList.size(); index++) {
            // EMPTY rows are left out. For example, rows of 10 and 5 plus a blank row give 15.
            if (((StructTable) dataList.get(index)).getState() != DataState.EMPTY) {
                total += ((CostosCompra) ((StructTable) dataList.get(index)).getObject()).getMonto();
            }
        }
        return total;
    }
}
