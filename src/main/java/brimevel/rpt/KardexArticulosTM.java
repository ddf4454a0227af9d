/*
 * Builds a read-only Swing table of stock movements (kardex) for articles, supplies and
 * sub-products in one warehouse over a date range. cargarDatos queries DetalleOperacion rows,
 * turns each into a KardexProductos and stores them in detalleList, which getValueAt and
 * getRowCount then read, so it must run before the table asks for rows. With no tipo the table has
 * Entrada, Salida and Saldo columns and a running balance per product, and each product's rows
 * start with a "Saldo Anterior" row. With a tipo only entry rows (ENTRADA) or exit rows (any other
 * value) are kept, and they show a quantity and an amount instead of a balance.
 */
package brimevel.rpt;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.persistence.EntityManager;
import javax.persistence.Query;
import javax.swing.table.AbstractTableModel;

import brimevel.bns.KardexProductos;
import brimevel.com.DBM;
import brimevel.ent.Almacenes;
import brimevel.ent.Articulos;
import brimevel.ent.Compras;
import brimevel.ent.Derivados;
import brimevel.ent.DetalleOperacion;
import brimevel.ent.Insumos;
import brimevel.ent.SubProductos;
import brimevel.ent.Traspasos;
import brimevel.ent.Ventas;
import brimevel.enu.TipoDocumento;
import brimevel.enu.TipoOperacion;
import brimevel.utl.Tools;

public class KardexArticulosTM extends AbstractTableModel {

    protected String[] columnNames;
    /**
     * Rows in display order; stays null until cargarDatos runs, and each call replaces the list.
     */
    List<KardexProductos> detalleList;
    /**
     * Null selects the full kardex with running balances; TipoOperacion.ENTRADA keeps only entries
     * and any other value keeps only exits.
     */
    TipoOperacion tipo;

    public KardexArticulosTM() {
        this(null);
    }

    public KardexArticulosTM(TipoOperacion tipo) {
        // Columns 0 to 5 are shared; the mode decides whether columns 6 to 8 are
        // Entrada/Salida/Saldo (9 columns) or 6 and 7 are Cantidad/Monto (8 columns).
        if (tipo == null) {
            columnNames = new String[9];
            columnNames[6] = "Entrada";
            columnNames[7] = "Salida";
            columnNames[8] = "Saldo";
        } else {
            columnNames = new String[8];
            columnNames[6] = "Cantidad";
            columnNames[7] = "Monto";
        }
        columnNames[0] = "Fecha";
        columnNames[1] = "Codigo";
        columnNames[2] = "Unidad";
        columnNames[3] = "Producto";
        columnNames[4] = "Descripcion";
        columnNames[5] = "Documento";
        this.tipo = tipo;
    }

    public String getColumnName(int column) {
        // A negative index yields an empty name; an index past the array end throws
        // ArrayIndexOutOfBoundsException.
        if (column >= 0) {
            return columnNames[column];
        } else {
            return "";
        }
    }

    public boolean isCellEditable(int row, int column) {
        return false;
    }

    public Class getColumnClass(int column) {
        switch (column) {
            case 0:
                return Date.class;
            case 6:
            case 7:
            case 8:
                // In filtered mode column 7 is Monto and is declared Double; every other numeric
                // column is declared BigDecimal.
                if (column == 7 && tipo != null) {
                    return Double.class;
                } else {
                    return BigDecimal.class;
                }
            default:
                return String.class;
        }
    }

