/*
 * Builds a read-only Swing table of sub-product movements across every warehouse over a date
 * range, counting only operations in the OPERADO state. cargarDatos fills detalleList, which
 * getValueAt and getRowCount read afterwards. Each product begins with a "Saldo Anterior" row
 * summed over all warehouses and is followed by its movements with a running balance. Errors are
 * logged and swallowed, leaving whatever rows were built before the failure.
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
import brimevel.ent.DetalleOperacion;
import brimevel.ent.SubProductos;
import brimevel.enu.TipoEstadoOpe;
import brimevel.utl.Tools;

public class KardexSubProductosTM extends AbstractTableModel {

    protected String[] columnNames;
    /**
     * Stays null until cargarDatos runs; each call replaces it.
     */
    List<KardexProductos> detalleList;

    public KardexSubProductosTM() {
        // Fixed 8 columns; Entrada, Salida and Saldo (5 to 7) are declared BigDecimal.
        columnNames = new String[8];
        columnNames[0] = "Fecha";
        columnNames[1] = "Codigo";
        columnNames[2] = "Producto";
        columnNames[3] = "Descripcion";
        columnNames[4] = "Documento";
        columnNames[5] = "Entrada";
        columnNames[6] = "Salida";
        columnNames[7] = "Saldo";
    }

    public String getColumnName(int column) {
        // A negative index yields an empty name; an index past 7 throws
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
            case 5:
            case 6:
            case 7:
                return BigDecimal.class;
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
                // The product's own code and description are used, with no mapping to a parent
                // article.
                return kardex.getProducto().getCodigo();
            case 2:
                return kardex.getProducto().getDescripcion();
            case 3:
                return kardex.getDescripcion();
            case 4:
                // A document "FACTURA" with number 120 gives "FACTURA No. 120"; opening-balance
                // rows have no document and show null.
                if (kardex.getDocumento() != null) {
                    return kardex.getDocumento() + " No. " + kardex.getNumero();
                } else {
                    return null;
                }
            case 5:
                return kardex.getEntrada();
            case 6:
                return kardex.getSalida();
            case 7:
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

    public void cargarDatos(Date fecha1, Date fecha2) {
        // saldo is the running balance of the current product; idanterior is the last product id
        // seen, with 0 meaning none yet.
        double saldo = 0;
        int idanterior = 0;
        detalleList = new ArrayList();
        EntityManager em = DBM.getEntityManagerFactory().createEntityManager();
        Query qr;
        try {
            em.clear();
            // No warehouse filter; ordering by product first keeps each product's rows together
            // for the opening row and running balance.
            qr = em.createQuery("SELECT d FROM DetalleOperacion d " +
                    "WHERE TYPE(d.idproducto) = :type AND d.idoperacion.fecha BETWEEN :fechaini AND :fechafin AND d.idoperacion.estado = :estado " +
                    "ORDER BY d.idproducto, d.idoperacion.fecha, d.iddetallepk", DetalleOperacion.class);

            qr.setParameter("type", SubProductos.class);
            qr.setParameter("fechaini", fecha1);
            qr.setParameter("fechafin", fecha2);
            // The state is compared with the enum's stored value, not the constant itself.
            qr.setParameter("estado", TipoEstadoOpe.OPERADO.getValue());
            List<DetalleOperacion> resultList = qr.getResultList();
            if (!resultList.isEmpty()) {
                // Warehouses are loaded once per call, only when there are rows, and reused for
                // every product.
                List<Almacenes> almacenes = em.createNamedQuery("Almacenes.findAll", Almacenes.class).getResultList();
                for (DetalleOperacion detalle : resultList) {
                    // On each new product an opening-balance row is added. As the rows cover every
                    // warehouse, its balance is that of all warehouses together.
                    if (idanterior != detalle.getProducto().getIdproducto().intValue()) {
                        idanterior = detalle.getProducto().getIdproducto();
                        // Reset before summing; warehouses with earlier balances 5, 0 and 2 give
                        // an opening balance of 7.
                        saldo = 0;
                        for (Almacenes almacen : almacenes) {
                            saldo += Tools.getSaldoAnterior(almacen, detalle.getProducto(), detalle.getOperacion().getFecha());
                        }
                        KardexProductos kardex = new KardexProductos();
                        kardex.setProducto(detalle.getProducto());
                        kardex.setDescripcion("Saldo Anterior");
                        kardex.setFecha(detalle.getOperacion().getFecha());
                        kardex.calcularSaldo(saldo);
                        detalleList.add(kardex);
                    }
                    KardexProductos kardex = new KardexProductos();
                    kardex.setProducto(detalle.getProducto());
                    // Observaciones is used as it stands and may be null; there is no fallback
                    // text.
                    String descripcion = detalle.getOperacion().getObservaciones();
                    kardex.setDescripcion(descripcion);
                    kardex.setFecha(detalle.getOperacion().getFecha());
                    if (detalle.getOperacion().getDocumento() != null) {
                        kardex.setDocumento(detalle.getOperacion().getDocumento().getDescripcion());
                        kardex.setNumero(detalle.getOperacion().getNumero());
                    }
                    // Both sides are set and no zero-net row is skipped.
                    kardex.setEntrada(detalle.getEntrada());
                    kardex.setSalida(detalle.getSalida());
                    // The balance this row computes becomes the base for the next row of the same
                    // product.
                    kardex.calcularSaldo(saldo);
                    saldo = kardex.getSaldo().doubleValue();
                    detalleList.add(kardex);
                }
            }
        } catch (Exception ex) {
            // Only logged: detalleList keeps the rows added before the failure and the method
            // returns normally.
            Logger.getLogger(KardexSubProductosTM.class.getName()).log(Level.SEVERE, null, ex);
        } finally {
            em.close();
        }
    }
}
