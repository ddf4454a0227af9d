/*
 * Table model that lists each invoice sale in a date range, one row per Ventas entity, for export.
 * cargarDatos selects sales whose document type is VENTA or VENTA_CREDITO and whose document
 * description begins with "Factura", ordered by document, date and number. getValueAt splits each
 * amount into goods and services and reports zero for both when the sale is not OPERADO. The
 * estado column labels each sale OPERADA or ANULADA. ventasList is null until cargarDatos runs.
 */
package brimevel.imp;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.persistence.EntityManager;
import javax.persistence.Query;
import javax.swing.table.AbstractTableModel;

import brimevel.com.DBM;
import brimevel.ent.Ventas;
import brimevel.enu.TipoDocumento;
import brimevel.enu.TipoEstadoOpe;

public class ExpVentasTM extends AbstractTableModel {

    protected String[] columnNames;
    private List<Ventas> ventasList;

    public ExpVentasTM() {
        columnNames = new String[10];
        columnNames[0] = "fecha";
        columnNames[1] = "nit";
        columnNames[2] = "cliente";
        columnNames[3] = "documento";
        columnNames[4] = "numero";
        columnNames[5] = "bienes";
        columnNames[6] = "servicios";
        columnNames[7] = "exento";
        columnNames[8] = "observaciones";
        columnNames[9] = "estado";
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
                return Long.class;
            case 5:
            case 6:
            case 7:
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
                // Nit and name come from the sale's cliente.
                return venta.getCliente().getNit();
            case 2:
                return venta.getCliente().getNombre();
            case 3:
                if (venta.getDocumento() != null) {
                    return venta.getDocumento().toString();
                } else {
                    return null;
                }
            case 4:
                return venta.getNumero();
            case 5: // BIENES
                // Bienes is monto minus montoSer; for example, monto 250 and montoSer 40 gives
                // 210.
                if (venta.getEstado() == TipoEstadoOpe.OPERADO) {
                    return venta.getMonto() - venta.getMontoSer();
                } else {
                    return 0.0;
                }
            case 6: // SERVICIOS
                if (venta.getEstado() == TipoEstadoOpe.OPERADO) {
                    return venta.getMontoSer();
                } else {
                    return 0.0;
                }
            case 7:
                // Exento is always 0.0.
                return 0.0;
            case 8:
                return venta.getObservaciones();
            case 9:
                // Any state other than OPERADO is shown as ANULADA.
                if (venta.getEstado() == TipoEstadoOpe.OPERADO) {
                    return "OPERADA";
                } else {
                    return "ANULADA";
                }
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
            em.clear();
            // Ordering by document, then date, then number groups each invoice series and keeps
            // numbers ascending within a day.
            Query qr = em.createQuery("SELECT v FROM Ventas v WHERE (v.iddocumento.tipo = :tipo1 OR v.iddocumento.tipo = :tipo2) AND v.iddocumento.descripcion LIKE 'Factura%' AND v.fecha BETWEEN :fecha1 AND :fecha2 ORDER BY v.iddocumento, v.fecha, v.numero", Ventas.class);
            qr.setParameter("tipo1", TipoDocumento.VENTA.getValue());
            qr.setParameter("tipo2", TipoDocumento.VENTA_CREDITO.getValue());
            qr.setParameter("fecha1", fecha1);
            qr.setParameter("fecha2", fecha2);
            ventasList = qr.getResultList();
        } catch (Exception ex) {
            // On failure, the list becomes empty and the error is only logged; no dialog is shown,
            // unlike the grouped export.
            ventasList = new ArrayList<Ventas>();
            Logger.getLogger(ExpVentasTM.class.getName()).log(Level.SEVERE, null, ex);
        } finally {
            em.close();
        }
    }

}
