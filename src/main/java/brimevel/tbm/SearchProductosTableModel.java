/*
 * Lists enabled products with their stock in one warehouse for a read-only search table. The
 * document class passed to the constructor chooses which product kinds appear; for classes the
 * loaders don't name, the operation type chooses instead. The constructor fixes the columns, and
 * setAlmacen must be called before cargarDatos. cargarDatos then uses one of two loaders: a JPQL
 * query that builds InventarioList rows directly, or, when derivatives are enabled system-wide, a
 * native SQL union that gives each derivative the stock of its base article. getValueAt and
 * getColumnClass resolve cells by column name, so both work with every column layout.
 */
package brimevel.tbm;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.persistence.EntityManager;
import javax.persistence.Query;

import nescer.table.enu.TipoEstado;
import nescer.table.mod.ListTableModel;

import brimevel.Sistema;
import brimevel.bns.InventarioList;
import brimevel.com.DBM;
import brimevel.ent.Almacenes;
import brimevel.ent.Articulos;
import brimevel.ent.Combos;
import brimevel.ent.Compras;
import brimevel.ent.Derivados;
import brimevel.ent.Insumos;
import brimevel.ent.OperacionesAlmacen;
import brimevel.ent.Produccion;
import brimevel.ent.Productos;
import brimevel.ent.Servicios;
import brimevel.ent.SubProductos;
import brimevel.ent.Ventas;
import brimevel.enu.TipoOperacion;

public class SearchProductosTableModel extends ListTableModel {

    /**
     * Warehouse whose inventory rows are joined. It stays null until setAlmacen is called, and the
     * native loader calls getIdalmacen on it, so loading before that fails and the failure is only
     * logged.
     */
    private Almacenes almacen;
    /**
     * The loaders read this only when dClass matches none of their explicit branches, as with
     * OperacionesAlmacen from the first constructor.
     */
    private TipoOperacion tipo;
    /**
     * Document class the search serves; it selects both the column layout and the product-type
     * filter.
     */
    private Class dClass;

    /**
     * Warehouse operations use OperacionesAlmacen as the class, with the given type.
     */
    public SearchProductosTableModel(TipoOperacion tipo) {
        this(OperacionesAlmacen.class, tipo);
    }

    /**
     * With no type, the delegated constructor derives it from the class.
     */
    public SearchProductosTableModel(Class dclass) {
        this(dclass, null);
    }

    public SearchProductosTableModel(Class dclass, TipoOperacion tipo) {
        setVarList(InventarioList.class, DBM.getDataBaseManager());
        dClass = dclass;
        this.tipo = tipo;
        if (tipo == null) { // sin tipo de operación: entrada para compras, salida en cualquier otro caso
            if (dclass.equals(Compras.class)) {
                this.tipo = TipoOperacion.ENTRADA;
            } else {
                this.tipo = TipoOperacion.SALIDA;
            }
        }
        // Only purchases show Costo, and UMedida appears when the system works with units, giving
        // 7, 6, 6 or 5 columns across the four cases.
        if (dclass.equals(Compras.class)) {
            if (Sistema.getInstance().isUnidades()) {
                columnNames = new String[]{"Código", "Descripción", "Marca", "UMedida", "Detalle", "Existencia", "Costo"};
            } else {
                columnNames = new String[]{"Código", "Descripción", "Marca", "Detalle", "Existencia", "Costo"};
            }
        } else {
            if (Sistema.getInstance().isUnidades()) {
                columnNames = new String[]{"Código", "Descripción", "Marca", "UMedida", "Detalle", "Existencia"};
            } else {
                columnNames = new String[]{"Código", "Descripción", "Marca", "Detalle", "Existencia"};
            }
        }
        // Titles reuse the names, so the headers are the same strings that getValueAt and
        // getColumnClass match after lowercasing.
        columnTitles = columnNames;
        setReadOnly(true);
    }

    /**
     * Every cell is read-only, whatever the inherited read-only flag says.
     */
    @Override
    public boolean isCellEditable(int row, int column) {
        return false;
    }

    @Override
    public Class getColumnClass(int column) {
        // Existencia and Costo report Double so Swing renders and sorts them as numbers; every
        // other column, including UMedida, is text.
        String colname = getColumnName(column).toLowerCase();
        switch (colname) {
            case "existencia":
            case "costo":
                return Double.class;
            default:
                return String.class;
        }
    }

