/*
 * Table model for product price assignments, with one row per AsignacionPrecios, each tagged with
 * its product id as the filter value shown in column 0. Rows come from cargarDatos, or from
 * addPrecio and addPrecios, which load one product's assignments. cargarDatos loads every
 * assignment, or only those whose product has the entity type given to the constructor. addPrecios
 * clears the model first and addPrecio does not. All three order a product's assignments by valor
 * descending. A discount price with a root allows only description, minimum quantity and default
 * to change, and choosing a new price in column 1 also rewrites the assignment's composite key.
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

import brimevel.com.DBM;
import brimevel.ent.AsignacionPrecios;
import brimevel.ent.Precios;
import brimevel.ent.Productos;
import brimevel.enu.TipoPrecio;

public class AsignacionPreciosTableModel extends DynamicTableModel {

    /**
     * Last result list of cargarDatos.
     */
    private List<AsignacionPrecios> pbList;
    /**
     * Product entity class that filters cargarDatos; null, as the no-argument constructor sets it,
     * loads assignments of every product type.
     */
    private Class dClass;
    
    public AsignacionPreciosTableModel() {
        this(null);
    }
    
    public AsignacionPreciosTableModel(Class dclass) {
        super();
        super.setVarList(AsignacionPrecios.class, DBM.getDataBaseManager(), true);
        
        columnNames = new String[7];
        columnNames[0] = "filtro";
        columnNames[1] = "Descripción";
        columnNames[2] = "Tipo";
        columnNames[3] = "Precio Venta";
        columnNames[4] = "% Ganancia";
        columnNames[5] = "Cantidad Minima";
        columnNames[6] = "Predeterminado";
        columnTitles = columnNames;
        dClass = dclass;
        setIdKey("idasignacionpk");
    }
    
    @Override
    public Class getColumnClass(int column) {
        // Columns 3 to 5 (sale price, percentage, minimum quantity) are numeric and 6 is a
        // checkbox; filtro, description and type are shown as text.
        switch (column) {
            case 3:
            case 4:
            case 5:
                return Double.class;
            case 6:
                return Boolean.class;
            default:
                return String.class;
        }
    }
    
    @Override
    public boolean isCellEditable(int row, int column) {
        AsignacionPrecios asignacion = (AsignacionPrecios) ((StructTable) dataList.get(row)).getObject();
        // A discount price derived from a root price allows edits only to columns 1, 5 and 6. Any
        // other row may edit every column except the filter id (0) and the type (2), which follows
        // the chosen price.
        if (asignacion.getPrecio() != null 
                && asignacion.getPrecio().getRaiz() != null
                && asignacion.getPrecio().getTipo() == TipoPrecio.DESCUENTO) {
            return column == 1 || column == 5 || column == 6;
        } else {
            return column != 0 && column != 2;
        }        
    } 

    @Override
    public Object getValueAt(int row, int column) {
        // Column 0 comes from the row wrapper, not the entity, so it is answered before the price
        // check and shows even when no price is set.
        if (column == 0) return ((StructTable) dataList.get(row)).getIdfiltro();
        
        AsignacionPrecios asignacion = (AsignacionPrecios) ((StructTable) dataList.get(row)).getObject();
        // Without a price, every entity column reads as empty.
        if (asignacion.getPrecio() != null) {
            switch (column) {
                case 1:
                    return asignacion.getPrecio().getDescripcion();
                case 2:
                    return asignacion.getPrecio().getTipo().toString();
                case 3:
                    // A non-percentage price with no root shows the assignment's own valor;
                    // percentage prices and prices with a root show getValorPrecio instead. For
                    // example, a PORCENTAJE price with no root still goes to getValorPrecio.
                    if (asignacion.getPrecio().getTipo() != TipoPrecio.PORCENTAJE && asignacion.getPrecio().getRaiz() == null) {
                        return asignacion.getValor();
                    } else {
                        return asignacion.getValorPrecio();
                    }
                case 4:
                    return asignacion.getPorcentaje();
                case 5:
                    return asignacion.getCantidadMin();
                case 6:
                    return asignacion.isPredeterminado();
            }
        }
        return null;
    }

    @Override
    public void setValueAt(Object value, int row, int column) {
        AsignacionPrecios asignacion = (AsignacionPrecios) ((StructTable) dataList.get(row)).getObject();
        switch (column) {
            case 0:
                ((StructTable) dataList.get(row)).setIdfiltro(value.toString());
                break;
            case 1:
                asignacion.setPrecio((Precios)value);
                // Choosing a discount price copies that price's value onto the assignment.
                if (asignacion.getPrecio().getTipo() == TipoPrecio.DESCUENTO)
                    asignacion.setValor(asignacion.getPrecio().getValor());
                
                setUpdate(row);
                // The composite key is rebuilt from the new price and the row's product, so the
                // assignment must already carry a product. The whole row is refreshed because
                // description, type and sale price all follow the price.
                asignacion.getIdasignacion().setIdprecio(asignacion.getPrecio().getIdprecio());
                asignacion.getIdasignacion().setIdproducto(asignacion.getProducto().getIdproducto());
                fireTableRowsUpdated(row, row);   
                break;
            case 3:
                // Parsing the string form accepts both numbers and numeric text; non-numeric text
                // throws NumberFormatException.
                asignacion.setValor(Double.parseDouble(value.toString()));
                setUpdate(row);
                fireTableCellUpdated(row, column);
                break;
            case 4:
                asignacion.setPorcentaje(Double.parseDouble(value.toString()));
                setUpdate(row);
                fireTableCellUpdated(row, column);
                break;
            case 5:
                // A null clears the minimum quantity instead of being parsed.
                if (value == null)
                    asignacion.setCantidadMin(null);
                else
                    asignacion.setCantidadMin(Double.parseDouble(value.toString()));
                
                setUpdate(row);
                fireTableCellUpdated(row, column);
                break;
            case 6:                
                asignacion.setPredeterminado((Boolean)value);
                setUpdate(row);
                fireTableCellUpdated(row, column);
                break;
        }
    }
    
    /**
     * Appends the product's assignments to the rows already present, each tagged with the product
     * id; on failure the error is logged and rows added before it stay.
     */
    public void addPrecio(Productos producto) {
        List<AsignacionPrecios> resultlist;
        EntityManager em = getDataBaseManager().getEntityManagerFactory().createEntityManager();
        try {
            Query qr = em.createQuery("SELECT a FROM AsignacionPrecios a WHERE a.idproducto = :producto ORDER BY a.valor DESC",AsignacionPrecios.class);
            qr.setParameter("producto", producto);
            resultlist = qr.getResultList();
            for (AsignacionPrecios asignacion : resultlist) {
                addRow(asignacion, DataState.NONE, producto.getIdproducto().toString());
            }
        } catch (Exception ex) {
            Logger.getLogger(AsignacionPreciosTableModel.class.getName()).log(Level.SEVERE, null, ex);
        } finally {
            em.close();
        }
    }
    
    public void addPrecios(Productos producto){
        List<AsignacionPrecios> resultlist;
        EntityManager em = getDataBaseManager().getEntityManagerFactory().createEntityManager();
        try {
            // Unlike addPrecio, this empties the model first, so afterwards it holds only this
            // product's assignments.
            clearData();
            Query qr = em.createQuery("SELECT a FROM AsignacionPrecios a WHERE a.idproducto = :producto ORDER BY a.valor DESC",AsignacionPrecios.class);
            qr.setParameter("producto", producto);
            resultlist = qr.getResultList();
            for (AsignacionPrecios asignacion : resultlist) {
                addRow(asignacion, DataState.NONE, producto.getIdproducto().toString());
            }
        } catch (Exception ex) {
            Logger.getLogger(AsignacionPreciosTableModel.class.getName()).log(Level.SEVERE, null, ex);
        } finally {
            em.close();
        }
    }

    @Override
    public void cargarDatos() {
        Query qc;
        EntityManager em = getDataBaseManager().getEntityManagerFactory().createEntityManager();
        try {
            clearData();
            if (dClass == null){
                // Ordering by product, then valor descending, keeps each product's rows together
                // with the highest value first.
                qc = em.createQuery("SELECT a FROM AsignacionPrecios a ORDER BY a.idproducto, a.valor DESC",AsignacionPrecios.class);
            } else {
                qc = em.createQuery("SELECT a FROM AsignacionPrecios a WHERE TYPE(a.idproducto) = :type ORDER BY a.idproducto, a.valor DESC",AsignacionPrecios.class);
                qc.setParameter("type", dClass);
            }

            pbList = qc.getResultList();
            if (!pbList.isEmpty()) {
                for (AsignacionPrecios asignacion : pbList) {
                    // Each row's filter id is its own product id, since this query can return
                    // several products.
                    addRow(asignacion,DataState.NONE, asignacion.getProducto().getIdproducto().toString());
                }
            }
        } catch (Exception ex) {
            Logger.getLogger(AsignacionPreciosTableModel.class.getName()).log(Level.SEVERE, null, ex);
        } finally {
            em.close();
        }
    }
    
}
