/*
 * Table model that summarizes invoice sales per day and per document: each row is a grouped total,
 * not a single sale. cargarDatos runs an aggregate query over Ventas whose document type is VENTA
 * or VENTA_CREDITO and whose description starts with "Factura". It then packs each result tuple
 * into a transient Ventas, reusing its fields: numero holds the lowest number, longValue the
 * highest and observaciones the count. getValueAt reads those fields back and shows fixed generic
 * labels for nit and cliente. ventasList is null until cargarDatos runs.
 */
package brimevel.imp;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.persistence.EntityManager;
import javax.persistence.Query;
import javax.swing.JOptionPane;
import javax.swing.table.AbstractTableModel;

import brimevel.com.DBM;
import brimevel.ent.Documentos;
import brimevel.ent.Ventas;
import brimevel.enu.TipoDocumento;
import brimevel.enu.TipoEstadoOpe;

public class ExpVentasRangoTM extends AbstractTableModel {

    protected String[] columnNames;
    /**
     * Holds synthetic Ventas built from query tuples, not managed entities.
     */
    private List<Ventas> ventasList;

    public ExpVentasRangoTM() {
        columnNames = new String[10];
        columnNames[0] = "fecha";
        columnNames[1] = "nit";
        columnNames[2] = "cliente";
        columnNames[3] = "documento";
        columnNames[4] = "del";
        columnNames[5] = "al";
        columnNames[6] = "bienes";
        columnNames[7] = "servicios";
        columnNames[8] = "exento";
        columnNames[9] = "cantidad";
    }

    @Override
    public String getColumnName(int column) {
        // Negative indexes yield an empty header; indexes of 10 or more throw from the array
        // access.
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

    @Override
    public Class getColumnClass(int column) {
        switch (column) {
            case 0:
                return Date.class;
            case 4:
            case 5:
                return Long.class;
            case 6:
            case 7:
            case 8:
                return Double.class;
            default:
                return String.class;
        }
    }

    @Override
    public Object getValueAt(int row, int column) {
        Ventas venta = ventasList.get(row);
        switch (column) {
            case 0:
                return venta.getFecha();
            case 1:
                // Rows aggregate many sales, so nit and cliente are fixed labels instead of
                // per-customer values.
                return "Varios";
            case 2:
                return "Clientes Varios";
            case 3:
                if (venta.getDocumento() != null) {
                    return venta.getDocumento().toString();
                } else {
                    return null;
                }
            case 4:
                return venta.getNumero();
            case 5:
                // longValue carries MAX(numero), so del and al show that day's number range, for
                // example 120 to 135.
                return venta.getLongValue();
            case 6: // BIENES
                // cargarDatos sets every row to OPERADO, so bienes here is always the summed total
                // minus summed services; sales with estado 0 were already zeroed in the query.
                if (venta.getEstado() == TipoEstadoOpe.OPERADO) {
                    return venta.getMonto() - venta.getMontoSer();
                } else {
                    return 0.0;
                }
            case 7: // SERVICIOS
                if (venta.getEstado() == TipoEstadoOpe.OPERADO) {
                    return venta.getMontoSer();
                } else {
                    return 0.0;
                }
            case 8:
                // Exento is always 0.0.
                return 0.0;
            case 9:
                // The cantidad column shows the COUNT stored as text in observaciones, which is
                // why column 9 reports String.
                return venta.getObservaciones();
            default:
                return null;
        }
    }

    @Override
    public void setValueAt(Object value, int rowIndex, int columnIndex) {
    }

    @Override
    public int getRowCount() {
        return ventasList.size();
    }

    @Override
    public int getColumnCount() {
        return columnNames.length;
    }

    public void cargarDatos(Date fecha1, Date fecha2) {
        EntityManager em = DBM.getEntityManagerFactory().createEntityManager();
        try {
            // The CASE expressions make sales with estado 0 count but add nothing to the sums. For
            // three invoices on one day with amounts 100, 50 and 30, where the 30 has estado 0,
            // the row gets monto 150 and count 3.
            Query qr = em.createQuery("SELECT v.fecha, v.iddocumento, MIN(v.numero), MAX(v.numero), SUM(CASE WHEN v.estado = 0 THEN 0 ELSE v.monto END), SUM(CASE WHEN v.estado = 0 THEN 0 ELSE v.montos END), COUNT(v.idoperacion) FROM Ventas v WHERE (v.iddocumento.tipo = :tipo1 OR v.iddocumento.tipo = :tipo2) AND v.iddocumento.descripcion LIKE 'Factura%' AND v.fecha BETWEEN :fecha1 AND :fecha2 GROUP BY v.fecha, v.iddocumento ORDER BY v.iddocumento, v.fecha");
            qr.setParameter("tipo1", TipoDocumento.VENTA.getValue());
            qr.setParameter("tipo2", TipoDocumento.VENTA_CREDITO.getValue());
            qr.setParameter("fecha1", fecha1);
            qr.setParameter("fecha2", fecha2);
            List<Object[]> objectlist = qr.getResultList();
            ventasList = new ArrayList<>();
            for (Object[] object : objectlist) {
                // Tuple indexes follow the SELECT order: fecha, document, min, max, two sums,
                // count.
                Ventas ventas = new Ventas();
                ventas.setFecha((Date) object[0]);
                ventas.setDocumento((Documentos) object[1]);
                ventas.setNumero((Long) object[2]);
                ventas.setLongValue((Long) object[3]);
                // These casts rely on the sums coming back as Double; any other type throws and is
                // handled below.
                ventas.setMonto((Double) object[4]);
                ventas.setMontoSer((Double) object[5]);
                ventas.setObservaciones(object[6].toString());
                ventas.setEstado(TipoEstadoOpe.OPERADO);
                ventasList.add(ventas);
            }
        } catch (Exception ex) {
            // On failure, the list is reset to empty and an error dialog is shown, so the table
            // gets no rows rather than a null list.
            Logger.getLogger(ExpVentasRangoTM.class.getName()).log(Level.SEVERE, null, ex);
            ventasList = new ArrayList<>();
            JOptionPane.showMessageDialog(null, "No se pudieron cargar las ventas.", "Exportar Datos", JOptionPane.ERROR_MESSAGE);
        } finally {
            em.close();
        }
    }
}