    @Override
    public Object getValueAt(int row, int column) {
        // Each row pairs a product with its quantity in the selected warehouse.
        final InventarioList existencia = (InventarioList) dataList.get(row);
        // Any exception while reading the row, such as one without a product, yields an empty cell
        // instead of breaking rendering.
        try {
            String colname = getColumnName(column).toLowerCase();
            switch (colname) {
                case "código":
                    return existencia.getProducto().getCodigo();
                case "descripción":
                    return existencia.getProducto().getDescripcion();
                case "familia":
                    if (existencia.getProducto().getFamilia() != null) {
                        return existencia.getProducto().getFamilia().getDescripcion();
                    }
                    return null;
                // Marca and UMedida come from related entities that may be absent, which gives an
                // empty cell rather than an exception.
                case "marca":
                    if (existencia.getProducto().getMarca() != null) {
                        return existencia.getProducto().getMarca().getDescripcion();
                    }
                    return null;
                case "umedida":
                    if (existencia.getProducto().getUnidad() != null) {
                        return existencia.getProducto().getUnidad().getDescripcion();
                    }
                    return null;
                case "detalle":
                    return existencia.getProducto().getDetalle();
                // Null when the product has no inventory row in this warehouse, because the
                // loaders left-join the inventory.
                case "existencia":
                    return existencia.getCantidad();
                case "costo":
                    return existencia.getProducto().getCosto();
            }
        } catch (Exception e) {
            return null;
        }
        return null;
    }

    @Override
    public void cargarDatos() {
        // Articulos, Insumos, SubProductos and Servicios searches always use the JPQL loader.
        // Every other class uses the native union only when derivatives are enabled, e.g. Ventas
        // with derivatives on goes to cargarProductos2.
        boolean flag = false;
        if (dClass.equals(Articulos.class) || dClass.equals(Insumos.class)
                || dClass.equals(SubProductos.class) || dClass.equals(Servicios.class)) {
            flag = true;
        }
        if (!flag && Sistema.getInstance().isDerivados()) {
            cargarProductos2();
        } else {
            cargarProductos1();
        }
    }

