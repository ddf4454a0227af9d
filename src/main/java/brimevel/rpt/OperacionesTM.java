/*
 * Builds a read-only table of warehouse operations for one document type, which is fixed when the
 * model is created. cargarDatos runs an aggregate JPQL query over DetalleOperacion lines. It
 * groups them by their parent operation's date, document, number and remarks, and it sums
 * costo*(entrada + salida). For example, lines (costo 2.5, entrada 4, salida 0) and (costo 10,
 * entrada 0, salida 1) give 2.5*4 + 10*1 = 20.0. Each group becomes a new OperacionesAlmacen
 * object that is not loaded from the database, and getValueAt reads those objects.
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

import brimevel.com.DBM;
import brimevel.ent.Almacenes;
import brimevel.ent.Documentos;
import brimevel.ent.OperacionesAlmacen;
import brimevel.enu.TipoDocumento;

public class OperacionesTM extends AbstractTableModel {
    protected String[] columnNames = new String[5];
    List<OperacionesAlmacen> operacionesList;
    /**
     * Document type used as a query filter; set once by the constructor.
     */
    private final TipoDocumento tipo;

    public OperacionesTM(TipoDocumento tipo) {
        columnNames[0] = "Fecha";
        columnNames[1] = "Documento";
        columnNames[2] = "Numero";
        columnNames[3] = "Monto";
        columnNames[4] = "Observaciones";
        this.tipo = tipo;
    }

    @Override
    public String getColumnName(int column) {
        if (column >= 0) {
            return columnNames[column];
        } else {
            return "";
        }
    }

    @Override
    public boolean isCellEditable(int row, int column) {
        return false;
    }

    /**
     * Column 2 is typed Long to match the operation number, and column 3 is typed Double to match
     * the summed cost.
     */
    @Override
    public Class getColumnClass(int column) {
        switch (column) {
            case 0:
                return Date.class;
            case 2:
                return Long.class;
            case 3:
                return Double.class;
            default:
                return String.class;
        }
    }

    @Override
    public Object getValueAt(int row, int column) {
        OperacionesAlmacen operacion = operacionesList.get(row);

        switch (column) {
            case 0:
                return operacion.getFecha();
            case 1:
                // Groups with no document show an empty cell instead of failing.
                if (operacion.getDocumento() != null) {
                    return operacion.getDocumento().toString();
                }
                return null;
            case 2:
                return operacion.getNumero();
            case 3:
                // montoCosto holds the group's summed cost, not a stored operation field.
                return operacion.getMontoCosto();
            case 4:
                return operacion.getObservaciones();
        }
        return null;
    }

    @Override
    public void setValueAt(Object value, int row, int column) {
    }

    @Override
    public int getRowCount() {
        return operacionesList.size();
    }

    @Override
    public int getColumnCount() {
        return columnNames.length;
    }

    public void cargarDatos(Almacenes almacen, Date fecha1, Date fecha2) {
        EntityManager em = DBM.getEntityManagerFactory().createEntityManager();
        try {
            em.clear();
            // Only lines whose operation belongs to the given warehouse and document type, and
            // whose date lies inclusively between the two dates, are counted. Results are ordered
            // by date and then by number.
            Query qr = em.createQuery("SELECT d.idoperacion.fecha, d.idoperacion.iddocumento, d.idoperacion.numero, d.idoperacion.observaciones, SUM(d.costo*(d.entrada + d.salida)) FROM DetalleOperacion d WHERE d.idoperacion.idalmacen = :almacen AND d.idoperacion.iddocumento.tipo = :tipo AND d.idoperacion.fecha BETWEEN :fecha1 AND :fecha2 GROUP BY d.idoperacion.fecha, d.idoperacion.iddocumento, d.idoperacion.numero, d.idoperacion.observaciones ORDER BY d.idoperacion.fecha, d.idoperacion.numero");
            // The enum's stored value is compared, not the enum itself.
            qr.setParameter("tipo", tipo.getValue());
            qr.setParameter("fecha1", fecha1);
            qr.setParameter("fecha2", fecha2);
            qr.setParameter("almacen", almacen);
            // Each array holds, in select order: date, document entity, number, remarks and the
            // sum.
            List<Object[]> objectlist = qr.getResultList();
            // A new list is built on each call, so earlier results are replaced rather than
            // appended.
            operacionesList = new ArrayList<>();
            for (Object[] object : objectlist) {
                OperacionesAlmacen operacion = new OperacionesAlmacen();
                operacion.setFecha((Date) object[0]);
                // The number is copied only when a document is present, so a group without a
                // document leaves it unset.
                if (object[1] != null) {
                    operacion.setDocumento((Documentos) object[1]);
                    operacion.setNumero((Long) object[2]);
                }
                if (object[3] != null) {
                    operacion.setObservaciones(object[3].toString());
                }
                // Going through the string form lets the conversion accept whatever numeric type
                // the provider returns for SUM, such as Long, Double or BigDecimal, before it
                // becomes a double.
                BigDecimal monto = new BigDecimal(object[4].toString());
                operacion.setMontoCosto(monto.doubleValue());
                operacionesList.add(operacion);
            }
        } catch (Exception ex) {
            Logger.getLogger(OperacionesTM.class.getName()).log(Level.SEVERE, null, ex);
        } finally {
            em.close();
        }
    }
}
