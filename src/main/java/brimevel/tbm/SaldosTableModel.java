/*
 * Builds a read-only table of one product's stock movements, with one row for each warehouse that
 * appears in its operations. setProducto chooses the product, and cargarDatos then reloads from
 * the database. It sums DetalleOperacion entrada and salida, grouped by the warehouse of each
 * line's operation. Both sums are divided by the product unit's unidades and rounded to that
 * unit's decimales. Each group becomes a KardexProductos row whose saldo is entrada minus salida.
 * Cell edits and Save do nothing.
 */
package brimevel.tbm;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.persistence.EntityManager;
import javax.persistence.Query;

import nescer.table.enu.DataState;
import nescer.table.mod.DynamicTableModel;
import nescer.table.mod.StructTable;

import brimevel.bns.KardexProductos;
import brimevel.com.DBM;
import brimevel.ent.Productos;

public class SaldosTableModel extends DynamicTableModel {

    /**
     * Stays null until setProducto is called. While it is null, cargarDatos does nothing.
     */
    private Productos producto;

    public SaldosTableModel() {
        super.setVarList(KardexProductos.class, DBM.getDataBaseManager(), false);
        super.columnNames = new String[4];
        super.columnNames[0] = "Almacen";
        super.columnNames[1] = "Entradas";
        super.columnNames[2] = "Salidas";
        super.columnNames[3] = "Existencia";
        super.columnTitles = super.columnNames;
        this.producto = null;
        // Marks the base model read-only, in line with the no-op setValueAt and Save below.
        super.setReadOnly(true);
    }

    @Override
    public boolean isCellEditable(int row, int column) {
        return false;
    }

    @Override
    public Class getColumnClass(int column) {
        switch (column) {
            case 1:
            case 2:
            case 3:
                return Double.class;
            default:
                return String.class;
        }
    }

    @Override
    public Object getValueAt(int row, int column) {
        KardexProductos kardex = (KardexProductos) ((StructTable) super.dataList.get(row)).getObject();
        switch (column) {
            case 0:
                return kardex.getDescripcion();
            case 1:
                return kardex.getEntrada();
            case 2:
                return kardex.getSalida();
            case 3:
                return kardex.getSaldo();
            default:
                return null;
        }
    }

    @Override
    public void setValueAt(Object value, int row, int column) {
    }

    @Override
    public void Save() {
    }

    @Override
    public boolean DataValidate() {
        return true;
    }

    @Override
    public void cargarDatos() {
        EntityManager em = null;

        try {
            if (this.producto != null) {
                // Rows are cleared before querying, so a reload for another product drops the old
                // rows. If the query then fails, the table stays empty.
                super.clearData();
                em = super.getDataBaseManager().getEntityManagerFactory().createEntityManager();

                // Each result row is an array of warehouse, summed entrada and summed salida. The
                // product is matched as an entity through a parameter.
                Query qr = em.createQuery("SELECT d.idoperacion.idalmacen, SUM(d.entrada), SUM(d.salida) FROM DetalleOperacion d WHERE d.idproducto = :articulo GROUP BY d.idoperacion.idalmacen");
                qr.setParameter("articulo", this.producto);
                List<Object[]> objectlist = qr.getResultList();
                // A unit whose unidades is zero makes divide throw. The exception is logged, and
                // only the rows added before it remain.
                BigDecimal unidades = new BigDecimal(this.producto.getUnidad().getUnidades().doubleValue());
                int decimales = this.producto.getUnidad().getDecimales();
                
                for(Object[] object : objectlist){
                    KardexProductos kardex = new KardexProductos();
                    kardex.setProducto(this.producto);
                    // The warehouse object's toString text is used as the Almacen column value.
                    kardex.setDescripcion(object[0].toString());                                        
                    BigDecimal cantidad = new BigDecimal(object[1].toString());
                    // Example: summed entrada 30 with unidades 12 and decimales 2 gives 2.50.
                    // HALF_EVEN sends exact halves to the even digit.
                    cantidad = cantidad.divide(unidades, decimales, RoundingMode.HALF_EVEN);
                    kardex.setEntrada(cantidad.doubleValue());
                    cantidad = new BigDecimal(object[2].toString());
                    cantidad = cantidad.divide(unidades, decimales, RoundingMode.HALF_EVEN);
                    kardex.setSalida(cantidad.doubleValue());
                    // Saldo is computed from the already rounded entrada and salida values.
                    kardex.setSaldo(kardex.getEntrada().doubleValue() - kardex.getSalida().doubleValue());
                    // Rows are added with state NONE, so they do not count as new or changed data.
                    super.addRow(kardex, DataState.NONE);
                }                                
            }
        } catch (Exception ex) {
            Logger.getLogger(SaldosTableModel.class.getName()).log(Level.SEVERE, null, ex);
        } finally{
            if(em != null) em.close();
        }
    }

    /**
     * Setting the product does not reload anything, so cargarDatos must be called afterwards.
     */
    public void setProducto(Productos producto) {
        this.producto = producto;
    }
}