    /**
     * Left-joins the inventory on product and warehouse, so a product with no inventory row there
     * still appears with a null quantity. The WHERE repeats the warehouse test to keep only those
     * null or matching rows. Results arrive already built as InventarioList, enabled products
     * only, sorted by description.
     */
    private void cargarProductos1() {
        EntityManager em = DBM.getEntityManagerFactory().createEntityManager();
        Query qr;
        try {
            em.clear();
            clearData();
            // Production: articles, derivatives and inputs.
            if (dClass.equals(Produccion.class)) {
                qr = em.createQuery("SELECT NEW brimevel.bns.InventarioList(p, i.cantidad) FROM Productos p LEFT OUTER JOIN Inventario i ON p = i.idproducto AND i.idalmacen = :almacen WHERE (i.idalmacen IS NULL OR i.idalmacen = :almacen) AND (TYPE(p) = :type1 OR TYPE(p) = :type2 OR TYPE(p) = :type3) AND p.estado = :estado ORDER BY p.descripcion");
                qr.setParameter("type1", Articulos.class);
                qr.setParameter("type2", Derivados.class);
                qr.setParameter("type3", Insumos.class);
                qr.setParameter("almacen", almacen);
            } else if (dClass.equals(Compras.class)) {
                qr = em.createQuery("SELECT NEW brimevel.bns.InventarioList(p, i.cantidad) FROM Productos p LEFT OUTER JOIN Inventario i ON p = i.idproducto AND i.idalmacen = :almacen WHERE (i.idalmacen IS NULL OR i.idalmacen = :almacen) AND TYPE(p) != :type AND p.estado = :estado ORDER BY p.descripcion");
                qr.setParameter("type", Combos.class);
                qr.setParameter("almacen", almacen);
            } else if (dClass.equals(Ventas.class)) {
                qr = em.createQuery("SELECT NEW brimevel.bns.InventarioList(p, i.cantidad) FROM Productos p LEFT OUTER JOIN Inventario i ON p = i.idproducto AND i.idalmacen = :almacen WHERE (i.idalmacen IS NULL OR i.idalmacen = :almacen) AND TYPE(p) != :type AND p.estado = :estado ORDER BY p.descripcion");
                qr.setParameter("almacen", almacen);
                qr.setParameter("type", Insumos.class);
            } else if (dClass.equals(Articulos.class) || dClass.equals(Insumos.class) || dClass.equals(SubProductos.class)) {
                qr = em.createQuery("SELECT NEW brimevel.bns.InventarioList(p, i.cantidad) FROM Productos p LEFT OUTER JOIN Inventario i ON p = i.idproducto AND i.idalmacen = :almacen WHERE (i.idalmacen IS NULL OR i.idalmacen = :almacen) AND TYPE(p) = :type AND p.estado = :estado ORDER BY p.descripcion");
                qr.setParameter("almacen", almacen);
                qr.setParameter("type", dClass);
            } else if (dClass.equals(Derivados.class)) {
                qr = em.createQuery("SELECT NEW brimevel.bns.InventarioList(p, i.cantidad) FROM Productos p LEFT OUTER JOIN Inventario i ON p = i.idproducto AND i.idalmacen = :almacen WHERE (i.idalmacen IS NULL OR i.idalmacen = :almacen) AND (TYPE(p) = :type1 OR TYPE(p) = :type2) AND p.estado = :estado ORDER BY p.descripcion");
                qr.setParameter("type1", Articulos.class);
                qr.setParameter("type2", Derivados.class);
                qr.setParameter("almacen", almacen);
            } else if (dClass.equals(Servicios.class)) {
                qr = em.createQuery("SELECT NEW brimevel.bns.InventarioList(p, i.cantidad) FROM Productos p LEFT OUTER JOIN Inventario i ON p = i.idproducto AND i.idalmacen = :almacen WHERE (i.idalmacen IS NULL OR i.idalmacen = :almacen) AND (TYPE(p) = :type1 OR TYPE(p) = :type2) AND p.estado = :estado ORDER BY p.descripcion");
                qr.setParameter("type1", Servicios.class);
                qr.setParameter("type2", Insumos.class);
                qr.setParameter("almacen", almacen);
            } else {
                // Any other class: entries and exits exclude services and combos, and any other
                // type lists only articles, inputs and subproducts.
                switch (tipo) {
                    case SALIDA:
                    case ENTRADA:
                        qr = em.createQuery("SELECT NEW brimevel.bns.InventarioList(p, i.cantidad) FROM Productos p LEFT OUTER JOIN Inventario i ON p = i.idproducto AND i.idalmacen = :almacen WHERE (i.idalmacen IS NULL OR i.idalmacen = :almacen) AND TYPE(p) != :type1 AND TYPE(p) != :type2 AND p.estado = :estado ORDER BY p.descripcion");
                        qr.setParameter("type1", Servicios.class);
                        qr.setParameter("type2", Combos.class);
                        qr.setParameter("almacen", almacen);
                        break;
                    default:
                    qr = em.createQuery("SELECT NEW brimevel.bns.InventarioList(p, i.cantidad) FROM Productos p LEFT OUTER JOIN Inventario i ON p = i.idproducto AND i.idalmacen = :almacen WHERE (i.idalmacen IS NULL OR i.idalmacen = :almacen) AND (TYPE(p) = :type1 OR TYPE(p) = :type2 OR TYPE(p) = :type3) AND p.estado = :estado ORDER BY p.descripcion");
                    qr.setParameter("type1", Articulos.class);
                    qr.setParameter("type2", Insumos.class);
                    qr.setParameter("type3", SubProductos.class);
                    qr.setParameter("almacen", almacen);
                }
            }
            // Every query above uses :estado, so it is bound once here for all branches.
            qr.setParameter("estado", TipoEstado.HABILITADO.getValue());
            // The result replaces dataList rather than being appended to it.
            dataList = qr.getResultList();
            fireTableDataChanged();
        } catch (Exception ex) {
            // Failures are only logged, and fireTableDataChanged is skipped.
            Logger.getLogger(SearchProductosTableModel.class.getName()).log(Level.SEVERE, null, ex);
        } finally {
            // Closed on every path, so the loaded products are used detached afterwards.
            em.close();
        }
    }

