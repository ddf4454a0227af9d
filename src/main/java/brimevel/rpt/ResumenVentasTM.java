/*
 * Shows a daily sales summary: for each date and warehouse, the number of sales and their total
 * amount. cargarDatos runs a grouped JPQL query over operated VENTA sales within the date range
 * and wraps each group in a new Ventas object used only to carry values. That object's longValue
 * holds the count and its monto holds the sum. getColumnClass and getValueAt choose their result
 * by the lower-cased header text, not by index.
 */
package brimevel.rpt;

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
import brimevel.ent.Ventas;
import brimevel.enu.TipoDocumento;
import brimevel.enu.TipoEstadoOpe;

public class ResumenVentasTM extends AbstractTableModel {
    protected String[] columnNames = new String[4];
    List<Ventas> ventasList;

    public ResumenVentasTM() {
        this(null);
    }

    public ResumenVentasTM(TipoEstadoOpe estado) {
        columnNames[0] = "Fecha";
        columnNames[1] = "No. Ventas";
        columnNames[2] = "Monto";
        columnNames[3] = "Almacen";
    }

    @Override
    public String getColumnName(int column) {
        // Negative indexes give an empty header.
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
        // Matching on the header text means the column order can change without touching these
        // cases. A renamed header, however, falls to the String default unless its lower-case
        // label here is updated too. For example, "No. Ventas" becomes "no. ventas" and is
        // reported as Long.
        switch(columnNames[column].toLowerCase()) {
            case "fecha":
                return Date.class;
            case "no. ventas":
                return Long.class;
            case "monto":
                return Double.class;
            default:
                return String.class;
        }
    }

    @Override
    public Object getValueAt(int row, int column) {
        Ventas venta = ventasList.get(row);

        // Uses the same header-name matching as getColumnClass. An unmatched header yields an
        // empty cell.
        switch(columnNames[column].toLowerCase()) {
            case "fecha":
                return venta.getFecha();
            case "no. ventas":
                return venta.getLongValue();
            case "monto":
                return venta.getMonto();
            case "almacen":
                // The warehouse cell shows the grouped warehouse's description.
                return venta.getAlmacen().getDescripcion();
        }
        return null;
    }

    @Override
    public void setValueAt(Object value, int row, int column) {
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
            // Three operated sales of 10.0, 20.0 and 5.5 on one date at one warehouse become one
            // row with count 3 and amount 35.5. Both dates are included, and rows are ordered by
            // date and then by warehouse.
            Query qr = em.createQuery("SELECT v.fecha, COUNT(v.idoperacion), SUM(v.monto), v.idalmacen FROM Ventas v WHERE v.iddocumento.tipo = :tipo AND v.fecha BETWEEN :fecha1 AND :fecha2  AND v.estado = :estado GROUP BY v.fecha, v.idalmacen ORDER BY v.fecha, v.idalmacen");
            qr.setParameter("tipo", TipoDocumento.VENTA.getValue());
            qr.setParameter("fecha1", fecha1);
            qr.setParameter("fecha2", fecha2);
            // Only sales whose state equals the OPERADO value are counted.
            qr.setParameter("estado", TipoEstadoOpe.OPERADO.getValue());
            List<Object[]> objectlist = qr.getResultList();
            // A new list is built on each call, replacing the previous summary.
            ventasList = new ArrayList<>();
            for (Object[] object : objectlist) {
                Ventas ventas = new Ventas();
                ventas.setFecha((Date) object[0]);
                // JPQL COUNT yields Long, which this cast relies on.
                ventas.setLongValue((Long) object[1]);
                // Assumes the provider returns SUM of the sale amount as Double, as JPQL does for
                // floating-point fields.
                ventas.setMonto((Double) object[2]);
                ventas.setAlmacen((Almacenes) object[3]);
                ventasList.add(ventas);
            }
        } catch (Exception ex) {
            Logger.getLogger(ResumenVentasTM.class.getName()).log(Level.SEVERE, null, ex);
        } finally {
            // Closed on every path, so each call releases its own EntityManager.
            em.close();
        }
    }
}
