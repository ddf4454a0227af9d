/*
 * Builds a read-only Swing table of stock on hand as of a date, per product, for one warehouse or
 * for all of them. The constructor picks a column set from three things: the system's derivative
 * mode, whether the session user is an administrator, and whether costs are shown net. getValueAt
 * then works out each cell from the lowercased header text, so every layout shares one lookup.
 * cargarDatos must run before the table asks for rows. It sums movements, splits each total into
 * whole presentations and leftover units, and, for administrators, attaches the top price.
 */
package brimevel.rpt;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.persistence.EntityManager;
import javax.persistence.Query;
import javax.swing.table.AbstractTableModel;

import nescer.table.enu.TipoEstado;

import brimevel.Sesion;
import brimevel.Sistema;
import brimevel.com.DBM;
import brimevel.ent.Almacenes;
import brimevel.ent.AsignacionPrecios;
import brimevel.ent.Derivados;
import brimevel.ent.Inventario;
import brimevel.ent.Productos;
import brimevel.ent.Servicios;
import brimevel.enu.TipoUsuario;

public class ExistenciasTM extends AbstractTableModel {

    /**
     * Holds one of six fixed layouts chosen in the constructor; getValueAt and getColumnCount both
     * read it, so headers must match the case labels in getValueAt once lowercased.
     */
    protected String[] columnNames;
    /**
     * Rows built by cargarDatos; null until the first load, so getRowCount and getValueAt need
     * cargarDatos to have run first.
     */
    List<Inventario> detalleList;
    /**
     * When true, costs are divided by the system IVA factor and the price is taken from the net
     * price field; when false, gross values are used.
     */
    private final boolean isneto;
    private final boolean isadmin;

    /**
     * Gross-cost variant.
     */
    public ExistenciasTM() {
        this(false);
    }

    public ExistenciasTM(boolean isneto) {
        super();
        this.isneto = isneto;
        // Only administrators, or nobody logged in (every report granted), get the cost, price and
        // investment columns; other users see quantities only.
        this.isadmin = Sesion.getInstance().getUsuario() == null || Sesion.getInstance().getUsuario().getGrupo().getTipo() == TipoUsuario.ADMINISTRADOR;
        // In derivative mode there are no price columns, and an Exist.Unidades column shows
        // leftover base units that do not fill a whole presentation.
        if (Sistema.getInstance().isDerivados()) {
            if (isadmin) {
                if (isneto) {
                    columnNames = new String[]{
                        "Codigo",
                        "Descripcion",
                        "Presentacion",
                        Sistema.getInstance().getFamiliaDescrip(),
                        "Marca",
                        Sistema.getInstance().getCategoriaDescrip(),
                        "Existencia",
                        "Exist.Unidades",
                        "Costo Neto",
                        "Inversion Costo"
                    };
                } else {
                    columnNames = new String[]{
                        "Codigo",
                        "Descripcion",
                        "Presentacion",
                        Sistema.getInstance().getFamiliaDescrip(),
                        "Marca",
                        Sistema.getInstance().getCategoriaDescrip(),
                        "Existencia",
                        "Exist.Unidades",
                        "Costo U.",
                        "Inversion Costo"
                    };
                }

            } else {
                columnNames = new String[]{
                    "Codigo",
                    "Descripcion",
                    "Presentacion",
                    Sistema.getInstance().getFamiliaDescrip(),
                    "Marca",
                    Sistema.getInstance().getCategoriaDescrip(),
                    "Existencia",
                    "Exist.Unidades"
                };
            }
        } else {
            // Without derivative mode, administrators also get price and price-investment columns,
            // and leftover units have no column of their own.
            if (isadmin) {
                if (isneto) {
                    columnNames = new String[]{
                        "Codigo",
                        "Descripcion",
                        "Presentacion",
                        Sistema.getInstance().getFamiliaDescrip(),
                        "Marca",
                        Sistema.getInstance().getCategoriaDescrip(),
                        "Existencia",
                        "Costo Neto",
                        "Precio Neto",
                        "Inversion Costo",
                        "Inversion Precio"
                    };
                } else {
                    columnNames = new String[]{
                        "Codigo",
                        "Descripcion",
                        "Presentacion",
                        Sistema.getInstance().getFamiliaDescrip(),
                        "Marca",
                        Sistema.getInstance().getCategoriaDescrip(),
                        "Existencia",
                        "Costo U.",
                        "Precio U.",
                        "Inversion Costo",
                        "Inversion Precio"
                    };
                }

            } else {
                columnNames = new String[]{
                    "Codigo",
                    "Descripcion",
                    "Presentacion",
                    Sistema.getInstance().getFamiliaDescrip(),
                    "Marca",
                    Sistema.getInstance().getCategoriaDescrip(),
                    "Existencia"
                };
            }
        }
    }