    /**
     * Runs when derivatives are enabled. Each first SELECT takes a product's own inventory row in
     * the warehouse, or none. Where a UNION part exists, it adds derivatives with the quantity of
     * their base article, found through derivados.idarticulo. Positional parameters are ?1
     * warehouse id, ?2 to ?4 DTYPE values and ?5 state; ORDER BY descripcion sorts the whole
     * union.
     */
    private void cargarProductos2() {
        EntityManager em = DBM.getEntityManagerFactory().createEntityManager();
        Query qr;
        try {
            em.clear();
            clearData();
            if (dClass.equals(Produccion.class)) {
                // Production: articles and inputs by their own stock (?2, ?4), derivatives through
                // the union (?3).
                qr = em.createNativeQuery("SELECT p.idproducto, i.cantidad, p.descripcion FROM productos p LEFT JOIN inventario i ON p.idproducto = i.idproducto AND i.idalmacen = ?1 WHERE (i.idalmacen IS NULL OR i.idalmacen = ?1) AND (DTYPE = ?2 OR DTYPE = ?4) AND p.estado = ?5 "
                        + "UNION SELECT p.idproducto, i.cantidad, p.descripcion FROM productos p INNER JOIN derivados d on p.idproducto = d.idderivado LEFT OUTER JOIN inventario i ON d.idarticulo = i.idproducto AND i.idalmacen = ?1 WHERE (i.idalmacen IS NULL OR i.idalmacen = ?1) AND DTYPE = ?3 AND p.estado = ?5 order by descripcion");
                qr.setParameter(1, almacen.getIdalmacen());
                qr.setParameter(2, "Articulos");
                qr.setParameter(3, "Derivados");
                qr.setParameter(4, "Insumos");
            } else if (dClass.equals(Compras.class)) {
                // Purchases exclude combos (?2) and also derivatives (?3) from the first SELECT,
                // so each derivative appears once, via the union with its article's stock.
                qr = em.createNativeQuery("SELECT p.idproducto, i.cantidad, p.descripcion FROM productos p LEFT JOIN inventario i ON p.idproducto = i.idproducto AND i.idalmacen = ?1 WHERE (i.idalmacen IS NULL OR i.idalmacen = ?1) AND DTYPE != ?2 AND DTYPE != ?3 AND p.estado = ?5 "
                        + "UNION SELECT p.idproducto, i.cantidad, p.descripcion FROM productos p INNER JOIN derivados d on p.idproducto = d.idderivado LEFT OUTER JOIN inventario i ON d.idarticulo = i.idproducto AND i.idalmacen = ?1 WHERE (i.idalmacen IS NULL OR i.idalmacen = ?1) AND DTYPE = ?3 AND p.estado = ?5 order by descripcion");
                qr.setParameter(1, almacen.getIdalmacen());
                qr.setParameter(2, "Combos");
                qr.setParameter(3, "Derivados");
            } else if (dClass.equals(Ventas.class)) {
                // Sales: same shape as purchases, but excluding inputs instead of combos.
                qr = em.createNativeQuery("SELECT p.idproducto, i.cantidad, p.descripcion FROM productos p LEFT JOIN inventario i ON p.idproducto = i.idproducto AND i.idalmacen = ?1 WHERE (i.idalmacen IS NULL OR i.idalmacen = ?1) AND DTYPE != ?2 AND DTYPE != ?3 AND p.estado = ?5 "
                        + "UNION SELECT p.idproducto, i.cantidad, p.descripcion FROM productos p INNER JOIN derivados d on p.idproducto = d.idderivado LEFT OUTER JOIN inventario i ON d.idarticulo = i.idproducto AND i.idalmacen = ?1 WHERE (i.idalmacen IS NULL OR i.idalmacen = ?1) AND DTYPE = ?3 AND p.estado = ?5 order by descripcion");
                qr.setParameter(1, almacen.getIdalmacen());
                qr.setParameter(2, "Insumos");
                qr.setParameter(3, "Derivados");
            } else if (dClass.equals(Derivados.class)) {
                // Derivatives search: articles by their own stock, plus derivatives via the union.
                qr = em.createNativeQuery("SELECT p.idproducto, i.cantidad, p.descripcion FROM productos p LEFT JOIN inventario i ON p.idproducto = i.idproducto AND i.idalmacen = ?1 WHERE (i.idalmacen IS NULL OR i.idalmacen = ?1) AND DTYPE = ?2 AND p.estado = ?5 "
                        + "UNION SELECT p.idproducto, i.cantidad, p.descripcion FROM productos p INNER JOIN derivados d on p.idproducto = d.idderivado LEFT OUTER JOIN inventario i ON d.idarticulo = i.idproducto AND i.idalmacen = ?1 WHERE (i.idalmacen IS NULL OR i.idalmacen = ?1) AND DTYPE = ?3 AND p.estado = ?5 order by descripcion");
                qr.setParameter(1, almacen.getIdalmacen());
                qr.setParameter(2, "Articulos");
                qr.setParameter(3, "Derivados");
            } else {
                switch (tipo) {
                    case SALIDA:
                    case ENTRADA:
                        // Servicios, Combos and Derivados are excluded from the first SELECT here, so
                        // Derivados appear only through the union part.
                        qr = em.createNativeQuery("SELECT p.idproducto, i.cantidad, p.descripcion FROM productos p LEFT JOIN inventario i ON p.idproducto = i.idproducto AND i.idalmacen = ?1 WHERE (i.idalmacen IS NULL OR i.idalmacen = ?1) AND DTYPE != ?2 AND DTYPE != ?3 AND DTYPE != ?4 AND p.estado = ?5 "
                                + "UNION SELECT p.idproducto, i.cantidad, p.descripcion FROM productos p INNER JOIN derivados d on p.idproducto = d.idderivado LEFT OUTER JOIN inventario i ON d.idarticulo = i.idproducto AND i.idalmacen = ?1 WHERE (i.idalmacen IS NULL OR i.idalmacen = ?1) AND DTYPE = ?3 AND p.estado = ?5 order by descripcion");
                        qr.setParameter(1, almacen.getIdalmacen());
                        qr.setParameter(2, "Servicios");
                        qr.setParameter(3, "Derivados");
                        qr.setParameter(4, "Combos");
                        break;
                    default:
                        // Articles, inputs and subproducts by their own stock, with no union part,
                        // so derivatives are not listed.
                        qr = em.createNativeQuery("SELECT p.idproducto, i.cantidad, p.descripcion FROM productos p LEFT JOIN inventario i ON p.idproducto = i.idproducto AND i.idalmacen = ?1 WHERE (i.idalmacen IS NULL OR i.idalmacen = ?1) AND (DTYPE = ?2 OR DTYPE = ?3 OR DTYPE = ?4) AND p.estado = ?5 ORDER BY descripcion");
                        qr.setParameter(1, almacen.getIdalmacen());
                        qr.setParameter(2, "Articulos");
                        qr.setParameter(3, "Insumos");
                        qr.setParameter(4, "SubProductos");
                        break;
                }
            }
            // ?5 appears in every query, so it is bound once here.
            qr.setParameter(5, TipoEstado.HABILITADO.getValue());
            // Rows are rebuilt from the raw columns: id, quantity and description, the last used
            // only for ordering.
            dataList = new ArrayList<>();
            List<Object[]> resultlist = qr.getResultList();
            for (Object[] object : resultlist) {
                // The casts expect the driver to map the id to Integer and the quantity to Double;
                // a null quantity means no inventory row. Any other numeric type makes the cast
                // throw, and the load is only logged.
                Integer idproducto = (Integer) object[0];
                Double cantidad = (Double) object[1];
                // Each product is fetched by id, one lookup per row, while the context is still
                // open.
                InventarioList inventario = new InventarioList(em.find(Productos.class, idproducto), cantidad);
                dataList.add(inventario);
            }
            fireTableDataChanged();
        } catch (Exception ex) {
            Logger.getLogger(SearchProductosTableModel.class.getName()).log(Level.SEVERE, null, ex);
        } finally {
            em.close();
        }
    }

    /**
     * Must be set before cargarDatos; setting it does not reload the table.
     */
    public void setAlmacen(Almacenes almacen) {
        this.almacen = almacen;
    }

    /**
     * Affects only the next load, and only for classes without an explicit branch.
     */
    public void setTipo(TipoOperacion tipo) {
        this.tipo = tipo;
    }

    @Override
    public String getModelName() {
        // The name follows the column count: 5 columns (not purchases, units off) gives
        // SearchProductos4c, and 7 or 6 columns give SearchProductos.
        switch(columnNames.length) {
            case 4:
                return "SearchProductos3c";
            case 5:
                return "SearchProductos4c";
            default :
                return "SearchProductos";
        }
    }
}
