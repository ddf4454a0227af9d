/*
 * Lists clients who still have goods waiting to be dispatched, in a read-only table with one
 * summary per client (or per client and warehouse operation). A JPQL aggregate over
 * DetalleDespacho groups quantity and value balances, and only groups with a positive quantity
 * balance become transient Despachos rows. Unlike the other models, this one extends
 * AbstractTableModel directly and holds its own list.
 */
package brimevel.tbm;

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
import brimevel.ent.Clientes;
import brimevel.ent.Despachos;
import brimevel.ent.OperacionesAlmacen;

public class DespachosEsperaTableModel extends AbstractTableModel {

    /**
     * Replaced as a whole by each load or clearData rather than changed in place.
     */
    protected List<Despachos> despachosList;
    protected String[] columnNames = new String[3];

    public DespachosEsperaTableModel() {

        columnNames[0] = "Fecha";
        columnNames[1] = "Cliente";
        columnNames[2] = "Monto";

        despachosList = new ArrayList<>();
    }

    @Override
    public String getColumnName(int column) {
        // A negative index yields an empty header instead of an array error.
        return column >= 0 ? columnNames[column] : "";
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
            case 2:
                return Double.class;
            default:
                return String.class;
        }
    }

    @Override
    public Object getValueAt(int row, int column) {
        Despachos despacho = despachosList.get(row);
        switch (column) {
            case 0:
                return despacho.getFecha();
            case 1:
                return despacho.getCliente();
            case 2:
                return despacho.getMonto();
            default:
                return null;
        }
    }

    @Override
    public void setValueAt(Object value, int row, int column) {
    }

    @Override
    public int getColumnCount() {
        return columnNames.length;
    }

    @Override
    public int getRowCount() {
        return despachosList.size();
    }

    public void clearData() {
        despachosList = new ArrayList<>();
        fireTableDataChanged();
    }

    public void cargarDatos() {
        // No warehouse means every client's balance is taken across all warehouses.
        cargarDatos(null);
    }

    public void cargarDatos(Almacenes almacen) {
        // Uses the static DBM factory, and the EntityManager is closed in finally.
        EntityManager em = DBM.getEntityManagerFactory().createEntityManager();
        try {
            Query qr;
            if (almacen != null) {
                // Groups by client and operation and returns five values: client, quantity
                // balance, latest dispatch date, value balance and operation.
                qr = em.createQuery(
                        "SELECT d.iddespacho.idcliente, SUM(d.debe - d.haber), MAX(d.iddespacho.fecha), SUM((d.debe - d.haber) * d.precio), d.iddespacho.idoperacion"
                        + " FROM DetalleDespacho d"
                        + " WHERE d.iddespacho.idoperacion.idalmacen = :almacen"
                        + " GROUP BY d.iddespacho.idcliente, d.iddespacho.idoperacion");
                qr.setParameter("almacen", almacen);
            } else {
                // Groups by client only and returns four values. The difference of the two sums
                // equals the sum of the differences used in the warehouse query.
                qr = em.createQuery(
                        "SELECT d.iddespacho.idcliente, SUM(d.debe - d.haber), MAX(d.iddespacho.fecha), SUM(d.debe * d.precio) - SUM(d.haber * d.precio)"
                        + " FROM DetalleDespacho d"
                        + " GROUP BY d.iddespacho.idcliente");
            }
            // Rows are collected in a new list and swapped in only after the loop, so a failed
            // query keeps the previous rows.
            List<Despachos> nuevaLista = new ArrayList<>();
            List<Object[]> objectlist = qr.getResultList();
            for (Object[] object : objectlist) {
                // A quantity balance of 10 debe and 10 haber gives 0 and is skipped. 10 and 4
                // gives 6, and the row keeps that group's value balance as its amount.
                Double saldo = (Double) object[1];
                if (saldo > 0) {
                    Despachos despacho = new Despachos();
                    despacho.setCliente((Clientes) object[0]);
                    despacho.setFecha((Date) object[2]);
                    despacho.setMonto((Double) object[3]);
                    // Index 4 exists only in the warehouse query, so the operation is set only
                    // then.
                    if (almacen != null) {
                        despacho.setOperacion((OperacionesAlmacen) object[4]);
                    }
                    nuevaLista.add(despacho);
                }
            }
            despachosList = nuevaLista;
            fireTableDataChanged();
        } catch (Exception ex) {
            Logger.getLogger(DespachosEsperaTableModel.class.getName()).log(Level.SEVERE, null, ex);
        } finally {
            em.close();
        }
    }

    public Despachos getDespacho(int row) {
        return despachosList.get(row);
    }
}