    public Object getValueAt(int row, int column) {
        KardexProductos kardex = detalleList.get(row);
        switch (column) {
            case 0:
                return kardex.getFecha();
            case 1:
                // A derived product shows its base article's code, so it lines up under the parent
                // code.
                if (kardex.getProducto() instanceof Derivados) {
                    return ((Derivados) kardex.getProducto()).getArticulo().getCodigo();
                } else {
                    return kardex.getProducto().getCodigo();
                }
            case 2:
                if (kardex.getProducto().getUnidad() != null) {
                    return kardex.getProducto().getUnidad().getDescripcion();
                } else {
                    return null;
                }
            case 3:
                // Only the full kardex swaps in the parent article's description; filtered mode
                // shows the derived product's own description.
                if (tipo == null && kardex.getProducto() instanceof Derivados) {
                    return ((Derivados) kardex.getProducto()).getArticulo().getDescripcion();
                } else {
                    return kardex.getProducto().getDescripcion();
                }
            case 4:
                return kardex.getDescripcion();
            case 5:
                // A document "FACTURA" with number 120 gives "FACTURA No. 120"; rows with no
                // document, such as opening-balance rows, get null.
                if (kardex.getDocumento() != null) {
                    return kardex.getDocumento() + " No. " + kardex.getNumero();
                } else {
                    return null;
                }
            case 6:
                // Columns 6 and 7 change meaning with the mode set in the constructor.
                if (tipo != null) {
                    return kardex.getCantidad();
                } else {
                    return kardex.getEntrada();
                }
            case 7:
                if (tipo != null) {
                    return kardex.getMonto();
                } else {
                    return kardex.getSalida();
                }
            case 8:
                // Column 8 exists only in the 9-column full mode.
                return kardex.getSaldo();
            default:
                return null;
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
     * Rebuilds the rows for one warehouse and the inclusive range fecha1..fecha2 (BETWEEN). On any
     * exception the error is logged, the rows added so far are discarded and the error is rethrown.
     */
    public void cargarDatos(Almacenes almacen, Date fecha1, Date fecha2) {
        // saldo carries the running balance between consecutive rows of one product; idanterior
        // holds the last product id seen, and 0 means no product yet.
        double saldo = 0;
        int idanterior = 0;
        detalleList = new ArrayList();
        EntityManager em = DBM.getEntityManagerFactory().createEntityManager();
        Query qr;
        try {
            em.clear();
            // The three queries differ only in the extra filter: none, entrada > 0 or salida > 0.
            // Ordering by product, then date, creation time and detail order keeps each product's
            // rows together and in time order, which the per-product opening row and running
            // balance depend on.
            if (tipo == null) {
                qr = em.createQuery("SELECT d FROM DetalleOperacion d WHERE (TYPE(d.idproducto) = :type1 OR TYPE(d.idproducto) = :type2 OR TYPE(d.idproducto) = :type3) AND d.idoperacion.fecha BETWEEN :fechaini AND :fechafin AND d.idoperacion.idalmacen = :almacen ORDER BY d.idproducto, d.idoperacion.fecha, d.idoperacion.fechacr, d.iddetallepk.orden", DetalleOperacion.class);
            } else {
                if (tipo == TipoOperacion.ENTRADA) {
                    qr = em.createQuery("SELECT d FROM DetalleOperacion d WHERE (TYPE(d.idproducto) = :type1 OR TYPE(d.idproducto) = :type2 OR TYPE(d.idproducto) = :type3) AND d.idoperacion.fecha BETWEEN :fechaini AND :fechafin AND d.idoperacion.idalmacen = :almacen AND d.entrada > 0.0 ORDER BY d.idproducto, d.idoperacion.fecha, d.idoperacion.fechacr, d.iddetallepk.orden", DetalleOperacion.class);
                } else {
                    qr = em.createQuery("SELECT d FROM DetalleOperacion d WHERE (TYPE(d.idproducto) = :type1 OR TYPE(d.idproducto) = :type2 OR TYPE(d.idproducto) = :type3) AND d.idoperacion.fecha BETWEEN :fechaini AND :fechafin AND d.idoperacion.idalmacen = :almacen AND d.salida > 0.0 ORDER BY d.idproducto, d.idoperacion.fecha, d.idoperacion.fechacr, d.iddetallepk.orden", DetalleOperacion.class);
                }
            }
            // Only these three product subtypes are matched; the same parameters serve all three
            // query variants.
            qr.setParameter("type1", Articulos.class);
            qr.setParameter("type2", Insumos.class);
            qr.setParameter("type3", SubProductos.class);
            qr.setParameter("fechaini", fecha1);
            qr.setParameter("fechafin", fecha2);
            qr.setParameter("almacen", almacen);
            
            List<DetalleOperacion> resultList = qr.getResultList();
            
            if (!resultList.isEmpty()) {
                for (DetalleOperacion detalle : resultList) {
                    // Rows whose entrada equals salida are skipped, for example both 0 or both 5,
                    // since their net movement is zero.
                    if (detalle.getEntrada().equals(detalle.getSalida())) { continue; }
                    
                    // Full mode only: on a product's first row the opening balance for this
                    // warehouse comes from Tools.getSaldoAnterior, taken at the date of that first
                    // movement, and is emitted as its own row.
                    if (tipo == null && idanterior != detalle.getProducto().getIdproducto().intValue()) {
                        idanterior = detalle.getProducto().getIdproducto();
                        saldo = Tools.getSaldoAnterior(detalle.getOperacion().getAlmacen(), detalle.getProducto(), detalle.getOperacion().getFecha());
                        KardexProductos kardex = new KardexProductos();
                        kardex.setProducto(detalle.getProducto());
                        kardex.setDescripcion("Saldo Anterior");
                        kardex.setFecha(detalle.getOperacion().getFecha());
                        kardex.calcularSaldo(saldo);
                        detalleList.add(kardex);
                    }
                    KardexProductos kardex = new KardexProductos();
                    // The row shows the derived product when there is one, while grouping and
                    // balance still follow the base product from getProducto.
                    if (detalle.getDerivado() != null) {
                        kardex.setProducto(detalle.getDerivado());
                    } else {
                        kardex.setProducto(detalle.getProducto());
                    }
                    // Without observaciones, the description falls back to COMPRA, VENTA, the
                    // transfer's text, DEVOLUCION for a client credit note, or else the operation
                    // type.
                    String descripcion = detalle.getOperacion().getObservaciones();
                    if (descripcion == null || descripcion.isEmpty()) {
                        if (detalle.getOperacion() instanceof Compras) {
                            descripcion = "COMPRA";
                        } else if (detalle.getOperacion() instanceof Ventas) {
                            descripcion = "VENTA";
                        } else if (detalle.getOperacion() instanceof Traspasos) {
                            descripcion = detalle.getOperacion().toString();
                        } else if (detalle.getOperacion().getDocumento() != null && detalle.getOperacion().getDocumento().getTipo() == TipoDocumento.NOTA_CREDITO_CL) {
                            descripcion = "DEVOLUCION";
                        } else {
                            descripcion = detalle.getOperacion().getTipo().toString();
                        }
                    }
                    kardex.setDescripcion(descripcion);
                    kardex.setFecha(detalle.getOperacion().getFecha());
                    if (detalle.getOperacion().getDocumento() != null) {
                        kardex.setDocumento(detalle.getOperacion().getDocumento().getDescripcion());
                        kardex.setNumero(detalle.getOperacion().getNumero());
                    }
                    // Only one side is filled: a positive entrada wins, otherwise the salida is
                    // used.
                    if (detalle.getEntrada() > 0) {
                        kardex.setEntrada(detalle.getEntrada());
                    } else {
                        kardex.setSalida(detalle.getSalida());
                    }
                    kardex.setCantidad(detalle.getCantidad().doubleValue());
                    // In full mode the balance this row computes becomes the base for the next row
                    // of the same product.
                    if (tipo == null) {
                        kardex.calcularSaldo(saldo);
                        saldo = kardex.getSaldo().doubleValue();
                    } else {
                        // Filtered mode computes an amount from the cost instead of a balance.
                        kardex.setCosto(detalle.getCosto());
                        kardex.calcularMonto();
                    }
                    detalleList.add(kardex);
                }
            }
        } catch (Exception ex) {
            // On failure the error is logged and the rows are emptied before rethrowing unchecked,
            // so the table never shows a partial list.
            Logger.getLogger(KardexArticulosTM.class.getName()).log(Level.SEVERE, null, ex);
            detalleList.clear();
            throw new RuntimeException(ex);
        } finally {
            em.close();
        }
    }
}