    /**
     * A negative index gives an empty name instead of an array error; an index past the end still
     * throws.
     */
    public String getColumnName(int column) {
        if (column >= 0) {
            return columnNames[column];
        } else {
            return "";
        }
    }

    public boolean isCellEditable(int row, int column) {
        return false;
    }

    /**
     * Types go by position: the first seven columns are the same in every layout. At index 7,
     * derivative layouts hold Exist.Unidades, a BigDecimal, while the others hold a cost, a
     * Double.
     */
    public Class getColumnClass(int column) {
        switch (column) {
            case 0: //codigo
            case 1: //desc
            case 2: //unid
            case 3: //fam   
            case 4:
            case 5: // cat
                return String.class;
            case 6: //existencia
                return BigDecimal.class;
            case 7:
                if (Sistema.getInstance().isDerivados()) {
                    return BigDecimal.class;
                } else {
                    return Double.class;
                }
            default:
                return Double.class;
        }
    }

    public Object getValueAt(int row, int column) {

        Inventario existencia = detalleList.get(row);
        // Cells are resolved by header text rather than position, so the same case labels work for
        // whichever layout the constructor picked.
        String colname = columnNames[column].toLowerCase();
        BigDecimal costo;
        switch (colname) {
            case "codigo":
                return existencia.getProducto().getCodigo();
            case "descripcion":
                return existencia.getProducto().getDescripcion();
            case "presentacion":
                return existencia.getProducto().getUnidad().getDescripcion();
            case "marca":
                if (existencia.getProducto().getMarca() != null) {
                    return existencia.getProducto().getMarca().getDescripcion();
                } else {
                    return null;
                }
            case "existencia":
                return existencia.getBigCantidad();
            case "exist.unidades":
                return existencia.getBigResto();
            case "costo neto":
            case "costo u.":
                // The net cost is the product cost divided by the IVA factor, rounded to 2
                // decimals half-even; with a factor of 1.12, a cost of 112 shows as 100.0.
                if (isneto) {
                    costo = new BigDecimal(existencia.getProducto().getCosto().toString());
                    costo = costo.divide(Sistema.getInstance().getIVAbig(), 2, RoundingMode.HALF_EVEN);
                    return costo.doubleValue();
                } else {
                    return existencia.getProducto().getCosto();
                }
            case "precio u.":
            case "precio neto":
                // The row's getCosto holds the price that cargarDatos set (net or gross, following
                // isneto), not the product cost; it is 0 when no price assignment matched.
                return existencia.getCosto();
            case "inversion costo":
                if (isneto) {
                    costo = new BigDecimal(existencia.getProducto().getCosto().toString());
                    costo = costo.divide(Sistema.getInstance().getIVAbig(), 2, RoundingMode.HALF_EVEN);
                    // Whole presentations are valued at the rounded net cost. Leftover units are
                    // valued at the per-unit cost divided by the factor as a double, without
                    // rounding.
                    return (existencia.getCantidad() * costo.doubleValue()) + (existencia.getResto() * existencia.getCostoU() / Sistema.getInstance().getIVAbig().doubleValue());
                } else {
                    // Example: 2 presentations at cost 24 plus 1 leftover unit at 2 gives 48 + 2 =
                    // 50.
                    return (existencia.getCantidad() * existencia.getProducto().getCosto()) + (existencia.getResto() * existencia.getCostoU());
                }
            case "inversion precio":
                // Only whole presentations count toward price investment; leftover units are left
                // out.
                return existencia.getCantidad() * existencia.getCosto();
            default:
                // Family and category headers come from configuration, so they cannot be case
                // labels and are compared here instead.
                if (colname.equals(Sistema.getInstance().getFamiliaDescrip().toLowerCase())) {
                    if (existencia.getProducto().getFamilia() != null) {
                        return existencia.getProducto().getFamilia().getDescripcion();
                    } else {
                        return null;
                    }
                } else if (colname.equals(Sistema.getInstance().getCategoriaDescrip().toLowerCase())) {
                    if (existencia.getProducto().getCategoria() != null) {
                        return existencia.getProducto().getCategoria().getDescripcion();
                    } else {
                        return null;
                    }
                } else {
                    return null;
                }
        }

    }

    public void setValueAt(Object value, int row, int column) {
    }

    public int getRowCount() {
        return detalleList.size();
    }

    public int getColumnCount() {
        return columnNames.length;
    }

    /**
     * Loads stock summed over every warehouse.
     */
    public void cargarDatos(Date fecha) {
        cargarDatos(null, fecha);
    }

    public void cargarDatos(Almacenes almacen, Date fecha) {

        // A new EntityManager is used for each load and closed in finally; the loaded products are
        // read by getValueAt after it closes.
        EntityManager em = DBM.getEntityManagerFactory().createEntityManager();

        try {
            // The list is reset before querying, so a failed load leaves an empty or partly filled
            // list rather than the previous rows.
            detalleList = new ArrayList<Inventario>();

            Query qr;
            if (almacen != null) {
                // The net quantity per product is the sum of entries minus exits over every
                // movement up to and including fecha. Services and derivative products are
                // excluded, only enabled products count, and rows come sorted by product
                // description.
                qr = em.createQuery("SELECT SUM(d.entrada - d.salida), d.idproducto "
                        + "FROM DetalleOperacion d "
                        + "WHERE TYPE(d.idproducto) != :type1 AND TYPE(d.idproducto) != :type2 "
                        + "AND d.idoperacion.idalmacen = :almacen "
                        + "AND d.idoperacion.fecha <= :fecha "
                        + "AND d.idproducto.estado = :estado "
                        + "GROUP BY d.idproducto "
                        + "ORDER BY d.idproducto.descripcion");
                qr.setParameter("almacen", almacen);
            } else {
                qr = em.createQuery("SELECT SUM(d.entrada - d.salida), d.idproducto "
                        + "FROM DetalleOperacion d "
                        + "WHERE TYPE(d.idproducto) != :type1 AND TYPE(d.idproducto) != :type2 "
                        + "AND d.idoperacion.fecha <= :fecha "
                        + "AND d.idproducto.estado = :estado "
                        + "GROUP BY d.idproducto "
                        + "ORDER BY d.idproducto.descripcion");
            }

            qr.setParameter("type1", Servicios.class);
            qr.setParameter("type2", Derivados.class);
            qr.setParameter("fecha", fecha);
            qr.setParameter("estado", TipoEstado.HABILITADO.getValue());

            List<Object[]> objectlist = qr.getResultList();

            for (Object[] object : objectlist) {
                Inventario existencia = new Inventario();
                existencia.setProducto((Productos) object[1]);

                // unidades is how many base units one presentation holds; the summed quantity is
                // in base units.
                BigDecimal unidades = new BigDecimal(existencia.getProducto().getUnidad().getUnidades().toString());
                int decimales = existencia.getProducto().getUnidad().getDecimales();
                BigDecimal cantidad = new BigDecimal(object[0].toString());

                // These are the leftover base units that do not make a full presentation, scaled
                // to the unit's decimal count; for 25 and 12 this is 1. The sign follows the
                // total, so a negative balance gives a negative remainder.
                BigDecimal resto = cantidad.remainder(unidades).setScale(decimales, RoundingMode.HALF_EVEN);

                Double costou = existencia.getProducto().getCosto();//costo

                // This gives the cost per base unit, e.g. 24 / 12 = 2; when the balance is zero or
                // negative, costou stays at the full presentation cost.
                if (cantidad.doubleValue() > 0) {
                    costou = costou / unidades.doubleValue();
                }

                // With 0 decimals, 25 units in presentations of 12 give 2 (25/12 truncated);
                // the leftover 1 is kept in resto.
                cantidad = cantidad.divide(unidades, decimales, RoundingMode.DOWN);

                existencia.setCantidad(cantidad.doubleValue());
                existencia.setResto(resto.doubleValue());
                existencia.setCostoU(costou);

                // Only administrators trigger this extra query, which runs once per product row.
                if (isadmin) {
                    // Among the product's price assignments with preo true, the highest valor
                    // sorts first, and that one supplies the price.
                    qr = em.createQuery("SELECT a FROM AsignacionPrecios a WHERE a.idproducto = :producto AND a.preo = :valor ORDER BY a.valor DESC");
                    qr.setParameter("producto", existencia.getProducto());
                    qr.setParameter("valor", true);
                    // The default of 0 makes products with no matching assignment show a zero
                    // price instead of null.
                    existencia.setCosto(0D);
                    List<AsignacionPrecios> resultlist = qr.getResultList();
                    if (!resultlist.isEmpty()) {
                        if (isneto) {
                            existencia.setCosto(resultlist.get(0).getValorPrecioNeto());
                        } else {
                            existencia.setCosto(resultlist.get(0).getValorPrecio());
                        }
                    }
                }

                detalleList.add(existencia);
            }
        } catch (Exception ex) {
            // Errors are only logged; the table then shows whatever rows were added before the
            // failure.
            Logger.getLogger(ExistenciasTM.class.getName()).log(Level.SEVERE, null, ex);
        } finally {
            em.close();
        }
    }

}
